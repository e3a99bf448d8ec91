package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the jRefreshButton clicks to VirtualMedia, which holds the handling.
 */
class VirtualMedia_jRefreshButton_actionAdapter implements ActionListener {
  private VirtualMedia adaptee;
  VirtualMedia_jRefreshButton_actionAdapter(VirtualMedia adaptee) {
    // Keeps no state of its own; every click goes straight to jRefreshButton_actionPerformed.
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRefreshButton_actionPerformed(e);
  }
}
