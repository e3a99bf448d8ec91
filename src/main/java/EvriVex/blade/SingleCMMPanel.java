/*
 * Shows one CMM module and controls the CMM the session is connected to. showStatus takes the
 * module's record from the poll by 1-based number and decides whether this card is the session's
 * CMM. It enables the controls, the clock reload and the web button only for that card, and the
 * first such poll also starts a clock read. Clock reads and writes and the cold reset each open
 * their own session on a worker thread. The clock and NTP server from a read are kept in cmmTime
 * and ntpServer for the set-time dialog. The sync, backup and restore buttons are handled by
 * configModel, which showStatus keeps on the current config.
 */
package EvriVex.blade;

import EvriVex.CMMBladeSystemPanel;
import EvriVex.L;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Card of a CMM module ("CMM" + number): role and connection from the blade system poll; the
 * clock of the CMM this session talks to (Get/Set SEL Time, NTP server: reload and set with
 * UTCTimePanel); configuration sync, backup and restore (SingleCMMPanelConfigModel); cold reset;
 * the web management page in the browser. The popup menu marks the module in the picture or opens
 * the web page.
 */
public class SingleCMMPanel extends SingleModuleCard {
	public JButton syncButton = new JButton();
	public JButton backupButton = new JButton();
	public JButton restoreButton = new JButton();
	JButton jCMMTimeSetButton = new JButton();
	JButton jCMMTimeReloadButton = new JButton();
	JButton jResetButton = new JButton();
	JButton jWebManagementButton = new JButton();
	JLabel jRoleLabel = new JLabel("-");
	JLabel jConnectedLabel = new JLabel("-");
	JLabel jAddressLabel = new JLabel("-");
	JLabel jCMMTimeLabel = new JLabel("-");
	JLabel jNTPLabel = new JLabel("-");
	JPopupMenu jPopupMenu = new JPopupMenu();
	JMenuItem jCursorHereMenuItem = new JMenuItem();
	JMenuItem jPopupManagementWindowMenuItem = new JMenuItem();
	/**
	 * Receives the action events of the sync, backup and restore buttons; showStatus passes it the
	 * session config on every poll.
	 */
	SingleCMMPanelConfigModel configModel;
	/**
	 * Last values from readTime, set on the Swing thread. Both stay null until the first
	 * successful read, and a null server is shown as Off.
	 */
	String ntpServer;
	Date cmmTime;

	public SingleCMMPanel(CMMBladeSystemPanel owner, int number) {
		super(owner, "CMM", number);
		// Must exist before jbInit, which registers it as the listener of the three configuration
		// buttons.
		configModel = new SingleCMMPanelConfigModel(this, config());
		jbInit();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("CMM " + number));
		JPanel info = new JPanel(new GridLayout(0, 2, 8, 4));
		info.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		info.add(new JLabel(L.t("cmm.single.cmm.Role") + ":"));
		info.add(jRoleLabel);
		info.add(new JLabel(L.t("cmm.single.cmm.Connected") + ":"));
		info.add(jConnectedLabel);
		info.add(new JLabel(L.t("cmm.dialog.simblLAN.IP") + ":"));
		info.add(jAddressLabel);
		info.add(new JLabel(L.t("cmm.single.cmm.Time_UTC") + ":"));
		info.add(jCMMTimeLabel);
		info.add(new JLabel(L.t("cmm.single.cmm.NTP_server") + ":"));
		info.add(jNTPLabel);

		jCMMTimeReloadButton.setText(L.t("cmm.dialog.simblLAN.Reload"));
		jCMMTimeReloadButton.addActionListener(new SingleCMMPanel_jCMMTimeReloadButton_actionAdapter(this));
		jCMMTimeSetButton.setText(L.t("cmm.single.cmm.Set_time"));
		jCMMTimeSetButton.addActionListener(new SingleCMMPanel_jCMMTimeSetButton_actionAdapter(this));
		JPanel time = new JPanel(new FlowLayout(FlowLayout.LEFT));
		time.setBorder(BorderFactory.createTitledBorder(L.t("cmm.single.cmm.Time")));
		time.add(jCMMTimeReloadButton);
		time.add(jCMMTimeSetButton);

		syncButton.setText(L.t("cmm.single.cmm.Sync"));
		backupButton.setText(L.t("cmm.single.cmm.Backup"));
		restoreButton.setText(L.t("cmm.single.cmm.Restore"));
		syncButton.addActionListener(configModel);
		backupButton.addActionListener(configModel);
		restoreButton.addActionListener(configModel);
		JPanel config = new JPanel(new FlowLayout(FlowLayout.LEFT));
		config.setBorder(BorderFactory.createTitledBorder(L.t("cmm.single.cmm.Configuration")));
		config.add(syncButton);
		config.add(backupButton);
		config.add(restoreButton);

