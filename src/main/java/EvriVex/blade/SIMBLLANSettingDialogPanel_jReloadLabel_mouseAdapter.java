/*
 * Routes mouse events from the Reload label to the panel. Entering underlines the text and shows a
 * hand cursor, and leaving restores both. A click reloads the blade's network settings while a
 * wait cursor shows.
 */
package EvriVex.blade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//This adapter is for jReloadLabel
class SIMBLLANSettingDialogPanel_jReloadLabel_mouseAdapter extends MouseAdapter
{
     private SIMBLLANSettingDialogPanel adaptee;
     SIMBLLANSettingDialogPanel_jReloadLabel_mouseAdapter(SIMBLLANSettingDialogPanel adaptee)
     {
          this.adaptee = adaptee;
     }
     public void mouseEntered(MouseEvent e) 
     {
          adaptee.jReloadLabel_mouseEntered(e);
     }
     
     public void mouseClicked(MouseEvent e)
     {
          adaptee.jReloadLabel_mouseClicked(e);
     }
     
     public void mouseExited(MouseEvent e)
     {
        adaptee.jReloadLabel_mouseExited(e);
     }
}
