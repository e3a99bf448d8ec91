package nn.pp.rc;

import java.awt.PopupMenu;

/**
 * Popup menu of hotkeys (or KVM ports); empty until entries are added.
 */
public class HotkeyMenu extends PopupMenu
{
    public HotkeyMenu(String label)
    {
        super(label);
    }

    /**
     * True while no entry has been added.
     */
    public boolean isEmpty()
    {
        return getItemCount() == 0;
    }
}
