package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks of switch button B20 to CMMKVMSwitchSubPanel, which holds the handling.
 */
class CMMKVMSwitchSubPanel_jB20Button_actionAdapter implements ActionListener {
  private CMMKVMSwitchSubPanel adaptee;

  CMMKVMSwitchSubPanel_jB20Button_actionAdapter(CMMKVMSwitchSubPanel adaptee) {
    this.adaptee = adaptee;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jB20Button_actionPerformed(e);
  }
}
