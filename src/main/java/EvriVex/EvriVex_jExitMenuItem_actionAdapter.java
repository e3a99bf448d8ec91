/*
 * Registered on the Exit menu item by EvriVex.jbInit; each choice reaches the window's handler,
 * which ends the program with System.exit(0).
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jExitMenuItem to EvriVex.jExitMenuItem_actionPerformed.
 */
class EvriVex_jExitMenuItem_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jExitMenuItem_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jExitMenuItem_actionPerformed(e);
	}
}
