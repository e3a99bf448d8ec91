package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the jBrowseButton clicks to VirtualMedia, which holds the handling.
 */
class VirtualMedia_jBrowseButton_actionAdapter implements ActionListener {
  private VirtualMedia adaptee;
  VirtualMedia_jBrowseButton_actionAdapter(VirtualMedia adaptee) {
    this.adaptee = adaptee;
  }
  /**
   * Runs on the event thread for each click, and the handler runs there too.
   */
  public void actionPerformed(ActionEvent e) {
    adaptee.jBrowseButton_actionPerformed(e);
  }
}
