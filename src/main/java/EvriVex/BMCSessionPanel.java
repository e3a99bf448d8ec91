package EvriVex;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMessagingCommand.IPMIGUID;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

/**
 * The device view of a server board (a BMC): a login card, then tabs for the board's KVM console,
 * chosen by its GUID, its BMC settings (fan speed mode, configuration backup and restore) and its
 * power supplies. The login is checked once here; each panel then opens its own IPMI sessions with
 * it.
 */
public class BMCSessionPanel extends JPanel {
	String hostname;
	String ip;
	String description;
	byte[] guid;
	JLabel xMessage;
	/** the login, set while logged in */
	CSession session;
	IPMIInterfaceConfig ipmiInterfaceConfig;

	FanModePanel fanModePanel;
	BMC_Manage20 bmcManage20;
	/** KVMATENPanel, KVMAMIX9Panel, KVMAMIPanel or KVMPanel; null when the board has no console */
	JPanel kvmPanel;

	CardLayout cardLayout = new CardLayout();
	JPanel jLoginPanel = new JPanel();
	JLabel jSystemNameLabel = new JLabel();
	JLabel jIPAddressLabel = new JLabel();
	JLabel jDescriptionLabel = new JLabel();
	JTextField jLoginIDTextField = new JTextField(16);
	JPasswordField jLoginPasswordField = new JPasswordField(16);
	JButton jLoginButton = new JButton();
	JPanel jSessionPanel = new JPanel();
	JTabbedPane jTabbedPane = new JTabbedPane();
	JButton jLogoutButton = new JButton();
	JButton jFlashButton = new JButton();

	public BMCSessionPanel(String hostname, String ip, String description, byte[] guid, JLabel xMessage) {
		this.hostname = hostname;
		this.ip = ip;
		this.description = description;
		this.guid = guid;
		this.xMessage = xMessage;
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setLayout(cardLayout);
		jLoginPanel.setLayout(new GridBagLayout());
		jSystemNameLabel.setText(hostname);
		jIPAddressLabel.setText(ip);
		jDescriptionLabel.setText(description);
		jLoginButton.setText(L.t("cmm.login.login"));
		jLoginButton.addActionListener(new BMCSessionPanel_jLoginButton_actionAdapter(this));
		jLoginPasswordField.addActionListener(new BMCSessionPanel_jLoginPasswordField_actionAdapter(this));
		addLoginRow(0, L.t("cmm.login.system_name"), jSystemNameLabel);
		addLoginRow(1, L.t("cmm.login.ip_address"), jIPAddressLabel);
		addLoginRow(2, L.t("cmm.login.desc"), jDescriptionLabel);
		addLoginRow(3, L.t("cmm.login.login_id"), jLoginIDTextField);
		addLoginRow(4, L.t("cmm.login.password"), jLoginPasswordField);
		jLoginPanel.add(jLoginButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(8, 4, 4, 4), 0, 0));

		jSessionPanel.setLayout(new BorderLayout());
		jLogoutButton.setText(L.t("cmm.login.logout"));
		jLogoutButton.addActionListener(new BMCSessionPanel_jLogoutButton_actionAdapter(this));
		JPanel jNorthPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jNorthPanel.add(new JLabel(hostname + " (" + ip + ")  "));
		jNorthPanel.add(jLogoutButton);
		jSessionPanel.add(jNorthPanel, BorderLayout.NORTH);
		jSessionPanel.add(jTabbedPane, BorderLayout.CENTER);
		jTabbedPane.addChangeListener(new BMCSessionPanel_jTabbedPane_changeAdapter(this));
		jFlashButton.setText("Update...");
		jFlashButton.addActionListener(new BMCSessionPanel_jFlashButton_actionAdapter(this));

