/*
 * Sets up the rc1 console panel, with scaling, mouse, cursor, video, keyboard and hotkey menus
 * plus the encoding menu flag, and the drive redirection, AA and mouse buttons.
 */
package nn.pp.rc;

public class ServerConsolePanel_rc1 extends ServerConsolePanelBase {
    protected void populateMenu() {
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
	// Returns a position ten less, so 200 becomes 190.
	return ( stateMsgY - 10 );
    }
}
