/*
 * Registered on the help menu item by EvriVex.jbInit; the window's handler shows the help contents
 * only when the help set was loaded.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jHelpMenuItem to EvriVex.jHelpMenuItem_actionPerformed.
 */
class EvriVex_jHelpMenuItem_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jHelpMenuItem_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jHelpMenuItem_actionPerformed(e);
	}
}
