package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks of switch button B3 to CMMKVMSwitchSubPanel, which holds the handling.
 */
class CMMKVMSwitchSubPanel_jB3Button_actionAdapter implements ActionListener {
  private CMMKVMSwitchSubPanel adaptee;

  CMMKVMSwitchSubPanel_jB3Button_actionAdapter(CMMKVMSwitchSubPanel adaptee) {
    this.adaptee = adaptee;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jB3Button_actionPerformed(e);
  }
}
