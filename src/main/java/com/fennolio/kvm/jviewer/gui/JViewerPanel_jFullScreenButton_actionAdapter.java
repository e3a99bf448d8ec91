/*
 * Forwards each action event from the full-screen button to
 * JViewerPanel.jFullScreenButton_actionPerformed, which does the handling.
 */
package com.fennolio.kvm.jviewer.gui;

import java.awt.event.ActionEvent;

class JViewerPanel_jFullScreenButton_actionAdapter implements java.awt.event.ActionListener{
    private JViewerPanel adaptee;
    JViewerPanel_jFullScreenButton_actionAdapter(JViewerPanel App) {
      adaptee = App;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jFullScreenButton_actionPerformed(e);
    }
}
