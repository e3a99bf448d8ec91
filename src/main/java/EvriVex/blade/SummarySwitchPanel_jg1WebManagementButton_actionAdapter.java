/*
 * Relays each action event, unchanged, to the jg1WebManagementButton_actionPerformed handler on
 * the SummarySwitchPanel given at construction.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;

class SummarySwitchPanel_jg1WebManagementButton_actionAdapter implements java.awt.event.ActionListener {
	private SummarySwitchPanel adaptee;

	SummarySwitchPanel_jg1WebManagementButton_actionAdapter(SummarySwitchPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// The listener keeps no state of its own.
		adaptee.jg1WebManagementButton_actionPerformed(e);
	}
}
