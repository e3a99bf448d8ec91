package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the jFloppyRemoveButton clicks to VirtualMedia, which holds the handling.
 */
class VirtualMedia_jFloppyRemoveButton_actionAdapter implements ActionListener {
  private VirtualMedia adaptee;
  VirtualMedia_jFloppyRemoveButton_actionAdapter(VirtualMedia adaptee) {
    this.adaptee = adaptee;
  }
  /**
   * The handler starts its CMM call on a new thread, so this returns at once.
   */
  public void actionPerformed(ActionEvent e) {
    adaptee.jFloppyRemoveButton_actionPerformed(e);
  }
}
