/*
 * Passes each item state change of the static IP radio button to the panel. The panel enables the
 * address, subnet mask and gateway fields while static IP is selected.
 */
package EvriVex.blade;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//This adapter is for jStaticIPRadioButton choice
class SIMBLLANSettingDialogPanel_jStaticIPRadioButton_itemAdapter implements ItemListener 
{
  private SIMBLLANSettingDialogPanel adaptee;
  SIMBLLANSettingDialogPanel_jStaticIPRadioButton_itemAdapter(SIMBLLANSettingDialogPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e)
  {
    adaptee.jStaticIPRadioButton_itemStateChanged(e);
  }
}
