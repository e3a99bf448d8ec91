/*
 * Relays every ActionEvent it receives, unchanged, to jDHCPRadioButton_actionPerformed on the
 * SingleGigabitSwitchPanel given at construction, and keeps no other state.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleGigabitSwitchPanel_jDHCPRadioButton_actionAdapter implements ActionListener {
	private SingleGigabitSwitchPanel adaptee;

	SingleGigabitSwitchPanel_jDHCPRadioButton_actionAdapter(SingleGigabitSwitchPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jDHCPRadioButton_actionPerformed(e);
	}
}
