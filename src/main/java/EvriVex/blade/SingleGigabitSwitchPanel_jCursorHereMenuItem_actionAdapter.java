/*
 * Relays every ActionEvent it receives, unchanged, to jCursorHereMenuItem_actionPerformed on the
 * SingleGigabitSwitchPanel given at construction, and keeps no other state.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleGigabitSwitchPanel_jCursorHereMenuItem_actionAdapter implements ActionListener {
	private SingleGigabitSwitchPanel adaptee;

	SingleGigabitSwitchPanel_jCursorHereMenuItem_actionAdapter(SingleGigabitSwitchPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCursorHereMenuItem_actionPerformed(e);
	}
}
