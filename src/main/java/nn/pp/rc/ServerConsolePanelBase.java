/*
 * Assembles the console screen and its controls in init and handles their actions. init builds the
 * key handler, the RCCanvasPanel and the hotkey ButtonPanel, then calls the variant's populateMenu
 * and populateStdBtnPane and adds the read-only, exclusive and mouse-mode buttons. It places the
 * panes through overridable hooks and starts a timer that refreshes the info label. Actions reach
 * the device through console.getProto() and do nothing while it returns null. currentEncodings is
 * shared by the encoding menu, Refresh Video, start and connectionChanged.
 */
package nn.pp.rc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KbdLayout;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.SoftKbd;

/**
 * The console UI that the platform variants (ServerConsolePanel_*) shape: an options menu whose
 * entries each variant picks (populateMenu), hotkey menus, hotkey buttons (ButtonPanel), a pane of
 * standard buttons in two rows (populateStdBtnPane), the screen (RCCanvasPanel) and a status bar.
 * The hooks decide where the panes go.
 * <pre>
 *   ctrlpane (north): west  getCtrlPanelWest()   = menu pane: getMenuPanelWest() options menu,
 *                                                  getMenuPanelCenter() hotkey menu,
 *                                                  getMenuPanelEast() KVM port menu
 *                     center getCtrlPanelCenter() = hotkey buttons
 *                     south getCtrlPanelSouth()   = none
 *                     east   standard buttons (rows 0 and 1, each west/center/east)
 *   console (center), status bar (south)
 * </pre>
 */
public abstract class ServerConsolePanelBase extends Panel implements FocusHandler
{
    /**
     * Starting layout for the key handler of every panel, looked up once when the class loads.
     */
    public static KbdLayout defkbd = KbdFactory.getInstance().getKbdLayout("pc101");

    // what the variant shows
    protected boolean showEncodingMenu = false;
    /**
     * When false, getCtrlPanelCenter returns null and the hotkey buttons are left out of the
     * control pane.
     */
    protected boolean showHotkeys = true;
    /**
     * Read by addSoftKbdMenu, so a variant must set it before its populateMenu runs.
     */
    protected boolean showSoftKbdMenu = true;
    protected boolean vs_type_full = false;
    protected boolean bneedmouse = true;

    // parts
    protected Component menu;
    protected PopupMenu optionsMenu;
    /**
     * Filled by addHotkeyMenu; getMenuPanelCenter and getMenuPanelEast show a menu only when it
     * has items.
     */
    protected PopupMenu hotkey_menu = new HotkeyMenu(T.__("Hotkeys"));
    protected PopupMenu kvmkey_menu = new HotkeyMenu(T.__("KVM Ports"));
    protected Component btnAA;
    protected Component btnMouseMode;
    protected Component btnMouseSync;
    protected Component btnDrvRedir;
    protected Component btnRO;
    protected Component btnWL;
    protected Panel statusbar;
    protected Panel ctrlpane;
    protected ButtonPanel buttonPanel;
    private Panel[] btnRows;
    private Panel stdBtnPane;
    private Label stateLabel;
    private Label msgLabel;
    private Label infoLabel;

    public PrintStream logger = System.out;
    public RCCanvasPanel console;
    public volatile boolean isTestVideoResultAvailable = false;
    /**
     * Appended to the fixed text in sendDVOString; stays 99 until something assigns it.
     */
    public int testVideoResult = 99;

    // settings read by the loader
    RFBProfile profile;
    String protocolVersion;
    /**
     * These start as empty arrays until the loader replaces them.
     */
    String[] hotkeys = new String[0];
    String[] hotkeycodes = new String[0];
    String[] hotkeynames = new String[0];
    boolean vsPermStd = false;
    boolean vsPermAdv = false;
    String selEnc;
    String fixEnc;
    boolean hwEnc = false;
    String mouseSyncKey;
    String mouseSyncKeyCode;
    StateMessageInterface stateMsg;

