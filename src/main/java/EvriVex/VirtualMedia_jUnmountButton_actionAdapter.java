package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the jUnmountButton clicks to VirtualMedia, which holds the handling.
 */
class VirtualMedia_jUnmountButton_actionAdapter implements ActionListener {
  private VirtualMedia adaptee;
  VirtualMedia_jUnmountButton_actionAdapter(VirtualMedia adaptee) {
    // Keeps no state of its own; every click goes straight to jUnmountButton_actionPerformed.
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jUnmountButton_actionPerformed(e);
  }
}
