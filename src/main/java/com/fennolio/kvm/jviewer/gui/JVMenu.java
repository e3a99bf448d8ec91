/*
 * Builds the viewer's Swing menus (video, keyboard, mouse, options, device and help) and keeps
 * them in step with the JViewerApp in both directions. Each construct method creates items, tags
 * each one with a string action command, and registers it in m_menuItems under that command. A
 * click reaches JVMenuListener, which matches the command and calls one handler on the app.
 * Hovering reaches a hint listener that writes a localized status text, which is reset on exit. In
 * the other direction, the notify methods let the app push held-key, full-screen, redirection and
 * color state onto the check and radio items, and store it in static flags that refreshMenu
 * replays. The construct methods must run before the notify methods or setMouseMode, because most
 * of those use looked-up items without a null check.
 */
package com.fennolio.kvm.jviewer.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Declared abstract, so it is used only through a subclass. The construct methods return detached
 * JMenus and leave it to the caller to put them into a bar.
 */
public abstract class JVMenu
{
	/**
	 * Receives every dispatched menu action; it is set once, in the constructor.
	 */
	public JViewerApp  app = null;

	//start - added for absolute mouse mode
	JMenuItem menuItemMouseModeAbsolute;
    JMenuItem menuItemMouseModeRelative;
 	//end - absolute mouse mode
	
	public static final	 String VIDEO_FULL_SCREEN	= "VideoFullScreen";
	public static final	 String VIDEO_EXIT			= "VideoExit";
	public static final	 String VIDEO_PAUSE			= "PauseVideo";
	public static final	 String VIDEO_RESUME		= "ResumeVideo";
	public static final	 String VIDEO_REFRESH		= "RefreshVideo";
	public static final	 String VIDEO_CAPTURE		= "VideoCapture";
	public static final	 String KEYBOARD_RIGHT_ALT_KEY = "KeyboardHoldRightAltKey";
	public static final	 String KEYBOARD_LEFT_ALT_KEY = "KeyboardHoldLeftAltKey";
	public static final	 String KEYBOARD_LEFT_WINKEY_PRESSHOLD	= "KeyboardLeftWindowsKeyHoldDown";
	public static final	 String KEYBOARD_LEFT_WINKEY_PRESSRELEASE = "KeyboardLeftWindowsKeyPressRelease";
	public static final	 String KEYBOARD_RIGHT_WINKEY_PRESSHOLD	= "KeyboardRightWindowsKeyHoldDown";	
	public static final	 String KEYBOARD_RIGHT_WINKEY_PRESSRELEASE = "KeyboardRightWindowsKeyPressRelease";
	public static final	 String KEYBOARD_CTRL_ALT_DEL = "KeyboardAltCtrlDel";
	public static final	 String KEYBOARD_ALT_TAB = "KeyboardAltTab";
	public static final	 String KEYBOARD_ALT_ESC = "KeyboardAltEsc";
	public static final	 String KEYBOARD_CTRL_ESC = "KeyboardCtrlEsc";
	public static final	 String KEYBOARD_ALT_SPACE = "KeyboardAltSpace";
	public static final	 String KEYBOARD_ALT_ENTER = "KeyboardAltEnter";
	public static final	 String KEYBOARD_ALT_HYPHEN = "KeyboardAltHyphen";
	public static final	 String KEYBOARD_ALT_F4 = "KeyboardAltF4";
	public static final	 String KEYBOARD_ALT_PRNTSCRN = "KeyboardAltPrntScrn";
	public static final	 String KEYBOARD_PRNTSCRN = "KeyboardPrntScrn";
	public static final	 String	KEYBOARD_F1 = "KeyboardF1";
	public static final	 String KEYBOARD_PAUSE = "KeyboardPause";
	public static final	 String	KEYBOARD_FULL_KEYBOARD	= "KeyboardFullKeyboard";
	public static final String KEYBOARD_SOFT_KEYBOARD = "KeyboardSoftKeyboard";
	public static final	 String MOUSE_SYNC_CURSOR	= "MouseSyncCursor";
	public static final  String MOUSE_SHOW_CURSOR   = "MouseShowCursor";
	//start  - absolute mouse mode
	public static final	 String MOUSE_MODE_ABSOLUTE = "MouseModeAbsolute";
	public static final	 String MOUSE_MODE_RELATIVE = "MouseModeRelative";
	//end  - absolute mouse mode
	public static final  String DEVICE_MEDIA_DIALOG	= "DeviceMediaDialog";
	/**
	 * Color-mode commands also serve as map keys; JVMenuListener turns them into the byte codes
	 * that notifyColorMode later receives back.
	 */
	public static final	 String OPTIONS_COLORMODE_15BIT = "15-Bit";
	public static final	 String OPTIONS_COLORMODE_7BIT	 = "7-Bit";
	public static final  String OPTIONS_COLORMODE_4BIT_COLOR = "4-Bit color";
	public static final  String OPTIONS_COLORMODE_4BIT_GREY = "4-Bit grey";
	public static final  String OPTIONS_COLORMODE_3BIT_GREY = "3-Bit grey";
	public static final	 String HELP_ABOUT_RCONSOLE = "HelpAboutJViewer";
	  
	/**
	 * Static, so all JVMenu instances share one listener of each kind. Each constructor replaces
	 * them with listeners bound to its own parent, while items built earlier keep the listener
	 * objects they were given.
	 */
	protected static JVMenuListener		m_menuListener;
	protected static JVMenuStatusListener m_menuStatus;
	protected static JVMenuItemStatusListener m_itemStatus;
	
