/*
 * Manages the email-alert settings for traps: loads and saves them in email.properties in the
 * working directory, and hands traps to a queue when alerts are enabled. The constructor creates a
 * Storage, starts a Consumer thread over it and this object, then loads the settings. The password
 * is kept in the file as hex AES-CBC ciphertext, encrypted on save and decrypted on load.
 * showDialog2 edits the settings through EmailDialog and saves them after a valid OK. showDialog
 * builds its own form and only checks that three fields are filled.
 */
package EvriVex.trap;

import EvriVex.ByteUtility;
import EvriVex.ConfigAccessor;
import EvriVex.L;
import EvriVex.algo.AES_CBC_128;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class TrapEmail
{
	TrapViewFrame trapViewFrame;
	
	Storage storage;
	
	Consumer consumer;
	
	EmailDialog emailDialog = new EmailDialog();
	/**
	 * Public so other code can read the current settings; load and showDialog2 overwrite its
	 * fields in place.
	 */
	public TrapEmailSetting setting = new TrapEmailSetting();

	public TrapEmail(TrapViewFrame trapViewFrame)
	{
		this.trapViewFrame = trapViewFrame;
		storage = new Storage();
		consumer = new Consumer(storage, this);
		consumer.start();		
		load();
		
	}
	
	public void save() {
		ConfigAccessor config = ConfigAccessor.getInstance(".", "email.properties");
		config.setProperty("smtp", setting.smtpServer);
		config.setProperty("from", setting.from);
		config.setProperty("to", setting.to);
		config.setProperty("username", setting.username);
		// Only the password is encrypted before storage; the other fields are written as plain
		// text.
		config.setProperty("password", encrypt(setting.password));
		config.setProperty("enable", setting.isEmail ? "1" : "0");
		config.setProperty("authentication", setting.isAuthentication ? "1" : "0");
	}
	
	public void load() {
		ConfigAccessor config = ConfigAccessor.getInstance(".", "email.properties");
		
		setting.smtpServer = config.getProperty("smtp");
		setting.from = config.getProperty("from");
		setting.to = config.getProperty("to");
		
		setting.username = config.getProperty("username");
		// decrypt returns null when the property is absent, so the password may be null after
		// load.
		setting.password = decrypt(config.getProperty("password"));
		
		String isEmail = config.getProperty("enable");
		String isAuthentication = config.getProperty("authentication");
		
		// Any value other than "1", including a missing property, turns the option off.
		setting.isEmail = "1".equals(isEmail);
		setting.isAuthentication = "1".equals(isAuthentication);
		
	}
	
	public String encrypt(String text) {
		if(text == null) {
			return null;
		}
		AES_CBC_128 aes = new AES_CBC_128();
		byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		byte[] iv = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};
		// pad the input up to the next multiple of the 16-byte block size
		byte[] input = new byte[16 - text.getBytes().length  % 16 + text.getBytes().length];
		// The padded array has length len + 16 - len % 16, so 1 to 16 zero bytes always follow the
		// text. For example, 10 bytes become 16, and 16 bytes become 32.
		System.arraycopy(text.getBytes(), 0, input, 0, text.getBytes().length);
		byte[] encryptedBytes = aes.encrypt(iv, key, input);
		
		// The ciphertext is stored as a hex string without separators.
		return ByteUtility.bytesToHexNoSpace(encryptedBytes);
	}	
	
	public String decrypt(String text) {
		if(text == null) {
			return null;
		}
		AES_CBC_128 aes = new AES_CBC_128();
		byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		byte[] iv = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};
		
		// Expects the hex form that encrypt produces.
		byte[] binArray = ByteUtility.toBinArray(text);
		
		byte[] decryptedByte = aes.decrypt(iv, key, binArray);	
		
		// A null result from the cipher becomes an empty string rather than null.
		if(decryptedByte == null) {
			return "";
		} else {
			// trim strips the zero padding added by encrypt, since it drops characters at or below
			// U+0020. It also drops any real leading or trailing spaces.
			return new String(decryptedByte).trim();
		}
	}	
	
	
	/**
	 * test
	 */
	public static void main(String[] args) {

		// A null frame is enough here because only the dialogs use it.
		TrapEmail te = new TrapEmail(null);
		// Round-trip check that prints the hex ciphertext and the decrypted text.
		String en = te.encrypt("1234567890");
		String de = te.decrypt(en);
		System.out.println("en =" + en);
		System.out.println("de =" + de);
	}
	
	public void start() {

	}
	
	public void stop() {
		
	}

	public void sendToQueue(Trap trap)
	{
		// When alerts are off, the trap is dropped rather than queued.
		if (setting.isEmail)
		{
			storage.put(trap);
		}
	}
	
	public static void main_(String[] args) {
		TrapEmail te = new TrapEmail(null);
		te.load();
	}
	
	/**
	 * The current settings are copied into the dialog first, so the user edits the saved values.
	 */
	public void showDialog2() {
		
		//set data
		emailDialog.jIsEmailCheckBox.setSelected(setting.isEmail);
		emailDialog.jSMTPTextField.setText(setting.smtpServer);
		emailDialog.jFromTextField.setText(setting.from);
		emailDialog.jToTextField.setText(setting.to);
		emailDialog.jIsAuthenticationCheckBox.setSelected(setting.isAuthentication);
		emailDialog.jUsernameTextField.setText(setting.username);
		emailDialog.jPasswordField.setText(setting.password);
		
		Object[] message = new Object[1];
		message[0]		
			= emailDialog.mainPanel;

		boolean flag = true;
		while (flag)
		{
			// With OK_CANCEL_OPTION, OK is reported as 0, the same value as YES_OPTION, which is
			// why the check below compares with YES_OPTION.
			int result = JOptionPane.showOptionDialog(trapViewFrame, message,
					L.t("trap.email.Email_Alert"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,null, null, null);
			
			 // If emailDialog.check fails, the loop shows the same panel again with the user's
			 // entries kept. Only a passing check copies the fields back into the settings and
			 // saves them.
			 if (result == JOptionPane.YES_OPTION) {
				boolean result2 = emailDialog.check(); 
				if(result2) {
					setting.isEmail = emailDialog.jIsEmailCheckBox.isSelected();
					setting.smtpServer = emailDialog.jSMTPTextField.getText();
					setting.from = emailDialog.jFromTextField.getText();
					setting.to = emailDialog.jToTextField.getText();
					
					setting.isAuthentication = emailDialog.jIsAuthenticationCheckBox.isSelected();	
					setting.username = emailDialog.jUsernameTextField.getText();
					// getPassword returns a char array, which is turned into a String for the
					// setting and for encryption on save.
					setting.password = new String(emailDialog.jPasswordField.getPassword());
					
					save();
					flag = false;
				}
			 } else {
				flag = false;	
			 }
		}
	}

	public void showDialog()
	{
		JCheckBox isEmail = new JCheckBox("Email Alert");
		
		JCheckBox isAuthentication = new JCheckBox("Authentication");
		JTextField smtpServer = new JTextField(20);
		JTextField from = new JTextField(20);
		JTextField to = new JTextField(20);
		JTextField username = new JTextField(20);
		JTextField password = new JPasswordField(20);

		JButton test = new JButton("Test");
		JLabel testLabel = new JLabel();
		
		JPanel panelEmail = new JPanel();
		panelEmail.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelEmail.add(isEmail);
		
		
		JPanel panelSmtp = new JPanel();
		panelSmtp.setLayout(new GridLayout(1,2));
		panelSmtp.add(new JLabel("SMTP Server:"));
		panelSmtp.add(smtpServer);
		
		
		JPanel panelFrom = new JPanel();
		panelFrom.setLayout(new GridLayout(1,2));
		panelFrom.add(new JLabel("From:"));
		panelFrom.add(from);		
		
		JPanel panelTo = new JPanel();
		panelTo.setLayout(new GridLayout(1,2));
		panelTo.add(new JLabel("To:"));
		panelTo.add(to);	
		
		JPanel panelAuthentication = new JPanel();
		panelAuthentication.setLayout(new FlowLayout(FlowLayout.LEFT));

		panelAuthentication.add(isAuthentication);
		
		JPanel panelUsername = new JPanel();
		panelUsername.setLayout(new GridLayout(1, 2));
		panelUsername.add(new JLabel("Username:"));
		panelUsername.add(username);
		
		JPanel panelPassword = new JPanel();
		panelPassword.setLayout(new GridLayout(1, 2));
		panelPassword.add(new JLabel("Password:"));
		panelPassword.add(password);
		
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout((new FlowLayout(FlowLayout.LEADING)));
		panelButtons.add(test);
		panelButtons.add(testLabel);

		
		// Each array element becomes its own row in the option pane.
		Object[] message = new Object[8];
		message[0] = isEmail;
		message[1] = panelSmtp;
		message[2] = panelFrom;
		message[3] = panelTo;
		message[4] = isAuthentication;
		message[5] = panelUsername;
		message[6] = panelPassword;
		message[7] = panelButtons; 

		boolean flag = true;
		while (flag)
		{
			int result = JOptionPane.showOptionDialog(trapViewFrame,
					message, "Email Alert", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, null, null);
			if (result == JOptionPane.YES_OPTION)
			{
				// An empty SMTP, From or To field shows a warning and reopens the dialog;
				// cancelling or closing ends the loop.
				if (smtpServer.getText().length() == 0 || from.getText().length() == 0 || to.getText().length() == 0) {
					flag = true;
					JOptionPane.showMessageDialog(null, "Please input email data");					
				} else { 
					flag = false;				
				}
			} else
			{
				flag = false;
			}
		}
	}
}
