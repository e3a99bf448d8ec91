/*
 * Forwards every action event it receives, unchanged, to the blade system panel's
 * jDuplicateButton_actionPerformed handler. It keeps the panel given at construction.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMBladeSystemPanel_jDuplicateButton_actionAdapter implements ActionListener {
  private CMMBladeSystemPanel adaptee;

  CMMBladeSystemPanel_jDuplicateButton_actionAdapter(CMMBladeSystemPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jDuplicateButton_actionPerformed(e);
  }
}
