/*
 * Relays every ActionEvent it receives, unchanged, to jUIDCheckBox_actionPerformed on the
 * SingleBladePanel passed to its constructor.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleBladePanel_jUIDCheckBox_actionAdapter implements ActionListener {
	private SingleBladePanel adaptee;

	SingleBladePanel_jUIDCheckBox_actionAdapter(SingleBladePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jUIDCheckBox_actionPerformed(e);
	}
}
