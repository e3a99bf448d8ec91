/*
 * Relays each action event, unchanged, to the jSynchronizeNTPRadioButton_actionPerformed handler
 * on a UTCTimePanel supplied at construction.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;

class UTCTimeDialog_jSynchronizeNTPRadioButton_actionAdapter implements java.awt.event.ActionListener {
	private UTCTimePanel adaptee;

	UTCTimeDialog_jSynchronizeNTPRadioButton_actionAdapter(UTCTimePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// The listener keeps no state of its own.
		adaptee.jSynchronizeNTPRadioButton_actionPerformed(e);
	}
}
