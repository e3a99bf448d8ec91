package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the jMountButton clicks to VirtualMedia, which holds the handling.
 */
class VirtualMedia_jMountButton_actionAdapter implements ActionListener {
  private VirtualMedia adaptee;
  VirtualMedia_jMountButton_actionAdapter(VirtualMedia adaptee) {
    // Keeps no state of its own; every click goes straight to jMountButton_actionPerformed.
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMountButton_actionPerformed(e);
  }
}
