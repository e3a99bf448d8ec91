/*
 * Lets an operator manage a blade chassis CMM's virtual floppy image and network ISO share over
 * IPMI. Each CMM operation is wrapped as an Action and passed to runAction, which opens a session
 * from config, runs the action and closes the session unless login failed. The IPMI work runs on a
 * new thread per click. Results return to the event thread through invokeLater, going to the
 * floppy or ISO status label and to xMessage when that is set. Successful uploads, removes, mounts
 * and unmounts end with refresh, which reloads floppy state, share fields and mount state. The
 * volatile stopped flag is set by stop or closePanel and cleared by present or a new upload; it
 * cancels an upload between chunks.
 */
package EvriVex;

import com.velvera.ipmi.IPMICMMVirtualMediaCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Virtual media tab of a blade chassis: a floppy image uploaded into the CMM, and an ISO image on a
 * network share that the CMM mounts (IPMICMMVirtualMediaCommand); the blade holding the KVM sees
 * both. present() reads what the CMM holds; Enter in the share's password field (jTextField4) or the
 * Mount button sends host, path, user and password and mounts; Unmount stops it. stop() ends an
 * upload that is running. Each action logs in with the ip, user and password given to the
 * constructor, and logs out again.
 */
public class VirtualMedia extends CMMUIPanel {
	/**
	 * Session settings shared by every action: the constructor's ip, user and password, always at
	 * privilege 4 whatever the privilege parameter is.
	 */
	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
	/**
	 * Only gates the controls, which are enabled only when this equals exactly 4.
	 */
	int privilege;
	/**
	 * Volatile because the event thread writes it while the upload thread reads it before each
	 * chunk.
	 */
	volatile boolean stopped = false;
	/**
	 * The running upload, kept so that stop can interrupt it and a second click can see it is
	 * still alive.
	 */
	Thread uploadThread = null;

	JPanel jFloppyPanel = new JPanel();
	JPanel jISOPanel = new JPanel();
	JLabel jFloppyFileLabel = new JLabel();
	JTextField jFloppyFileTextField = new JTextField();
	JButton jBrowseButton = new JButton();
	JButton jFloppyUploadButton = new JButton();
	JButton jFloppyRemoveButton = new JButton();
	JProgressBar jFloppyProgressBar = new JProgressBar();
	JLabel jFloppyStatusLabel = new JLabel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	/** share host */
	JTextField jTextField1 = new JTextField();
	/** image path on the share */
	JTextField jTextField2 = new JTextField();
	/** share user */
	JTextField jTextField3 = new JTextField();
	/** share password; Enter mounts */
	JPasswordField jTextField4 = new JPasswordField();
	JButton jMountButton = new JButton();
	JButton jUnmountButton = new JButton();
	JButton jRefreshButton = new JButton();
	JLabel jISOStatusLabel = new JLabel();