		jResetButton.setText(L.t("cmm.single.cmm.Reset_CMM"));
		jResetButton.addActionListener(new SingleCMMPanel_jResetButton_actionAdapter(this));
		jWebManagementButton.setText(L.t("cmm.single.Web_management"));
		jWebManagementButton.addActionListener(new SingleCMMPanel_jWebManagementButton_actionAdapter(this));
		JPanel other = new JPanel(new FlowLayout(FlowLayout.LEFT));
		other.add(jResetButton);
		other.add(jWebManagementButton);

		JPanel actions = new JPanel(new GridLayout(0, 1));
		actions.add(time);
		actions.add(config);
		actions.add(other);
		JPanel top = new JPanel(new BorderLayout());
		top.add(actions, BorderLayout.NORTH);
		add(info, BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);

		jCursorHereMenuItem.setText(L.t("cmm.single.Cursor_here"));
		jCursorHereMenuItem.addActionListener(new SingleCMMPanel_jCursorHereMenuItem_actionAdapter(this));
		jPopupManagementWindowMenuItem.setText(L.t("cmm.single.Web_management"));
		jPopupManagementWindowMenuItem.addActionListener(new SingleCMMPanel_jPopupManagementWindowMenuItem_actionAdapter(this));
		jPopupMenu.add(jCursorHereMenuItem);
		jPopupMenu.add(jPopupManagementWindowMenuItem);
		addPopup(this, jPopupMenu);

