/*
 * Relays every ActionEvent it receives, unchanged, to jCMMTimeSetButton_actionPerformed on the
 * SingleCMMPanel passed to its constructor.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleCMMPanel_jCMMTimeSetButton_actionAdapter implements ActionListener {
	private SingleCMMPanel adaptee;

	SingleCMMPanel_jCMMTimeSetButton_actionAdapter(SingleCMMPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCMMTimeSetButton_actionPerformed(e);
	}
}
