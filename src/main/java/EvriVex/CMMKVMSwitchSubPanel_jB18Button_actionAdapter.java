package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks of switch button B18 to CMMKVMSwitchSubPanel, which holds the handling.
 */
class CMMKVMSwitchSubPanel_jB18Button_actionAdapter implements ActionListener {
  private CMMKVMSwitchSubPanel adaptee;

  CMMKVMSwitchSubPanel_jB18Button_actionAdapter(CMMKVMSwitchSubPanel adaptee) {
    this.adaptee = adaptee;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jB18Button_actionPerformed(e);
  }
}
