/*
 * Runs the remote console inside a browser page by creating a RemoteConsoleLoader, giving it this
 * applet as both its parameter source and its state-message sink, and placing it in the centre of
 * the applet. Applet parameters drive the setup: LANGUAGE switches the translated texts, InFrame
 * selects frame mode, and in frame mode bgcolor, logo, logo_off and logourl set what the page
 * itself shows. In frame mode the applet area paints a background, a connected or disconnected
 * logo and a status line, which the loader refreshes through setStateMessage, and a click on the
 * area opens logourl.
 */
package nn.pp.rc;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

//
// Applet version of the Remote Console.
// It provides an Applet wrapper for RemoteConsoleLoader.
//
public class RemoteConsoleApplet extends Applet
    implements StateMessageInterface, ParameterReader
{

    /**
     * Created by runRemoteConsole, then released and set to null by destroy.
     */
    private RemoteConsoleLoader loader;

    //
    // Logo and state message shown when running in a separate frame
    //
    private Image logo = null;
    private Image logo_off = null;
    private URL logourl = null;
    boolean inFrame;
    /**
     * Chooses which logo and which status text paint shows; it stays false until
     * setStateMessage(true) is called.
     */
    private boolean bConState = false;
    private Color bgcolor;
    private String stateMsg = T.__("Remote Console connecting...");
    private String stateMsgOn = T.__("Remote Console connected!");
    private String stateMsgOff = T.__("Remote Console disconnected!");
    /**
     * Sentinel telling paint to measure and centre the status text again.
     */
    private final static int INVALID_X_POS = 9999;
    private int  stateMsgXpos = INVALID_X_POS;

    //
    // Methods overrides from applets
    //
    public RemoteConsoleApplet() {
        // Enabling mouse events lets processMouseEvent receive clicks, enters and exits without
        // any registered listener.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        setLayout(new BorderLayout());
    }

    public void init() {
        try {
            // Any failure, including the IllegalStateException from parameterError, is printed,
            // and the applet keeps whatever setup had been done up to that point.
            runRemoteConsole();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runRemoteConsole() throws Exception {
        String lang = readParameter("LANGUAGE", false);
        if (lang != null) {
            // The field initialisers were translated before this catalog was loaded, so the three
            // status texts are fetched again.
            T.loadCatalog(lang);
            this.stateMsg = T.__("Remote Console connecting...");
            this.stateMsgOn = T.__("Remote Console connected!");
            this.stateMsgOff = T.__("Remote Console disconnected!");
        }
        String s = readParameter("InFrame", false);
        // Only the exact lowercase value yes turns on frame mode; Yes or true leave it off.
        if (s != null && s.equals("yes")) {
            inFrame = true;
        } else {
            inFrame = false;
        }
        loader = new RemoteConsoleLoader(this, this);
        add(loader, BorderLayout.CENTER);
        loader.init(inFrame, getCodeBase(), getAppletContext(), true);
        if (inFrame) {
            String url = readParameter("OnCloseURL", false);
            if (url != null) {
                loader.setOnCloseURL(url, readParameter("OnCloseURLTarget", false));
            }
            try {
                // The first character is dropped and the rest is parsed as hex, so #336699 gives
                // 0x336699. An absent value or bad digits fall into the outer catch, which prints
                // the error and leaves the logos and logourl unset.
                String cs = readParameter("bgcolor", false).substring(1);
                this.bgcolor = new Color(Integer.valueOf(cs, 16).intValue());
                try {
                    String file = readParameter("logo", false);
                    if (file != null && (file.length() > 0)) {
                        URL logoloc = new URL(getCodeBase(), file);
                        System.out.println(logoloc);
                        logo = getImage(logoloc);
                    }
                } catch (MalformedURLException ignore) { }
                try {
                    String file = readParameter("logo_off", false);
                    if (file != null && (file.length() > 0)) {
                        URL logoloc_off = new URL(getCodeBase(), file);
                        System.out.println(logoloc_off);
                        logo_off = getImage(logoloc_off);
                    }
                } catch (MalformedURLException ignore) { }
                try {
                    // logourl must be an absolute URL; a missing or malformed value leaves the
                    // field null, which keeps clicks and cursor changes inactive.
                    this.logourl = new URL(readParameter("logourl", false));
                } catch (MalformedURLException ignore) { }
            } catch (Exception e) {
                System.out.println("rca: ERROR: " + e);
            }
        }
    }

    public void start() {
        System.out.println("rca: start...");
    }

    public void stop() {
        System.out.println("rca: stop...");
    }

    public void destroy() {
        System.out.println("rca: destroy...");
        if (loader != null) {
            loader.destroy();
        }
        loader = null;
        if (logo != null) logo.flush();
        if (logo_off != null) logo_off.flush();
    }

    public void setStateMessage(boolean conState) {
        bConState = conState;
        // The status text changes with the state, so the cached x position is invalidated and
        // paint will centre the new text.
        stateMsgXpos = INVALID_X_POS;
        repaint();
    }

    public void paint(Graphics g)
    {
        if (inFrame) {
            Image logo_show = bConState ? this.logo : this.logo_off;
            Dimension d = getSize();
            g.setColor(bgcolor);
            g.fillRect(0, 0, d.width, d.height);
            if (logo_show != null) {
                int iw = logo_show.getWidth(this);
                // getWidth returns -1 until the image has loaded, so the logo starts at the left
                // edge and this applet, as image observer, is repainted when it arrives. A loaded
                // 200-pixel logo in a 600-pixel area starts at x 200.
                int xpos = iw > 0 ? (d.width - iw) / 2 : 0;
                g.drawImage(logo_show, xpos, 0, bgcolor, this);
            }
            g.setColor(Color.black);
            if (loader.displayStateMsg()) {
                String msg = bConState ? stateMsgOn : stateMsgOff;
                if (INVALID_X_POS == stateMsgXpos) {
                    FontMetrics fm = g.getFontMetrics();
                    // Measured once per state change: a 500-pixel area and a 140-pixel text give x
                    // 180. The y position comes from the loader.
                    stateMsgXpos = (d.width - fm.stringWidth(msg)) / 2;
                }
                g.drawString(msg, stateMsgXpos, loader.adjustStateMsgPos(d.height));
            }
        } else {
            super.paint(g);
        }
    }

    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
          case MouseEvent.MOUSE_CLICKED:
            // Only when logourl is set does a click open it in the whole browser window and the
            // pointer turn into a hand.
            if (this.logourl != null) getAppletContext().showDocument(this.logourl, "_top");
            break;
          case MouseEvent.MOUSE_ENTERED:
            if (this.logourl != null) setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            break;
          case MouseEvent.MOUSE_EXITED:
            if (this.logourl != null) setCursor(Cursor.getDefaultCursor());
            break;
        }
    }


    //
    // Interface methods for other classes
    //
    public void parameterError(String s)
    {
        System.out.println(s);
        // Shows the message inside the applet, then ends the start (init catches and prints it).
        add(new Label(T.__("Fatal Error:") + " " + s));
        throw new IllegalStateException(s);
    }

    //
    // Read and log parameters, report errors on fatal errors.
    //
    public String readParameter(String name, boolean required) {
        // A missing optional parameter returns null; a missing required one goes to
        // parameterError, which throws instead of returning.
        String s = getParameter(name);
        if ((s == null) && required)
            parameterError(MessageFormat.format(
                    T.__("Required Applet parameter \"{0}\" not found"),
                    name));
        return s;
    }

    // Reads consecutively numbered parameters basename0, basename1, ...
    public String[] readArrayParameter(String basename)
    {
        String s;
        int index;
        // Counts consecutive parameters from basename0 upward, and the first gap ends the list, so
        // HOTKEY_0 and HOTKEY_2 without HOTKEY_1 give one entry. The second pass fills an array of
        // exactly that size.
        for (index=0; null != (s = getParameter(basename+index)); index++);
        String[] hotkeys = new String[index];
        for (int i=0; i < index; i++) {
            s = getParameter(basename+i);
            hotkeys[i] = s;
        }
        return hotkeys;
    }

    public String getRemoteHost()
    {
        return getCodeBase().getHost();
    }
}
