package nn.pp.rc;

/**
 * Connection settings of one console or drive redirection session. The device serves everything
 * on one port (443, TLS or plain), so both ports default to it.
 */
public class RFBProfile
{
    public String remoteHost;
    public String username;
    public String password;
    public String connectId = "";
    public String proxyHost;

    public boolean driveRedirection = false;
    /**
     * sslRequired rules out the plain TCP and proxy attempts in RFBProto.open().
     */
    public boolean sslRequired = false;
    public boolean noTrialAndError = false;
    public boolean useProxy = false;

    public int driveRedirectionNoDrives = 1;
    public int primaryPort = 443;
    public int sslPort = 443;
    /**
     * RFBProto.open() uses the proxy only when useProxy is set, sslRequired is off and the direct
     * attempts gave no socket.
     */
    public int proxyPort = 3128;

    public RFBProfile()
    {
    }
}
