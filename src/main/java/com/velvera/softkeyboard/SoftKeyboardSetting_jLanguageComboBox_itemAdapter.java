/*
 * Forwards every item event of the language combo box, deselections and selections alike, to the
 * settings panel's language handler.
 */
package com.velvera.softkeyboard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SoftKeyboardSetting_jLanguageComboBox_itemAdapter
    implements ItemListener {
  private SoftKeyboardSetting adaptee;
  SoftKeyboardSetting_jLanguageComboBox_itemAdapter(SoftKeyboardSetting adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.jLanguageComboBox_itemStateChanged(e);
  }
}
