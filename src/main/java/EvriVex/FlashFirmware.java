/*
 * Lets an administrator pick a firmware image, flash it and watch the BMC come back, all inside
 * one modal dialog over the main window. Open reads the image and the board's GUID on a worker
 * thread. It enables Start only when FirmwareImage.kindFor(guid) equals the image's kind, and it
 * records the passed file in imagePath. Start runs the static flash on another worker thread; that
 * flash logs in at privilege 4 and gives this dialog to the YAFU command as its Progress. On
 * success it polls readVersion until the BMC answers. Worker results and Progress callbacks reach
 * the widgets only through SwingUtilities.invokeLater.
 */
package EvriVex;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.FirmwareImage;
import com.velvera.ipmi.IPMIAMIYAFUCommand;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modal firmware update dialog for the boards that neither the ATEN nor the AMI dialog serves (the
 * Peppercon kind, AMI X9/Aspeed and any other board that takes a FirmwareImage): Open picks an image
 * and checks it against the kind the board's GUID takes, Start flashes it with
 * IPMIAMIYAFUCommand.flashFlow, then waits for the BMC to restart and shows its new version.
 */
public class FlashFirmware extends JDialog implements IPMIDCMOEMCommand.Progress {
	String ip;
	String username;
	/**
	 * readVersion and flash each open their own session with these credentials; checkImage needs
	 * no login.
	 */
	String password;
	/** The checked image file; null until Open found a good one. */
	String imagePath;
	/**
	 * Set and cleared on the event thread around a flash; processWindowEvent reads it to decide
	 * whether closing needs confirmation.
	 */
	boolean isFlashing = false;
	/**
	 * Static, so every dialog reuses one chooser, which reopens in the folder last used.
	 */
	static JFileChooser openFileChooser;

	JPanel jPanel = new JPanel();
	JPanel jTitlePanel = new JPanel();
	JLabel jTitleLabel = new JLabel();
	JLabel jIPStringLabel = new JLabel();
	JTextField jIPTextField = new JTextField();
	JLabel jFileStringLabel = new JLabel();
	JTextField jFileTextField = new JTextField();
	JButton jOpenButton = new JButton();
	JLabel jImageLabel = new JLabel();
	JLabel jCurrentLabel = new JLabel();
	JCheckBox jPreserveConfigBox = new JCheckBox("Preserve Config");
	JLabel jStatusStringLabel = new JLabel();
	JLabel jStatusLabel = new JLabel();
	JProgressBar jProgressBar = new JProgressBar();
	JLabel jTimeLeftLabel = new JLabel();
	JButton jStartButton = new JButton();

	/** @param username a login with administrator privilege */
	public FlashFirmware(String ip, String username, String password) {
		// Modal, with the main window as owner, so the rest of the program takes no input while
		// the dialog is up.
		super(EvriVex.getInstance(), true);
		this.ip = ip;
		this.username = username;
		this.password = password;
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Firmware Update");
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Dimension d = new Dimension(500, 300);
		setSize(d);
		// With no layout manager, the bounds set below place every widget in the fixed 500x300
		// window, which is why resizing is turned off.
		jPanel.setLayout(null);
		jTitlePanel.setLayout(null);
		jTitlePanel.setBackground(Color.white);
		jTitlePanel.setBounds(new Rectangle(1, 0, 496, 32));
		jTitleLabel.setFont(new Font("Arial", 1, 12));
		jTitleLabel.setText("BMC firmware update");
		jTitleLabel.setBounds(new Rectangle(8, 7, 400, 19));
		jTitlePanel.add(jTitleLabel);
		jIPStringLabel.setText("IP:");
		jIPStringLabel.setBounds(new Rectangle(30, 49, 35, 15));
		jIPTextField.setEditable(false);
		jIPTextField.setText(ip);
		jIPTextField.setBounds(new Rectangle(63, 46, 321, 22));
		jFileStringLabel.setText("File:");
		jFileStringLabel.setBounds(new Rectangle(29, 80, 35, 15));
		jFileTextField.setEditable(false);
		jFileTextField.setBounds(new Rectangle(63, 77, 321, 22));
		jOpenButton.setText("Open...");
		jOpenButton.setBounds(new Rectangle(393, 77, 90, 23));
		jOpenButton.addActionListener(new FlashFirmware_jOpenButton_actionAdapter(this));
		jImageLabel.setForeground(Color.blue);
		jImageLabel.setBounds(new Rectangle(29, 105, 450, 18));
		jCurrentLabel.setForeground(Color.blue);
		jCurrentLabel.setBounds(new Rectangle(29, 127, 450, 18));
		// Becomes byte 1 (checked) or 0 when Start is pressed.
		jPreserveConfigBox.setSelected(true);
		jPreserveConfigBox.setBounds(new Rectangle(25, 150, 200, 23));
		jStatusStringLabel.setText("Status:");
		jStatusStringLabel.setBounds(new Rectangle(30, 180, 50, 15));
		jStatusLabel.setBounds(new Rectangle(80, 180, 403, 15));
		jProgressBar.setStringPainted(true);
		jProgressBar.setBounds(new Rectangle(30, 203, 453, 20));
		jTimeLeftLabel.setForeground(Color.blue);
		jTimeLeftLabel.setBounds(new Rectangle(30, 233, 362, 15));
		jStartButton.setText("Start");
		// Stays disabled until Open's check succeeds.
		jStartButton.setEnabled(false);
		jStartButton.setBounds(new Rectangle(404, 233, 79, 23));
		jStartButton.addActionListener(new FlashFirmware_jStartButton_actionAdapter(this));
		jPanel.add(jTitlePanel);
		jPanel.add(jIPStringLabel);
		jPanel.add(jIPTextField);
		jPanel.add(jFileStringLabel);
		jPanel.add(jFileTextField);
		jPanel.add(jOpenButton);
		jPanel.add(jImageLabel);
		jPanel.add(jCurrentLabel);
		jPanel.add(jPreserveConfigBox);
		jPanel.add(jStatusStringLabel);
		jPanel.add(jStatusLabel);
		jPanel.add(jProgressBar);
		jPanel.add(jTimeLeftLabel);
		jPanel.add(jStartButton);
		getContentPane().add(jPanel);
	}

