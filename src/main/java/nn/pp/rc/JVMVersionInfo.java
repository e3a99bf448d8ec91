package nn.pp.rc;

/**
 * Answers which Java generation runs; isJava13/14/15 mean "at least", so a current JVM says yes to
 * all of them. There is no Netscape JVM any more.
 */
public class JVMVersionInfo
{
    private static JVMVersionInfo instance;
    private int major;

    private JVMVersionInfo()
    {
        String v = System.getProperty("java.specification.version", "1.0");
        try
        {
            // "1.8" gives 8 and "11" gives 11. The default "1.0" gives 0.
            if (v.startsWith("1."))
                major = Integer.parseInt(v.substring(2));
            else
                major = Integer.parseInt(v);
        }
        catch (NumberFormatException e)
        {
            // An unreadable version counts as 0, so every isJava check says no.
            major = 0;
        }
    }

    /**
     * Created once, on the first call. Synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized JVMVersionInfo getJVMVersionInfo()
    {
        if (instance == null)
            instance = new JVMVersionInfo();
        return instance;
    }

    public boolean isJava13() { return major >= 3; }

    public boolean isJava14() { return major >= 4; }

    public boolean isJava15() { return major >= 5; }

    public boolean isNSJava() { return false; }
}
