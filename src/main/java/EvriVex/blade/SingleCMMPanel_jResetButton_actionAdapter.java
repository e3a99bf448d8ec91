/*
 * Relays every ActionEvent it receives, unchanged, to jResetButton_actionPerformed on the
 * SingleCMMPanel passed to its constructor.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleCMMPanel_jResetButton_actionAdapter implements ActionListener {
	private SingleCMMPanel adaptee;

	SingleCMMPanel_jResetButton_actionAdapter(SingleCMMPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jResetButton_actionPerformed(e);
	}
}