	/** privilege: the session's IPMI level; below 4 (administrator) the controls stay disabled */
	public VirtualMedia(String ip, String user, String password, int privilege) {
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		// Sessions always ask for privilege 4; the separate privilege field decides what the user
		// may click.
		config.setPrivilege((byte) 4);
		this.privilege = privilege;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jFloppyPanel.setLayout(new GridBagLayout());
		jFloppyPanel.setBorder(new TitledBorder(L.t("cmm.vm.floppy")));
		jISOPanel.setLayout(new GridBagLayout());
		jISOPanel.setBorder(new TitledBorder(L.t("cmm.vm.iso")));
		jFloppyFileLabel.setText(L.t("cmm.vm.image_file"));
		jBrowseButton.setText(L.t("cmm.vm.browse"));
		jBrowseButton.addActionListener(new VirtualMedia_jBrowseButton_actionAdapter(this));
		jFloppyUploadButton.setText(L.t("cmm.vm.upload"));
		jFloppyUploadButton.addActionListener(new VirtualMedia_jFloppyUploadButton_actionAdapter(this));
		jFloppyRemoveButton.setText(L.t("cmm.vm.remove"));
		jFloppyRemoveButton.addActionListener(new VirtualMedia_jFloppyRemoveButton_actionAdapter(this));
		jFloppyProgressBar.setStringPainted(true);
		jLabel1.setText(L.t("cmm.vm.host"));
		jLabel2.setText(L.t("cmm.vm.path"));
		jLabel3.setText(L.t("cmm.vm.user"));
		jLabel4.setText(L.t("cmm.vm.password"));
		jTextField4.addActionListener(new VirtualMedia_jTextField4_actionAdapter(this));
		jMountButton.setText(L.t("cmm.vm.mount"));
		jMountButton.addActionListener(new VirtualMedia_jMountButton_actionAdapter(this));
		jUnmountButton.setText(L.t("cmm.vm.unmount"));
		jUnmountButton.addActionListener(new VirtualMedia_jUnmountButton_actionAdapter(this));
		jRefreshButton.setText(L.t("cmm.vm.refresh"));
		jRefreshButton.addActionListener(new VirtualMedia_jRefreshButton_actionAdapter(this));

		put(jFloppyPanel, jFloppyFileLabel, 0, 0, 1);
		put(jFloppyPanel, jFloppyFileTextField, 1, 0, 3);
		put(jFloppyPanel, jBrowseButton, 4, 0, 1);
		put(jFloppyPanel, jFloppyUploadButton, 1, 1, 1);
		put(jFloppyPanel, jFloppyRemoveButton, 2, 1, 1);
		put(jFloppyPanel, jFloppyProgressBar, 3, 1, 2);
		put(jFloppyPanel, jFloppyStatusLabel, 0, 2, 5);
		put(jISOPanel, jLabel1, 0, 0, 1);
		put(jISOPanel, jTextField1, 1, 0, 3);
		put(jISOPanel, jLabel2, 0, 1, 1);
		put(jISOPanel, jTextField2, 1, 1, 3);
		put(jISOPanel, jLabel3, 0, 2, 1);
		put(jISOPanel, jTextField3, 1, 2, 3);
		put(jISOPanel, jLabel4, 0, 3, 1);
		put(jISOPanel, jTextField4, 1, 3, 3);
		put(jISOPanel, jMountButton, 1, 4, 1);
		put(jISOPanel, jUnmountButton, 2, 4, 1);
		put(jISOPanel, jRefreshButton, 3, 4, 1);
		put(jISOPanel, jISOStatusLabel, 0, 5, 4);
		JPanel jNorthPanel = new JPanel(new BorderLayout());
		jNorthPanel.add(jFloppyPanel, BorderLayout.NORTH);
		jNorthPanel.add(jISOPanel, BorderLayout.CENTER);
		this.add(jNorthPanel, BorderLayout.NORTH);
		// Equality, not a lower bound: any value other than 4 leaves every listed control
		// disabled.
		setControlsEnabled(privilege == 4);
	}

	/**
	 * Places c at column x, row y, spanning width columns and aligned left. Text fields and
	 * progress bars stretch horizontally, but only text fields take spare width (weightx 1), so
	 * labels and buttons keep their natural size; e.g. the floppy file field starts at column 1
	 * and spans columns 1 to 3.
	 */
	private static void put(JPanel panel, JComponent c, int x, int y, int width) {
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = x;
		g.gridy = y;
		g.gridwidth = width;
		g.insets = new Insets(3, 4, 3, 4);
		g.anchor = GridBagConstraints.WEST;
		g.fill = c instanceof JTextField || c instanceof JProgressBar ? GridBagConstraints.HORIZONTAL
				: GridBagConstraints.NONE;
		g.weightx = c instanceof JTextField ? 1 : 0;
		panel.add(c, g);
	}

	void setControlsEnabled(boolean enable) {
		// The progress bar and labels are not listed, so they stay enabled either way.
		JComponent[] all = { jBrowseButton, jFloppyUploadButton, jFloppyRemoveButton, jMountButton, jUnmountButton,
				jRefreshButton, jTextField1, jTextField2, jTextField3, jTextField4, jFloppyFileTextField };
		for (JComponent c : all)
			c.setEnabled(enable);
	}

	/** the tab is shown: read what the CMM holds */
	@Override
	public void present() {
		// Clears a stop left over from an earlier closePanel, so the tab starts fresh.
		stopped = false;
		refresh();
	}

	/** ends a running upload; the session ends with it */
	public void stop() {
		// The upload loop checks the flag before its next write; interrupt also wakes the thread
		// from any blocking call that responds to interruption.
		stopped = true;
		if (uploadThread != null)
			uploadThread.interrupt();
	}

	@Override
	public void closePanel() {
		stop();
	}

	/** one CMM action inside a session of its own */
	interface Action {
		void run(IPMICMMVirtualMediaCommand command) throws IPMIException, IOException;
	}

