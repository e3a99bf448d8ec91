package nn.pp.rc;

/**
 * Source of the console's start parameters (the applet's tags or the application's arguments).
 */
public interface ParameterReader
{
    /**
     * Every method may throw, so callers must handle a failure from any parameter source.
     */
    public String getRemoteHost() throws Exception;

    public String readParameter(String name, boolean required) throws Exception;

    public String[] readArrayParameter(String basename) throws Exception;

    public void parameterError(String s) throws Exception;
}
