/*
 * Registered on the Remove button by EvriVex.jbInit; the window's handler refuses when nothing is
 * selected or the device still has an open tab.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jRemoveButton to EvriVex.jRemoveButton_actionPerformed.
 */
class EvriVex_jRemoveButton_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jRemoveButton_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jRemoveButton_actionPerformed(e);
	}
}