	/** Picks an image file and checks it (and reads the board's version) off the event thread. */
	public void jOpenButton_actionPerformed(ActionEvent e) {
		if (openFileChooser == null) {
			openFileChooser = new JFileChooser();
			ExampleFileFilter filter = new ExampleFileFilter();
			filter.addExtension("bin");
			filter.addExtension("ima");
			filter.setDescription("Firmware file");
			openFileChooser.setFileFilter(filter);
		}
		if (openFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final String path = openFileChooser.getSelectedFile().getPath();
		jFileTextField.setText(path);
		// Clearing the earlier choice first means a file that fails the check cannot leave a
		// previously good file armed for Start.
		imagePath = null;
		jStartButton.setEnabled(false);
		jImageLabel.setText("Analysing firmware file ... ");
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Thread thread = new Thread() {
			public void run() {
				// Both calls go over the network, hence the worker thread; the version is read
				// even when the check fails.
				final String check = checkImage(path);
				final String current = readVersion();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						jCurrentLabel.setText(current == null ? "" : "Current firmware version: " + current);
						// Success is recognised only by the "New" prefix of checkImage's message,
						// so changing that wording changes this test.
						if (check.startsWith("New")) {
							imagePath = path;
							jImageLabel.setText(check);
							jStartButton.setEnabled(true);
						} else {
							jImageLabel.setText("Invalid file");
							JOptionPane.showMessageDialog(FlashFirmware.this, check, "Invalid file", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			}
		};
		thread.start();
	}

	/** @return "New firmware version: ..." for a good image, else why the file is refused */
	String checkImage(String path) {
		FirmwareImage image;
		try {
			// A thrown exception and a null image are both refused, each with its own message.
			image = FirmwareImage.read(path);
		} catch (Exception ex) {
			return "Cannot read the file: " + ex.getMessage();
		}
		if (image == null) {
			return "The file is not a firmware image.";
		}
		// The GUID is fetched without a login, using this overload's default timeout and retries.
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
		if (guid == null) {
			return "The device does not answer.";
		}
		// A null kind means the board takes no image of any kind; otherwise the two kind strings
		// must match exactly.
		String kind = FirmwareImage.kindFor(guid);
		if (kind == null) {
			return "This device takes no firmware image.";
		}
		if (!kind.equals(image.kind)) {
			return "The image is for " + image.kind + " boards; this board takes " + kind + " images.";
		}
		return "New firmware version: " + image.getVersion();
	}

	/** The Start button flashes; once flashing has ended it is Close. */
	public void jStartButton_actionPerformed(ActionEvent e) {
		// Start doubles as Close; the button's text is the only record of which role it has.
		if (jStartButton.getText().equals("Close")) {
			dispose();
			return;
		}
		if (imagePath == null) {
			JOptionPane.showMessageDialog(this, L.t("flash.Please_select_firmware"));
			return;
		}
		final String path = imagePath;
		// The checkbox is read here on the event thread and then frozen, so later clicks cannot
		// change a flash already under way.
		final byte preserve = (byte) (jPreserveConfigBox.isSelected() ? 1 : 0);
		jStartButton.setEnabled(false);
		jOpenButton.setEnabled(false);
		jPreserveConfigBox.setEnabled(false);
		jProgressBar.setValue(0);
		// Set before the thread starts, so an immediate close attempt already asks for
		// confirmation.
		isFlashing = true;
		Thread thread = new Thread() {
			public void run() {
				final boolean ok = flash(path, preserve);
				String version = null;
				if (ok) {
					// Called from the worker thread; message queues the label change onto the
					// event thread.
					message("Waiting for the device to restart ...");
					version = waitForDevice(ip, username, password);
					message(version == null ? "The device did not come back; check it later."
							: "Finished. Device ready ( version: " + version + " )");
				}
				final String newVersion = version;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Cleared before the result is shown, so closing no longer asks for
						// confirmation.
						isFlashing = false;
						if (ok) {
							if (newVersion != null) {
								jCurrentLabel.setText("Current firmware version: " + newVersion);
							}
							// Open and the checkbox stay disabled after success, so this dialog
							// cannot flash a second time.
							jStartButton.setText("Close");
							jStartButton.setEnabled(true);
						} else {
							// invokeLater runs tasks in the order they were queued, so the status
							// label already shows the last message the flash posted.
							JOptionPane.showMessageDialog(FlashFirmware.this, jStatusLabel.getText(), "Flash failed",
									JOptionPane.ERROR_MESSAGE);
							// Re-enabled so the user can retry; imagePath still holds the checked
							// file.
							jStartButton.setEnabled(true);
							jOpenButton.setEnabled(true);
							jPreserveConfigBox.setEnabled(true);
						}
					}
				});
			}
		};
		thread.start();
	}

