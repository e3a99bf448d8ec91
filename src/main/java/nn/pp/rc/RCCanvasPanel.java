/*
 * Runs one console session and shows it. connect() starts a daemon thread whose run() opens the
 * RFBProto connection, sizes the framebuffer, sends the pixel format, encodings and a full update
 * request, and then reads server messages until the session ends; rectangles go to the renderer
 * rdr. Input arrives on the AWT thread and reaches the device only through getProto(), which
 * returns the protocol only while connected, so input before the handshake or after the end is
 * dropped. The two threads share the volatile running and connected flags and mysize. Ctrl key
 * releases also go to the blade hotkey handler on a single daemon executor, and its messages are
 * drawn over the picture.
 */
package nn.pp.rc;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.KeyTranslator;
import smc.ext.KeyboardHook;
import smc.ext.OSDMessageManager;
import smc.ext.OSDView;

/**
 * The remote screen: runs the connection in its own thread, hands rectangles to the renderer,
 * paints the screen (scaled on request), turns local mouse and keys into pointer and key messages,
 * and shows a logo and the connection state while there is no picture. Key events go to the
 * blade KVM hotkeys (smc.ext.KeyboardHook, acting on a blade-chassis CMM only) first, on a thread
 * of their own as they ask the device over IPMI; their on-screen messages are painted over the
 * picture.
 */
public class RCCanvasPanel extends Panel implements Runnable, OSDView
{
    /**
     * Framebuffer size in device pixels, 0x0 until the handshake reports it; setFramebufferSize
     * replaces the object instead of changing it, so a reader gets either the old pair or the new
     * one.
     */
    public Dimension mysize = new Dimension(0, 0);
    public TrueColorRFBRenderer rdr;

    private ServerConsolePanelBase panel;
    private RFBProfile profile;
    private String version;
    private RFBProto rfb;
    private KeyEventHandler keh;
    private KeyTranslator keytrans;
    private Thread thread;
    /**
     * running means the session is wanted: it is set by connect() and cleared by disconnect() or a
     * Quit message. connected is true only from the end of the setup requests until the read loop
     * stops.
     */
    private volatile boolean running = false;
    private volatile boolean connected = false;

