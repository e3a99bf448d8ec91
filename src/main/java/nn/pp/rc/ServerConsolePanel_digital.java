package nn.pp.rc;

import java.awt.BorderLayout;

/**
 * Implementation of Remote Console specific to the digital platform
 *
 */
public class ServerConsolePanel_digital extends ServerConsolePanelBase
{
    // Build the menu
    protected void populateMenu()
    {
        addMonitorModeMenu();
        addExclusiveAccessMenu();
        addInterpolationMenu();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorMenu();
        addChatMenu();
        addVideoSettings();
        addSoftKbdMenu();
        addHardKbdMenu();
        addHotkeyMenu();
    }

    // Create the standard Button Pane
    protected void populateStdBtnPane()
    {
        // Drive redirection goes at (0, EAST), the same slot lara uses, unlike eric.
        addDrvRedirButton(0, BorderLayout.EAST);
        addMouseSyncButton(1, BorderLayout.CENTER);
        addMouseModeButton(1, BorderLayout.EAST);
    }

    // Add any arbitrary gui modifications
    protected void adjustGUIArbitrarily()
    {
        // No AA button for the Full Screen Video Type
        if (!vs_type_full) {
            addAAButton(1, BorderLayout.WEST);
        }
    }
}
