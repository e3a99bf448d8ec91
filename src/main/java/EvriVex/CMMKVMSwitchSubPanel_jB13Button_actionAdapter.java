package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks of switch button B13 to CMMKVMSwitchSubPanel, which holds the handling.
 */
class CMMKVMSwitchSubPanel_jB13Button_actionAdapter implements ActionListener {
  private CMMKVMSwitchSubPanel adaptee;

  CMMKVMSwitchSubPanel_jB13Button_actionAdapter(CMMKVMSwitchSubPanel adaptee) {
    this.adaptee = adaptee;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jB13Button_actionPerformed(e);
  }
}
