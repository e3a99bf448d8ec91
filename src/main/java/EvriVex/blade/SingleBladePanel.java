/*
 * Shows and controls one blade of the chassis. showStatus takes this blade's record from the
 * owner's blade system poll, fills the Control tab's labels and brings the power text and UID
 * check marks in line; the button and popup handlers read that record and pass an
 * IPMICMMOEMCommand request to sendInBackground. Selecting the Sensors tab reads sensor data on a
 * worker thread and repeats on a Swing Timer until another tab is selected or the card stops
 * showing, and the sensorReading flag keeps reads from overlapping. The SIMBL LAN tab reads the
 * management card's LAN settings over IPMB on a worker thread, and its set button edits them in a
 * modal dialog. Worker threads hand their results back to the Swing thread through invokeLater.
 */
package EvriVex.blade;

import EvriVex.CMMBladeSystemPanel;
import EvriVex.L;
import EvriVex.group.TableSorter;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

/**
 * Card of one blade ("Blade" + number): its state from the blade system poll, power on/off, reset,
 * KVM request and UID LED (IPMICMMOEMCommand test requests; the same actions in the card's popup
 * menu), the sensor tab (the board model's table, MBSensorTableUIHelperFactory, read every
 * SENSOR_REFRESH ms while the tab is shown) and the management card (SIMBL) LAN tab, whose
 * settings are read over IPMB (channel = blade number) and changed in SIMBLLANSettingDialogPanel.
 */
public class SingleBladePanel extends SingleModuleCard {
	/**
	 * Period of the sensor Timer in milliseconds. With the Timer's default initial delay, the
	 * first timed read comes 5000 ms after the tab is selected, and the immediate read on
	 * selection covers that gap.
	 */
	public static final int SENSOR_REFRESH = 5000;

	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel jControlPanel = new JPanel(new BorderLayout());
	JLabel jModelLabel = new JLabel();
	JLabel jPowerLabel = new JLabel();
	JLabel jKVMLabel = new JLabel();
	JLabel jUIDLabel = new JLabel();
	JLabel jSIMLabel = new JLabel();
	JLabel jHealthLabel = new JLabel();
	JButton jPowerButton = new JButton();
	JButton jResetButton = new JButton();
	JButton jRequestKVMButton = new JButton();
	JCheckBox jUIDCheckBox = new JCheckBox();
	JPopupMenu jPopupMenu = new JPopupMenu();
	JMenuItem jPowerOnMenuItem = new JMenuItem();
	JMenuItem jResetMenuItem = new JMenuItem();
	JMenuItem jRequestKVMMenuItem = new JMenuItem();
	JCheckBoxMenuItem jUIDCheckBoxMenuItem1 = new JCheckBoxMenuItem();

