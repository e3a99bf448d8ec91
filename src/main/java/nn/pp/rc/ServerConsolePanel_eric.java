package nn.pp.rc;

import java.awt.BorderLayout;

/**
 * Implementation of Remote Console specific to the "eric" platform
 *
 */
public class ServerConsolePanel_eric extends ServerConsolePanelBase
{
    // Build the menu
    protected void populateMenu()
    {
        // Add menu
        addMonitorModeMenu();
        addExclusiveAccessMenu();
        addInterpolationMenu();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorMenu();
        addChatMenu();
        addSoftKbdMenu();
        addHardKbdMenu();
        addHotkeyMenu();
        // Set after the menus are added. Unlike ccf, the encoding menu stays enabled.
        showEncodingMenu = true;
    }

    // Create the standard Button Pane
    protected void populateStdBtnPane()
    {
        // Drive redirection sits at (1, WEST), where lara and digital put the AA button. eric adds
        // no AA button.
        addDrvRedirButton(1, BorderLayout.WEST);
        addMouseSyncButton(1, BorderLayout.CENTER);
        addMouseModeButton(1, BorderLayout.EAST);
    }

    // Alter the Maximum Button Pane Size
    protected int getMaxButtonPaneSize()
    {
    	// Overrides the base maximum button pane size with 320.
    	return 320;
    }
}