	/** Logs in, runs the action, logs out; a failure goes to the status label given. */
	boolean runAction(Action action, JLabel status) {
		// A null from startup means login failed; that case returns before the try, so there is no
		// session to close.
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		IPMIInterface ipmi = sessionController.startup(config);
		if (ipmi == null) {
			showStatus(status, L.t("cmm.vm.login_failed"));
			return false;
		}
		try {
			// The action runs on the caller's thread inside the session; every caller here is a
			// background thread.
			action.run(new IPMICMMVirtualMediaCommand(ipmi));
			return true;
		} catch (IPMIException ex) {
			showStatus(status, L.t("cmm.vm.failed") + " " + ex.getMessage());
		} catch (IOException ex) {
			showStatus(status, L.t("cmm.vm.failed") + " " + ex.getMessage());
		} finally {
			// Runs after success, after a caught failure, and after any other exception from the
			// action, which then propagates.
			sessionController.closeSession();
		}
		// Reached only after a caught IPMIException or IOException.
		return false;
	}

	/**
	 * Can be called from a worker thread: the label change is posted to the event thread, and the
	 * same text goes to xMessage when it is not null.
	 */
	void showStatus(final JLabel status, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(text);
				if (xMessage != null)
					xMessage.setText(text);
			}
		});
	}

	/** reads the floppy image and the share state in the background */
	void refresh() {
		// One session reads all five values, and a single runnable then applies them; a failure
		// goes to the ISO status label, not the floppy one.
		new Thread() {
			public void run() {
				runAction(new Action() {
					public void run(IPMICMMVirtualMediaCommand c) throws IPMIException {
						final IPMICMMVirtualMediaCommand.FloppyStatus floppy = c.getFloppyStatus();
						final String host = c.getISOField(IPMICMMVirtualMediaCommand.ISO_HOST);
						final String path = c.getISOField(IPMICMMVirtualMediaCommand.ISO_PATH);
						final String user = c.getISOField(IPMICMMVirtualMediaCommand.ISO_USER);
						final boolean mounted = c.isISOMounted();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								jFloppyStatusLabel.setText(floppy.present
										? L.t("cmm.vm.floppy_present") + " " + floppy.name + " (" + floppy.size + " "
												+ L.t("cmm.vm.bytes") + ")"
										: L.t("cmm.vm.floppy_none"));
								// Fields are filled only while empty, so text the user has typed
								// survives a refresh; the password is never read back.
								if (jTextField1.getText().length() == 0)
									jTextField1.setText(host);
								if (jTextField2.getText().length() == 0)
									jTextField2.setText(path);
								if (jTextField3.getText().length() == 0)
									jTextField3.setText(user);
								// The Java literal holds two backslashes, so host "srv" and path
								// "/iso/a.iso" show as \\srv/iso/a.iso.
								jISOStatusLabel.setText(mounted ? L.t("cmm.vm.iso_mounted") + " \\\\" + host + path
										: L.t("cmm.vm.iso_not_mounted"));
							}
						});
					}
				}, jISOStatusLabel);
			}
		}.start();
	}

	public void jBrowseButton_actionPerformed(ActionEvent e) {
		// A new chooser each time, filtered to .img and .ima files; a cancel leaves the field as
		// it was.
		JFileChooser chooser = new JFileChooser();
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("img");
		filter.addExtension("ima");
		filter.setDescription(L.t("cmm.vm.floppy_images"));
		chooser.setFileFilter(filter);
		if (chooser.showOpenDialog(findParentFrame()) == JFileChooser.APPROVE_OPTION)
			jFloppyFileTextField.setText(chooser.getSelectedFile().getPath());
	}

	/** uploads the chosen image in pieces, with progress */
	public void jFloppyUploadButton_actionPerformed(ActionEvent e) {
		final File file = new File(jFloppyFileTextField.getText().trim());
		// These checks run on the event thread before any session is opened.
		if (!file.isFile()) {
			jFloppyStatusLabel.setText(L.t("cmm.vm.no_file"));
			return;
		}
		// Empty files and files above FLOPPY_MAX_SIZE are refused.
		if (file.length() == 0 || file.length() > IPMICMMVirtualMediaCommand.FLOPPY_MAX_SIZE) {
			jFloppyStatusLabel.setText(L.t("cmm.vm.bad_size"));
			return;
		}
		// A click while an upload is still alive is ignored.
		if (uploadThread != null && uploadThread.isAlive())
			return;
		stopped = false;
		jFloppyUploadButton.setEnabled(false);
		// The bar counts bytes, so its maximum is the file length and each piece moves it by the
		// bytes sent.
		jFloppyProgressBar.setMaximum((int) file.length());
		jFloppyProgressBar.setValue(0);
		uploadThread = new Thread() {
			public void run() {
				boolean ok = runAction(new Action() {
					public void run(IPMICMMVirtualMediaCommand c) throws IPMIException, IOException {
						// The CMM is given size and name first, then the data in pieces, then
						// finishFloppyUpload; finish is skipped when any step throws.
						c.startFloppyUpload(file.length(), file.getName());
						byte[] buffer = new byte[IPMICMMVirtualMediaCommand.FLOPPY_CHUNK];
						InputStream in = new FileInputStream(file);
						try {
							long offset = 0;
							int n;
							// Each read fills at most FLOPPY_CHUNK bytes, and writeFloppy sends
							// the n bytes read at the running offset; e.g. a file of two and a
							// half chunks goes as two full pieces and one half piece, at offsets
							// 0, one chunk and two chunks.
							while ((n = in.read(buffer)) > 0) {
								// Checked before each write, so a stop ends the upload with an
								// IOException whose text lands in the floppy status label.
								if (stopped)
									throw new IOException(L.t("cmm.vm.stopped"));
								c.writeFloppy(offset, buffer, n);
								offset += n;
								// Final copy of the offset for the runnable.
								final int done = (int) offset;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										jFloppyProgressBar.setValue(done);
									}
								});
							}
						} finally {
							// Closed whether the loop ends, stops or fails.
							in.close();
						}
						c.finishFloppyUpload();
					}
				}, jFloppyStatusLabel);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Re-enabled whatever the result, but only for privilege 4, matching
						// setControlsEnabled.
						jFloppyUploadButton.setEnabled(privilege == 4);
					}
				});
				// The floppy state is reread only after a complete upload.
				if (ok)
					refresh();
			}
		};
		uploadThread.start();
	}

	public void jFloppyRemoveButton_actionPerformed(ActionEvent e) {
		new Thread() {
			public void run() {
				// Remove and refresh are started from the same background thread, and refresh then
				// starts its own thread.
				if (runAction(new Action() {
					public void run(IPMICMMVirtualMediaCommand c) throws IPMIException {
						c.removeFloppy();
					}
				}, jFloppyStatusLabel))
					refresh();
			}
		}.start();
	}

	/** Enter in the password field: mount the share */
	public void jTextField4_actionPerformed(ActionEvent e) {
		// Values are read on the event thread and copied into finals before the worker starts.
		final String host = jTextField1.getText().trim();
		final String path = jTextField2.getText().trim();
		final String user = jTextField3.getText().trim();
		final String password = new String(jTextField4.getPassword());
		// Host and path are required; user and password may be empty.
		if (host.length() == 0 || path.length() == 0) {
			jISOStatusLabel.setText(L.t("cmm.vm.host_path_needed"));
			return;
		}
		new Thread() {
			public void run() {
				if (runAction(new Action() {
					public void run(IPMICMMVirtualMediaCommand c) throws IPMIException {
						// All four fields are written and the mount is started within one session,
						// in this order.
						c.setISOField(IPMICMMVirtualMediaCommand.ISO_HOST, host);
						c.setISOField(IPMICMMVirtualMediaCommand.ISO_PATH, path);
						c.setISOField(IPMICMMVirtualMediaCommand.ISO_USER, user);
						c.setISOField(IPMICMMVirtualMediaCommand.ISO_PASSWORD, password);
						c.mountISO();
					}
				}, jISOStatusLabel))
					refresh();
			}
		}.start();
	}

	public void jMountButton_actionPerformed(ActionEvent e) {
		// Follows the same path as Enter in the password field.
		jTextField4_actionPerformed(e);
	}

	public void jUnmountButton_actionPerformed(ActionEvent e) {
		new Thread() {
			public void run() {
				// Refresh follows only a successful unmount.
				if (runAction(new Action() {
					public void run(IPMICMMVirtualMediaCommand c) throws IPMIException {
						c.unmountISO();
					}
				}, jISOStatusLabel))
					refresh();
			}
		}.start();
	}

	public void jRefreshButton_actionPerformed(ActionEvent e) {
		// Unlike present, leaves the stopped flag as it is.
		refresh();
	}
}
