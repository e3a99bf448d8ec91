/*
 * Keeps the xp panel's buttons and state message shift, but rebuilds the menu without calling
 * super, so monitor mode is left out.
 */
package nn.pp.rc;

public class ServerConsolePanel_xp_dlink extends ServerConsolePanel_xp {
    protected void populateMenu() {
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
}
