/*
 * Registered on the System Information menu item by EvriVex.jbInit; the handler opens a non-modal
 * dialog of run-time figures, system properties and environment variables.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jSystemInfoMenuItem to EvriVex.jSystemInfoMenuItem_actionPerformed.
 */
class EvriVex_jSystemInfoMenuItem_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jSystemInfoMenuItem_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jSystemInfoMenuItem_actionPerformed(e);
	}
}
