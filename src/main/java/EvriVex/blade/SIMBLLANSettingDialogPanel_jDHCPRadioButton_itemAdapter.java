/*
 * Passes each item state change of the DHCP radio button to the panel. The panel then disables the
 * address, subnet mask and gateway fields while DHCP is selected.
 */
package EvriVex.blade;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//This adapter is for jDHCPRadioButton choice
class SIMBLLANSettingDialogPanel_jDHCPRadioButton_itemAdapter implements ItemListener {
  private SIMBLLANSettingDialogPanel adaptee;
  SIMBLLANSettingDialogPanel_jDHCPRadioButton_itemAdapter(SIMBLLANSettingDialogPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.jDHCPRadioButton_itemStateChanged(e);
  }
}
