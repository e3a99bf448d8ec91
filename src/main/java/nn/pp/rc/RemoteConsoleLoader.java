/*
 * Builds the remote console from start parameters. It fills an RFBProfile with host, port,
 * credentials and drive redirection, then loads by reflection the panel class whose name ends in
 * the platform value. It copies the remaining parameters into that panel's package-level fields
 * and calls its init. The panel is then either shown in its own ServerConsoleFrame or added in the
 * center of this panel, and it connects when start is set. setOnCloseURL, destroy and the
 * state-message queries are routed to whatever init created, so they only take effect after init.
 */
package nn.pp.rc;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Panel;
import java.net.URL;

/**
 * Reads the start parameters into an RFBProfile and the panel settings, creates the platform
 * variant ServerConsolePanel_NAME (parameter PLATFORM, else system property rc.platform, else
 * "lara"), opens it in a ServerConsoleFrame or in place, and connects.
 */
public class RemoteConsoleLoader extends Panel
{
    public ServerConsolePanelBase scpanel;
    public ServerConsoleFrame scframe;

    private ParameterReader reader;
    private StateMessageInterface stateMsg;

    public RemoteConsoleLoader(ParameterReader reader, StateMessageInterface stateMsg)
    {
        this.reader = reader;
        this.stateMsg = stateMsg;
        setLayout(new BorderLayout());
    }

    public void init(boolean inFrame, URL codeBase, AppletContext appletContext, boolean start)
        throws Exception
    {
        RFBProfile profile = new RFBProfile();
        profile.remoteHost = reader.getRemoteHost();
        String s = reader.readParameter("PORT", false);
        // One PORT value sets both the primary and the SSL port. A value that is not a whole
        // number after trimming throws NumberFormatException out of init. Without the parameter,
        // the profile keeps its own port values.
        if (s != null)
            profile.primaryPort = profile.sslPort = Integer.parseInt(s.trim());
        profile.username = reader.readParameter("USERNAME", false);
        profile.password = reader.readParameter("PASSWORD", false);
        s = reader.readParameter("DRIVE_REDIRECTION", false);
        // Only "yes", in any letter case, turns drive redirection on; a missing parameter leaves
        // it off.
        profile.driveRedirection = "yes".equalsIgnoreCase(s);

        String platform = reader.readParameter("PLATFORM", false);
        if (platform == null)
            platform = System.getProperty("rc.platform", "lara");
        // The class is resolved by name, so platform "x" loads ServerConsolePanel_x. It needs a
        // no-argument constructor and must extend ServerConsolePanelBase, otherwise init throws.
        scpanel = (ServerConsolePanelBase) Class.forName("nn.pp.rc.ServerConsolePanel_" + platform).newInstance();
        scpanel.profile = profile;
        scpanel.protocolVersion = reader.readParameter("PROTOCOL_VERSION", false);
        scpanel.hotkeys = reader.readArrayParameter("HOTKEY_");
        scpanel.hotkeycodes = reader.readArrayParameter("HOTKEYCODE_");
        scpanel.hotkeynames = reader.readArrayParameter("HOTKEYNAME_");
        scpanel.vsPermStd = "yes".equalsIgnoreCase(reader.readParameter("VS_PERM_STD", false));
        scpanel.vsPermAdv = "yes".equalsIgnoreCase(reader.readParameter("VS_PERM_ADV", false));
        scpanel.selEnc = reader.readParameter("SelEnc", false);
        scpanel.fixEnc = reader.readParameter("FixEnc", false);
        scpanel.hwEnc = "yes".equalsIgnoreCase(reader.readParameter("HWENC", false));
        scpanel.mouseSyncKey = reader.readParameter("MOUSESYNC_KEY", false);
        scpanel.mouseSyncKeyCode = reader.readParameter("MOUSESYNC_KEYCODE", false);
        scpanel.stateMsg = stateMsg;
        // init must come after every field above is set, because it builds the console, buttons
        // and encodings from them.
        scpanel.init();

        if (inFrame)
        {
            String title = reader.readParameter("TITLE", false);
            String portId = reader.readParameter("PORT_ID", false);
            // Without TITLE the window takes the remote host as its title; without PORT_ID an
            // empty string is passed.
            scframe = new ServerConsoleFrame(codeBase, appletContext, getClass().getClassLoader(), profile,
                                             title != null ? title : profile.remoteHost,
                                             portId != null ? portId : "", scpanel);
            scframe.pack();
            scframe.setVisible(true);
            setVisible(false); // the applet shows its logo and state page in its place
        }
        else
        {
            add(scpanel, BorderLayout.CENTER);
        }
        if (start)
            scpanel.start();
        scpanel.requestFocusForConsole();
    }

    public void setOnCloseURL(String url, String target)
    {
        if (scframe != null)
            scframe.setOnCloseURL(url, target);
    }

    public void destroy()
    {
        // With a frame, only the frame's close is called. The panel is closed directly only when
        // it was embedded here.
        if (scframe != null)
            scframe.close();
        else if (scpanel != null)
            scpanel.close();
    }

    public boolean displayStateMsg()
    {
        // Before init has created a panel, the state message is shown and the height is returned
        // unchanged.
        return scpanel == null || scpanel.displayStateMsg();
    }

    public int adjustStateMsgPos(int height)
    {
        return scpanel == null ? height : scpanel.adjustStateMsgPos(height);
    }
}