		// Reload and web management are not in controls; showStatus enables them from the CMM role
		// alone, whatever controlsEnabled says.
		controls.add(syncButton);
		controls.add(backupButton);
		controls.add(restoreButton);
		controls.add(jCMMTimeSetButton);
		controls.add(jResetButton);
	}

	/** the IP of this card's CMM: the session's for the CMM in the session's slot, else the other one */
	String address() {
		return jAddressLabel.getText();
	}

	protected void showStatus(BladeSystemEntity e) {
		CMMModuleEntity[] cmms = e.getCmmModules();
		if (number > cmms.length)
			return;
		CMMModuleEntity c = cmms[number - 1];
		jConnectedLabel.setText(L.t(c.isConnected() ? "cmm.single.On" : "cmm.single.Off"));
		jRoleLabel.setText(c.isConnected() ? L.t(c.getMasterSlave() == 0 ? "cmm.single.cmm.Master" : "cmm.single.cmm.Slave") : "-");
		// the session talks to the master CMM when the entity says so: the card of that role is
		// "this CMM"; the other card only shows its state
		IPMIInterfaceConfig config = config();
		// Example: with getIsMaster true, the master card (getMasterSlave 0) gives true == true
		// and is this CMM, while the slave card gives false == true and is not. A disconnected
		// module is never this CMM.
		boolean thisCMM = c.isConnected() && (c.getMasterSlave() == 0) == e.getIsMaster();
		// Only this card shows the session's IP; the other card shows the Other_CMM text.
		jAddressLabel.setText(thisCMM && config != null ? config.getIp() : L.t("cmm.single.cmm.Other_CMM"));
		configModel.setIPMIConfig(config);
		for (javax.swing.JComponent b : controls)
			b.setEnabled(controlsEnabled && thisCMM);
		jCMMTimeReloadButton.setEnabled(thisCMM);
		jWebManagementButton.setEnabled(thisCMM);
		// The clock is read automatically only once. "..." replaces "-" before the read starts, so
		// later polls do not start another read, and a failed read leaves "..." in place until
		// Reload is pressed.
		if (thisCMM && cmmTime == null && jCMMTimeReloadButton.isEnabled() && "-".equals(jCMMTimeLabel.getText())) {
			jCMMTimeLabel.setText("...");
			jCMMTimeReloadButton_actionPerformed(null);
		}
	}

	/** reads the CMM clock and NTP setting */
	public void jCMMTimeReloadButton_actionPerformed(ActionEvent e) {
		new Thread("CMM time") {
			public void run() {
				readTime();
			}
		}.start();
	}

	/**
	 * Runs on the calling worker thread and returns true once the label update is queued. The NTP
	 * query goes through an OEM command built on the SEL command's interface. No config returns
	 * false; no session returns false after a No_reply message.
	 */
	boolean readTime() {
		IPMIInterfaceConfig config = config();
		if (config == null)
			return false;
		IPMISELCommand sel = new IPMISELCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, sel);
		if (sc == null) {
			message(L.t("cmm.single.No_reply"));
			return false;
		}
		try {
			final long seconds = sel.getSELTime();
			IPMICMMOEMCommand oem = new IPMICMMOEMCommand(sel.getIPMIInterface());
			final String server = oem.getNTPServer();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// getSELTime gives seconds and Date takes milliseconds, so 90 s becomes 90000
					// ms. The label is always formatted in UTC, whatever the local zone.
					cmmTime = new Date(seconds * 1000);
					ntpServer = server;
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					f.setTimeZone(TimeZone.getTimeZone("UTC"));
					jCMMTimeLabel.setText(f.format(cmmTime));
					jNTPLabel.setText(server == null ? L.t("cmm.single.Off") : server);
				}
			});
			return true;
		} catch (IPMIException ex) {
			message(L.t("cmm.single.cmm.Time") + ": " + ex.getMessage());
			return false;
		} finally {
			// The session is closed whether the read succeeds or throws.
			sc.closeSession();
		}
	}

	/** asks NTP server or UTC time (UTCTimePanel) and sets it */
	public void jCMMTimeSetButton_actionPerformed(ActionEvent e) {
		final UTCTimePanel panel = new UTCTimePanel();
		// The dialog starts from the last values read, or from the local clock when no time has
		// been read yet.
		panel.setValues(ntpServer, cmmTime == null ? new Date() : cmmTime);
		if (JOptionPane.showConfirmDialog(parentFrame(), panel, L.t("cmm.single.cmm.Set_time"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// A null server leads to setting the clock from panel.getTime(), and a non-empty server
		// leads to writing the NTP server; an empty server is refused here with an error dialog.
		final String server = panel.getNTPServer();
		if (server != null && server.length() == 0) {
			JOptionPane.showMessageDialog(this, L.t("cmm.single.cmm.NTP_server_missing"), L.t("cmm.dialog.simblLAN.error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		final Date time = panel.getTime();
		new Thread("CMM time set") {
			public void run() {
				IPMIInterfaceConfig config = config();
				IPMISELCommand sel = new IPMISELCommand(null);
				ISessionController sc = config == null ? null : SessionControllerFactory.createSessionController(config, sel);
				if (sc == null) {
					message(L.t("cmm.single.No_reply"));
					return;
				}
				try {
					// Only one of the two is written: the NTP server when one was given, otherwise
					// the SEL time converted from milliseconds to whole seconds, truncating (1500
					// ms sends 1).
					if (server != null)
						new IPMICMMOEMCommand(sel.getIPMIInterface()).setNTPServer(server);
					else
						sel.setSELTime(time.getTime() / 1000);
					message(L.t("cmm.single.cmm.Set_time") + ": " + L.t("cmm.single.Done"));
				} catch (IPMIException ex) {
					message(L.t("cmm.single.cmm.Set_time") + ": " + L.t("cmm.single.Failed") + " " + ex.getMessage());
				} finally {
					sc.closeSession();
				}
				// Reads back after every attempt, successful or not, so the labels and stored
				// values follow the CMM; readTime opens a fresh session, since this one is already
				// closed.
				readTime();
			}
		}.start();
	}

	/** cold reset of the CMM this session talks to, after asking */
	public void jResetButton_actionPerformed(ActionEvent e) {
		if (!confirm(L.t("cmm.single.cmm.Are_you_sure_reset_CMM")))
			return;
		new Thread("CMM reset") {
			public void run() {
				IPMIInterfaceConfig config = config();
				IPMIGlobalCommand global = new IPMIGlobalCommand(null);
				ISessionController sc = config == null ? null : SessionControllerFactory.createSessionController(config, global);
				if (sc == null) {
					message(L.t("cmm.single.No_reply"));
					return;
				}
				// coldReset reports success as a boolean, and nothing here catches an exception;
				// the session is closed before the result is shown.
				boolean done = global.coldReset();
				sc.closeSession();
				message(L.t("cmm.single.cmm.Reset_CMM") + ": " + L.t(done ? "cmm.single.Done" : "cmm.single.Failed"));
			}
		}.start();
	}

	public void jWebManagementButton_actionPerformed(ActionEvent e) {
		browse(address());
	}

	public void jCursorHereMenuItem_actionPerformed(ActionEvent e) {
		markInPicture();
	}

	public void jPopupManagementWindowMenuItem_actionPerformed(ActionEvent e) {
		browse(address());
	}
}
