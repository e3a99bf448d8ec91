package nn.pp.rc;

import java.awt.BorderLayout;

/**
 * Implementation of Remote Console specific to the lara platform
 *
 */
public class ServerConsolePanel_lara extends ServerConsolePanelBase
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
        addVideoSettings();
        // The video refresh entry is added only on this platform.
        addVideoRefresh();
        addSoftKbdMenu();
        addHardKbdMenu();
        addHotkeyMenu();
        showEncodingMenu = true;
    }

    // Create the standard Button Pane
    protected void populateStdBtnPane()
    {
        addDrvRedirButton(0, BorderLayout.EAST);
        // The AA button is always added here, unlike digital, which skips it for full-screen
        // video.
        addAAButton(1, BorderLayout.WEST);
        addMouseSyncButton(1, BorderLayout.CENTER);
        addMouseModeButton(1, BorderLayout.EAST);
    }
}
