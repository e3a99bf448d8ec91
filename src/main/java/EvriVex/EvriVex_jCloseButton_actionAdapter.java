/*
 * Registered on the Close button by EvriVex.jbInit; each press reaches the window's handler, which
 * ends the selected tab's session and removes the tab.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jCloseButton to EvriVex.jCloseButton_actionPerformed.
 */
class EvriVex_jCloseButton_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jCloseButton_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCloseButton_actionPerformed(e);
	}
}
