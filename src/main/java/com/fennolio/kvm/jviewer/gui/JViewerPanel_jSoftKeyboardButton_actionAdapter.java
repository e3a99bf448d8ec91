/*
 * Relays each action event it receives to the soft-keyboard-button handler on the given
 * JViewerPanel.
 */
package com.fennolio.kvm.jviewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JViewerPanel_jSoftKeyboardButton_actionAdapter implements ActionListener {
	private JViewerPanel adaptee;

	JViewerPanel_jSoftKeyboardButton_actionAdapter(JViewerPanel adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * Hands the same event through unchanged.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.jSoftKeyboardButton_actionPerformed(e);
	}
}
