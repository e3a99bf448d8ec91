/*
 * Hosts a SoftKeyboardPanel in a non-resizable, always-on-top dialog that is disposed on close.
 * The dialog is titled from its own title and version fields, which replace the title passed to
 * the constructor. Setup runs jbInit, then myInit, then packs the dialog and asks for focus.
 * setKVMClient hands the client down to the panel's SoftKeyboard and must be called before any key
 * is clicked.
 */
package com.velvera.softkeyboard;

import com.fennolio.kvm.jviewer.hid.KVMClient;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class SoftKeyboardDialog
    extends JDialog {
  String title = "Soft Keyboard";
  String version = "v0.96";

  SoftKeyboardPanel softKeyboardPanel;
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();

  public SoftKeyboardDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();

      myInit();

      pack();
      requestFocusInWindow();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void processWindowEvent(WindowEvent windowEvent) {
    // WINDOW_OPENED only requests focus and is not passed to super, so window listeners never
    // receive it; every other window event is handled normally.
    if (windowEvent.getID() == WindowEvent.WINDOW_OPENED) {
      requestFocusInWindow();
    }
    else {
      super.processWindowEvent(windowEvent);
    }
  }

  protected void processKeyEvent(KeyEvent keyevent) {
    if (keyevent.getID() == KeyEvent.KEY_PRESSED) {
    }

    if (keyevent.getID() == KeyEvent.KEY_RELEASED) {
    }

    super.processKeyEvent(keyevent);
  }

  private void myInit() {
    softKeyboardPanel = new SoftKeyboardPanel();
    // panel1 already sits in the content pane's center from jbInit, and this add at CENTER takes
    // that slot in the BorderLayout.
    this.getContentPane().add(softKeyboardPanel, BorderLayout.CENTER);

    this.getContentPane().setSize(softKeyboardPanel.getPreferredSize());

    pack();
    this.setTitle(this.title + " " + this.version);
    this.setResizable(false);
    this.setAlwaysOnTop(true);

    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent mouseevent) {
        // A click on the dialog's own area moves focus to the clicked component.
        mouseevent.getComponent().requestFocusInWindow();
      }
    });

    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent keyevent) {
      }

      public void keyReleased(KeyEvent keyevent) {
      }
    });
  }

  public SoftKeyboardDialog() {
    // Uses a new Frame as owner and makes the dialog modeless.
    this(new Frame(), "SoftKeyboardDialog", false);
  }

  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    this.getContentPane().add(panel1);
  }

  public void setKVMClient(KVMClient kvmClient){
    this.softKeyboardPanel.softKeyboard.setKvmClient(kvmClient);
  }
}
