/*
 * Registered on the Trap Receiver menu item by EvriVex.jbInit; the window's handler shows the trap
 * viewer, restores it from minimized and brings it to the front.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jTrapMenuItem to EvriVex.jTrapMenuItem_actionPerformed.
 */
class EvriVex_jTrapMenuItem_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jTrapMenuItem_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jTrapMenuItem_actionPerformed(e);
	}
}
