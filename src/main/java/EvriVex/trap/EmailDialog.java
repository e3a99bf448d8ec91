/*
 * Lays the settings fields out in a two-column grid, with labels on the left and fields stretching
 * on the right. The authentication checkbox enables or disables the username and password rows as
 * it changes. check() runs its tests in a fixed order and shows only the first failure.
 */
package EvriVex.trap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The fields of the trap e-mail settings (TrapEmail.showDialog2 puts mainPanel in an option
 * dialog): e-mail on/off, SMTP server (host[:port]), from, to (comma-separated addresses),
 * authentication with username and password. check() tells whether the entries can be used.
 */
public class EmailDialog {
	JPanel mainPanel = new JPanel(new GridBagLayout());
	JCheckBox jIsEmailCheckBox = new JCheckBox("Send an e-mail for each trap");
	JTextField jSMTPTextField = new JTextField(24);
	JTextField jFromTextField = new JTextField(24);
	JTextField jToTextField = new JTextField(24);
	JCheckBox jIsAuthenticationCheckBox = new JCheckBox("SMTP server needs a login");
	JTextField jUsernameTextField = new JTextField(24);
	JPasswordField jPasswordField = new JPasswordField(24);
	JLabel jUsernameLabel = new JLabel("Username:");
	JLabel jPasswordLabel = new JLabel("Password:");

	public EmailDialog() {
		// Each add call takes the next grid row, so the fields appear in call order, rows 0 to 6.
		int row = 0;
		add(jIsEmailCheckBox, null, row++);
		add(new JLabel("SMTP Server:"), jSMTPTextField, row++);
		add(new JLabel("From:"), jFromTextField, row++);
		add(new JLabel("To:"), jToTextField, row++);
		add(jIsAuthenticationCheckBox, null, row++);
		add(jUsernameLabel, jUsernameTextField, row++);
		add(jPasswordLabel, jPasswordField, row++);
		jIsAuthenticationCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateAuthenticationFields();
			}
		});
		// This call sets the initial state, disabling the login fields while the box is unchecked,
		// before any change event fires.
		updateAuthenticationFields();
	}

	private void add(JComponent left, JComponent right, int row) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		// A row without a right component lets the left one, a checkbox here, span both columns.
		if (right == null) {
			c.gridwidth = 2;
		}
		mainPanel.add(left, c);
		if (right != null) {
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// weightx 1 gives the field column all extra width when the dialog grows.
			c.weightx = 1;
			mainPanel.add(right, c);
		}
	}

	/**
	 * This only toggles enabled state and keeps the field contents, so a username survives turning
	 * authentication off and on.
	 */
	void updateAuthenticationFields() {
		boolean on = jIsAuthenticationCheckBox.isSelected();
		jUsernameLabel.setEnabled(on);
		jUsernameTextField.setEnabled(on);
		jPasswordLabel.setEnabled(on);
		jPasswordField.setEnabled(on);
	}

	/**
	 * With e-mail on, the SMTP server, a valid From address and valid To addresses are needed, and
	 * a username when authentication is on. Tells the user what is missing and returns false.
	 */
	public boolean check() {
		// With e-mail off, any entries pass, even blank ones.
		if (!jIsEmailCheckBox.isSelected()) {
			return true;
		}
		String message = null;
		// Checks run in order and stop at the first failure: a blank server with a bad From
		// address reports only the server.
		if (jSMTPTextField.getText().trim().length() == 0) {
			message = "Please enter the SMTP server.";
		} else if (!isAddressList(jFromTextField.getText(), true)) {
			message = "Please enter a valid From address.";
		} else if (!isAddressList(jToTextField.getText(), false)) {
			message = "Please enter valid To addresses (separated by commas).";
		} else if (jIsAuthenticationCheckBox.isSelected() && jUsernameTextField.getText().trim().length() == 0) {
			message = "Please enter the SMTP username.";
		}
		if (message != null) {
			JOptionPane.showMessageDialog(mainPanel, message, "Email Alert", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * This uses a strict parse; single demands exactly one address, so "a@x, b@y" fails for From
	 * but passes for To. Blank text or a parse error gives false.
	 */
	private boolean isAddressList(String text, boolean single) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		try {
			InternetAddress[] addresses = InternetAddress.parse(text.trim(), true);
			return addresses.length > 0 && (!single || addresses.length == 1);
		} catch (AddressException ex) {
			return false;
		}
	}
}
