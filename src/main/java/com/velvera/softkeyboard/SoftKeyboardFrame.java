/*
 * Shows a SoftKeyboardPanel alone in a non-resizable, always-on-top frame, sized by pack to the
 * panel's preferred size and titled from its title and version fields. setKVMClient passes the
 * client straight to the panel's SoftKeyboard.
 */
package com.velvera.softkeyboard;

import com.fennolio.kvm.jviewer.hid.KVMClient;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SoftKeyboardFrame
    extends JFrame {
  String title = "Examplecorp Soft Keyboard";
  String version = "v1.0";

  BorderLayout borderLayout1 = new BorderLayout();
  SoftKeyboardPanel softKeyboardPanel;

  public SoftKeyboardFrame() {
    try {
      jbInit();

      myInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
  }

  private void myInit() {
    softKeyboardPanel = new SoftKeyboardPanel();
    this.getContentPane().add(softKeyboardPanel, BorderLayout.CENTER);

    this.getContentPane().setSize(softKeyboardPanel.getPreferredSize());

    pack();
    this.setTitle(this.title + " " + this.version);
    this.setResizable(false);
    this.setAlwaysOnTop(true);
  }

  public void setKVMClient(KVMClient kvmClient){
    // Must run before any key is clicked, since the keyboard sends every report through this
    // client.
    this.softKeyboardPanel.softKeyboard.setKvmClient(kvmClient);
  }
}
