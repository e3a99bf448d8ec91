/*
 * Each logout click goes to BMCSessionPanel, which closes the console, drops the session and tabs,
 * clears the password and shows the login card again.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jLogoutButton to BMCSessionPanel.jLogoutButton_actionPerformed.
 */
class BMCSessionPanel_jLogoutButton_actionAdapter implements ActionListener {
	private BMCSessionPanel adaptee;

	BMCSessionPanel_jLogoutButton_actionAdapter(BMCSessionPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jLogoutButton_actionPerformed(e);
	}
}
