/*
 * Relays every ActionEvent it receives, unchanged, to jPowerOffButton_actionPerformed on the
 * SingleGigabitSwitchPanel given at construction, and keeps no other state.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleGigabitSwitchPanel_jPowerOffButton_actionAdapter implements ActionListener {
	private SingleGigabitSwitchPanel adaptee;

	SingleGigabitSwitchPanel_jPowerOffButton_actionAdapter(SingleGigabitSwitchPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jPowerOffButton_actionPerformed(e);
	}
}