    private KeyEventHandler keh;
    private CloseablePanel drvRedirPanel;
    private boolean drvRedirShown = false;
    private HistoryFrame history;
    private SoftKbd softkbd;
    private Window softkbdWindow;
    private Frame chatFrame;
    private TextArea chatText;
    private Dialog videoDialog;
    private GenericTimer infoTimer;
    private boolean monitorMode = false;
    private boolean exclusive = false;
    /**
     * Holds 0 or 1. The menu sets it from the chosen index, and the mouse-mode button flips it
     * with 1 - mouseMode.
     */
    private int mouseMode = 0;
    /**
     * Set by screenSizeChanged as width x height, for example "1024x768", and placed at the front
     * of the info label on each timer tick.
     */
    private String screenInfo = "";

    //
    // what the variants supply
    //
    protected abstract void populateMenu();

    /**
     * Called in init after btnRows exist and before the read-only, exclusive and mouse-mode
     * defaults, so buttons a variant places here take those slots first.
     */
    protected abstract void populateStdBtnPane();

    protected void adjustGUIArbitrarily() { }

    /**
     * Preferred width handed to the hotkey button panel by adjustLayout.
     */
    protected int getMaxButtonPaneSize() { return 500; }

    /**
     * Creates the read-only toggle and adds it at west of row 0 only when the variant left that
     * slot empty. The button is kept in btnRO either way. setMonitorMode is called once with the
     * given start state, which also sets the label.
     */
    protected void LoadROButton(boolean monitorMode)
    {
        Button b = new Button(T.__("Read Only"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setMonitorMode(!ServerConsolePanelBase.this.monitorMode); }
        });
        btnRO = b;
        if (!hasComponent(btnRows[0], BorderLayout.WEST))
            btnRows[0].add(b, BorderLayout.WEST);
        setMonitorMode(monitorMode);
    }

    /**
     * Follows the same slot rule at center of row 0. Each press flips exclusive, sends it as mode
     * 1 and updates the label.
     */
    protected void LoadWLButton()
    {
        final Button b = new Button(T.__("Exclusive"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exclusive = !exclusive;
                sendMode(1, exclusive);
                b.setLabel(exclusive ? T.__("Exclusive: on") : T.__("Exclusive"));
            }
        });
        btnWL = b;
        if (!hasComponent(btnRows[0], BorderLayout.CENTER))
            btnRows[0].add(b, BorderLayout.CENTER);
    }

    /**
     * Adds the mouse-mode toggle at east of row 1 only when the variant has not already created
     * one.
     */
    protected void LoadSMButton()
    {
        if (btnMouseMode == null)
            addMouseModeButton(1, BorderLayout.EAST);
    }

    /**
     * Builds a new panel on each call, holding the options menu label and, when their menus have
     * items, the hotkey and KVM port menu labels.
     */
    protected Component getCtrlPanelWest()
    {
        Panel p = new Panel(new BorderLayout());
        Component c;
        if ((c = getMenuPanelWest()) != null) p.add(c, BorderLayout.WEST);
        if ((c = getMenuPanelCenter()) != null) p.add(c, BorderLayout.CENTER);
        if ((c = getMenuPanelEast()) != null) p.add(c, BorderLayout.EAST);
        return p;
    }

    protected Component getCtrlPanelCenter()
    {
        return showHotkeys ? buttonPanel : null;
    }

    protected Component getCtrlPanelSouth() { return null; }

    protected Component getMenuPanelWest() { return menu; }

    protected Component getMenuPanelCenter()
    {
        // The cast holds because both menus are created as HotkeyMenu. An empty menu gives no
        // label at all, and the slot stays empty.
        return ((HotkeyMenu) hotkey_menu).isEmpty() ? null : new MenuLabel(hotkey_menu);
    }

    protected Component getMenuPanelEast()
    {
        return ((HotkeyMenu) kvmkey_menu).isEmpty() ? null : new MenuLabel(kvmkey_menu);
    }

    /**
     * The default puts the control pane north of the console; variants override this to place it
     * elsewhere.
     */
    protected void placeCtrlPane() { add(ctrlpane, BorderLayout.NORTH); }

    protected void placeStatusBar() { add(statusbar, BorderLayout.SOUTH); }

    /**
     * Returning true makes init send logger output to a HistoryFrame and add a Show Log entry to
     * the options menu.
     */
    protected boolean redirectLogger() { return false; }

    public void adjustLayout()
    {
        // buttonPanel is null before init, so a call made that early has no effect.
        if (buttonPanel != null)
            buttonPanel.setPreferredWidth(getMaxButtonPaneSize());
    }

    public boolean displayStateMsg() { return true; }

    public int adjustStateMsgPos(int height) { return height; }

    /**
     * Text that mouseSync shows when the sync key code is missing or not hexadecimal.
     */
    protected String get_hotkey_settings_string()
    {
        return T.__("No mouse synchronisation hotkey is defined.");
    }

    //
    // building
    //
    void init()
    {
        // The redirect happens before the console and ButtonPanel are built, because ButtonPanel
        // is handed the logger at construction.
        if (redirectLogger())
        {
            history = new HistoryFrame("");
            logger = new PrintStream(new OutputStream() {
                // Each single byte becomes one char. The array form decodes its bytes through the
                // default charset.
                public void write(int b) { history.append(String.valueOf((char) b)); }
                public void write(byte[] b, int off, int len) { history.append(new String(b, off, len)); }
            }, true);
        }
        setLayout(new BorderLayout());
        // The anonymous handler reads the console field only when a key is sent, so it uses the
        // console assigned on the next line.
        keh = new KeyEventHandler(defkbd) {
            protected void sendKey(short keynr, boolean pressed) { console.sendKey(keynr, pressed); }
        };
        console = new RCCanvasPanel(this, profile, protocolVersion, keh);
        buttonPanel = new ButtonPanel(this, keh, hotkeys, hotkeycodes, hotkeynames, logger, false, 100);

        optionsMenu = new PopupMenu(T.__("Options"));
        menu = new MenuLabel(optionsMenu);
        // populateMenu runs after the options label exists. The encoding menu and the log entry
        // are always appended after the variant's own entries.
        populateMenu();
        if (showEncodingMenu)
            addEncodingMenu();
        if (history != null)
            optionsMenu.add(item(T.__("Show Log"), new ActionListener() {
                public void actionPerformed(ActionEvent e) { history.setVisible(true); }
            }));

        // Two rows, each a BorderLayout panel with west, center and east slots. Variants address a
        // slot by row index 0 or 1 plus a side.
        stdBtnPane = new Panel(new GridLayout(2, 1));
        btnRows = new Panel[] { new Panel(new BorderLayout()), new Panel(new BorderLayout()) };
        stdBtnPane.add(btnRows[0]);
        stdBtnPane.add(btnRows[1]);
        populateStdBtnPane();
        // Because these run after populateStdBtnPane, a variant that already filled west or center
        // of row 0 keeps its button there, and one that made a mouse-mode button stops the default
        // one.
        LoadROButton(false);
        LoadWLButton();
        LoadSMButton();

        statusbar = new Panel(new BorderLayout());
        stateLabel = new Label(T.__("Remote Console connecting..."));
        msgLabel = new Label("");
        infoLabel = new Label("", Label.RIGHT);
        statusbar.add(stateLabel, BorderLayout.WEST);
        statusbar.add(msgLabel, BorderLayout.CENTER);
        statusbar.add(infoLabel, BorderLayout.EAST);

        ctrlpane = new Panel(new BorderLayout());
        Component c;
        // A hook returning null leaves that side of the control pane empty; the standard buttons
        // always go east.
        if ((c = getCtrlPanelWest()) != null) ctrlpane.add(c, BorderLayout.WEST);
        if ((c = getCtrlPanelCenter()) != null) ctrlpane.add(c, BorderLayout.CENTER);
        if ((c = getCtrlPanelSouth()) != null) ctrlpane.add(c, BorderLayout.SOUTH);
        ctrlpane.add(stdBtnPane, BorderLayout.EAST);
        // The place hooks add to this panel's BorderLayout. adjustGUIArbitrarily and adjustLayout
        // run last, after every part exists.
        placeCtrlPane();
        add(console, BorderLayout.CENTER);
        placeStatusBar();
        adjustGUIArbitrarily();
        adjustLayout();

        // The timer is created with 1000 and drives updateInfo, whose label reports tiles per
        // second.
        infoTimer = new GenericTimer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) { updateInfo(); }
        });
        infoTimer.start();
    }

    private static boolean hasComponent(Panel p, String where)
    {
        // Relies on the panel using a BorderLayout, which both btnRows do. Tells whether a
        // component already fills that side.
        return ((BorderLayout) p.getLayout()).getLayoutComponent(where) != null;
    }

    private static MenuItem item(String label, ActionListener l)
    {
        MenuItem mi = new MenuItem(label);
        mi.addActionListener(l);
        return mi;
    }

    /**
     * A group of check items of which one is on.
     */
    private Menu radioMenu(String label, final String[] names, int selected, final ActionListener l)
    {
        Menu m = new Menu(label);
        // Each item's action command is its index. For example, choosing the third item passes
        // "2", which callers parse to pick from their own parallel arrays.
        final CheckboxMenuItem[] items = new CheckboxMenuItem[names.length];
        for (int i = 0; i < names.length; i++)
        {
            items[i] = new CheckboxMenuItem(names[i], i == selected);
            items[i].setActionCommand(String.valueOf(i));
            items[i].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    int k = 0;
                    for (int j = 0; j < items.length; j++)
                    {
                        // Sets every item's state explicitly, so the clicked item ends checked,
                        // even when it was already checked, and all others are cleared.
                        items[j].setState(items[j] == e.getSource());
                        if (items[j] == e.getSource()) k = j;
                    }
                    l.actionPerformed(new ActionEvent(items[k], 0, String.valueOf(k)));
                }
            });
            m.add(items[i]);
        }
        return m;
    }

    private CheckboxMenuItem checkItem(String label, final ItemListener l)
    {
        CheckboxMenuItem ci = new CheckboxMenuItem(label, false);
        ci.addItemListener(l);
        return ci;
    }

    //
    // menus the variants pick
    //
    protected void addScalingMenu()
    {
        // Indexed in step with the label array; the last entry, 0, is passed for Fit to window.
        final float[] scales = { 1.0f, 0.75f, 0.5f, 0 };
        optionsMenu.add(radioMenu(T.__("Scaling"),
                new String[] { "100%", "75%", "50%", T.__("Fit to window") }, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                console.setScale(scales[Integer.parseInt(e.getActionCommand())]);
            }
        }));
    }

    protected void addInterpolationMenu()
    {
        optionsMenu.add(checkItem(T.__("Smooth Scaling"), new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                console.setInterpol(e.getStateChange() == ItemEvent.SELECTED);
            }
        }));
    }

    protected void addSoftKbdMenu()
    {
        if (!showSoftKbdMenu)
            return;
        optionsMenu.add(item(T.__("Soft Keyboard"), new ActionListener() {
            public void actionPerformed(ActionEvent e) { showSoftKbd(); }
        }));
    }

    protected void addMonitorModeMenu()
    {
        optionsMenu.add(checkItem(T.__("Monitor Only"), new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setMonitorMode(e.getStateChange() == ItemEvent.SELECTED);
            }
        }));
    }

    protected void addExclusiveAccessMenu()
    {
        optionsMenu.add(checkItem(T.__("Exclusive Access"), new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                sendMode(1, e.getStateChange() == ItemEvent.SELECTED);
            }
        }));
    }

    protected void addMouseHandlingMenu()
    {
        Menu m = radioMenu(T.__("Mouse Handling"),
                new String[] { T.__("Absolute Mouse"), T.__("Relative Mouse") }, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) { setMouseMode(Integer.parseInt(e.getActionCommand())); }
        });
        m.addSeparator();
        m.add(item(T.__("Synchronize Mouse"), new ActionListener() {
            public void actionPerformed(ActionEvent e) { mouseSync(); }
        }));
        optionsMenu.add(m);
    }

    protected void addLocalCursorMenu()
    {
        // A new ARGB image is fully transparent, so the None cursor shows nothing.
        Image blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        final CursorType[] types = {
            new CursorType(T.__("Default"), Cursor.getDefaultCursor()),
            new CursorType(T.__("Crosshair"), Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR)),
            new CursorType(T.__("Hand"), Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
            new CursorType(T.__("None"), Toolkit.getDefaultToolkit().createCustomCursor(blank, new Point(0, 0), "none"))
        };
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++)
            names[i] = types[i].toString();
        optionsMenu.add(radioMenu(T.__("Local Cursor"), names, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                console.setLocalCursor(types[Integer.parseInt(e.getActionCommand())].cursor);
            }
        }));
    }

    protected void addChatMenu()
    {
        optionsMenu.add(item(T.__("Chat..."), new ActionListener() {
            public void actionPerformed(ActionEvent e) { showChat(); }
        }));
    }

    protected void addVideoSettings()
    {
        MenuItem mi = item(T.__("Video Settings..."), new ActionListener() {
            public void actionPerformed(ActionEvent e) { showVideoSettings(); }
        });
        // Enabled when either permission parameter was yes; showVideoSettings decides how many
        // sliders appear.
        mi.setEnabled(vsPermStd || vsPermAdv);
        optionsMenu.add(mi);
    }

    protected void addVideoRefresh()
    {
        optionsMenu.add(item(T.__("Refresh Video"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                console.send(RFBProto.C_VIDEO_REFRESH);
                console.setEncodings(currentEncodings);
            }
        }));
    }

    protected void addHardKbdMenu()
    {
        final String[] names = KbdFactory.getInstance().getKbdLayoutNames();
        optionsMenu.add(radioMenu(T.__("Keyboard Layout"), names, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen index picks a name from the factory's list, and the key handler is
                // re-initialised with that layout.
                keh.init(KbdFactory.getInstance().getKbdLayout(names[Integer.parseInt(e.getActionCommand())]));
            }
        }));
    }

    /**
     * Hotkeys and KVM ports of the hotkey buttons, also as menus.
     */
    protected void addHotkeyMenu()
    {
        // Reads buttonPanel.buttons, so this must run after init has built the ButtonPanel, which
        // is already the case inside populateMenu. Each menu item just clicks its button.
        for (int i = 0; i < buttonPanel.buttons.size(); i++)
        {
            final JButton b = (JButton) buttonPanel.buttons.elementAt(i);
            MenuItem mi = item(b.getText(), new ActionListener() {
                public void actionPerformed(ActionEvent e) { b.doClick(); }
            });
            // KVM port buttons go to the KVM Ports menu; every other button goes to Hotkeys.
            if (b instanceof ButtonPanel.KvmPortButton)
                kvmkey_menu.add(mi);
            else
                hotkey_menu.add(mi);
        }
    }

    /**
     * Null until the encoding menu, connectionChanged or start fills it. Refresh Video resends
     * whatever it holds.
     */
    private int[] currentEncodings;

    private void addEncodingMenu()
    {
        optionsMenu.add(radioMenu(T.__("Encoding"),
                new String[] { T.__("Preconfigured"), "Hextile", "Raw" }, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int k = Integer.parseInt(e.getActionCommand());
                // Choice 0 rebuilds the preconfigured list, 1 asks for Hextile then Raw, and 2
                // asks for Raw only.
                currentEncodings = k == 0 ? getPreconfiguredEncodings()
                    : k == 1 ? new int[] { RFBProto.ENC_HEXTILE, RFBProto.ENC_RAW }
                    : new int[] { RFBProto.ENC_RAW };
                console.setEncodings(currentEncodings);
            }
        }));
    }

    /**
     * SelEnc "preconf" uses FixEnc (lanhi/lanlo: Hextile first, else Raw first); HWENC puts the
     * device's own encodings (RawVSC, LRLE) ahead.
     */
    private int[] getPreconfiguredEncodings()
    {
        // Example: HWENC yes with FixEnc "lanlo" gives RawVSC, LRLE, Hextile, Raw. Without HWENC,
        // any FixEnc not starting with "lan" gives Raw, Hextile.
        Vector v = new Vector();
        if (hwEnc)
        {
            v.addElement(new Integer(RFBProto.ENC_RAWVSC));
            v.addElement(new Integer(RFBProto.ENC_LRLE));
        }
        // A null FixEnc is treated like one starting with "lan".
        if (fixEnc == null || fixEnc.startsWith("lan"))
        {
            v.addElement(new Integer(RFBProto.ENC_HEXTILE));
            v.addElement(new Integer(RFBProto.ENC_RAW));
        }
        else
        {
            v.addElement(new Integer(RFBProto.ENC_RAW));
            v.addElement(new Integer(RFBProto.ENC_HEXTILE));
        }
        int[] e = new int[v.size()];
        for (int i = 0; i < e.length; i++)
            e[i] = ((Integer) v.elementAt(i)).intValue();
        return e;
    }

    //
    // standard buttons
    //
    private void place(Component b, int row, String where)
    {
        btnRows[row].add(b, where);
        // ctrlpane is still null while init runs populateStdBtnPane, so only buttons added after
        // init trigger a validate.
        if (ctrlpane != null)
            ctrlpane.validate();
    }

    protected void addDrvRedirButton(int row, String where)
    {
        Button b = new Button(T.__("Drive Redirection"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Container c = getParent();
                // Walks up the parents to the nearest DriveRedirectionContainer. With none, the
                // press does nothing and drvRedirShown is left unchanged.
                while (c != null && !(c instanceof DriveRedirectionContainer))
                    c = c.getParent();
                if (c != null)
                {
                    drvRedirShown = !drvRedirShown;
                    ((DriveRedirectionContainer) c).showDriveRedirection(drvRedirShown);
                }
            }
        });
        // Stays hidden until setDrvRedirPanel supplies a panel.
        b.setVisible(drvRedirPanel != null);
        btnDrvRedir = b;
        place(b, row, where);
    }

    protected void addAAButton(int row, String where)
    {
        Button b = new Button(T.__("Auto Adjust"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends focus back to the console before making the request.
                handleFocus(null);
                console.send(RFBProto.C_AUTO_ADJUST);
                showMessage(T.__("Video auto adjustment requested"));
            }
        });
        btnAA = b;
        place(b, row, where);
    }

    protected void addMouseSyncButton(int row, String where)
    {
        Button b = new Button(T.__("Sync Mouse"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { handleFocus(null); mouseSync(); }
        });
        btnMouseSync = b;
        place(b, row, where);
    }

    protected void addMouseModeButton(int row, String where)
    {
        final Button b = new Button(T.__("Single Mouse"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleFocus(null);
                // Flips between mode 0 and 1. The label reads Single Mouse for 0 and Double Mouse
                // for 1.
                setMouseMode(1 - mouseMode);
                b.setLabel(mouseMode == 0 ? T.__("Single Mouse") : T.__("Double Mouse"));
            }
        });
        btnMouseMode = b;
        place(b, row, where);
    }

    //
    // actions
    //
    private void setMonitorMode(boolean on)
    {
        // The null checks let LoadROButton call this during init. The mode is sent as mode 0 only
        // when a console exists, and sendMode sends nothing until a protocol object exists.
        monitorMode = on;
        if (buttonPanel != null)
            buttonPanel.setMonitorMode(on);
        if (console != null)
        {
            console.setInputOff(on);
            sendMode(0, on);
        }
        if (btnRO != null)
            ((Button) btnRO).setLabel(on ? T.__("Read Only: on") : T.__("Read Only"));
    }

    /**
     * In this class, which is 0 for monitor mode and 1 for exclusive access. Write failures are
     * logged rather than thrown.
     */
    private void sendMode(int which, boolean on)
    {
        RFBProto p = console.getProto();
        if (p == null)
            return;
        try
        {
            p.writeMode(which, on);
        }
        catch (Exception e)
        {
            logger.println("RFB: " + e);
        }
    }

    private void setMouseMode(int mode)
    {
        // The mode is stored before the null check, so it changes even while disconnected,
        // although nothing is sent then.
        mouseMode = mode;
        RFBProto p = console.getProto();
        if (p == null)
            return;
        try
        {
            p.writeMouseMode(mode);
        }
        catch (Exception e)
        {
            logger.println("RFB: " + e);
        }
    }

    /**
     * Sends the mouse synchronisation hotkey (MOUSESYNC_KEYCODE) and the sync request.
     */
    private void mouseSync()
    {
        // MOUSESYNC_KEYCODE is a whitespace-separated list of hexadecimal key numbers. For
        // example, "1d 2a" gives 29 and 42, pressed in that order and released in reverse.
        if (mouseSyncKeyCode == null || mouseSyncKeyCode.trim().length() == 0)
        {
            showMessage(get_hotkey_settings_string());
            return;
        }
        Vector keys = new Vector();
        StringTokenizer st = new StringTokenizer(mouseSyncKeyCode);
        try
        {
            while (st.hasMoreTokens())
            {
                int k = Integer.parseInt(st.nextToken(), 16);
                // Values of 0xf0 or more are skipped and never pressed.
                if (k < 0xf0)
                    keys.addElement(new Short((short) k));
            }
        }
        catch (NumberFormatException e)
        {
            // Parsing finishes before any key is pressed, so a bad token presses nothing.
            showMessage(get_hotkey_settings_string());
            return;
        }
        for (int i = 0; i < keys.size(); i++)
            keh.internalPressed(((Short) keys.elementAt(i)).shortValue(), KeyEventHandler.KEYBOARD);
        // Releases run from the last key to the first, so the first key pressed is released last.
        for (int i = keys.size() - 1; i >= 0; i--)
            keh.released(((Short) keys.elementAt(i)).shortValue(), KeyEventHandler.KEYBOARD);
        console.send(RFBProto.C_MOUSE_SYNC);
        // The message shows the MOUSESYNC_KEY text, while the keys sent come from
        // MOUSESYNC_KEYCODE.
        showMessage(MessageFormat.format(T.__("Mouse synchronised ({0})"), mouseSyncKey));
    }

    private void showSoftKbd()
    {
        try
        {
            // The implementation is loaded by name on first use and kept. On failure the catch
            // clears it, so the next attempt loads it again.
            if (softkbd == null)
            {
                softkbd = (SoftKbd) Class.forName("nn.pp.rcsoftkbd.SoftKbdImpl").newInstance();
                softkbd.init(keh, Locale.getDefault(), T.__("Soft Keyboard"), true);
                softkbdWindow = softkbd.getAsWindow(this);
            }
            softkbdWindow.setVisible(true);
        }
        catch (Throwable e)
        {
            softkbd = null;
            logger.println("Console: " + T.__("soft keyboard:") + " " + e);
            showMessage(T.__("The soft keyboard is not available."));
        }
    }

    private void showChat()
    {
        // The frame is built once and afterwards only shown or hidden; closing its window hides
        // it.
        if (chatFrame == null)
        {
            chatFrame = new Frame(T.__("Chat"));
            chatText = new TextArea("", 12, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
            chatText.setEditable(false);
            final TextField input = new TextField(50);
            input.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    RFBProto p = console.getProto();
                    String s = input.getText();
                    // Empty input and a missing protocol are ignored. The line is echoed and
                    // cleared only after writeText returns without an exception.
                    if (p == null || s.length() == 0)
                        return;
                    try
                    {
                        p.writeText(RFBProto.C_CHAT, s);
                        chatText.append("> " + s + "\n");
                        input.setText("");
                    }
                    catch (Exception ex)
                    {
                        logger.println("RFB: " + ex);
                    }
                }
            });
            chatFrame.add(chatText, BorderLayout.CENTER);
            chatFrame.add(input, BorderLayout.SOUTH);
            chatFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { chatFrame.setVisible(false); }
            });
            chatFrame.pack();
        }
        chatFrame.setVisible(true);
    }

    void chatReceived(String s)
    {
        // Opening the chat window first also creates chatText on first use, so the append below
        // has a target.
        showChat();
        chatText.append(s + "\n");
    }

    private void showVideoSettings()
    {
        if (videoDialog == null)
        {
            Container c = getParent();
            // The dialog's owner is the nearest Frame among this panel's ancestors.
            while (c != null && !(c instanceof Frame))
                c = c.getParent();
            Frame owner = (Frame) c;
            videoDialog = new Dialog(owner, T.__("Video Settings"), false);
            videoDialog.setLayout(new GridLayout(0, 2, 5, 5));
            String[] names = { T.__("Brightness"), T.__("Contrast"), T.__("Clock"), T.__("Phase") };
            // The advanced permission gives all four sliders, the standard one only Brightness and
            // Contrast, and neither gives none.
            int n = vsPermAdv ? 4 : (vsPermStd ? 2 : 0);
            for (int i = 0; i < n; i++)
            {
                final int id = i;
                // Starts at 64 with visible amount 8 over 0 to 135, so the value ranges from 0 to
                // 127. Every change sends the slider index and value.
                final Scrollbar sb = new Scrollbar(Scrollbar.HORIZONTAL, 64, 8, 0, 135);
                sb.setPreferredSize(new Dimension(200, 18));
                sb.addAdjustmentListener(new AdjustmentListener() {
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        RFBProto p = console.getProto();
                        if (p == null)
                            return;
                        try
                        {
                            p.writeVideoSetting(id, sb.getValue());
                        }
                        catch (Exception ex)
                        {
                            logger.println("RFB: " + ex);
                        }
                    }
                });
                videoDialog.add(new Label(names[i]));
                videoDialog.add(sb);
            }
            Button close = new Button(T.__("Close"));
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { videoDialog.setVisible(false); }
            });
            // The empty label fills the left cell, so Close lands in the right column of the
            // two-column grid.
            videoDialog.add(new Label(""));
            videoDialog.add(close);
            videoDialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { videoDialog.setVisible(false); }
            });
            videoDialog.pack();
        }
        videoDialog.setVisible(true);
    }

    private void updateInfo()
    {
        RFBProto p = console.getProto();
        // With no protocol the count is 0 and only the screen size is shown.
        long n = p == null ? 0 : p.min.getAndReset();
        infoLabel.setText(screenInfo + (p == null ? "" : "  " + n + " " + T.__("tiles/s")) + "  ");
        statusbar.validate();
    }

    //
    // called by the screen
    //
    void connectionChanged(boolean connected, String text, String secDesc)
    {
        if (connected)
        {
            stateLabel.setText(MessageFormat.format(T.__("Connected to {0} ({1})"), text, secDesc));
            // The first connection fills the preconfigured list unless a menu choice already set
            // one; a reconnect keeps the current list.
            if (currentEncodings == null)
                currentEncodings = getPreconfiguredEncodings();
        }
        else
        {
            stateLabel.setText(T.__("Disconnected"));
            // On disconnect, text is shown in the message area; null clears it.
            msgLabel.setText(text == null ? "" : text);
        }
        statusbar.validate();
        if (stateMsg != null)
            stateMsg.setStateMessage(connected);
    }

    void screenSizeChanged(int w, int h)
    {
        screenInfo = w + "x" + h;
    }

    void showMessage(String s)
    {
        msgLabel.setText(s);
        logger.println("Console: " + s);
    }

    //
    // used by the loader, the frame, the buttons and the embedding panels
    //
    public void start()
    {
        // Same default as connectionChanged, so connect is never given a null list.
        if (currentEncodings == null)
            currentEncodings = getPreconfiguredEncodings();
        console.connect(currentEncodings);
    }

    public void close()
    {
        // The timer stops before disconnecting; each optional window is then disposed only if it
        // was created.
        if (infoTimer != null)
            infoTimer.stop();
        console.disconnect();
        if (softkbdWindow != null)
            softkbdWindow.dispose();
        if (chatFrame != null)
            chatFrame.dispose();
        if (videoDialog != null)
            videoDialog.dispose();
        if (history != null)
            history.close();
    }

    public RCCanvasPanel getConsole()
    {
        return console;
    }

    public void handleFocus(Component c)
    {
        // The component argument is not used; focus goes to the console.
        console.requestFocus();
    }

    public void requestFocusForConsole()
    {
        console.requestFocus();
    }

    public Object getCurMapping()
    {
        // Looks up the mapping from the active layout's name and the default locale.
        return KbdFactory.getInstance().getKbdMapping(keh.getActualLayout().getName(), Locale.getDefault());
    }

    public void setDrvRedirPanel(CloseablePanel p)
    {
        drvRedirPanel = p;
        // A button added after this call starts visible, because addDrvRedirButton checks
        // drvRedirPanel.
        if (btnDrvRedir != null)
            btnDrvRedir.setVisible(true);
    }

    public void hideDrvRedirButton()
    {
        if (btnDrvRedir != null)
            btnDrvRedir.setVisible(false);
    }

    /**
     * Reports the video test result to the device.
     */
    public void sendDVOString()
    {
        RFBProto p = console.getProto();
        if (p == null)
            return;
        try
        {
            // Sends the fixed text followed by testVideoResult, for example ending in 99 when
            // nothing has set it.
            p.writeText(RFBProto.C_DVO_STRING, "SIM VIDEO TEST RESULT " + testVideoResult);
        }
        catch (Exception e)
        {
            logger.println("RFB: " + e);
        }
    }
}
