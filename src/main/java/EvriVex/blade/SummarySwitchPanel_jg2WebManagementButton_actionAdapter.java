/*
 * Relays each action event, unchanged, to the jg2WebManagementButton_actionPerformed handler on
 * the SummarySwitchPanel given at construction.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;

class SummarySwitchPanel_jg2WebManagementButton_actionAdapter implements java.awt.event.ActionListener {
	private SummarySwitchPanel adaptee;

	SummarySwitchPanel_jg2WebManagementButton_actionAdapter(SummarySwitchPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// The listener keeps no state of its own.
		adaptee.jg2WebManagementButton_actionPerformed(e);
	}
}
