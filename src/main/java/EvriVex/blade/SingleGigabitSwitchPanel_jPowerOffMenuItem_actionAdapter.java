/*
 * Relays every ActionEvent it receives, unchanged, to jPowerOffMenuItem_actionPerformed on the
 * SingleGigabitSwitchPanel given at construction, and keeps no other state.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleGigabitSwitchPanel_jPowerOffMenuItem_actionAdapter implements ActionListener {
	private SingleGigabitSwitchPanel adaptee;

	SingleGigabitSwitchPanel_jPowerOffMenuItem_actionAdapter(SingleGigabitSwitchPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jPowerOffMenuItem_actionPerformed(e);
	}
}
