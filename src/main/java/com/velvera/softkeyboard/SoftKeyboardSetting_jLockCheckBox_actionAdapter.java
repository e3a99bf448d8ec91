/*
 * Forwards the Lock checkbox's action events to SoftKeyboardSetting, which copies the checkbox
 * state into the keyboard's modifier lock.
 */
package com.velvera.softkeyboard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SoftKeyboardSetting_jLockCheckBox_actionAdapter
    implements ActionListener {
  private SoftKeyboardSetting adaptee;
  SoftKeyboardSetting_jLockCheckBox_actionAdapter(SoftKeyboardSetting
      adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jLockCheckBox_actionPerformed(e);
  }
}
