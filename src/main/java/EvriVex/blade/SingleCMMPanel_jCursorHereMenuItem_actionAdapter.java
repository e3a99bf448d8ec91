/*
 * Relays every ActionEvent it receives, unchanged, to jCursorHereMenuItem_actionPerformed on the
 * SingleCMMPanel passed to its constructor.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SingleCMMPanel_jCursorHereMenuItem_actionAdapter implements ActionListener {
	private SingleCMMPanel adaptee;

	SingleCMMPanel_jCursorHereMenuItem_actionAdapter(SingleCMMPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCursorHereMenuItem_actionPerformed(e);
	}
}
