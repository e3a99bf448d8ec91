/*
 * Runs a modal dialog that flashes BMC firmware to one board over IPMI and shows progress and a
 * log while it does. A click on the button follows a fixed order: choose a file, read it as a
 * FirmwareImage, compare its kind with the kind derived from the board's system GUID, confirm,
 * then flash and wait for the BMC on a worker thread. The worker reports back through the Progress
 * callbacks setValue, message and left, and each of them posts its change to the Swing event
 * thread. The isFlashing flag links the worker to window closing. Once a flash succeeds, the
 * button's text switches it from flashing to closing.
 */
package EvriVex;

import com.velvera.ipmi.FirmwareImage;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Modal firmware update dialog of the AMI boards, the window twin of the shell's flashw: Flash picks
 * an image (*.ima for X8 boards), refuses one the board does not take, asks before it flashes with
 * IPMIAMIYAFUCommand.flashFlow, logs each step, then waits for the BMC to restart and shows its new
 * version; afterwards the button closes the dialog.
 */
public class FlashFirmwareAMI extends JDialog implements IPMIDCMOEMCommand.Progress {
	String ip;
	String username;
	String password;
	/**
	 * True from the moment the worker starts until its final update runs on the event thread;
	 * processWindowEvent reads it to decide whether closing needs confirmation.
	 */
	boolean isFlashing = false;
	/**
	 * Static, so every dialog instance shares one chooser, which is built only on the first click.
	 */
	static JFileChooser openFileChooser;

	JLabel jTitleLabel = new JLabel();
	JLabel jIPLabel = new JLabel();
	JLabel jVersionLabel = new JLabel();
	JCheckBox jPreserveConfigBox = new JCheckBox("Preserve Config");
	JProgressBar jProgressBar = new JProgressBar();
	JTextArea jLogTextArea = new JTextArea();
	JButton jFlashButton = new JButton();

