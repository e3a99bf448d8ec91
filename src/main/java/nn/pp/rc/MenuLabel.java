/*
 * Shows a popup menu's title with a down-arrow on a label and opens that menu on a mouse press,
 * placed just below the label.
 */
package nn.pp.rc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Label;
import java.awt.PopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A label carrying a popup menu's name; a click opens the menu under it.
 */
public class MenuLabel extends Label
{
    private PopupMenu menu;

    public MenuLabel(PopupMenu menu)
    {
        super(" " + menu.getLabel() + " \u25be ");
        this.menu = menu;
        // The popup is added to this label so that show() can use the label as its invoker and
        // origin.
        add(menu);
        setForeground(Color.black);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                MenuLabel.this.menu.show(MenuLabel.this, 0, getHeight());
            }
        });
    }
}
