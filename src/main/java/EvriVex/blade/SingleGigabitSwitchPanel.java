/*
 * Shows one switch bay and controls it through CMM requests. The module name given to the
 * constructor decides whether the bay is a 10G switch; for a 10G switch, jbInit leaves out the IP
 * row, IP source, factory and user resets, summary panel and web-page menu item. showStatus takes
 * the bay's record from the poll by 1-based number, shows power and health, and enables only the
 * power button that would change the state. For a gigabit switch it also starts one background
 * read of the switch IP settings. That read fills this card's IP and source and both gigabit
 * addresses in summarySwitchPanel, and a reset to factory settings clears configRead so the next
 * poll reads again.
 */
package EvriVex.blade;

import EvriVex.CMMBladeSystemPanel;
import EvriVex.L;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Card of a switch bay ("GbE Switch" + number, or "10G Switch" + number for a 10G switch in the
 * bay): power and health from the blade system poll, power on/off and reset (IPMICMMOEMCommand
 * gigabit switch test requests), and for a gigabit switch its IP source (DHCP/static), reset to
 * factory settings, reset of user name and password, its web page, and SummarySwitchPanel. The
 * popup menu holds power and reset too, marks the module in the picture and opens the web page.
 */
public class SingleGigabitSwitchPanel extends SingleModuleCard {
	/**
	 * True when the module name starts with "10G"; fixed at construction, and it decides which
	 * parts jbInit builds.
	 */
	boolean tenG;
	JLabel jPowerLabel = new JLabel("-");
	JLabel jHealthLabel = new JLabel("-");
	JLabel jIPLabel = new JLabel("-");
	JButton jPowerOnButton = new JButton();
	JButton jPowerOffButton = new JButton();
	JButton jResetButton = new JButton();
	JButton jResetToDefaultButton = new JButton();
	JButton jResetUsernamePasswordButton = new JButton();
	JRadioButton jDHCPRadioButton = new JRadioButton();
	JRadioButton jStaticIPRadioButton = new JRadioButton();
	ButtonGroup ipSourceGroup = new ButtonGroup();
	JPopupMenu jPopupMenu = new JPopupMenu();
	JMenuItem jPowerOnMenuItem = new JMenuItem();
	JMenuItem jPowerOffMenuItem = new JMenuItem();
	JMenuItem jResetMenuItem = new JMenuItem();
	JMenuItem jCursorHereMenuItem = new JMenuItem();
	JMenuItem jPopupManagementWindowMenuItem = new JMenuItem();
	SummarySwitchPanel summarySwitchPanel = new SummarySwitchPanel(this);
	/**
	 * Set on the first poll that starts readConfig so later polls do not read again; only
	 * jResetToDefaultButton_actionPerformed sets it back to false.
	 */
	boolean configRead;
	/** module name and number, for the status line */
	String title;

	/** moduleName "GbE Switch" or "10G Switch" */
	public SingleGigabitSwitchPanel(CMMBladeSystemPanel owner, String moduleName, int number) {
		super(owner, moduleName, number);
		tenG = moduleName.startsWith("10G");
		title = moduleName + " " + number;
		jbInit(moduleName);
	}

