/*
 * Registered on the Add button by EvriVex.jbInit; each press calls that same window's handler on
 * the event thread, passing the event through unchanged.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jAddButton to EvriVex.jAddButton_actionPerformed.
 */
class EvriVex_jAddButton_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jAddButton_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jAddButton_actionPerformed(e);
	}
}
