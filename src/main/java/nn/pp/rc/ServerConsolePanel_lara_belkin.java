/*
 * Sets up one console panel variant by overriding hooks of ServerConsolePanelBase: populateMenu
 * picks the menus, populateStdBtnPane places the standard buttons, and getCtrlPanelWest gathers
 * the menu, hotkey labels and buttons into one control panel. The other panel hooks return null,
 * the control pane is placed north with a gray background and the status bar south.
 */
package nn.pp.rc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;

public class ServerConsolePanel_lara_belkin extends ServerConsolePanelBase {
    protected void populateMenu() {
	addMonitorModeMenu();
	addExclusiveAccessMenu();
	addInterpolationMenu();
	addScalingMenu();
	addMouseHandlingMenu();
	addChatMenu();
	addVideoSettings();
	addVideoRefresh();
	addSoftKbdMenu();
	addHardKbdMenu();
    	showEncodingMenu = true;
    }

    protected void populateStdBtnPane() {
        addDrvRedirButton( 0, "East" );
        addAAButton( 1, "West" );
        addMouseSyncButton( 1, "Center" );
        addMouseModeButton( 1, "East" );
    }

    protected Component getCtrlPanelWest() {
	// FlowLayout places controls left to right in the order they are added, so the menu comes
	// first.
	Panel menupane = new Panel(new FlowLayout());
	menupane.add(menu);
        // Each hotkey menu gets a label only when it has entries, and both fields must hold
        // HotkeyMenu objects or the cast throws.
        if ( !( (HotkeyMenu) hotkey_menu).isEmpty() ) menupane.add( new MenuLabel( hotkey_menu ) );
        if ( !( (HotkeyMenu) kvmkey_menu).isEmpty() ) menupane.add( new MenuLabel( kvmkey_menu ) );
	menupane.add(btnAA);
	// The mouse mode and sync buttons appear only when bneedmouse is set.
	if ( bneedmouse ) { 
	    menupane.add(btnMouseMode);
	    menupane.add(btnMouseSync);
	}
	return menupane;
    }
    protected Component getCtrlPanelCenter() { return null; }
    protected Component getCtrlPanelSouth() { return null; }
    protected Component getMenuPanelWest() { return null; }
    protected Component getMenuPanelCenter() { return null; }
    protected Component getMenuPanelEast() { return null; }

    protected void placeCtrlPane() { add(ctrlpane, BorderLayout.NORTH); }
    protected void placeStatusBar() { add(statusbar, BorderLayout.SOUTH); }
    protected void adjustGUIArbitrarily() { ctrlpane.setBackground(Color.gray); }
    protected boolean redirectLogger() { return true; }
    public void adjustLayout() {}
    public boolean displayStateMsg() { return false; }
    protected String get_hotkey_settings_string() {
        return new String( T.__("Please define a mouse hotkey in Remote Access Settings.") );
    }
}
