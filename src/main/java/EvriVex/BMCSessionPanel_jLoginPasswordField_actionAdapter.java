/*
 * Enter in the password field reaches BMCSessionPanel through this listener, and the panel logs in
 * only while the login button is enabled, so no second attempt starts mid-login.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of jLoginPasswordField to BMCSessionPanel.jLoginPasswordField_actionPerformed.
 */
class BMCSessionPanel_jLoginPasswordField_actionAdapter implements ActionListener {
	private BMCSessionPanel adaptee;

	BMCSessionPanel_jLoginPasswordField_actionAdapter(BMCSessionPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jLoginPasswordField_actionPerformed(e);
	}
}
