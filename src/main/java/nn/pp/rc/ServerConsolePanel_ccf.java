package nn.pp.rc;

/**
 * Implementation of Remote Console specific to the ccf platform
 *
 */
public class ServerConsolePanel_ccf extends ServerConsolePanelBase
{
    // Build the menu
    protected void populateMenu()
    {
        // Add menu
        addScalingMenu();
        addInterpolationMenu();
        // Don't show encoding, hotkey and soft keyboard menus
        showEncodingMenu = false;
        showHotkeys = false;
        showSoftKbdMenu = false;
        addSoftKbdMenu();
    }

    // Create the Button Pane
    protected void populateStdBtnPane()
    {
        // No standard buttons are used
    }

    // Override to alter the state message position
	public int adjustStateMsgPos(int height)
	{
		// The state message baseline sits 10 pixels above the bottom. For example, height 300
		// gives 290.
		return height - 10; // Take 10 from y
	}

    // See if we require the ReadOnly button; always no
    protected void LoadROButton(boolean monitorMode) {}

    // See if we require the WriteLock button; always no
    protected void LoadWLButton() {}

    // See if we require the SingleMouse button; always no
    protected void LoadSMButton() {}
}