	/** @param username a login with administrator privilege */
	public FlashFirmwareAMI(String ip, String username, String password) {
		// Modal and owned by the window that EvriVex.getInstance returns, so a caller showing it
		// waits in setVisible until the dialog closes.
		super(EvriVex.getInstance(), true);
		this.ip = ip;
		this.username = username;
		this.password = password;
		try {
			// A failure while building the components is printed, and the dialog is still created.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("Firmware Update");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(500, 340);
		JPanel jNorthPanel = new JPanel(new GridLayout(4, 1));
		jNorthPanel.setBorder(BorderFactory.createEmptyBorder(8, 10, 4, 10));
		jTitleLabel.setFont(new Font("Arial", 1, 12));
		jTitleLabel.setText("Remote flash tool for AMI BMC firmware (X8: *.ima)");
		jIPLabel.setText("IP: " + ip);
		jVersionLabel.setForeground(Color.blue);
		jPreserveConfigBox.setSelected(true);
		jNorthPanel.add(jTitleLabel);
		jNorthPanel.add(jIPLabel);
		jNorthPanel.add(jVersionLabel);
		jNorthPanel.add(jPreserveConfigBox);
		jLogTextArea.setEditable(false);
		jLogTextArea.setLineWrap(true);
		jLogTextArea.setWrapStyleWord(true);
		jLogTextArea.setFont(new Font("Monospaced", 0, 12));
		JScrollPane jLogScrollPane = new JScrollPane(jLogTextArea);
		jLogScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10),
				BorderFactory.createEtchedBorder()));
		jProgressBar.setStringPainted(true);
		jFlashButton.setText("Flash...");
		jFlashButton.addActionListener(new FlashFirmwareAMI_jFlashButton_actionAdapter(this));
		JPanel jSouthPanel = new JPanel(new BorderLayout(8, 0));
		jSouthPanel.setBorder(BorderFactory.createEmptyBorder(6, 10, 8, 10));
		jSouthPanel.add(jProgressBar, BorderLayout.CENTER);
		JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		jButtonPanel.add(jFlashButton);
		jSouthPanel.add(jButtonPanel, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jNorthPanel, BorderLayout.NORTH);
		getContentPane().add(jLogScrollPane, BorderLayout.CENTER);
		getContentPane().add(jSouthPanel, BorderLayout.SOUTH);
		// The version is read off the event thread so the dialog can appear before the BMC
		// answers.
		Thread thread = new Thread() {
			public void run() {
				final String current = FlashFirmware.readVersion(ip, username, password);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The label is written only while it is empty, so a late answer never
						// overwrites the current-and-new text set once a file has been chosen.
						if (current != null && jVersionLabel.getText().length() == 0) {
							jVersionLabel.setText("Current firmware version: " + current);
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Picks and checks the image, asks, then flashes on a worker thread. Once flashing has ended the
	 * button is Close.
	 */
	public void jFlashButton_actionPerformed(ActionEvent e) {
		// The button's text holds the state: after a successful flash it reads Close, and a click
		// only disposes the dialog.
		if (jFlashButton.getText().equals("Close")) {
			dispose();
			return;
		}
		if (openFileChooser == null) {
			openFileChooser = new JFileChooser();
			ExampleFileFilter filter = new ExampleFileFilter();
			filter.addExtension("ima");
			filter.setDescription("Firmware file");
			openFileChooser.setFileFilter(filter);
		}
		if (openFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final String path = openFileChooser.getSelectedFile().getPath();
		// Any exception from read leaves image null and takes the same refusal path as a file that
		// is not an image.
		FirmwareImage image = null;
		try {
			image = FirmwareImage.read(path);
		} catch (Exception ex) {
			// refused below
		}
		String refused = null;
		if (image == null) {
			refused = path + "\nis not a firmware image.";
		} else {
			// kindFor may return null; equals is then false for every image, and the message reads
			// "this board takes none".
			String kind = FirmwareImage.kindFor(IPMIMessagingCommand.getSystemGUIDByIP(ip));
			if (!image.kind.equals(kind)) {
				refused = path + "\nis an image for " + image.kind + " boards; this board takes "
						+ (kind == null ? "none" : kind + " images") + ".";
			}
		}
		if (refused != null) {
			// The log line has its newlines turned into spaces, while the message box keeps them.
			log(refused.replace('\n', ' '));
			JOptionPane.showMessageDialog(this, refused, "Invalid file", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Read again here so the label shows both versions side by side; a null answer is shown as
		// "?".
		final String current = FlashFirmware.readVersion(ip, username, password);
		jVersionLabel.setText("Current firmware version: " + (current == null ? "?" : current) + "    New: "
				+ image.getVersion());
		int answer = JOptionPane.showConfirmDialog(this, "Flash firmware " + image.getVersion() + " (" + image.kind
				+ " image) to " + ip + " ?", L.t("flash.Request_Confirmation"), JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		// The checkbox becomes the byte handed to flash: 1 when checked, 0 otherwise.
		final byte preserve = (byte) (jPreserveConfigBox.isSelected() ? 1 : 0);
		// Controls are locked and the log is cleared before the worker starts, so a second click
		// cannot start a second flash.
		jFlashButton.setEnabled(false);
		jPreserveConfigBox.setEnabled(false);
		jProgressBar.setValue(0);
		jLogTextArea.setText("");
		isFlashing = true;
		Thread thread = new Thread() {
			public void run() {
				final boolean ok = flash(path, preserve);
				String version = null;
				if (ok) {
					message("Please wait for the BMC to restart ...");
					// Runs only after a successful flash; a null result is reported as the BMC not
					// coming back, yet ok stays true and the button still turns to Close.
					version = FlashFirmware.waitForDevice(ip, username, password);
					message(version == null ? "The BMC did not come back; check it later."
							: "Finished. Device ready ( version: " + version + " )");
				}
				// Final copy so that the event-thread runnable can read the result.
				final String newVersion = version;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						isFlashing = false;
						if (newVersion != null) {
							jVersionLabel.setText("Current firmware version: " + newVersion);
						}
						if (ok) {
							jFlashButton.setText("Close");
						} else {
							// On failure the button keeps its Flash text and the checkbox is
							// unlocked again, so the user can pick another file and retry.
							JOptionPane.showMessageDialog(FlashFirmwareAMI.this, "Flash failed. See the log for the reason.",
									"Failed", JOptionPane.ERROR_MESSAGE);
							jPreserveConfigBox.setEnabled(true);
						}
						jFlashButton.setEnabled(true);
					}
				});
			}
		};
		thread.start();
	}

	/** Logs in as administrator and runs flashFlow, which refuses an image for another board. */
	boolean flash(String path, byte preserve) {
		// Passes this dialog as the Progress receiver, so the callbacks during flashing land in
		// setValue, message and left.
		return FlashFirmware.flash(ip, username, password, path, preserve, this);
	}

	/**
	 * Must run on the event thread; the worker reaches it only through message. Moving the caret
	 * to the end keeps the newest line in view.
	 */
	private void log(String text) {
		jLogTextArea.append(text + "\n");
		jLogTextArea.setCaretPosition(jLogTextArea.getDocument().getLength());
	}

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
				log(message);
			}
		});
	}

	public void left(long millis) {
		// Rounds up to whole seconds, so 1500 ms gives 2 and 1 ms gives 1; only exactly 0 gives 0.
		final long secs = (millis + 999) / 1000;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Null brings back the bar's own percentage text once no time is left; otherwise
				// value and seconds are shown, e.g. "40%  (2 s left)".
				jProgressBar.setString(secs == 0 ? null : jProgressBar.getValue() + "%  (" + secs + " s left)");
			}
		});
	}

	/** While flashing, closing the window needs confirmation. */
	protected void processWindowEvent(WindowEvent e) {
		// Returning without calling super swallows the close, so the dialog stays open and
		// DISPOSE_ON_CLOSE is not applied.
		if (e.getID() == WindowEvent.WINDOW_CLOSING && isFlashing) {
			int result = JOptionPane.showConfirmDialog(this,
					"The firmware is updating now. Are you sure to quit ? ( If quit, it may damage your FW! )",
					L.t("flash.Request_Confirmation"), JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}
		super.processWindowEvent(e);
	}
}
