/*
 * Forwards each action event from the floppy upload button to VirtualMedia's matching handler, on
 * the instance passed to the constructor.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualMedia_jFloppyUploadButton_actionAdapter implements ActionListener {
  private VirtualMedia adaptee;
  VirtualMedia_jFloppyUploadButton_actionAdapter(VirtualMedia adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jFloppyUploadButton_actionPerformed(e);
  }
}