		add(jLoginPanel, "login");
		add(jSessionPanel, "session");
	}

	private void addLoginRow(int row, String label, java.awt.Component field) {
		jLoginPanel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 8), 0, 0));
		jLoginPanel.add(field, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
	}

	/** Puts the keyboard focus and the Enter key on the login. */
	public void setDefaultButton() {
		if (getRootPane() != null) {
			getRootPane().setDefaultButton(jLoginButton);
		}
		jLoginIDTextField.requestFocusInWindow();
	}

	public void jLoginButton_actionPerformed(ActionEvent e) {
		final String id = jLoginIDTextField.getText().trim();
		final char[] password = jLoginPasswordField.getPassword();
		if (id.length() == 0) {
			JOptionPane.showMessageDialog(EvriVex.getInstance(), L.t("login.The_Login_ID_cannot_be_empty"));
			return;
		}
		if (id.length() > 16) {
			JOptionPane.showMessageDialog(EvriVex.getInstance(), L.t("login.The_maximum_length_of_User_ID"));
			return;
		}
		if (password.length > 20) {
			JOptionPane.showMessageDialog(EvriVex.getInstance(), L.t("login.The_maximum_length_of_Password"));
			return;
		}
		jLoginButton.setEnabled(false);
		xMessage.setText(L.t("cmm.login.login_to") + hostname + " ...");
		Thread thread = new Thread() {
			public void run() {
				login(id, password);
			}
		};
		thread.start();
	}

	public void jLoginPasswordField_actionPerformed(ActionEvent e) {
		if (jLoginButton.isEnabled()) {
			jLoginButton_actionPerformed(e);
		}
	}

	/** Checks the login with the highest privilege the BMC grants, then shows the tabs. */
	void login(String id, char[] password) {
		final IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(id);
		config.setPassword(new String(password));
		config.setTimeout(EvriVex.getInstance().socketTimeout);
		config.setRetry(EvriVex.getInstance().retryTime);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerWithAutomaticllyCheckPrivilege(config, null);
		final boolean ok = sessionController != null;
		if (ok) {
			sessionController.closeSession();
			ipmiInterfaceConfig = config;
			session = new CSession(ip, id, password, config.getPrivilege());
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jLoginButton.setEnabled(true);
				String result = ok ? L.t("successfully") : L.t("cmm.login.failed");
				xMessage.setText(L.t("cmm.login.login_to") + hostname + " (" + ip + ") " + result);
				if (ok) {
					EvriVex.getInstance().addSession(session);
					showTabs();
				} else {
					JOptionPane.showMessageDialog(EvriVex.getInstance(),
							L.t("cmm.login.login_to") + hostname + " (" + ip + ") " + L.t("cmm.login.failed"));
				}
			}
		});
	}

	/** Builds the tabs for the login in session. */
	void showTabs() {
		String id = session.userID;
		String password = new String(session.UserPassword);
		byte privilege = session.MaxLevel[0];

		kvmPanel = createKVMPanel(id, password, privilege);
		if (kvmPanel != null) {
			jTabbedPane.add(kvmPanel, L.t("cmm.session.KVM_Console"));
		}
		EvriVex.getInstance().deviceStatus.get(ip).deviceType = kvmPanel != null ? DeviceStatus.TYPE_KVM
				: DeviceStatus.TYPE_IPMI;

		JPanel jSettingPanel = new JPanel();
		jSettingPanel.setLayout(new BoxLayout(jSettingPanel, BoxLayout.Y_AXIS));
		fanModePanel = new FanModePanel(ip, id, password, privilege);
		fanModePanel.setPreferredSize(new Dimension(240, 95));
		fanModePanel.setMaximumSize(new Dimension(240, 95));
		fanModePanel.setAlignmentX(LEFT_ALIGNMENT);
		bmcManage20 = new BMC_Manage20(ipmiInterfaceConfig);
		bmcManage20.setMaximumSize(new Dimension(240, 70));
		bmcManage20.setAlignmentX(LEFT_ALIGNMENT);
		jSettingPanel.add(fanModePanel);
		jSettingPanel.add(bmcManage20);
		JPanel jFirmwarePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jFirmwarePanel.setBorder(new TitledBorder("Firmware"));
		jFirmwarePanel.setMaximumSize(new Dimension(240, 70));
		jFirmwarePanel.setAlignmentX(LEFT_ALIGNMENT);
		jFlashButton.setEnabled(privilege == 4);
		jFlashButton.setToolTipText(privilege == 4 ? null : L.t("main.Administrator_level_is_required"));
		jFirmwarePanel.add(jFlashButton);
		jSettingPanel.add(jFirmwarePanel);
		JPanel jSettingTab = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jSettingTab.add(jSettingPanel);
		jTabbedPane.add(jSettingTab, "BMC Setting");
		addPowerSupplyTab();

		cardLayout.show(this, "session");
		loadFanMode();
	}

	/** Reads the fan mode off the event thread; a failure shows in the status line. */
	void loadFanMode() {
		final FanModePanel panel = fanModePanel;
		Thread thread = new Thread() {
			public void run() {
				try {
					panel.load();
				} catch (Exception ex) {
					xMessage.setText("Fan speed mode: " + ex.getMessage());
				}
			}
		};
		thread.start();
	}

	/**
	 * The KVM console of the board, chosen by its GUID: ATEN boards launch the external viewer,
	 * AMI X9 and Aspeed boards the viewer in window mode, other AMI boards embed it, and boards with
	 * the remote console of the PEPPERCON_SIM_IPMI kind embed that. null when the board has none.
	 */
	JPanel createKVMPanel(String id, String password, byte privilege) {
		if (IPMIMessagingCommand.isATENGUID(guid) || IPMIMessagingCommand.isATENAspeedGUID(guid)
				|| IPMIMessagingCommand.isATENSuperBladeGUID(guid) || IPMIMessagingCommand.isMicroBladeNodeGUID(guid)) {
			return new KVMATENPanel(id, password, ip, guid);
		}
		if (IPMIMessagingCommand.isAMIX9GUID(guid) || IPMIMessagingCommand.isAMIAspeedGUID(guid)) {
			return new KVMAMIX9Panel(id, password, ip);
		}
		if (IPMIMessagingCommand.getIPMIGUIDType(guid) == IPMIGUID.AMI) {
			return new KVMAMIPanel(id, password, ip, privilege);
		}
		if (IPMIMessagingCommand.getIPMIGUIDType(guid) == IPMIGUID.PEPPERCON_SIM_IPMI) {
			return createRemoteConsolePanel(id, password);
		}
		return null;
	}

	/** The embedded remote console. */
	JPanel createRemoteConsolePanel(String id, String password) {
		return new KVMPanel(id, password, ip);
	}

	/** The embedded consoles connect when their tab is first shown. */
	public void jTabbedPane_stateChanged(ChangeEvent e) {
		if (kvmPanel != null && jTabbedPane.getSelectedComponent() == kvmPanel) {
			Thread thread = new Thread() {
				public void run() {
					showKVM();
				}
			};
			thread.start();
		}
	}

	void showKVM() {
		JPanel panel = kvmPanel; // read once: logout() may drop it meanwhile
		if (panel instanceof KVMAMIPanel) {
			((KVMAMIPanel) panel).createUI();
		} else if (panel instanceof KVMPanel && !((KVMPanel) panel).isCreateUI) {
			((KVMPanel) panel).createUI();
		}
	}

	void closeKVM() {
		if (kvmPanel instanceof KVMAMIPanel) {
			((KVMAMIPanel) kvmPanel).stopVM();
			((KVMAMIPanel) kvmPanel).close();
		} else if (kvmPanel instanceof KVMAMIX9Panel) {
			((KVMAMIX9Panel) kvmPanel).close();
		} else if (kvmPanel instanceof KVMATENPanel) {
			((KVMATENPanel) kvmPanel).close();
		} else if (kvmPanel instanceof KVMPanel) {
			((KVMPanel) kvmPanel).close();
		}
	}

	/** The power supply tab (JPSUPanel): PMBus supplies, FRU-only supplies and battery backup units. */
	void addPowerSupplyTab() {
		final JPSUPanel psuPanel = new JPSUPanel();
		psuPanel.setLANConfig(session);
		jTabbedPane.add(psuPanel, "Power Supply");
		new Thread() { public void run() { psuPanel.load(); } }.start();
	}

	public void jFlashButton_actionPerformed(ActionEvent e) {
		showFlashDialog();
	}

	/**
	 * The firmware update dialog of the board, chosen by its GUID: ATEN boards get FlashFirmwareATEN
	 * (X9, else X10, which also tells micro-blade node and blade images apart), AMI boards
	 * FlashFirmwareAMI, the others FlashFirmware. The ATEN dialog asks for its own login; the others
	 * use this one.
	 */
	void showFlashDialog() {
		if (IPMIMessagingCommand.isATENGUID(guid) || IPMIMessagingCommand.isATENAspeedGUID(guid)
				|| IPMIMessagingCommand.isATENSuperBladeGUID(guid) || IPMIMessagingCommand.isMicroBladeNodeGUID(guid)
				|| IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) {
			FlashFirmwareATEN dialog = new FlashFirmwareATEN(ip);
			if (IPMIMessagingCommand.isATENGUID(guid)) dialog.setX9Type(); else dialog.setX10Type();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} else if (IPMIMessagingCommand.getIPMIGUIDType(guid) == IPMIGUID.AMI) {
			FlashFirmwareAMI dialog = new FlashFirmwareAMI(ip, session.userID, new String(session.UserPassword));
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} else {
			FlashFirmware dialog = new FlashFirmware(ip, session.userID, new String(session.UserPassword));
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}

	public void jLogoutButton_actionPerformed(ActionEvent e) {
		logout();
	}

	/** Closes the console, drops the tabs and the login, and shows the login card again. */
	public void logout() {
		closeKVM();
		EvriVex.getInstance().removeSession(session);
		session = null;
		kvmPanel = null;
		fanModePanel = null;
		bmcManage20 = null;
		jTabbedPane.removeAll();
		jLoginPasswordField.setText("");
		cardLayout.show(this, "login");
	}
}
