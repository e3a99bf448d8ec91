/*
 * Provides the top-level window that holds a server console panel, plus optional side panels for
 * drive redirection, thumbnails and forensic events. The constructor puts the console panel in the
 * centre. When the profile enables drive redirection, it also loads the redirection panel by
 * reflection through the given class loader, and hides the panel's button if that fails. Each show
 * method adds or removes a side panel and re-packs the window. Closing, by the user or through
 * close, disposes the window, shuts down the console and redirection panels and cleans up the
 * timer queue, then may open a configured page in the browser.
 */
package nn.pp.rc;

import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

//
// Top-level window for Server Console.
//
public class ServerConsoleFrame extends Frame
    implements DriveRedirectionContainer
{
    /**
     * The console panel shown in the centre; it also receives the redirection panel and supplies
     * the logger and key mapping used elsewhere in this frame.
     */
    private ServerConsolePanelBase panel;
    /**
     * Null when drive redirection is off or its classes could not be loaded; showDriveRedirection
     * and close then skip it.
     */
    private CloseablePanel drvRedirPanel;
    /**
     * Set only by setOnCloseURL, and only when a code base exists; it is opened on window close if
     * an applet context is also present.
     */
    private URL onCloseURL = null;
    private String onCloseURLTarget = null;
    private AppletContext appletContext = null;
    private URL codeBase;
    private ClassLoader classLoader;
    private RFBProfile profile;
    public	  String	title;
    /**
     * Loaded lazily by addForensicPanel; it stays null until then or if loading fails, in which
     * case showForensic does nothing.
     */
    private ForensicPanel forensicPanel;
    
    public ServerConsoleFrame(URL codeBase, 
                              AppletContext appletContext, 
                              ClassLoader classLoader, 
                              RFBProfile profile,
                              String title,
                              String cluster_port_id,
                              ServerConsolePanelBase panel)
    {
        // The port suffix is appended only when cluster_port_id is non-empty: title Srv with port
        // 2 gives Srv Remote Console (Port 2), with the fixed words translated.
        super(title + " " + T.__("Remote Console") 
                + (cluster_port_id.equals("")?"":" (" + 
                   T.__("Port") + " " + cluster_port_id + ")"));
        this.title = title;
        this.panel = panel;
        this.codeBase = codeBase;
        this.classLoader = classLoader;
        this.profile = profile;
        this.appletContext = appletContext;
        // Enabling these masks routes window events to processWindowEvent even with no listeners
        // registered.
        enableEvents(
                      AWTEvent.COMPONENT_EVENT_MASK
                    | AWTEvent.CONTAINER_EVENT_MASK
                    | AWTEvent.FOCUS_EVENT_MASK
                    | AWTEvent.KEY_EVENT_MASK
                    | AWTEvent.WINDOW_EVENT_MASK
                    | AWTEvent.ACTION_EVENT_MASK);
        add(panel, BorderLayout.CENTER);
        if (profile.driveRedirection) {
            drvRedirPanel = loadDrvRedirPanel(classLoader, codeBase, profile);
            if (drvRedirPanel != null) {
                panel.setDrvRedirPanel(drvRedirPanel);
            } else {
                System.out.println("Could not load Drive Redirection classes.");
                panel.hideDrvRedirButton();
            }
        }
    }

    public void showDriveRedirection(boolean show)
    {
        if (drvRedirPanel == null)
            return;
        if (show) {
            // The redirection panel sits at the bottom and opens with this frame as its container;
            // pack resizes the window to fit after each add or remove.
            add(drvRedirPanel, BorderLayout.SOUTH);
            drvRedirPanel.open(this);
        } else {
            remove(drvRedirPanel);
        }
        pack();
    }
    
    // Packs a thumbnail panel into the window
    public void showThumbnailPane(boolean show, Panel panel)
    {
    	// The panel argument hides the console field of the same name; the given thumbnail panel
    	// goes on the right edge.
    	if (show) {
    		add(panel, BorderLayout.EAST);
    	} else {
    		remove(panel);
    	}
    	pack();
    }

    void showForensic(boolean show) {
        if (forensicPanel == null) {
            return;
        }

        if (show) {
            // The forensic panel shares the bottom slot with the redirection panel, and
            // BorderLayout lays out only the one added there last.
            add(forensicPanel, BorderLayout.SOUTH);
            forensicPanel.show();
        } else {
            remove(forensicPanel);
            forensicPanel.hide();
        }
        pack();
    }

    public void close()
    {
        // The frame is made visible and returned to normal state before dispose. setState is
        // looked up by reflection, and a failure is only printed, after which shutdown continues.
        setVisible(true);
        // Restore the normal frame state via reflection
        Class fclass = Frame.class;
        Class[] params = new Class[1];
        Object[] arglist = new Object[1];
        params[0] = Integer.TYPE;
        arglist[0] = new Integer(Frame.NORMAL);
        try
        {
            Method me = fclass.getMethod("setState", params);
            me.invoke(this, arglist);
        }
        catch (Exception e)
        {
            System.out.println("setState failed: " + e.getMessage());
        }
        // Once the window is gone, the console and redirection panels are closed, the forensic
        // panel is hidden and the shared timers are cleaned up.
        dispose();
        panel.close();
        if (drvRedirPanel != null) {
            drvRedirPanel.close();
        }
        if (forensicPanel != null) {
            forensicPanel.hide();
        }
        TimerQueue.cleanUp();
    }

    protected void processWindowEvent(WindowEvent event)
    {
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            // close runs before the optional close page is shown, in the given target window if
            // one was set.
            close();
            if ((onCloseURL != null) && (appletContext != null)) {
                if (onCloseURLTarget != null)
                    appletContext.showDocument(onCloseURL, onCloseURLTarget);
                else
                    appletContext.showDocument(onCloseURL);
            }
        } else if (event.getID() == WindowEvent.WINDOW_ICONIFIED) {
            /* nop */
        } else if (event.getID() == WindowEvent.WINDOW_DEICONIFIED) {
            /* nop */
        }
    }

    public void setOnCloseURL(String url, String target)
    {
        // Without a code base, as in the standalone applications, the URL is ignored. Otherwise a
        // relative URL resolves against the code base, and a malformed one is reported to the
        // panel's logger.
        if (codeBase != null) {
            try {
                onCloseURL = new URL(codeBase, url);
                onCloseURLTarget = target;
            } catch (MalformedURLException e) {
                panel.logger.println
                    (T.__("Console: OnCloseURL:") + " " + e);
            }
        }
    }
        
    private CloseablePanel loadDrvRedirPanel(ClassLoader classLoader, URL codeBase, RFBProfile profile) {
        CloseablePanel ret = null;
        JVMVersionInfo jvi = JVMVersionInfo.getJVMVersionInfo();
        // Loading is only tried when JVMVersionInfo reports isJava14; otherwise null comes back
        // and the constructor hides the button.
        if (jvi.isJava14()) {
            J14DrvRedirStaticLoader l = new J14DrvRedirStaticLoader();
            return l.loadDrvRedirPanel(classLoader, codeBase, profile);
        }
        
        return ret;
    }
    
    ForensicPanel addForensicPanel(boolean showEvents, boolean localOnly, 
            boolean noKbd, boolean showReplay) {
        // The forensic panel is loaded once and kept, but init runs again with the new flags on
        // every call.
        if (forensicPanel == null) {
            J14ForensicStaticLoader l = new J14ForensicStaticLoader();
            forensicPanel = l.loadSasPanel(classLoader, codeBase);
        }
        
        if (forensicPanel != null) {
            forensicPanel.init(showEvents, localOnly, noKbd, showReplay);
        }
        return forensicPanel;
    }

    class J14DrvRedirStaticLoader {
        public CloseablePanel loadDrvRedirPanel(ClassLoader classLoader, URL codeBase, RFBProfile prof) {
            CloseablePanel p = null;
            
            try 
            {
                // Load the class through the given class loader without initializing it
                Class cl = Class.forName("nn.pp.drvredir.DrvRedirPanel", false, classLoader);
                Class[] cstrtypes = { URL.class, prof.getClass() };
                Constructor drvRedirConstructor = cl.getConstructor(cstrtypes);
                Object[] arglist = { codeBase, prof };
                p = (CloseablePanel) drvRedirConstructor.newInstance(arglist);
            }
            catch (Exception e)
            {
                System.out.println("loadDrvRedirPanel: " + e);
                e.printStackTrace();
            }

            return p;
        }
    }
    
    class J14ForensicStaticLoader {
        public ForensicPanel loadSasPanel(ClassLoader classLoader, URL codeBase) {
            ForensicPanel p = null;
            
            try 
            {
                // Load the class through the given class loader without initializing it
                Class cl = Class.forName("nn.pp.sara.SasForensicPanel", false, classLoader);
                // The constructor parameter types are the runtime classes of the default keyboard
                // and the current mapping, so the loaded class must declare a constructor with
                // exactly those types.
                Class[] cstrtypes = { URL.class, ServerConsolePanelBase.defkbd.getClass(), panel.getCurMapping().getClass() };
                Constructor sasConstructor = cl.getConstructor(cstrtypes);
                Object[] arglist = { codeBase, ServerConsolePanelBase.defkbd, panel.getCurMapping() };
                p = (ForensicPanel) sasConstructor.newInstance(arglist);
            }
            catch (Exception e)
            {
                System.out.println("loadSasPanel: " + e);
                e.printStackTrace();
            }

            return p;
        }
    }    
}
