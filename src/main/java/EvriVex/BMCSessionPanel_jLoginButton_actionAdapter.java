/*
 * Registered on the login button in BMCSessionPanel's setup; a click checks the ID and password
 * lengths, then logs in on a new thread.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jLoginButton to BMCSessionPanel.jLoginButton_actionPerformed.
 */
class BMCSessionPanel_jLoginButton_actionAdapter implements ActionListener {
	private BMCSessionPanel adaptee;

	BMCSessionPanel_jLoginButton_actionAdapter(BMCSessionPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jLoginButton_actionPerformed(e);
	}
}