	/**
	 * Maps each action command to its item. Only the construct methods fill it, so lookups for
	 * menus that have not been built return null.
	 */
	protected Hashtable<String,JMenuItem> m_menuItems;

	/**
	 * Static mirrors of the state last pushed through the notify methods, shared by every
	 * instance, so refreshMenu can reapply them to items built later.
	 */
	protected static boolean m_stateRedir	= false;
	protected static boolean m_stateFullScr	= false;		// Full Screen
	protected static boolean m_stateRAlt	= false;		// Right Alt Key State
	protected static boolean m_stateLAlt	= false;		// Left Alt Key State
	protected static boolean m_stateRWinDown	= false;   	// Right Win key state
	protected static boolean m_stateLWinDown	= false;	// Left Win key state
	protected static boolean m_stateMouseRedir	= false;	// Mouse Redirection
	protected static boolean m_stateShowCursor	= false;	// Mouse Show Cursor
	/**
	 * 8 is the code for 15-Bit, which matches the radio item that constructOptionsMenu preselects.
	 */
	protected static byte    m_stateColorMode	= 8;		  	// initially 15 bit

	/**
	 * Binds this menu and fresh copies of the three static listeners to parent. It builds no
	 * items, so the construct methods must run before any lookup or notify call.
	 */
	public JVMenu(JViewerApp parent)
	{
		app = parent;
		m_menuListener	= new JVMenuListener(parent);
		m_menuStatus	= new JVMenuStatusListener(parent);
		m_itemStatus    = new JVMenuItemStatusListener(parent);
		m_menuItems		= new Hashtable<String,JMenuItem>();
	}

	/**
	 * Returns the item registered under sItem, or null when no construct method has registered it.
	 * A null sItem makes Hashtable throw NullPointerException.
	 */
	public JMenuItem getMenuItem(String sItem)
	{
		return m_menuItems.get(sItem);
	}
	
