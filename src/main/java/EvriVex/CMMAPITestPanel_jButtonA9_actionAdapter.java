/*
 * Forwards every action event it receives, unchanged, to the panel's jButtonA9_actionPerformed
 * handler. It keeps the panel given at construction.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMAPITestPanel_jButtonA9_actionAdapter implements ActionListener {
  private CMMAPITestPanel adaptee;

  CMMAPITestPanel_jButtonA9_actionAdapter(CMMAPITestPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonA9_actionPerformed(e);
  }
}
