/*
 * Forwards mouse clicks on the table to the panel's jTable_mouseClicked, which opens a dialog on a
 * double click.
 */
package EvriVex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SystemPropertiesPanel_jTable_mouseAdapter extends MouseAdapter {
  private SystemPropertiesPanel adaptee;

  SystemPropertiesPanel_jTable_mouseAdapter(SystemPropertiesPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.jTable_mouseClicked(e);
  }
}
