/*
 * Registered on the firmware Update button in BMCSessionPanel's setup; each click opens the update
 * dialog that the board's GUID selects.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jFlashButton (firmware Update...) to BMCSessionPanel.jFlashButton_actionPerformed.
 */
class BMCSessionPanel_jFlashButton_actionAdapter implements ActionListener {
	private BMCSessionPanel adaptee;

	BMCSessionPanel_jFlashButton_actionAdapter(BMCSessionPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jFlashButton_actionPerformed(e);
	}
}
