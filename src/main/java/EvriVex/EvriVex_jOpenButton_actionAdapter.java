/*
 * Registered on the Open button by EvriVex.jbInit; double clicks on the device list reach the same
 * handler, which opens the selected device.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jOpenButton to EvriVex.jOpenButton_actionPerformed.
 */
class EvriVex_jOpenButton_actionAdapter implements ActionListener {
	private EvriVex adaptee;

	EvriVex_jOpenButton_actionAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jOpenButton_actionPerformed(e);
	}
}
