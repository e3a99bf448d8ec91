/*
 * Runs the remote console as a standalone program from the command line. main takes an IP address,
 * a user name and a password, puts them into a fixed list of slash-prefixed option names and
 * values, and hands that list to an instance that answers the loader's parameter queries. The
 * calls must come in this order: getRemoteConsole creates the loader, and only after that can
 * runRemoteConsole start it in frame mode.
 */
package nn.pp.rc;

import com.velvera.ipmi.MessageCenter;

import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Panel;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

//
// Application version of the Remote Console.
// It acts as the Application wrapper for RemoteConsoleLoader.
//
public class RemoteConsoleApplication implements ParameterReader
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
        // Unlike the applet, a missing required parameter reaches the caller of readParameter as a
        // checked Exception.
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

        // Names match case-insensitively and by prefix after a leading / or -, and the value is
        // the next array element. For example, PORT finds /port at index 2 and returns 443. The
        // first element that begins with the name wins, and a name found as the last element
        // counts as absent.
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
        // Counts basename0, basename1 and so on until one is absent; with the list built in main,
        // HOTKEY_ gives a one-element array holding confirm Ctrl+Alt+Del.
        for (index = 0; null != (s = readParameter(basename+index, false)); index++)
            ;
        String[] hotkeys = new String[index];
        for (int i=0; i < index; i++) {
            s = readParameter(basename+i, false);
            hotkeys[i] = s;
        }
        return hotkeys;
    }

    public RemoteConsoleApplication(String params[])
    {
        this.params = params;
    }

    public Panel getRemoteConsole()
    {
        // No state-message sink is passed here, unlike the applet, which passes itself.
        loader = new RemoteConsoleLoader(this, null);
        return loader;
    }

    public void runRemoteConsole(boolean inFrame, boolean start) 
    throws Exception
    {
        // No code base or applet context exists outside a browser, so both are null. loader must
        // already have been created by getRemoteConsole.
        loader.init(inFrame, null, null, start);
    }
    
    public static void main(final String args[])
    {
    	// Clears the observers registered on the shared MessageCenter instance before a new
    	// console is set up.
    	MessageCenter.getInstance().deleteObservers();
        // Fewer than three arguments end the program quietly with status 0.
        if (args.length < 3)
        {
            System.exit(0);
        }
        
        String ip = args[0];
        String username = args[1];
        String password = args[2];
        
        if (!validateIP(ip))
        {
        	System.out.println("IP format erorr !");
        	System.exit(1);
        }
                
        // The three user values go into a fixed option list; everything else, including port 443
        // and the hotkey entries, is constant.
        String p[] = {"/host", ip, 
        	          "/port", "443", 
        	          "/username", username, 
        	          "/password", password,
        	          "/protocol_version", "01.16",
        	          "/DRIVE_REDIRECTION", "yes",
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
        RemoteConsoleApplication app = new RemoteConsoleApplication(p);
        // The look and feel is set before getRemoteConsole creates the loader.
        app.setLookAndFeel();
        app.getRemoteConsole();
        try
        {
            // this runs the remote console
            app.runRemoteConsole(true, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setLookAndFeel()
    {
        try
        {
            // If the Windows look and feel cannot be set, the exception is ignored; the title font
            // is set either way.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception ex)
        {
            // keep the default look and feel
        }
        UIManager.put("InternalFrame.titleFont", new Font("Serif",Font.BOLD,12));  
    }
    
    // IP 地址格式验证
    public static boolean validateIP(String ip) 
    {
        Pattern macPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        Matcher m = macPattern.matcher(ip);
        return m.matches();
    }
}
