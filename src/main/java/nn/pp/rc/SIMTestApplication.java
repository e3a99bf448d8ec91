/*
 * Runs the remote console as an automated video test against a host given on the command line, and
 * reports the outcome as the process exit status. main builds an option list like the regular
 * application's, with user ADMIN and the password taken from the second argument or else ADMIN. It
 * sets Jim.isCMTest and starts the console in frame mode. It then polls the console panel for a
 * test result, calls sendDVOString on the panel, closes the frame and exits with that result, or
 * with 99 if no result arrives or an exception is caught.
 */
package nn.pp.rc;

import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Panel;
import java.text.MessageFormat;

import javax.swing.UIManager;

//
// Test application for the Remote Console.
// It acts as the Application wrapper for RemoteConsoleLoader.
//
public class SIMTestApplication implements ParameterReader
{
    GraphicsDevice graphicsDevice;
    DisplayMode orgdm;

    /*
     * Store params into this instance
     */
    private String[] params;

    private RemoteConsoleLoader loader;


    /**
     * Throw a fatal parameterError
     * @param st
     * @throws Exception
     */
    public void parameterError(String st) throws Exception 
    {
        // A missing required parameter reaches the caller of readParameter as a checked Exception.
        throw new Exception(st);
    }

    //
    // Read and log parameters, report errors on fatal errors.
    //
    /**
     * @throws Exception 
     * @see nn.pp.rc.ParameterReader#getRemoteHost()
     */
    public String getRemoteHost() throws Exception
    {
        return readParameter("HOST", true);
    }

    /**
     * @see nn.pp.rc.ParameterReader#readParameter(java.lang.String, boolean)
     */
    public String readParameter(String reqName, boolean required) 
    throws Exception 
    {
        String name, ret = null;
        reqName = reqName.toUpperCase();

        // Case-insensitive prefix match on /NAME or -NAME that returns the next element; USERNAME
        // finds /username and returns ADMIN. A match in the last position counts as absent.
        for (int i=0; i<params.length; i++)
        {
            name = params[i].toUpperCase();
            if (name.startsWith("/"+reqName) || name.startsWith("-"+reqName)) {
                // Found it
                if (i+1 < params.length)
                {
                    ret = params[i+1];
                }
                break;
            }
        }
        if ((ret == null) && required)
            parameterError(MessageFormat.format(
                    T.__("Required parameter \"{0}\" not found"),
                    reqName));
        return ret;
    }

    /**
     * @see nn.pp.rc.ParameterReader#readArrayParameter(java.lang.String)
     */
    public String[] readArrayParameter(String basename)
    throws Exception
    {
        String s;
        int index;
        // The first pass counts consecutive basename0, basename1 and so on, and the second copies
        // them; with this option list, HOTKEY_ gives one entry.
        for (index = 0; null != (s = readParameter(basename+index, false)); index++)
            ;
        String[] hotkeys = new String[index];
        for (int i=0; i < index; i++) {
            s = readParameter(basename+i, false);
            hotkeys[i] = s;
        }
        return hotkeys;
    }

    public SIMTestApplication(String params[])
    {
        this.params = params;
    }

    public Panel getRemoteConsole()
    {
        loader = new RemoteConsoleLoader(this, null);
        return loader;
    }

    public void runRemoteConsole(boolean inFrame, boolean start) 
    throws Exception
    {
        loader.init(inFrame, null, null, start);
    }

    public static void main(String[] params)
    {
        String host = params[0];
        // 99 stays the exit status whenever no result is obtained, including when the catch below
        // runs.
        int result = 99;
        String p[] = {"/host", host,
                      "/port", "443",
                      "/username", "ADMIN",
                      "/password", params.length > 1 ? params[1] : "ADMIN",
                      "/protocol_version", "01.16",
                      "/DRIVE_REDIRECTION", "no",
                      "/HOTKEY_0", "confirm Ctrl+Alt+Del",
                      "/HOTKEYCODE_0", "36 f0 37 f0 4e",
                      "/HOTKEYNAME_0", "",
                      "/VS_PERM_STD", "yes",
                      "/VS_PERM_ADV", "yes",
                      "/SelEnc", "preconf",
                      "/FixEnc", "lanhi",
                      "/HWENC", "yes",
                      "/MOUSESYNC_KEY", "Alt+F12",
                      "/MOUSESYNC_KEYCODE", "37 47",
                      "/USE_IIP", "yes"
                     };
        SIMTestApplication app = new SIMTestApplication(p);
        app.setLookAndFeel();
        app.getRemoteConsole();
        try
        {
            // this runs the remote console
            Jim.isCMTest = true;
            app.runRemoteConsole(true, true);
            // Blocks until the panel reports a result or the wait gives up.
            result = app.getTestVideoResult();
            app.sendDVOString();
            app.close();
            System.out.println("result =" + result);
            // The test result becomes the process exit status.
            System.exit(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(result);
        }
    }
  public  int getTestVideoResult() {
     int count = 0;
     // Polls once a second and checks count after each sleep, so after 32 sleeps, about 32
     // seconds, it returns 99 without reading testVideoResult. An interrupted sleep just moves on
     // to the next check.
     while(!loader.scpanel.isTestVideoResultAvailable)
     {
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        { }
        if(count++ > 30) {
           return 99;
        } 
     }
    return loader.scpanel.testVideoResult;
  }
 public void sendDVOString() {
    loader.scpanel.sendDVOString();
 }
 public void setLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception ex)
        {
            // keep the default look and feel
        }
        UIManager.put("InternalFrame.titleFont", new Font("Serif",Font.BOLD,12));  
    }
 public void close() {
     // Delegates to the console frame's close, which disposes the window and closes its panels.
     loader.scframe.close();
 }
}
