/*
 * Relays each action event, unchanged, to the jUserSpecifiedRadioButton_actionPerformed handler on
 * a UTCTimePanel supplied at construction.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;

class UTCTimeDialog_jUserSpecifiedRadioButton_actionAdapter implements java.awt.event.ActionListener {
	private UTCTimePanel adaptee;

	UTCTimeDialog_jUserSpecifiedRadioButton_actionAdapter(UTCTimePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// The listener keeps no state of its own.
		adaptee.jUserSpecifiedRadioButton_actionPerformed(e);
	}
}
