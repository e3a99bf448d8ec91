package nn.pp.rc;

import java.awt.Component;

/**
 * Gets the keyboard focus back after a button or pane took it.
 */
public interface FocusHandler
{
    /**
     * Called with the button or pane that took the focus.
     */
    public void handleFocus(Component component);
}