	boolean flash(String path, byte preserve) {
		// This dialog is passed as the Progress, so flashFlow's callbacks drive this dialog's own
		// widgets.
		return flash(ip, username, password, path, preserve, this);
	}

	/** Logs in as administrator and runs the update sequence; the progress says why it failed. */
	static boolean flash(String ip, String username, String password, String path, byte preserve,
			IPMIDCMOEMCommand.Progress progress) {
		IPMIAMIYAFUCommand yafu = new IPMIAMIYAFUCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(adminConfig(ip, username,
				password), yafu);
		// A null controller means the login failed; the message points at the administrator level
		// that adminConfig requests.
		if (sessionController == null) {
			progress.message("Login failed (" + L.t("main.Administrator_level_is_required") + ")");
			return false;
		}
		try {
			yafu.setProgress(progress);
			// flashFlow's result is returned as is; progress messages explain a false result.
			return yafu.flashFlow(path, false, true, true, preserve);
		} finally {
			// Runs on every path after a successful login, including when flashFlow throws.
			sessionController.closeSession();
		}
	}

	static IPMIInterfaceConfig adminConfig(String ip, String username, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		// Privilege 4 is the administrator level, matching the numbering in CSession's MaxLevel.
		config.setPrivilege((byte) 4);
		return config;
	}

	/** @return the board's firmware version "major.minor", or null when it cannot be read */
	String readVersion() {
		return readVersion(ip, username, password);
	}

	static String readVersion(String ip, String username, String password) {
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
		IPMIInterfaceConfig config = adminConfig(ip, username, password);
		// No resends, so each poll in waitForDevice fails quickly while the BMC is still down.
		config.setRetry(0);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiGlobalCommand);
		if (sessionController == null) {
			return null;
		}
		try {
			DeviceInfo info = ipmiGlobalCommand.getDevice();
			// The first part is appended by string concatenation and the second goes through
			// ByteUtility.byteToHex.
			return info.firmwareRevision1 + "." + ByteUtility.byteToHex(info.firmwareRevision2);
		} catch (Exception ex) {
			// Any failure reads as "no version", which waitForDevice treats the same as no answer.
			return null;
		} finally {
			sessionController.closeSession();
		}
	}

	/**
	 * After an activation the BMC restarts: waits a few seconds, then tries to read its version
	 * every few seconds for about two minutes.
	 *
	 * @return the version it reports, or null when it did not come back
	 */
	static String waitForDevice(String ip, String username, String password) {
		// A 120000 ms deadline with a 3000 ms sleep before each attempt gives at most 40 attempts,
		// and fewer when logins take time.
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ex) {
				// An interrupt ends the wait and is reported as the device not coming back.
				return null;
			}
			String version = readVersion(ip, username, password);
			if (version != null) {
				return version;
			}
		}
		return null;
	}

	/**
	 * Progress callbacks arrive on the flashing thread; each one hops onto the event thread before
	 * touching a widget.
	 */
	public void setValue(int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jProgressBar.setValue(value);
			}
		});
	}

	public void message(String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jStatusLabel.setText(message);
			}
		});
	}

	public void left(long millis) {
		// Milliseconds are rounded up to whole seconds: 61500 ms gives 62 s, shown as "1 min(s) 2
		// sec(s)". Only 0 ms gives 0, which blanks the label.
		final long secs = (millis + 999) / 1000;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jTimeLeftLabel.setText(secs == 0 ? "" : "Remaining Time: " + secs / 60 + " min(s) " + secs % 60 + " sec(s)");
			}
		});
	}

	/** While flashing, closing the window needs confirmation. */
	protected void processWindowEvent(WindowEvent e) {
		// Only a close while flashing is intercepted; all other window events pass straight
		// through.
		if (e.getID() == WindowEvent.WINDOW_CLOSING && isFlashing) {
			int result = JOptionPane.showConfirmDialog(this,
					"The firmware is updating now. Are you sure to quit ? ( If quit, it may damage your FW! )",
					L.t("flash.Request_Confirmation"), JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				// Returning without calling super keeps the window open and the flash running.
				return;
			}
		}
		// With DISPOSE_ON_CLOSE, the default handling disposes the dialog on a close.
		super.processWindowEvent(e);
	}
}
