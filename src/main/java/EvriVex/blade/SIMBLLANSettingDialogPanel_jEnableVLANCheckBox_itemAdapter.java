/*
 * Passes each item state change of the VLAN enable check box to the panel. The panel enables the
 * VLAN tag field only while the box is checked.
 */
package EvriVex.blade;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//This adapter is for jEnableVLANCheckBox
class SIMBLLANSettingDialogPanel_jEnableVLANCheckBox_itemAdapter implements ItemListener {
  private SIMBLLANSettingDialogPanel adaptee;
  SIMBLLANSettingDialogPanel_jEnableVLANCheckBox_itemAdapter(SIMBLLANSettingDialogPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.jEnableVLANCheckBox_itemStateChanged(e);
  }
}