	private void jbInit(String moduleName) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(moduleName + " " + number));
		JPanel info = new JPanel(new GridLayout(0, 2, 8, 4));
		info.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		info.add(new JLabel(L.t("cmm.single.blade.Power") + ":"));
		info.add(jPowerLabel);
		info.add(new JLabel(L.t("cmm.single.blade.Health") + ":"));
		info.add(jHealthLabel);

		jPowerOnButton.setText(L.t("cmm.label.Power_On"));
		jPowerOnButton.addActionListener(new SingleGigabitSwitchPanel_jPowerOnButton_actionAdapter(this));
		jPowerOffButton.setText(L.t("cmm.label.Power_Off"));
		jPowerOffButton.addActionListener(new SingleGigabitSwitchPanel_jPowerOffButton_actionAdapter(this));
		jResetButton.setText(L.t("cmm.single.blade.Reset"));
		jResetButton.addActionListener(new SingleGigabitSwitchPanel_jResetButton_actionAdapter(this));
		JPanel power = new JPanel(new FlowLayout(FlowLayout.LEFT));
		power.add(jPowerOnButton);
		power.add(jPowerOffButton);
		power.add(jResetButton);

		JPanel center = new JPanel(new GridLayout(0, 1));
		center.add(power);
		// Only gigabit switches get the IP row, source buttons, resets and summary, and only their
		// extra controls are added to controls.
		if (!tenG) {
			info.add(new JLabel(L.t("cmm.dialog.simblLAN.IP") + ":"));
			info.add(jIPLabel);
			jDHCPRadioButton.setText(L.t("cmm.dialog.simblLAN.DHCP"));
			jStaticIPRadioButton.setText(L.t("cmm.dialog.simblLAN.Static_IP"));
			ipSourceGroup.add(jDHCPRadioButton);
			ipSourceGroup.add(jStaticIPRadioButton);
			jDHCPRadioButton.addActionListener(new SingleGigabitSwitchPanel_jDHCPRadioButton_actionAdapter(this));
			// Both radio buttons share the DHCP handler, which reads the DHCP button's state
			// rather than the event's source.
			jStaticIPRadioButton.addActionListener(new SingleGigabitSwitchPanel_jDHCPRadioButton_actionAdapter(this));
			JPanel source = new JPanel(new FlowLayout(FlowLayout.LEFT));
			source.add(new JLabel(L.t("cmm.single.blade.IP_Source") + ":"));
			source.add(jDHCPRadioButton);
			source.add(jStaticIPRadioButton);
			jResetToDefaultButton.setText(L.t("cmm.single.switch.Reset_to_default"));
			jResetToDefaultButton.addActionListener(new SingleGigabitSwitchPanel_jResetToDefaultButton_actionAdapter(this));
			jResetUsernamePasswordButton.setText(L.t("cmm.single.switch.Reset_user_password"));
			jResetUsernamePasswordButton.addActionListener(new SingleGigabitSwitchPanel_jResetUsernamePasswordButton_actionAdapter(this));
			JPanel resets = new JPanel(new FlowLayout(FlowLayout.LEFT));
			resets.add(jResetToDefaultButton);
			resets.add(jResetUsernamePasswordButton);
			center.add(source);
			center.add(resets);
			center.add(summarySwitchPanel);
			controls.add(jDHCPRadioButton);
			controls.add(jStaticIPRadioButton);
			controls.add(jResetToDefaultButton);
			controls.add(jResetUsernamePasswordButton);
		}
		JPanel top = new JPanel(new BorderLayout());
		top.add(center, BorderLayout.NORTH);
		add(info, BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);

		jPowerOnMenuItem.setText(L.t("cmm.label.Power_On"));
		jPowerOnMenuItem.addActionListener(new SingleGigabitSwitchPanel_jPowerOnMenuItem_actionAdapter(this));
		jPowerOffMenuItem.setText(L.t("cmm.label.Power_Off"));
		jPowerOffMenuItem.addActionListener(new SingleGigabitSwitchPanel_jPowerOffMenuItem_actionAdapter(this));
		jResetMenuItem.setText(L.t("cmm.single.blade.Reset"));
		jResetMenuItem.addActionListener(new SingleGigabitSwitchPanel_jResetMenuItem_actionAdapter(this));
		jCursorHereMenuItem.setText(L.t("cmm.single.Cursor_here"));
		jCursorHereMenuItem.addActionListener(new SingleGigabitSwitchPanel_jCursorHereMenuItem_actionAdapter(this));
		jPopupManagementWindowMenuItem.setText(L.t("cmm.single.Web_management"));
		jPopupManagementWindowMenuItem.addActionListener(new SingleGigabitSwitchPanel_jPopupManagementWindowMenuItem_actionAdapter(this));
		jPopupMenu.add(jPowerOnMenuItem);
		jPopupMenu.add(jPowerOffMenuItem);
		jPopupMenu.add(jResetMenuItem);
		jPopupMenu.add(jCursorHereMenuItem);
		if (!tenG)
			jPopupMenu.add(jPopupManagementWindowMenuItem);
		addPopup(this, jPopupMenu);

		controls.add(jPowerOnButton);
		controls.add(jPowerOffButton);
		controls.add(jResetButton);
		controls.add(jPowerOnMenuItem);
		controls.add(jPowerOffMenuItem);
		controls.add(jResetMenuItem);
	}

	protected void showStatus(BladeSystemEntity e) {
		// Both kinds of switch come from getGigabitSwitchs. Bay 2 reads bays[1], and a poll with
		// fewer bays than number changes nothing.
		TenGSwitchEntity[] bays = e.getGigabitSwitchs();
		if (number > bays.length)
			return;
		TenGSwitchEntity s = bays[number - 1];
		boolean on = s.isPowerOnCheckedByVoltage();
		jPowerLabel.setText(L.t(on ? "cmm.label.Power_On" : "cmm.label.Power_Off"));
		// An error is shown only while the switch is powered; a switch that is off shows Normal.
		jHealthLabel.setText(L.t(on && s.isError() ? "cmm.single.blade.Error" : "cmm.single.blade.Normal"));
		// Only the button that changes the state is enabled: a switch that is on enables Power
		// Off, and a switch that is off enables Power On.
		jPowerOnButton.setEnabled(controlsEnabled && !on);
		jPowerOffButton.setEnabled(controlsEnabled && on);
		// configRead is set before the thread starts, so polls that arrive while it runs do not
		// start a second read.
		if (!tenG && !configRead) {
			configRead = true;
			readConfig(bays);
		}
	}

	/** reads the IP settings of this switch and of both gigabit switches for the summary */
	void readConfig(final TenGSwitchEntity[] bays) {
		new Thread("switch " + number + " config") {
			public void run() {
				// ips is indexed by switch number 1 and 2, and index 0 is unused. own is a
				// one-element array so the Runnable can read what the loop wrote; it stays 0 when
				// this switch gave no usable reply.
				final String[] ips = new String[3];
				final byte[] own = new byte[1];
				// Only bays 1 and 2 are read, and only those that hold a switch that is not 10G;
				// each send call is made on this worker thread.
				for (int i = 1; i <= 2 && i <= bays.length; i++) {
					if (bays[i - 1].getPresent() == 0 || bays[i - 1].is10GSwitch())
						continue;
					final byte sw = (byte) i;
					IPMIMessage r = send(new Request() {
						public IPMIMessage send(IPMICMMOEMCommand c) {
							return c.getSwitchConfigCommand(sw);
						}
					});
					// A reply is used only with completion code 0 and at least five data bytes:
					// byte 0 feeds own, and bytes 1 to 4 form the address. & 0xFF makes each octet
					// unsigned, so a byte of -64 prints as 192.
					if (r != null && r.completionCode == 0 && r.data.length >= 5) {
						ips[i] = (r.data[1] & 0xFF) + "." + (r.data[2] & 0xFF) + "." + (r.data[3] & 0xFF) + "." + (r.data[4] & 0xFF);
						// Byte 0 plus one, so 0 keeps meaning no reply: data[0] 1 gives 2 and
						// selects DHCP, and data[0] 0 gives 1 and selects Static IP.
						if (i == number)
							own[0] = (byte) (r.data[0] + 1);
					}
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						summarySwitchPanel.setAddress(1, ips[1]);
						summarySwitchPanel.setAddress(2, ips[2]);
						// ips has no entry for bays above 2, hence the bound check.
						if (number <= 2 && ips[number] != null)
							jIPLabel.setText(ips[number]);
						// setSelected fires no ActionEvent, so showing the source read here sends
						// no DHCP request back. With own 0, neither button changes.
						if (own[0] == 2)
							jDHCPRadioButton.setSelected(true);
						else if (own[0] == 1)
							jStaticIPRadioButton.setSelected(true);
					}
				});
			}
		}.start();
	}

	/**
	 * Both power directions ask first; power on sends byte 1 and power off sends byte 0.
	 */
	void power(final boolean on) {
		if (!confirm(L.t(on ? "cmm.single.switch.Are_you_sure_power_on" : "cmm.single.switch.Are_you_sure_power_off")))
			return;
		sendInBackground(title + " " + L.t(on ? "cmm.label.Power_On" : "cmm.label.Power_Off"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.enableGigabitSwitchPowerCommand((byte) number, (byte) (on ? 1 : 0));
			}
		});
	}

	public void jPowerOnButton_actionPerformed(ActionEvent e) {
		power(true);
	}

	public void jPowerOffButton_actionPerformed(ActionEvent e) {
		power(false);
	}

	public void jPowerOnMenuItem_actionPerformed(ActionEvent e) {
		power(true);
	}

	public void jPowerOffMenuItem_actionPerformed(ActionEvent e) {
		power(false);
	}

	public void jResetButton_actionPerformed(ActionEvent e) {
		if (!confirm(L.t("cmm.single.switch.Are_you_sure_reset")))
			return;
		sendInBackground(title + " " + L.t("cmm.single.blade.Reset"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.resetGigabitSwitchCommand((byte) number);
			}
		});
	}

	public void jResetMenuItem_actionPerformed(ActionEvent e) {
		jResetButton_actionPerformed(e);
	}

	/** DHCP or static, whichever radio button is selected now */
	public void jDHCPRadioButton_actionPerformed(ActionEvent e) {
		// Read when the event arrives, so it reflects the button just clicked.
		final boolean dhcp = jDHCPRadioButton.isSelected();
		sendInBackground(title + " " + L.t(dhcp ? "cmm.dialog.simblLAN.DHCP" : "cmm.dialog.simblLAN.Static_IP"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.setSwitchDHCPCommand((byte) number, (byte) (dhcp ? 1 : 0));
			}
		});
	}

	public void jResetToDefaultButton_actionPerformed(ActionEvent e) {
		if (!confirm(L.t("cmm.single.switch.Are_you_sure_reset_default")))
			return;
		sendInBackground(title + " " + L.t("cmm.single.switch.Reset_to_default"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.resetSwitchToDefaultCommand((byte) number);
			}
		});
		// Cleared as soon as the request has been handed to sendInBackground, so the next poll
		// reads the IP settings again.
		configRead = false;
	}

	public void jResetUsernamePasswordButton_actionPerformed(ActionEvent e) {
		if (!confirm(L.t("cmm.single.switch.Are_you_sure_reset_user")))
			return;
		sendInBackground(title + " " + L.t("cmm.single.switch.Reset_user_password"), new Request() {
			public IPMIMessage send(IPMICMMOEMCommand c) {
				return c.resetSwitchUserCommand((byte) number);
			}
		});
	}

	public void jCursorHereMenuItem_actionPerformed(ActionEvent e) {
		markInPicture();
	}

	public void jPopupManagementWindowMenuItem_actionPerformed(ActionEvent e) {
		// Uses the IP label's text, which stays "-" until readConfig has filled it.
		browse(jIPLabel.getText());
	}
}