    private Image logo;
    private String stateText = T.__("Remote Console connecting...");
    /**
     * Any other value multiplies the framebuffer size, e.g. 0.5 with a 1024x768 screen gives a
     * 512x384 picture.
     */
    private float scale = 1.0f; // 0 = fit to the canvas
    private boolean interpol = false;
    private boolean inputOff = false;
    /**
     * Last button state seen by sendPointer, kept so that wheel events carry the buttons still
     * held.
     */
    private int buttonMask = 0;
    private int[] encodings;
    private OSDMessageManager osdManager = new OSDMessageManager();
    private KeyboardHook keyboardHook = new KeyboardHook();
    /**
     * A single worker runs the hotkey jobs one at a time in order, off the AWT thread, because
     * they query the device. As a daemon thread it does not keep the JVM alive.
     */
    private ExecutorService hookThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "BladeKVMHotkeys");
            t.setDaemon(true);
            return t;
        }
    });

    RCCanvasPanel(ServerConsolePanelBase panel, RFBProfile profile, String version, KeyEventHandler keh)
    {
        this.panel = panel;
        this.profile = profile;
        this.version = version;
        this.keh = keh;
        this.keytrans = KbdFactory.getInstance().getKeyTranslator(keh.getActualLayout().getName(), Locale.getDefault());
        rdr = new TrueColorRenderer(this);
        setBackground(Color.black);
        setFocusable(true);
        // Without this, Tab and Shift+Tab would move the focus instead of reaching
        // processKeyEvent.
        setFocusTraversalKeysEnabled(false);
        // Enabling these events lets the process*Event overrides receive them without any listener
        // being registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                     | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        // the device's IPMI side (a CMM) has the console's address and login
        osdManager.setOsdView(this);
        keyboardHook.setOsdManager(osdManager);
        keyboardHook.initBladeKVMSwitch(profile.remoteHost, profile.username, profile.password);
    }

    /**
     * Called by the OSD manager; paint draws the messages last, over the picture.
     */
    public void repaintOSD()
    {
        repaint();
    }

    //
    // connection
    //
    synchronized void connect(int[] encodings)
    {
        // With the method synchronized, a second call made while a session runs is ignored. The
        // encodings are stored for run() to send after the handshake.
        if (running)
            return;
        this.encodings = encodings;
        running = true;
        thread = new Thread(this, "RemoteConsole");
        thread.setDaemon(true);
        thread.start();
    }

    void disconnect()
    {
        // running is cleared before the socket is closed, so the exception that unblocks the
        // reading thread takes the "disconnected" branch in run() instead of being logged as an
        // error.
        running = false;
        if (rfb != null)
            rfb.close();
    }

    boolean isConnected()
    {
        return connected;
    }

    RFBProto getProto()
    {
        return connected ? rfb : null;
    }

    public void run()
    {
        try
        {
            // The renderer gets the protocol object before open() so it can use it as soon as the
            // handshake has finished.
            rfb = new RFBProto(profile, panel.logger, version);
            rdr.rfb = rfb;
            rfb.open();
            // The size must be set before the update request, because that request covers the
            // whole of mysize.
            setFramebufferSize(rfb.fbWidth, rfb.fbHeight);
            rdr.sendPixelMsg();
            rfb.writeSetEncodings(encodings);
            rfb.writeFramebufferUpdateRequest(0, 0, mysize.width, mysize.height, false);
            // connected is set only after the setup messages have been written, so input from the
            // AWT thread cannot reach the stream before them.
            connected = true;
            panel.connectionChanged(true, rfb.desktopName, rfb.getSecurityDescription());
            // In test mode the device is asked at once to show its test picture; its
            // S_VIDEO_TEST_SHOWN answer is handled by checkTestPicture.
            if (Jim.isCMTest)
                rfb.writeSimple(RFBProto.C_VIDEO_TEST);
            while (running)
                processServerMessage();
        }
        catch (Exception e)
        {
            // If running is still true, the session was not ended on request: the error is logged
            // and its text becomes the state shown.
            if (running)
            {
                panel.logger.println("RFB: " + e);
                stateText = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            else
            {
                stateText = T.__("Remote Console disconnected!");
            }
        }
        // This cleanup runs after the loop ends normally and after any caught Exception.
        connected = false;
        running = false;
        if (rfb != null)
            rfb.close();
        panel.connectionChanged(false, stateText, null);
        // A session that ends in test mode before checkTestPicture has stored a result records 99.
        if (Jim.isCMTest && !panel.isTestVideoResultAvailable)
        {
            panel.testVideoResult = 99;
            panel.isTestVideoResultAvailable = true;
        }
        repaint();
    }

    private void processServerMessage() throws IOException
    {
        // Each case must read exactly that message's body; otherwise the stream falls out of step
        // with the message boundaries.
        int type = rfb.is_rect.readUnsignedByte();
        switch (type)
        {
        case RFBProto.S_FRAMEBUFFER_UPDATE:
            rfb.is_rect.readUnsignedByte();
            int n = rfb.is_rect.readUnsignedShort();
            for (int i = 0; i < n; i++)
                readRect();
            // The renderer repaints and sends its follow-up message once per update, not once per
            // rectangle.
            rdr.repaint();
            rdr.sendUpdateMsg();
            break;
        case RFBProto.S_BELL:
            getToolkit().beep();
            break;
        case RFBProto.S_RESIZE:
            int w = rfb.is_rect.readUnsignedShort();
            int h = rfb.is_rect.readUnsignedShort();
            setFramebufferSize(w, h);
            // After a resize the whole new area is requested non-incrementally.
            rfb.writeFramebufferUpdateRequest(0, 0, w, h, false);
            break;
        case RFBProto.S_STATUS:
            panel.showMessage(rfb.readString());
            break;
        case RFBProto.S_CHAT:
            panel.chatReceived(rfb.readString());
            break;
        case RFBProto.S_VIDEO_TEST_SHOWN:
            checkTestPicture();
            break;
        case RFBProto.S_QUIT:
            int reason = rfb.is_rect.readUnsignedByte();
            // Clearing running before the throw makes run() take its disconnected branch.
            running = false;
            throw new IOException(MessageFormat.format(T.__("The device closed the session (reason {0})"),
                                                       new Integer(reason)));
        default:
            // A message of unknown type has no known length, so the session cannot go on and is
            // ended.
            throw new IOException(T.__("Unknown protocol message received.") + " " + type);
        }
    }

    private void readRect() throws IOException
    {
        // Each rectangle starts with a 12-byte header: x, y, w and h as u16 values, then an s32
        // encoding.
        int x = rfb.is_rect.readUnsignedShort();
        int y = rfb.is_rect.readUnsignedShort();
        int w = rfb.is_rect.readUnsignedShort();
        int h = rfb.is_rect.readUnsignedShort();
        int enc = rfb.is_rect.readInt();
        switch (enc)
        {
        case RFBProto.ENC_RAW:
            // Raw and Raw LE differ only in the byte-order flag passed to the renderer.
            rdr.drawRawRect(x, y, w, h, true);
            break;
        case RFBProto.ENC_RAW_LE:
            rdr.drawRawRect(x, y, w, h, false);
            break;
        case RFBProto.ENC_RAWVSC:
            rdr.drawRawVSCRect(x, y, w, h, true);
            break;
        case RFBProto.ENC_HEXTILE:
            rdr.drawHextileRect(x, y, w, h, true);
            break;
        case RFBProto.ENC_COPYRECT:
            // A CopyRect body is only the source corner; the renderer copies w x h pixels from it
            // to x,y.
            int sx = rfb.is_rect.readUnsignedShort();
            int sy = rfb.is_rect.readUnsignedShort();
            rdr.drawCopyRect(sx, sy, x, y, w, h);
            break;
        case RFBProto.ENC_TIGHT:
            rdr.drawTightRect(x, y, w, h);
            break;
        case RFBProto.ENC_TIGHT_CACHED:
            rdr.drawTightCachedRect(x, y, w, h);
            break;
        default:
            // LRLE keeps its colour configuration in bits 12-15, so those bits are masked off
            // before the comparison, e.g. 0x3020 & ~0xf000 = 0x20 = 32. The full value goes to the
            // renderer.
            if ((enc & ~0xf000) == RFBProto.ENC_LRLE)
                rdr.drawLRLERect(enc, x, y, w, h);
            else
                throw new IOException(T.__("Unknown encoding") + " " + enc);
        }
    }

    /**
     * The renderer is resized first, then the panel is told, then the layout follows the new
     * preferred size.
     */
    private void setFramebufferSize(int w, int h)
    {
        mysize = new Dimension(w, h);
        rdr.setRenderSize(mysize);
        panel.screenSizeChanged(w, h);
        relayout();
    }

    private void relayout()
    {
        invalidate();
        Container c = getParent();
        // Walks up the parents to the top-level Window. At a fixed scale the window is packed to
        // the new preferred size; in fit mode it is only validated, so the window keeps its size
        // and the picture scales into it.
        while (c != null && !(c instanceof Window))
            c = c.getParent();
        if (c != null)
        {
            if (scale != 0)
                ((Window) c).pack();
            else
                c.validate();
        }
    }

    /**
     * Checks the device's test picture: eight vertical bars black, blue, green, cyan, red,
     * magenta, yellow, white. 0 when all bars are right, otherwise 1 + the first wrong bar.
     */
    private void checkTestPicture()
    {
        int result = 0;
        int w = mysize.width, h = mysize.height;
        // The loop stops at the first bar that does not match.
        for (int i = 0; i < 8 && result == 0; i++)
        {
            // Bit 2 of the bar index gives red, bit 1 green and bit 0 blue, e.g. i=3 gives
            // 0x00ffff (cyan) and i=6 gives 0xffff00 (yellow).
            int expected = ((i & 4) != 0 ? 0xff0000 : 0) | ((i & 2) != 0 ? 0xff00 : 0) | ((i & 1) != 0 ? 0xff : 0);
            // Samples the centre of each bar on the middle row; each bar is w/8 wide, so its
            // centre is (2i+1)w/16, e.g. w=1024 gives x=64 for bar 0 and 960 for bar 7. The alpha
            // byte is masked off.
            int rgb = rdr.vimg.getRGB((2 * i + 1) * w / 16, h / 2) & 0xffffff;
            if (rgb != expected)
                result = 1 + i;
        }
        panel.logger.println("RFB: " + T.__("video test result") + " " + result);
        panel.testVideoResult = result;
        panel.isTestVideoResultAvailable = true;
    }

    void send(int type)
    {
        // Like the other senders, this does nothing when not connected and logs an IOException
        // instead of throwing it.
        RFBProto p = getProto();
        if (p == null)
            return;
        try
        {
            p.writeSimple(type);
        }
        catch (IOException e)
        {
            panel.logger.println("RFB: " + e);
        }
    }

    void setEncodings(int[] encs)
    {
        // The field is stored first, so a change made during the handshake is the one that run()
        // sends.
        encodings = encs;
        RFBProto p = getProto();
        if (p == null)
            return;
        try
        {
            p.writeSetEncodings(encs);
            // A full refresh follows, so the whole screen is redrawn in the new encodings.
            p.writeFramebufferUpdateRequest(0, 0, mysize.width, mysize.height, false);
        }
        catch (IOException e)
        {
            panel.logger.println("RFB: " + e);
        }
    }

    void sendKey(short keynr, boolean down)
    {
        RFBProto p = getProto();
        if (p == null || inputOff)
            return;
        try
        {
            p.writeKeyEvent(keynr, down);
        }
        catch (IOException e)
        {
            panel.logger.println("RFB: " + e);
        }
    }

    public void switchKvmPort(short port)
    {
        RFBProto p = getProto();
        if (p == null)
            return;
        try
        {
            p.writeKvmPortSwitch(port);
            // The status message is shown only after the write has succeeded.
            panel.showMessage(MessageFormat.format(T.__("Switched to KVM port {0}"), new Integer(port)));
        }
        catch (IOException e)
        {
            panel.logger.println("RFB: " + e);
        }
    }

    //
    // display
    //
    public void setLogo(Image logo)
    {
        this.logo = logo;
        repaint();
    }

    void setScale(float scale)
    {
        this.scale = scale;
        relayout();
        repaint();
    }

    void setInterpol(boolean interpol)
    {
        this.interpol = interpol;
        rdr.setInterpol(interpol);
        repaint();
    }

    void setInputOff(boolean off)
    {
        inputOff = off;
        // The key handler's modifier state is reset when input is switched off.
        if (off)
            keh.resetAllModifiers();
    }

    private Dimension getDisplaySize()
    {
        if (scale == 0)
            return getSize();
        // Rounded to whole pixels, e.g. 1024x768 at 0.75 gives 768x576.
        return new Dimension(Math.round(mysize.width * scale), Math.round(mysize.height * scale));
    }

    public Dimension getPreferredSize()
    {
        // Gives 640x480 before the first frame. In fit mode the current size is kept once the
        // canvas has been laid out.
        if (mysize.width == 0)
            return new Dimension(640, 480);
        if (scale == 0)
            return getSize().width > 0 ? getSize() : new Dimension(mysize);
        return getDisplaySize();
    }

    public void update(Graphics g)
    {
        // Calls paint directly and skips the default background clear; paint fills the uncovered
        // areas itself.
        paint(g);
    }

    public void paint(Graphics g)
    {
        Dimension d = getSize();
        if (connected && mysize.width > 0)
        {
            Dimension ds = getDisplaySize();
            rdr.paint(g, true, ds);
            g.setColor(getBackground());
            // The right strip covers the full height and the bottom strip only the picture width,
            // so the two fills do not overlap.
            if (ds.width < d.width)
                g.fillRect(ds.width, 0, d.width - ds.width, d.height);
            if (ds.height < d.height)
                g.fillRect(0, ds.height, ds.width, d.height - ds.height);
            osdManager.drawOSDMessageDirectlyByGraphics(g);
            return;
        }
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, d.width, d.height);
        // With no picture, the text sits in the middle, or 20 pixels below a centred logo, e.g.
        // height 400 and a logo 100 high give y = 270.
        int y = d.height / 2;
        if (logo != null)
        {
            int iw = logo.getWidth(this), ih = logo.getHeight(this);
            // While the image is still loading, its size is -1, so the logo is skipped; this
            // component, passed as the image observer, is repainted when it arrives.
            if (iw > 0 && ih > 0)
            {
                g.drawImage(logo, (d.width - iw) / 2, (d.height - ih) / 2, this);
                y = (d.height + ih) / 2 + 20;
            }
        }
        if (stateText != null)
        {
            g.setColor(Color.white);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(stateText, (d.width - fm.stringWidth(stateText)) / 2, y);
        }
    }

    //
    // input
    //
    protected void processKeyEvent(KeyEvent e)
    {
        int id = e.getID();
        // A blade hotkey (Ctrl+key) acts on its release; the release still goes to the device
        // below, as its press went there already and must not stay held.
        if (id == KeyEvent.KEY_RELEASED && e.isControlDown())
        {
            hookThread.execute(new Runnable() {
                public void run() { keyboardHook.keyboardHook(e); }
            });
        }
        // Only presses and releases are translated; KEY_TYPED events are just consumed.
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED)
        {
            Short keynr = keytrans.translateKeyEvent(e);
            if (keynr != null && connected && !inputOff)
                keh.handleHardKbdEvent(keynr, id);
        }
        // Every key event is consumed, so no other AWT handling acts on it.
        e.consume();
    }

    /**
     * Keys still held when the focus goes elsewhere are released, so none stays down remotely.
     */
    protected void processFocusEvent(FocusEvent e)
    {
        if (e.getID() == FocusEvent.FOCUS_LOST && connected)
            keh.resetAllModifiers();
        super.processFocusEvent(e);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        // A press takes the focus, so that keyboard input follows a click on the screen.
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            requestFocus();
        sendPointer(e);
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        sendPointer(e);
        super.processMouseMotionEvent(e);
    }

    protected void processMouseWheelEvent(MouseWheelEvent e)
    {
        RFBProto p = getProto();
        if (p == null || inputOff)
            return;
        // Negative rotation (up) uses bit 8 and positive uses bit 16. Each notch is sent as a
        // press then a release on top of the held buttons, e.g. with the left button held the
        // masks are 9 then 1.
        int bit = e.getWheelRotation() < 0 ? 8 : 16;
        int[] xy = toScreen(e);
        try
        {
            p.writePointerEvent(buttonMask | bit, xy[0], xy[1]);
            p.writePointerEvent(buttonMask, xy[0], xy[1]);
        }
        catch (IOException ex)
        {
            panel.logger.println("RFB: " + ex);
        }
    }

    private int[] toScreen(MouseEvent e)
    {
        Dimension ds = getDisplaySize();
        // Scales view coordinates to the framebuffer, e.g. x=100 in a 512-wide view of a 1024-wide
        // screen gives 200. Points outside the picture are clamped to the edge pixels, and a zero
        // view size gives 0.
        int x = ds.width > 0 ? e.getX() * mysize.width / ds.width : 0;
        int y = ds.height > 0 ? e.getY() * mysize.height / ds.height : 0;
        x = Math.max(0, Math.min(mysize.width - 1, x));
        y = Math.max(0, Math.min(mysize.height - 1, y));
        return new int[] { x, y };
    }

    private void sendPointer(MouseEvent e)
    {
        RFBProto p = getProto();
        if (p == null || inputOff)
            return;
        int mods = e.getModifiersEx();
        // The mask is refreshed from the extended modifiers before the type check, so clicks,
        // enters and exits also update it even though they are not sent.
        buttonMask = ((mods & InputEvent.BUTTON1_DOWN_MASK) != 0 ? 1 : 0)
                   | ((mods & InputEvent.BUTTON2_DOWN_MASK) != 0 ? 2 : 0)
                   | ((mods & InputEvent.BUTTON3_DOWN_MASK) != 0 ? 4 : 0);
        int id = e.getID();
        if (id != MouseEvent.MOUSE_MOVED && id != MouseEvent.MOUSE_DRAGGED
            && id != MouseEvent.MOUSE_PRESSED && id != MouseEvent.MOUSE_RELEASED)
            return;
        int[] xy = toScreen(e);
        try
        {
            p.writePointerEvent(buttonMask, xy[0], xy[1]);
        }
        catch (IOException ex)
        {
            panel.logger.println("RFB: " + ex);
        }
    }

    void setLocalCursor(Cursor c)
    {
        setCursor(c);
    }
}
