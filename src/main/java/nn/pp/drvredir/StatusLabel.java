/*
 * Swing label showing redirection state with translated text: not connected, the drive in use, or
 * the image in use.
 */
package nn.pp.drvredir;

import javax.swing.JLabel;

import nn.pp.rc.T;

/** Text field to display the status. */
class StatusLabel extends JLabel {
	
	StatusLabel() {
		setDisconnected();
	}

	void setDisconnected() {
		setText(T.__("Not connected"));
	}

	void setDrive(String drive) {
		setText(T.__("Using Drive ") + drive);
	}
	
	void setIso(String iso) {
		setText(T.__("Using ") + iso);
	}
}
