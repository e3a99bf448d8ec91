package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks of switch button B11 to CMMKVMSwitchSubPanel, which holds the handling.
 */
class CMMKVMSwitchSubPanel_jB11Button_actionAdapter implements ActionListener {
  private CMMKVMSwitchSubPanel adaptee;

  CMMKVMSwitchSubPanel_jB11Button_actionAdapter(CMMKVMSwitchSubPanel adaptee) {
    this.adaptee = adaptee;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jB11Button_actionPerformed(e);
  }
}