	/**
	 * Pushes the app's full-screen state onto the check item. Like the other guarded notify
	 * methods, it changes nothing and records nothing unless the parameters report both a KVM user
	 * and KVM enabled.
	 */
	public void notifyFullScreen(boolean fullScr)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {   
	        // setSelected on a Swing button fires no ActionEvent, so this does not loop back into
	        // JVMenuListener and call OnVideoFullScreen again.
	        getMenuItem(VIDEO_FULL_SCREEN).setSelected(fullScr);
	        m_stateFullScr = fullScr;
	    }    
	}
	
	/**
	 * Mirrors the app's right-Alt hold state onto its check item and into m_stateRAlt, under the
	 * same KVM guard as notifyFullScreen.
	 */
	public void notifyRAlt(boolean state)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {    
	        getMenuItem(KEYBOARD_RIGHT_ALT_KEY).setSelected(state);
	        m_stateRAlt = state;
	    }    
	        
	}
	
	/**
	 * Mirrors the left-Alt hold state onto its check item and into m_stateLAlt, under the same KVM
	 * guard.
	 */
	public void notifyLAlt(boolean state)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {    
	        getMenuItem(KEYBOARD_LEFT_ALT_KEY).setSelected(state);
	        m_stateLAlt = state;
	    }    
	}
	
	/**
	 * Only the hold-down check item is touched. The press/release item in the same submenu is a
	 * one-shot action with no selected state.
	 */
	public void notifyRWinDown(boolean pressed)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {     
	        getMenuItem(KEYBOARD_RIGHT_WINKEY_PRESSHOLD).setSelected(pressed);
	        m_stateRWinDown	= pressed;
	    }    
	}
	
	/**
	 * Mirrors the left Windows key hold-down state onto its check item and into m_stateLWinDown,
	 * under the same KVM guard.
	 */
	public void notifyLWinDown(boolean pressed)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {    
	        getMenuItem(KEYBOARD_LEFT_WINKEY_PRESSHOLD).setSelected(pressed);
	        m_stateLWinDown	= pressed;
	    }    
	}

	/**
	 * Reflects the app's mouse redirection state onto the sync-cursor check item. That item is the
	 * same one whose click calls OnUSBMouseSyncCursor.
	 */
	public void notifyMouseRedir(boolean state)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {    
	        getMenuItem(MOUSE_SYNC_CURSOR).setSelected(state);
	        m_stateMouseRedir = state;
	    }    
	}

	/**
	 * Selecting one radio in the color group clears the other through the ButtonGroup. The 15-Bit
	 * and 7-Bit branches need constructOptionsMenu to have run, while the other branches check for
	 * a missing item first.
	 */
	public void notifyColorMode(byte state)
	{
	    if(app.getParams().isKVMUser() && app.getParams().isKVMEnabled())
	    {    
	        // These codes match the ones sent by JVMenuListener: 8 = 15-Bit, 9 = 7-Bit, 10 = 4-Bit
	        // color, 3 = 4-Bit grey, 2 = 3-Bit grey. constructOptionsMenu registers only the
	        // 15-Bit and 7-Bit items, so codes 10, 3 and 2 select nothing.
	        if (state == 8)
	            getMenuItem(OPTIONS_COLORMODE_15BIT).setSelected(true);
	        else if (state == 9)
	            getMenuItem(OPTIONS_COLORMODE_7BIT).setSelected(true);
	        else if (state == 10 && getMenuItem(OPTIONS_COLORMODE_4BIT_COLOR) != null)
	            getMenuItem(OPTIONS_COLORMODE_4BIT_COLOR).setSelected(true);
	        else if (state == 3 && getMenuItem(OPTIONS_COLORMODE_4BIT_GREY) != null)
	            getMenuItem(OPTIONS_COLORMODE_4BIT_GREY).setSelected(true);
	        else if (state == 2 && getMenuItem(OPTIONS_COLORMODE_3BIT_GREY) != null)
	            getMenuItem(OPTIONS_COLORMODE_3BIT_GREY).setSelected(true);

	        // The code is stored even when no branch selected an item, for example code 10, so
	        // refreshMenu later replays that same code.
	        m_stateColorMode = state;
	    }	
	}

	/**
	 * Sets the Show Cursor item to the opposite of state: it is selected when state is false and
	 * cleared when state is true. Unlike the other notify methods it has no KVM guard and stores
	 * no flag.
	 */
	public void notifyShowCursor(boolean state)
	{
	    if (state)
	    {
	        // Either branch produces the same call, setSelected(!state).
	        getMenuItem(MOUSE_SHOW_CURSOR).setSelected(!state);
	    }
	    else
	    {
	        getMenuItem(MOUSE_SHOW_CURSOR).setSelected(!state);
	    }
	}
	
	/**
	 * Replays every stored flag onto the current items, so items built after the flags were set
	 * show the same state. Each call still passes through its KVM guard, so without KVM rights
	 * only the cursor item changes.
	 */
	public void refreshMenu()
	{
		notifyFullScreen(m_stateFullScr);
		notifyRAlt(m_stateRAlt);
		notifyLAlt(m_stateLAlt);
		notifyRWinDown(m_stateRWinDown);
		notifyLWinDown(m_stateLWinDown);
		notifyMouseRedir(m_stateMouseRedir);

		notifyColorMode(m_stateColorMode);
	    // The negation here and the one inside notifyShowCursor cancel out. With showCursor true
	    // the call is notifyShowCursor(false), which selects the item.
	    notifyShowCursor(!JViewerApp.showCursor);
	}
	
	/**
	 * Builds the Video menu. Every item follows the same steps: create it, attach the action
	 * listener and the item-hint listener, set its command and mnemonic, add it to the menu, and
	 * register it in m_menuItems.
	 */
	protected JMenu constructVideoMenu()
	{
		JMenuItem	m_menuItem;
		JMenu	m_menu	= new JMenu(LocaleStrings.GetString("F_1_JVM"));
		// The menu itself gets the menu-hint listener, which picks its text by comparing the
		// menu's label with the same F_1_JVM string.
		m_menu.addMouseListener(m_menuStatus);
		m_menu.setMnemonic('V');
        
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_2_JVM")); //pause ;
		m_menuItem.addActionListener(m_menuListener);
	    m_menuItem.addMouseListener(m_itemStatus);
		// Both listeners identify the item only by this command, so an item without one would do
		// nothing and show no hint.
		m_menuItem.setActionCommand(VIDEO_PAUSE);
		m_menuItem.setMnemonic('P');
		m_menu.add(m_menuItem);
		m_menuItems.put(VIDEO_PAUSE, m_menuItem);

		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_3_JVM")); //resume
		m_menuItem.addActionListener(m_menuListener);
	    m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(VIDEO_RESUME);
		m_menuItem.setMnemonic('R');
		m_menu.add(m_menuItem);
		m_menuItems.put(VIDEO_RESUME, m_menuItem);

		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_4_JVM")); //refresh
		m_menuItem.addActionListener(m_menuListener);
	    m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(VIDEO_REFRESH);
		m_menuItem.setMnemonic('s');
		m_menu.add(m_menuItem);
		m_menuItems.put(VIDEO_REFRESH, m_menuItem);    
		
		m_menu.addSeparator();

		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_5_JVM")); //capture next frame
		m_menuItem.addActionListener(m_menuListener);
	    m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(VIDEO_CAPTURE);
		m_menuItem.setMnemonic('C');
		m_menu.add(m_menuItem);
		m_menuItems.put(VIDEO_CAPTURE, m_menuItem);                

		m_menu.addSeparator();

		// It must be a JCheckBoxMenuItem, because JVMenuListener casts the source to that type for
		// VIDEO_FULL_SCREEN and reads its toggled state.
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_6_JVM")); //FULL screen

		m_menuItem.addActionListener(m_menuListener);
	    m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setMnemonic('F');
		m_menuItem.setActionCommand(VIDEO_FULL_SCREEN);
		m_menu.add(m_menuItem);		
		m_menuItems.put(VIDEO_FULL_SCREEN, m_menuItem);
        
		// Wired and registered like the others but not added to m_menu; callers can obtain it with
		// getMenuItem(VIDEO_EXIT).
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_7_JVM")); //Exit KVM
		m_menuItem.addActionListener(m_menuListener);
	    m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(VIDEO_EXIT);
		m_menuItem.setMnemonic('E');
		m_menuItems.put(VIDEO_EXIT, m_menuItem);
		
		return m_menu;
	}
	
	/**
	 * Builds the Keyboard menu: two Alt hold check items, left and right Windows-key submenus, a
	 * submenu of key-combination items, a full-keyboard check item, and a soft-keyboard item.
	 */
	protected JMenu constructKeyboardMenu()		// "Keyboard"
	{
		JMenuItem	m_menuItem;
		JMenu	m_menu;					// menu
		JMenu	m_submenu;				// submenu

		m_menu	= new JMenu(LocaleStrings.GetString("F_8_JVM"));  //keyboard
		m_menu.addMouseListener(m_menuStatus);
		m_menu.setMnemonic('K');
		
		
		// It is a check item so its tick can show a held key; clicking it passes the new state to
		// the app, and notifyRAlt sets it back from the app's side.
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_9_JVM")); //right alt
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setMnemonic('A');
		m_menuItem.setActionCommand(KEYBOARD_RIGHT_ALT_KEY);
		m_menu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_RIGHT_ALT_KEY, m_menuItem);
		
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_10_JVM")); //left alt
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setMnemonic('l');
		m_menuItem.setActionCommand(KEYBOARD_LEFT_ALT_KEY);
		m_menu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_LEFT_ALT_KEY, m_menuItem);


		// Submenus get only the menu-hint listener, which matches on their label. They get no
		// action command and no map entry.
		m_submenu = new JMenu(LocaleStrings.GetString("F_11_JVM")); // Left windows key
		m_submenu.addMouseListener(m_menuStatus);

		// The hold item is a check item, and the press/release item below it is a plain one-shot
		// item. JVMenuListener reads a state only from the hold item.
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_12_JVM")); //hold
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_LEFT_WINKEY_PRESSHOLD);
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_LEFT_WINKEY_PRESSHOLD, m_menuItem);

		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_13_JVM")); //press/release
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_LEFT_WINKEY_PRESSRELEASE);
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_LEFT_WINKEY_PRESSRELEASE, m_menuItem);     

		m_menu.add(m_submenu);

		m_submenu = new JMenu(LocaleStrings.GetString("F_14_JVM")); // right windows key
		m_submenu.addMouseListener(m_menuStatus);

		// Uses the same label keys as the left submenu. The two hold items stay distinct only
		// through their action commands.
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_12_JVM")); //hold
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_RIGHT_WINKEY_PRESSHOLD);
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_RIGHT_WINKEY_PRESSHOLD, m_menuItem);

		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_13_JVM")); //press/release
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_RIGHT_WINKEY_PRESSRELEASE);
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_RIGHT_WINKEY_PRESSRELEASE, m_menuItem);  
		
		m_menu.add(m_submenu);

		//System keys menu start
		m_submenu = new JMenu(LocaleStrings.GetString("F_15_JVM")); 
		m_submenu.setMnemonic('M');
		// This submenu gets the item-hint listener rather than m_menuStatus. That listener
		// compares the submenu's action command, which Swing falls back to its label, against the
		// command constants.
		m_submenu.addMouseListener(m_itemStatus);
		
		//Ctrl+Alt+Del
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_16_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_CTRL_ALT_DEL);
		m_menuItem.setMnemonic('D');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_CTRL_ALT_DEL, m_menuItem);

		//Alt Tab
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_17_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_TAB);
		m_menuItem.setMnemonic('T');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_TAB, m_menuItem);

		//Alt Esc
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_18_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_ESC);
		m_menuItem.setMnemonic('E');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_ESC, m_menuItem);

		//Ctrl Esc
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_19_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_CTRL_ESC);
		m_menuItem.setMnemonic('C');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_CTRL_ESC, m_menuItem);

		//Alt Space
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_20_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_SPACE);
		m_menuItem.setMnemonic('S');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_SPACE, m_menuItem);

		//Alt Enter
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_21_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_ENTER);
		m_menuItem.setMnemonic('n');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_ENTER, m_menuItem);

		//Alt Hyphen
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_22_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_HYPHEN);
		m_menuItem.setMnemonic('H');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_HYPHEN, m_menuItem);

		//Alt F4
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_23_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_F4);
		m_menuItem.setMnemonic('4');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_F4, m_menuItem);

		//Alt Prntscrn
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_24_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_ALT_PRNTSCRN);
		m_menuItem.setMnemonic('P');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_ALT_PRNTSCRN, m_menuItem);

		//Prnt scrn
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_25_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_PRNTSCRN);
		m_menuItem.setMnemonic('l');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_PRNTSCRN, m_menuItem);

		//F1
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_26_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_F1);
		m_menuItem.setMnemonic('1');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_F1, m_menuItem);
		
		//Pause
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_27_JVM"));
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_PAUSE);
		m_menuItem.setMnemonic('u');
		m_submenu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_PAUSE, m_menuItem);
		
		//System Keys menu end

		m_menu.add(m_submenu);			

		// A check item; JVMenuListener passes its toggled state to OnKeyboardFullKeyboard.
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_28_JVM")); //all keys
		m_menuItem.addActionListener(m_menuListener);
		m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_FULL_KEYBOARD);
		m_menuItem.setMnemonic('K');
		m_menu.add(m_menuItem);
		m_menuItems.put(KEYBOARD_FULL_KEYBOARD, m_menuItem);
		
		m_menu.addSeparator();
		
		//Soft Keyboard
		m_menuItem = new JMenuItem("Soft Keyboard"); 
		m_menuItem.addActionListener(m_menuListener);
		m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(KEYBOARD_SOFT_KEYBOARD);
		m_menuItem.setMnemonic('S');
		m_menu.add(m_menuItem);				
		m_menuItems.put(KEYBOARD_SOFT_KEYBOARD, m_menuItem);		
	
		return m_menu;
	}
	
	/**
	 * Builds the Mouse menu: the sync-cursor check item, the absolute/relative radio pair, and the
	 * show-cursor check item.
	 */
	protected JMenu constructMouseMenu()	// "Mouse"
	{
		JMenuItem m_menuItem;
		JMenu m_menu;
        
		m_menu = new JMenu(LocaleStrings.GetString("F_29_JVM")); //Mouse
		m_menu.addMouseListener(m_menuStatus);
		m_menu.setMnemonic('u');		// Mouse menu

		// Add synchronize mouse cursor
		m_menuItem = new JCheckBoxMenuItem(LocaleStrings.GetString("F_30_JVM")); //syncing mouse cursor
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(MOUSE_SYNC_CURSOR);
		m_menuItem.setMnemonic('S');
		m_menu.add(m_menuItem);
		
		m_menuItems.put(MOUSE_SYNC_CURSOR, m_menuItem);
		
		m_menu.addSeparator();
		
		//start  - absolute mouse mode
		menuItemMouseModeAbsolute = new JRadioButtonMenuItem(LocaleStrings.GetString("F_SM_01_JVM"));
		menuItemMouseModeAbsolute.addActionListener(m_menuListener);
        menuItemMouseModeAbsolute.addMouseListener(m_itemStatus);
		menuItemMouseModeAbsolute.setActionCommand(MOUSE_MODE_ABSOLUTE);
		m_menu.add(menuItemMouseModeAbsolute);
		m_menuItems.put(MOUSE_MODE_ABSOLUTE, menuItemMouseModeAbsolute);
		
		menuItemMouseModeRelative = new JRadioButtonMenuItem(LocaleStrings.GetString("F_SM_02_JVM"));
		menuItemMouseModeRelative.addActionListener(m_menuListener);
        menuItemMouseModeRelative.addMouseListener(m_itemStatus);
		menuItemMouseModeRelative.setActionCommand(MOUSE_MODE_RELATIVE);
		m_menu.add(menuItemMouseModeRelative);
		m_menuItems.put(MOUSE_MODE_RELATIVE, menuItemMouseModeRelative);
		
		// The group makes the pair mutually exclusive. A click or setSelected(true) on one item
		// clears the other.
		ButtonGroup group = new ButtonGroup();
		group.add(menuItemMouseModeAbsolute);
		group.add(menuItemMouseModeRelative);
		//end  - absolute mouse mode
		
		//Show Cursor
		m_menuItem = new JCheckBoxMenuItem("Show Cursor");
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
        m_menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK));
		m_menuItem.setActionCommand(MOUSE_SHOW_CURSOR);
		m_menu.add(m_menuItem);
		m_menuItems.put(MOUSE_SHOW_CURSOR, m_menuItem);
		
		return m_menu;
	}
	
	/**
	 * Builds the Options menu with a Color format submenu whose two radio items share one
	 * ButtonGroup. 15-Bit starts selected, which matches the initial m_stateColorMode of 8.
	 */
	protected JMenu constructOptionsMenu()
	{
		JMenuItem m_menuItem;
        JMenu     m_submenu1;
        
		JMenu m_menu = new JMenu(LocaleStrings.GetString("F_31_JVM")); //options
        m_menu.addMouseListener(m_menuStatus);
        m_menu.setMnemonic('O');
        
		m_submenu1	= new JMenu(LocaleStrings.GetString("F_32_JVM")); //color format
		m_submenu1.addMouseListener(m_menuStatus);
		m_submenu1.setMnemonic('C');
		ButtonGroup group1 = new ButtonGroup(); 
		
		m_menuItem = new JRadioButtonMenuItem(LocaleStrings.GetString("F_33_JVM")); //15 bit color
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(OPTIONS_COLORMODE_15BIT);
		// Preselection fires no action, so no OnChangeColorMode call happens at construction.
		m_menuItem.setSelected(true);
		m_menuItem.setMnemonic('1');
		group1.add(m_menuItem);
		m_submenu1.add(m_menuItem);
		m_menuItems.put(OPTIONS_COLORMODE_15BIT, m_menuItem);
		
		m_menuItem = new JRadioButtonMenuItem(LocaleStrings.GetString("F_34_JVM")); //7 bit color
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(OPTIONS_COLORMODE_7BIT);
		m_menuItem.setMnemonic('7');
		group1.add(m_menuItem);
		m_submenu1.add(m_menuItem);
		m_menuItems.put(OPTIONS_COLORMODE_7BIT, m_menuItem);
		
		m_menu.add(m_submenu1);
		
		return (m_menu);
	}
	
	/**
	 * Builds the Device menu with a single item whose command makes JVMenuListener call OnvMedia.
	 */
	protected JMenu constructDeviceRedirMenu()
	{
		JMenuItem m_menuItem;
        JMenu     m_menu;
		
		m_menu = new JMenu(LocaleStrings.GetString("F_38_JVM")); //Device
		m_menu.addMouseListener(m_menuStatus);
		m_menu.setMnemonic('e');
		
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_39_JVM")); //vMedia
		m_menuItem.addActionListener(m_menuListener);
		m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(DEVICE_MEDIA_DIALOG);
		m_menuItem.setMnemonic('V');
		m_menu.add(m_menuItem);
		m_menuItems.put(DEVICE_MEDIA_DIALOG, m_menuItem);
		
		return (m_menu);
	}
	
	/**
	 * Builds the Help menu with one About item.
	 */
	protected JMenu constructHelpMenu()
	{
		JMenuItem m_menuItem;
        JMenu     m_menu;
		
		m_menu = new JMenu(LocaleStrings.GetString("F_40_JVM")); //Help
		m_menu.setMnemonic('H');
        m_menu.addMouseListener(m_menuStatus);
		
		// The label joins two keys with a space and adds an ellipsis. The hover hint in
		// JVMenuItemStatusListener rebuilds the same text from the same two keys without the
		// ellipsis.
		m_menuItem = new JMenuItem(LocaleStrings.GetString("F_41_JVM") + " " + LocaleStrings.GetString("A_1_GLOBAL") + "..."); // "About ..."
		m_menuItem.addActionListener(m_menuListener);
        m_menuItem.addMouseListener(m_itemStatus);
		m_menuItem.setActionCommand(HELP_ABOUT_RCONSOLE);
		m_menuItem.setMnemonic('A');
		m_menu.add(m_menuItem);
		m_menuItems.put(HELP_ABOUT_RCONSOLE, m_menuItem);
		
		return (m_menu);
	}

	/**
	 * Sets the radio pair from a byte code: 1 selects relative and 2 selects absolute, and any
	 * other value leaves both as they were. It requires constructMouseMenu first, since both
	 * fields start null. It fires no action, so the app is not called back.
	 */
	public void setMouseMode(byte requiredMode)
	{
		switch (requiredMode)
		{
			case 1:
				menuItemMouseModeAbsolute.setSelected(false);
				menuItemMouseModeRelative.setSelected(true);
				break;
			case 2:
				menuItemMouseModeAbsolute.setSelected(true);
				menuItemMouseModeRelative.setSelected(false);
				break;
		}
	}
	
	/**
	 * A JMenu whose popup lays out its children in a GridLayout of r rows and c columns.
	 * GridLayout fills row by row, so with r=3 and c=2, six items form three rows of two.
	 */
	class GridMenu extends JMenu 
	{
	    GridMenu(String name, int r, int c) 
	    {
	        super(name);
	        JPopupMenu pm = getPopupMenu();
	        // The layout replaces the popup's default vertical layout, so items added to this menu
	        // flow into the grid.
	        pm.setLayout(new GridLayout(r, c));
	    }

	    /**
	     * Returning the preferred size here and in getMaximumSize keeps layouts from shrinking or
	     * stretching the menu.
	     */
	    public Dimension getMinimumSize() 
	    {
	        return getPreferredSize();
	    }

	    public Dimension getMaximumSize() 
	    {
	        return getPreferredSize();
	    }

	    /**
	     * Acts only when the requested visibility differs from the current one, so repeated
	     * requests do nothing.
	     */
	    public void setPopupMenuVisible(boolean b) 
	    {
	        boolean isVisible = isPopupMenuVisible();
	        if ( b != isVisible ) 
	        {
	            // The popup opens only when asked and the menu is on screen; every other case
	            // hides it.
	            if ((b==true) && isShowing()) 
	            {
	            	// open the popup to the right of the menu
	            	getPopupMenu().show(this, getWidth(), 0);
	            } 
	            else 
	            	getPopupMenu().setVisible(false);
	        }
	    }
	}
	
	/**
	 * Shows a hint for each item while the pointer is over it. The hovered item's action command
	 * is mapped to a localized string, and exit resets the status. Commands without a branch, such
	 * as the mouse-mode, show-cursor and soft-keyboard ones, leave the status unchanged on entry.
	 */
	private static class JVMenuItemStatusListener extends MouseAdapter
	{
		JViewerApp app = null;
		
		 public JVMenuItemStatusListener (JViewerApp parent)
		 {
			app = parent;
		 }
		 
	     public void mouseEntered(MouseEvent e) 
	     {
	     	 // The cast requires a JMenuItem source. A JMenu qualifies because it extends
	     	 // JMenuItem, which is how the system-keys submenu can use this listener.
	     	 String cmdStr = ((JMenuItem)e.getSource()).getActionCommand();
	     	 
	     	 if (cmdStr.equals(VIDEO_FULL_SCREEN)) //full screen
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_47_JVM"));
		 	}
		 	else if (cmdStr.equals(VIDEO_EXIT)) // Exit
		 	{
		 		// The exit hint reuses the exit label key F_7_JVM followed by the global name.
		 		app.setStatus(LocaleStrings.GetString("F_7_JVM") + 
		 				      " " + 
		 				   LocaleStrings.GetString("A_1_GLOBAL"));
		 	}
		 	else if (cmdStr.equals(VIDEO_PAUSE)) // pause
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_48_JVM"));
		 	}
		 	else if (cmdStr.equals(VIDEO_RESUME)) // resume
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_49_JVM"));
		 	}
		 	else if (cmdStr.equals(VIDEO_REFRESH)) // refresh
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_50_JVM"));
		 	}
		 	else if (cmdStr.equals(VIDEO_CAPTURE)) // next frame capture
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_51_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_RIGHT_ALT_KEY)) // alt key
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_52_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_LEFT_ALT_KEY)) // alt key
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_53_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_LEFT_WINKEY_PRESSHOLD)) // left windows key
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_54_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_LEFT_WINKEY_PRESSRELEASE)) // left windows key
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_55_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_RIGHT_WINKEY_PRESSHOLD)) // right windows key
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_56_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_RIGHT_WINKEY_PRESSRELEASE)) // right windows key
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_57_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_CTRL_ALT_DEL)) // ctrl+alt+del
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_58_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_TAB)) // alt+tab
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_59_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_ESC)) // alt+esc
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_60_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_CTRL_ESC)) // ctrl+esc
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_61_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_SPACE)) // alt+space
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_62_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_ENTER)) // alt+enter
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_63_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_HYPHEN)) // alt+Hyphen
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_64_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_F4)) // alt+f4
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_65_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_ALT_PRNTSCRN)) // alt+prnt scrn
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_66_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_PRNTSCRN)) // prntscrn
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_67_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_F1)) // f1
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_68_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_PAUSE)) // pause
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_69_JVM"));
		 	}
		 	else if (cmdStr.equals(KEYBOARD_FULL_KEYBOARD)) //all keys
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_70_JVM"));
		 	}
		 	else if (cmdStr.equals(MOUSE_SYNC_CURSOR)) // sync cursor
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_71_JVM"));
		 	}
		 	else if (cmdStr.equals(OPTIONS_COLORMODE_15BIT)) // 15-Bit
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_82_JVM"));
		 	}
		 	else if (cmdStr.equals(OPTIONS_COLORMODE_7BIT)) // 7-Bit
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_83_JVM"));
		 	}
		 	else if (cmdStr.equals(OPTIONS_COLORMODE_4BIT_COLOR)) // 4-Bit Color
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_84_JVM"));
		 	}
		 	else if (cmdStr.equals(OPTIONS_COLORMODE_4BIT_GREY)) // 4-Bit Grey
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_85_JVM"));
		 	}
		 	else if (cmdStr.equals(OPTIONS_COLORMODE_3BIT_GREY)) // 3-Bit Grey
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_86_JVM"));
		 	}
		 	else if (cmdStr.equals(DEVICE_MEDIA_DIALOG)) // vimedia
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_80_JVM"));
		 	}
		 	else if (cmdStr.equals(HELP_ABOUT_RCONSOLE)) // help
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_41_JVM") + 
				   			  " " + 
				   				   LocaleStrings.GetString("A_1_GLOBAL"));
		 	}
	     }

	     /**
	      * Resets the status on every exit, including items whose entry set no hint.
	      */
	     public void mouseExited(MouseEvent e) 
		 {
		 	// This runs even when the pointer moves straight to another item, whose mouseEntered
		 	// then sets its own hint.
		 	app.resetStatus();
		 }
	};
	   


	/**
	 * Hint listener for top-level menus and submenus. It matches on the displayed text rather than
	 * a command, comparing it with the same keys that labelled the menus. A label changed after
	 * construction therefore stops matching.
	 */
	private static class JVMenuStatusListener extends MouseAdapter
	{
		JViewerApp app = null;
		
		 public JVMenuStatusListener (JViewerApp parent)
		 {
			app = parent;
		 }
		 
	     public void mouseEntered(MouseEvent e) 
	     {
	         // The cast requires a JMenu source; attached to a plain item, this listener would
	         // throw ClassCastException on hover.
	         String locStr = ((JMenu)e.getSource()).getText();

		 	
		 	// Each GetString call is made again on every hover, so the comparison uses the current
		 	// localized text.
		 	if (locStr.equals(LocaleStrings.GetString("F_1_JVM"))) // Video 
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_42_JVM"));
		 	}
		 	else if (locStr.equals(LocaleStrings.GetString("F_8_JVM"))) // Keyboard 
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_43_JVM"));
		 	}
		 	else if (locStr.equals(LocaleStrings.GetString("F_29_JVM"))) //Mouse
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_44_JVM"));
		 	}
		 	else if (locStr.equals(LocaleStrings.GetString("F_31_JVM"))) //Options
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_45_JVM"));
		 	}
		 	else if (locStr.equals(LocaleStrings.GetString("F_38_JVM"))) //Device-virtual media
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_79_JVM"));
		 	}
		 	else if (locStr.equals(LocaleStrings.GetString("F_32_JVM"))) //Color format
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_81_JVM"));
		 	}
		 	else if (locStr.equals(LocaleStrings.GetString("F_40_JVM"))) //Help
		 	{
		 		app.setStatus(LocaleStrings.GetString("F_46_JVM"));
		 	}
	     }

	     public void mouseExited(MouseEvent e) 
		 {
		 	app.resetStatus();
		 }
	};
	   
	// menu listener
	private static class JVMenuListener implements ActionListener
	{
		/**
		 * Receives every dispatched call; this field is set once by the constructor.
		 */
		JViewerApp app = null;
		
		public JVMenuListener (JViewerApp parent)
		{
			app = parent;
		}
		
		/**
		 * Dispatches a click by its action command to exactly one JViewerApp handler, and
		 * unmatched commands are ignored. For check items it reads the state after Swing has
		 * toggled it, so ticking Right Alt calls OnKeyboardHoldRightAltKey(true). Color commands
		 * become byte codes: 15-Bit is 8, 7-Bit is 9, 4-Bit color is 10, 4-Bit grey is 3, 3-Bit
		 * grey is 2.
		 */
		public void actionPerformed(ActionEvent event)
		{
			String s	= event.getActionCommand();
			
	       if(s.equals(VIDEO_FULL_SCREEN))
	       {
	       	    // The cast holds only because VIDEO_FULL_SCREEN is set on a JCheckBoxMenuItem
	       	    // alone; a plain item with this command would throw ClassCastException.
	       	    JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
	       	    app.OnVideoFullScreen(chkMenu.getState());
	       }	
	       else if(s.equals(VIDEO_EXIT))
	       	app.OnVideoExit();
	       else if(s.equals(VIDEO_PAUSE))
	       	app.OnVideoPause();
	       else if(s.equals(VIDEO_RESUME))
	       	app.OnVideoResume();
	       else if(s.equals(VIDEO_REFRESH))
	       	app.OnVideoRefresh();
	       else if(s.equals(VIDEO_CAPTURE))
		       	app.OnVideoCapture();
	       else if(s.equals(KEYBOARD_RIGHT_ALT_KEY))
	       {
	    	   JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
	    	   app.OnKeyboardHoldRightAltKey(chkMenu.getState());
	       }	
           else if(s.equals(KEYBOARD_LEFT_ALT_KEY))
           {
                JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
                // Passes the new tick state, so unticking sends false and releases the hold.
                app.OnKeyboardHoldLeftAltKey(chkMenu.getState());

           }
           else if(s.equals(KEYBOARD_LEFT_WINKEY_PRESSHOLD))
           {
                JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
                app.OnKeyboardLeftWindowsKeyHoldDown(chkMenu.getState());

           }
           else if(s.equals(KEYBOARD_LEFT_WINKEY_PRESSRELEASE))
           {
           	    // The press/release command carries no state, so no cast or getState is needed.
           	    app.OnKeyboardLeftWindowsKeyPressRelease();

           }
           else if(s.equals(KEYBOARD_RIGHT_WINKEY_PRESSHOLD))
           {
                JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
                app.OnKeyboardRightWindowsKeyHoldDown(chkMenu.getState());
           }
           else if(s.equals(KEYBOARD_RIGHT_WINKEY_PRESSRELEASE))
           {
           	    app.OnKeyboardRightWindowsKeyPressRelease();

           }
           else if(s.equals(KEYBOARD_CTRL_ALT_DEL))
           {
           	    app.OnKeyboardAltCtrlDel();
           }
           else if(s.equals(KEYBOARD_ALT_TAB))
           {
           	    app.OnKeyboardAltTab();
           }
           else if(s.equals(KEYBOARD_ALT_ESC))
           {
           	    app.OnKeyboardAltEsc();
           }
           else if(s.equals(KEYBOARD_CTRL_ESC))
           {
           	    app.OnKeyboardCtrlEsc();
           }
           else if(s.equals(KEYBOARD_ALT_SPACE))
           {
           	    app.OnKeyboardAltSpace();
           }
           else if(s.equals(KEYBOARD_ALT_ENTER))
           {
           	    app.OnKeyboardAltEnter();
           }
           else if(s.equals(KEYBOARD_ALT_HYPHEN))
           {
           	    app.OnKeyboardAltHyphen();
           }
           else if(s.equals(KEYBOARD_ALT_F4))
           {
           	    app.OnKeyboardAltF4();
           }
           else if(s.equals(KEYBOARD_ALT_PRNTSCRN))
           {
           	    app.OnKeyboardAltPrntScrn();
           }
           else if(s.equals(KEYBOARD_PRNTSCRN))
           {
           	    app.OnKeyboardPrntScrn();
           }
           else if(s.equals(KEYBOARD_F1))
           {
           	    app.OnKeyboardF1();
           }
           else if(s.equals(KEYBOARD_PAUSE))
           {
           	    app.OnKeyboardPause();
           }
           else if(s.equals(KEYBOARD_FULL_KEYBOARD))
		   {
			 JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
			 // Passes the full-keyboard check item's new state to the app.
			 app.OnKeyboardFullKeyboard(chkMenu.getState());
           }
			else if(s.equals(KEYBOARD_SOFT_KEYBOARD))
			{
				app.OnSoftKeyboard();
			}
           else if(s.equals(MOUSE_SYNC_CURSOR))
           {
           		JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
           		// The app receives the requested state, and notifyMouseRedir later mirrors the
           		// state the app reports back onto this same item.
           		app.OnUSBMouseSyncCursor(chkMenu.getState());
           }
           else if(s.equals(MOUSE_SHOW_CURSOR))
           {
           		JCheckBoxMenuItem chkMenu = ((JCheckBoxMenuItem)event.getSource());
           		// Alt+C and a click both arrive here with the toggled state.
           		app.OnShowCursor(chkMenu.getState());
           }
         //start  - absolute mouse mode
           else if(s.equals(MOUSE_MODE_ABSOLUTE))
           {
        	    // No state is passed, because the ButtonGroup has already updated the radio
        	    // selection before this runs.
        	    app.OnMouseModeAbsolute();
           }
           
           else if(s.equals(MOUSE_MODE_RELATIVE))
           {
       	    	app.OnMouseModeRelative();
           }
         //end  - absolute mouse mode
           else if (s.equals(HELP_ABOUT_RCONSOLE))
           {
        	  // Called with no arguments; the About item carries no state.
        	  app.OnHelpAboutJViewer();
           }
           else if (s.equals(DEVICE_MEDIA_DIALOG))
           {
        	   app.OnvMedia();
           }
           else if (s.equals(OPTIONS_COLORMODE_15BIT))
              	app.OnChangeColorMode((byte)8);
           else if (s.equals(OPTIONS_COLORMODE_7BIT))  
            	app.OnChangeColorMode((byte)9);
           else if (s.equals(OPTIONS_COLORMODE_4BIT_COLOR))  
        	   app.OnChangeColorMode((byte)10);
           else if (s.equals(OPTIONS_COLORMODE_4BIT_GREY))  
        	   app.OnChangeColorMode((byte)3);
           else if (s.equals(OPTIONS_COLORMODE_3BIT_GREY))  
        	   app.OnChangeColorMode((byte)2);
		}
	};
}
