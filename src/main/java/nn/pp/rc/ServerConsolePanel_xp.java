/*
 * Sets up the xp console panel; its menus match rc1 but are preceded by monitor mode and exclusive
 * access, and its buttons and state message shift are the same as rc1's.
 */
package nn.pp.rc;

public class ServerConsolePanel_xp extends ServerConsolePanelBase {
    protected void populateMenu() {
	addMonitorModeMenu();
	addExclusiveAccessMenu();
    	addScalingMenu();
	addMouseHandlingMenu(); // before LocalCursor
	addLocalCursorMenu();
	addVideoSettings();
	addVideoRefresh();
	addSoftKbdMenu();
	addHardKbdMenu();
	addHotkeyMenu();
    	showEncodingMenu = true;
    }

    protected void populateStdBtnPane() {
        addDrvRedirButton( 0, "East" );
        addAAButton( 1, "West" );
        addMouseSyncButton( 1, "Center" );
        addMouseModeButton( 1, "East" );
    }

    public int adjustStateMsgPos( int stateMsgY ) {
	// A state message y of 50 becomes 40.
	return ( stateMsgY - 10 );
    }
}