	JPanel jSensorPanel = new JPanel(new BorderLayout());
	/**
	 * Column 0 holds the status icon and reports Icon.class so the table draws it as an image;
	 * every other column reports String, and no cell is editable. The model starts with zero rows
	 * and the sensor helper fills it.
	 */
	DefaultTableModel sensorModel = new DefaultTableModel(new Object[] { L.t("cmm.single.blade.Status"),
			L.t("cmm.single.blade.Sensor"), L.t("cmm.single.blade.Reading"), L.t("cmm.single.blade.Low_Limit"),
			L.t("cmm.single.blade.High_Limit") }, 0) {
		public Class getColumnClass(int column) {
			return column == 0 ? Icon.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	/**
	 * The table is given the sorter, not the model itself, and the sensor helper is later given
	 * both the table and the sorter.
	 */
	TableSorter sensorSorter = new TableSorter(sensorModel);
	JTable jSensorTable = new JTable(sensorSorter);
	JLabel jSensorStatusLabel = new JLabel(" ");
	/**
	 * Built for the board model of a successful read and replaced when a later read reports a
	 * model it does not fit; null until the first successful read.
	 */
	AbstractMBSensorTableUIHelper sensorHelper;
	Timer sensorTimer;
	/**
	 * Set before a sensor thread starts and cleared on the Swing thread when that thread's result
	 * is handled, so a timer tick that comes while a read is still running is skipped.
	 */
	volatile boolean sensorReading;

	JPanel jSIMBLPanel = new JPanel(new BorderLayout());
	JLabel jSIMBLSourceLabel = new JLabel("-");
	JLabel jSIMBLIPLabel = new JLabel("-");
	JLabel jSIMBLMaskLabel = new JLabel("-");
	JLabel jSIMBLGatewayLabel = new JLabel("-");
	JLabel jSIMBLVLANLabel = new JLabel("-");
	JButton jSetSIMBLIPButton = new JButton();
	JButton jRefreshSIMBLIPButton = new JButton();

	/** the blade's record from the last poll */
	BladeEntity blade = new BladeEntity();

	public SingleBladePanel(CMMBladeSystemPanel owner, int number) {
		super(owner, "Blade", number);
		jbInit();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(L.t("cmm.single.blade.Blade") + " " + number));

		JPanel info = new JPanel(new GridLayout(0, 2, 8, 4));
		info.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		addRow(info, "cmm.single.blade.Board", jModelLabel);
		addRow(info, "cmm.single.blade.Power", jPowerLabel);
		addRow(info, "cmm.single.blade.KVM", jKVMLabel);
		addRow(info, "cmm.single.blade.UID", jUIDLabel);
		addRow(info, "cmm.single.blade.Management_Card", jSIMLabel);
		addRow(info, "cmm.single.blade.Health", jHealthLabel);

		jPowerButton.setText(L.t("cmm.label.Power_On"));
		// The power button shares the popup power item's handler, which chooses on or off from the
		// last polled state.
		jPowerButton.addActionListener(new SingleBladePanel_jPowerOnMenuItem_actionAdapter(this));
		jResetButton.setText(L.t("cmm.single.blade.Reset"));
		jResetButton.addActionListener(new SingleBladePanel_jResetButton_actionAdapter(this));
		jRequestKVMButton.setText(L.t("cmm.single.blade.Request_KVM"));
		jRequestKVMButton.addActionListener(new SingleBladePanel_jRequestKVMButton_actionAdapter(this));
		jUIDCheckBox.setText(L.t("cmm.single.blade.UID_LED"));
		jUIDCheckBox.addActionListener(new SingleBladePanel_jUIDCheckBox_actionAdapter(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(jPowerButton);
		buttons.add(jResetButton);
		buttons.add(jRequestKVMButton);
		buttons.add(jUIDCheckBox);
		jControlPanel.add(info, BorderLayout.NORTH);
		jControlPanel.add(buttons, BorderLayout.CENTER);

		jPowerOnMenuItem.setText(L.t("cmm.label.Power_On"));
		jPowerOnMenuItem.addActionListener(new SingleBladePanel_jPowerOnMenuItem_actionAdapter(this));
		jResetMenuItem.setText(L.t("cmm.single.blade.Reset"));
		jResetMenuItem.addActionListener(new SingleBladePanel_jResetMenuItem_actionAdapter(this));
		jRequestKVMMenuItem.setText(L.t("cmm.single.blade.Request_KVM"));
		jRequestKVMMenuItem.addActionListener(new SingleBladePanel_jRequestKVMMenuItem_actionAdapter(this));
		jUIDCheckBoxMenuItem1.setText(L.t("cmm.single.blade.UID_LED"));
		jUIDCheckBoxMenuItem1.addActionListener(new SingleBladePanel_jUIDCheckBoxMenuItem1_actionAdapter(this));
		jPopupMenu.add(jPowerOnMenuItem);
		jPopupMenu.add(jResetMenuItem);
		jPopupMenu.add(jRequestKVMMenuItem);
		jPopupMenu.add(jUIDCheckBoxMenuItem1);
		// The popup is attached to jControlPanel, so it opens on the Control tab only.
		addPopup(jControlPanel, jPopupMenu);

		jSensorTable.setRowHeight(18);
		jSensorTable.getColumnModel().getColumn(0).setMaxWidth(50);
		sensorSorter.setTableHeader(jSensorTable.getTableHeader());
		jSensorPanel.add(new JScrollPane(jSensorTable), BorderLayout.CENTER);
		jSensorPanel.add(jSensorStatusLabel, BorderLayout.SOUTH);
		// Fires on the Swing thread. jTabbedPane1_stateChanged starts and stops it, and
		// refreshSensors stops it once the card is no longer showing.
		sensorTimer = new Timer(SENSOR_REFRESH, new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshSensors();
			}
		});

		JPanel simbl = new JPanel(new GridLayout(0, 2, 8, 4));
		simbl.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		addRow(simbl, "cmm.single.blade.IP_Source", jSIMBLSourceLabel);
		addRow(simbl, "cmm.dialog.simblLAN.IP", jSIMBLIPLabel);
		addRow(simbl, "cmm.dialog.simblLAN.Subnet_Mask", jSIMBLMaskLabel);
		addRow(simbl, "cmm.dialog.simblLAN.Gateway", jSIMBLGatewayLabel);
		addRow(simbl, "cmm.dialog.simblLAN.VLAN_Tag", jSIMBLVLANLabel);
		jSetSIMBLIPButton.setText(L.t("cmm.single.blade.Set_SIMBL_IP"));
		jSetSIMBLIPButton.addActionListener(new SingleBladePanel_jSetSIMBLIPButton_actionAdapter(this));
		jRefreshSIMBLIPButton.setText(L.t("cmm.dialog.simblLAN.Reload"));
		jRefreshSIMBLIPButton.addActionListener(new SingleBladePanel_jRefreshSIMBLIPButton_actionAdapter(this));
		JPanel simblButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		simblButtons.add(jSetSIMBLIPButton);
		simblButtons.add(jRefreshSIMBLIPButton);
		jSIMBLPanel.add(simbl, BorderLayout.NORTH);
		jSIMBLPanel.add(simblButtons, BorderLayout.CENTER);

		jTabbedPane1.add(jControlPanel, L.t("cmm.single.blade.Control"));
		jTabbedPane1.add(jSensorPanel, L.t("cmm.single.blade.Sensors"));
		jTabbedPane1.add(jSIMBLPanel, L.t("cmm.single.blade.SIMBL_LAN"));
		jTabbedPane1.addChangeListener(new SingleBladePanel_jTabbedPane1_changeAdapter(this));
		add(jTabbedPane1, BorderLayout.CENTER);

		// showStatus enables each component in controls only when controls are enabled and the bay
		// holds a blade. The SIMBL reload button is left out of the list, so settings can still be
		// read.
		controls.add(jPowerButton);
		controls.add(jResetButton);
		controls.add(jRequestKVMButton);
		controls.add(jUIDCheckBox);
		controls.add(jPowerOnMenuItem);
		controls.add(jResetMenuItem);
		controls.add(jRequestKVMMenuItem);
		controls.add(jUIDCheckBoxMenuItem1);
		controls.add(jSetSIMBLIPButton);
	}

	/**
	 * Adds a caption and then its value, so in the two-column grid each caption sits beside its
	 * value.
	 */
	private static void addRow(JPanel p, String key, JLabel value) {
		p.add(new JLabel(L.t(key) + ":"));
		p.add(value);
	}

	/**
	 * Returns without any change when the poll has fewer blade entries than this card's number.
	 */
	protected void showStatus(BladeSystemEntity e) {
		BladeEntity[] blades = e.getBlades();
		if (number > blades.length)
			return;
		// Numbers are 1-based, so blade 3 reads blades[2].
		blade = blades[number - 1];
		boolean present = blade.getPresent() != 0;
		boolean on = blade.isV12vEnable();
		jModelLabel.setText(present ? L.t("cmm.single.blade.Model_code") + " " + blade.getMBModel() : L.t("cmm.single.blade.Empty"));
		jPowerLabel.setText(present ? L.t(on ? "cmm.label.Power_On" : "cmm.label.Power_Off") : "-");
		jKVMLabel.setText(blade.getKvmEnable() != 0 ? L.t("cmm.single.blade.KVM_this_blade") : L.t("cmm.single.blade.KVM_other"));
		jUIDLabel.setText(L.t(blade.getUidEnable() != 0 ? "cmm.single.On" : "cmm.single.Off"));
		jSIMLabel.setText(L.t(blade.isSimCardDetectPin() ? "cmm.single.blade.Present" : "cmm.single.blade.None"));
		jHealthLabel.setText(L.t(blade.isError1LED() ? "cmm.single.blade.Error" : "cmm.single.blade.Normal"));
		// The power button and menu item name the action they will take, which is the opposite of
		// the current state: a blade that is on shows Power Off.
		String powerText = L.t(on ? "cmm.label.Power_Off" : "cmm.label.Power_On");
		jPowerButton.setText(powerText);
		jPowerOnMenuItem.setText(powerText);
		// setSelected fires no ActionEvent, so bringing the UID controls in line here sends no UID
		// request.
		jUIDCheckBox.setSelected(blade.getUidEnable() != 0);
		jUIDCheckBoxMenuItem1.setSelected(blade.getUidEnable() != 0);
		for (javax.swing.JComponent c : controls)
			c.setEnabled(controlsEnabled && present);
	}

	/** power on when off, power off (after asking) when on */
	public void jPowerOnMenuItem_actionPerformed(ActionEvent e) {
		// Read from the last polled record. When it is on, the request carries byte 0 (off); when
		// it is off, byte 1 (on).
		final boolean on = blade.isV12vEnable();
		// Only powering off asks for confirmation first.
		if (on && !confirm(L.t("cmm.single.blade.Are_you_sure_power_off") + " " + number + "?"))
			return;
		final String what = L.t("cmm.single.blade.Blade") + " " + number + " " + L.t(on ? "cmm.label.Power_Off" : "cmm.label.Power_On");
		sendInBackground(what, new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.enableP12VCommand((byte) number, (byte) (on ? 0 : 1));
			}
		});
	}

	public void jResetButton_actionPerformed(ActionEvent e) {
		if (!confirm(L.t("cmm.single.blade.Are_you_sure_reset") + " " + number + "?"))
			return;
		sendInBackground(L.t("cmm.single.blade.Blade") + " " + number + " " + L.t("cmm.single.blade.Reset"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.resetBladeCommand((byte) number);
			}
		});
	}

	public void jResetMenuItem_actionPerformed(ActionEvent e) {
		jResetButton_actionPerformed(e);
	}

	/** moves the chassis KVM to this blade */
	public void jRequestKVMButton_actionPerformed(ActionEvent e) {
		sendInBackground(L.t("cmm.single.blade.Blade") + " " + number + " " + L.t("cmm.single.blade.Request_KVM"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.getKVMRequestCommand((byte) number);
			}
		});
	}

	public void jRequestKVMMenuItem_actionPerformed(ActionEvent e) {
		jRequestKVMButton_actionPerformed(e);
	}

	public void jUIDCheckBox_actionPerformed(ActionEvent e) {
		setUID(jUIDCheckBox.isSelected());
	}

	public void jUIDCheckBoxMenuItem1_actionPerformed(ActionEvent e) {
		setUID(jUIDCheckBoxMenuItem1.isSelected());
	}

	/**
	 * Both UID controls call this with their own new selection state; the other control is brought
	 * back in line by the next showStatus.
	 */
	void setUID(final boolean on) {
		sendInBackground(L.t("cmm.single.blade.Blade") + " " + number + " " + L.t("cmm.single.blade.UID_LED") + " "
				+ L.t(on ? "cmm.single.On" : "cmm.single.Off"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.setBladeUIDCommand((byte) number, (byte) (on ? 0 : 1));
			}
		});
	}

	/** the sensor tab reads while it is shown, the SIMBL tab reads once when shown */
	public void jTabbedPane1_stateChanged(ChangeEvent e) {
		// Selecting the Sensors tab reads at once and starts the timer. Any other tab stops it, so
		// sensors are polled only while that tab is visible.
		if (jTabbedPane1.getSelectedComponent() == jSensorPanel) {
			refreshSensors();
			sensorTimer.start();
		} else {
			sensorTimer.stop();
		}
		// The SIMBL settings are read on selection only while the IP label still shows its initial
		// "-". Once a read has filled it, only the Reload button reads again.
		if (jTabbedPane1.getSelectedComponent() == jSIMBLPanel && "-".equals(jSIMBLIPLabel.getText()))
			jRefreshSIMBLIPButton_actionPerformed(null);
	}

	/** reads the blade's sensors on a thread of its own and fills the table */
	void refreshSensors() {
		// Skips this call while an earlier read has not been handled yet, since one read may take
		// longer than the 5000 ms period.
		if (sensorReading)
			return;
		// stateChanged fires only on tab changes, so a card that is no longer on screen stops its
		// own timer here.
		if (!isShowing()) {
			sensorTimer.stop();
			return;
		}
		// The board model is taken on the Swing thread before the worker starts, so the entity and
		// the table helper are built for the same model even if a poll replaces blade in the
		// meantime.
		final byte model = blade.getMBModel();
		sensorReading = true;
		new Thread("blade " + number + " sensors") {
			public void run() {
				AbstractMBSensorEntity entity = null;
				String error = null;
				// A missing config or a failed session gives the No_reply text. The command is
				// made without an interface and is handed to the factory together with the config.
				IPMIInterfaceConfig config = config();
				IPMICMMOEMCommand command = new IPMICMMOEMCommand(null);
				ISessionController sc = config == null ? null : SessionControllerFactory.createSessionController(config, command);
				if (sc == null) {
					error = L.t("cmm.single.No_reply");
				} else {
					try {
						// create picks the entity for the model. If fromRaw returns false on the
						// data read for zero-based index number - 1 (blade 1 reads index 0), the
						// result is the Sensor_short error. Once a session is open, it is closed
						// in every case.
						entity = AbstractMBSensorEntity.create(model);
						if (!entity.fromRaw(command.getBladeSensorData(number - 1)))
							error = L.t("cmm.single.blade.Sensor_short");
					} catch (IPMIException ex) {
						error = ex.getMessage();
					} finally {
						sc.closeSession();
					}
				}
				// Only an error-free read is passed on. On any error, read stays null and the
				// status label shows the error text instead.
				final AbstractMBSensorEntity read = error == null ? entity : null;
				final String text = error;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						sensorReading = false;
						if (read == null) {
							jSensorStatusLabel.setText(L.t("cmm.single.blade.Sensor_failed") + ": " + text);
							return;
						}
						// A helper is made on the first successful read and made again when
						// checkUIHelperType rejects the current one for this model; the old
						// helper's removeAllRaw is called before it is replaced.
						if (sensorHelper == null || !MBSensorTableUIHelperFactory.checkUIHelperType(model, sensorHelper)) {
							if (sensorHelper != null)
								sensorHelper.removeAllRaw();
							sensorHelper = MBSensorTableUIHelperFactory.createMBSensorTableUIHelper(model, jSensorTable, sensorSorter);
						}
						sensorHelper.updateTable(read);
						// The status label shows the local time of the last successful read.
						jSensorStatusLabel.setText(L.t("cmm.single.blade.Sensor_read") + " " + new java.util.Date());
					}
				});
			}
		}.start();
	}

	/** opens the SIMBL LAN dialog: loads the settings, writes them when OK is pressed and valid */
	public void jSetSIMBLIPButton_actionPerformed(ActionEvent e) {
		// Runs on the Swing thread: loadData is called synchronously under a wait cursor, so the
		// window is busy until the IPMB read returns.
		IPMIInterfaceConfig config = config();
		if (config == null)
			return;
		SIMBLLANSettingDialogPanel panel = new SIMBLLANSettingDialogPanel();
		panel.setIPMIInterfaceConfig(config);
		panel.setBladeIndex(number);
		setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		boolean loaded = panel.loadData();
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		if (!loaded) {
			message(L.t("cmm.dialog.simblLAN.IPMB_error"));
			return;
		}
		// The same panel is shown again whenever validation fails, so what was typed is kept.
		// Cancel or closing the dialog ends without writing. After one setData attempt the method
		// returns whatever the result; only a success shows Done and reads the tab again.
		while (true) {
			int answer = JOptionPane.showConfirmDialog(parentFrame(), panel, L.t("cmm.single.blade.SIMBL_LAN") + " - "
					+ L.t("cmm.single.blade.Blade") + " " + number, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION)
				return;
			if (!panel.validateUserInput())
				continue;
			if (panel.setData()) {
				message(L.t("cmm.single.blade.SIMBL_LAN") + " " + number + ": " + L.t("cmm.single.Done"));
				jRefreshSIMBLIPButton_actionPerformed(null);
			}
			return;
		}
	}

	/** reads the management card's LAN settings over IPMB into the SIMBL tab */
	public void jRefreshSIMBLIPButton_actionPerformed(ActionEvent e) {
		// Without a config nothing is read and the button stays enabled.
		final IPMIInterfaceConfig config = config();
		if (config == null)
			return;
		// Stays disabled until the worker's result is handled on the Swing thread, so only one
		// read runs at a time; it is enabled again after a failure too.
		jRefreshSIMBLIPButton.setEnabled(false);
		new Thread("blade " + number + " SIMBL LAN") {
			public void run() {
				IPMIOEMCommand.NetworkInfo info = null;
				IPMIOEMCommand oem = new IPMIOEMCommand(null);
				ISessionController sc = SessionControllerFactory.createSessionController(config, oem);
				if (sc != null) {
					// Wraps the session's interface in an IPMB of type 1 on the channel equal to
					// the blade number, and points the OEM command at it, so getAllNetworkInfo is
					// sent over IPMB for this blade.
					IPMB ipmb = new IPMB(oem.getIPMIInterface());
					ipmb.setIpmbType(1);
					ipmb.setChannel((byte) number);
					oem.setIPMIInterface(ipmb);
					try {
						info = oem.getAllNetworkInfo();
					} catch (IPMIException ex) {
						// The error is reported from this worker thread; info stays null and the
						// labels keep their old text.
						message(L.t("cmm.dialog.simblLAN.IPMB_error") + " " + ex.getMessage());
					} finally {
						sc.closeSession();
					}
				}
				final IPMIOEMCommand.NetworkInfo n = info;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jRefreshSIMBLIPButton.setEnabled(true);
						if (n == null)
							return;
						// ipSource 2 shows DHCP and any other value shows Static IP. The VLAN
						// label shows the tag number when VLAN is enabled, otherwise Off.
						jSIMBLSourceLabel.setText(n.ipSource == 2 ? L.t("cmm.dialog.simblLAN.DHCP") : L.t("cmm.dialog.simblLAN.Static_IP"));
						jSIMBLIPLabel.setText(n.ip);
						jSIMBLMaskLabel.setText(n.subnet);
						jSIMBLGatewayLabel.setText(n.gateway);
						jSIMBLVLANLabel.setText(n.isVLANEnabled ? "" + n.vLanID : L.t("cmm.single.Off"));
					}
				});
			}
		}.start();
	}
}
