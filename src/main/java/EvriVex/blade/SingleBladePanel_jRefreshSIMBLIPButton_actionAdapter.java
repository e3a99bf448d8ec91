/*
 * Relays every ActionEvent it receives, unchanged, to jRefreshSIMBLIPButton_actionPerformed on the
 * SingleBladePanel given at construction, and keeps no other state.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleBladePanel_jRefreshSIMBLIPButton_actionAdapter implements ActionListener {
	private SingleBladePanel adaptee;

	SingleBladePanel_jRefreshSIMBLIPButton_actionAdapter(SingleBladePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jRefreshSIMBLIPButton_actionPerformed(e);
	}
}
