/*
 * Reads and sets a battery unit's discharge mode over IPMI through an I2C/PMBus command object.
 * load must run first: it keeps the config and slave address that later updates reuse, reads the
 * unit's health record and fills the controls from its discharge timer byte. Update runs on a
 * worker thread, validates input, opens a new session, sends an auto or user discharge command,
 * has the linked panel reload, and disposes the dialog once update returns true.
 */
package EvriVex;

import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class BBPDischargeSettingDialog extends JDialog {
	IPMIInterfaceConfig config;
	byte slaveAddress;
	/**
	 * Optional panel told to reload its battery data after a command is sent; null skips that
	 * step.
	 */
	JPMBusPanel jpmBusPanel = null;
	private JTextField remaingDaysTextField;
	private JRadioButton rdbtnAutoRadioButton;
	private JRadioButton rdbtnUserRadioButton;

	public BBPDischargeSettingDialog() {
		setTitle("Battery Discharge Setting");
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "Discharge", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(panel, BorderLayout.CENTER);
		// Absolute layout: every child is placed by setBounds, and the fixed dialog size set below
		// relies on those coordinates.
		panel.setLayout(null);
		
		rdbtnAutoRadioButton = new JRadioButton("Auto");
		rdbtnAutoRadioButton.setToolTipText("Auto Discharge by day");
		rdbtnAutoRadioButton.setBounds(6, 24, 96, 23);
		panel.add(rdbtnAutoRadioButton);
		
		rdbtnUserRadioButton = new JRadioButton("User");
		rdbtnUserRadioButton.setToolTipText("Manually Discharge by user");
		rdbtnUserRadioButton.setBounds(6, 49, 87, 23);
		panel.add(rdbtnUserRadioButton);
		
		remaingDaysTextField = new JTextField();
		remaingDaysTextField.setBounds(149, 25, 55, 21);
		panel.add(remaingDaysTextField);
		remaingDaysTextField.setColumns(10);
		
		JLabel lblDays = new JLabel("Days");
		lblDays.setBounds(214, 28, 46, 15);
		panel.add(lblDays);
		
		JButton btnUpdate = new JButton("Update");
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The IPMI exchange runs off the event thread so the dialog stays responsive while
				// it waits.
				Thread thread = new Thread() {
					public void run() {
						updateButtonActionPerformed();
					}
				};
				thread.start();
			}
		});
		btnUpdate.setBounds(331, 24, 87, 23);
		panel.add(btnUpdate);
		
		JLabel lblDischargeImmediately = new JLabel("(Will discharge immediately)");
		lblDischargeImmediately.setForeground(Color.BLUE);
		lblDischargeImmediately.setBounds(93, 53, 222, 15);
		panel.add(lblDischargeImmediately);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rdbtnAutoRadioButton);
		buttonGroup.add(rdbtnUserRadioButton);
		
		JLabel lblAfter = new JLabel("After");
		lblAfter.setHorizontalAlignment(SwingConstants.TRAILING);
		lblAfter.setBounds(93, 28, 46, 15);
		panel.add(lblAfter);

		setSize(434, 112);
		setResizable(false);
	}

	/**
	 * @return the jpmBusPanel
	 */
	public JPMBusPanel getJPMBusPanel() {
		return jpmBusPanel;
	}

	/**
	 * @param jpmBusPanel the jpmBusPanel to set
	 */
	public void setJPMBusPanel(JPMBusPanel jpmBusPanel) {
		this.jpmBusPanel = jpmBusPanel;
	}
	
	public void updateButtonActionPerformed() {
		boolean result = false;

		try{
			// An exception from the IPMI calls is shown as a message and leaves result false,
			// keeping the dialog open.
			result = update();
		} catch(Exception e1){
			JOptionPane.showMessageDialog(null, e1.getMessage());
		}
		if (result) {
			dispose();
		}
	}

	public boolean update() throws Exception {
		// When Auto is not selected, including when neither button is selected, the else branch
		// sends a user discharge.
		if (rdbtnAutoRadioButton.isSelected()) {
			int day = 0;
			try {
				day = Integer.parseInt(remaingDaysTextField.getText());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Invalid days");
				return false;
			}
			// Accepts 1 to 63, the most the six-bit mask 0x3f used in load can hold; for example
			// 64 is rejected and 10 is sent as the byte 10.
			if( day > 63 || day < 1) {
				JOptionPane.showMessageDialog(this, "Day out of range");
				return false;
			}
			helpUpdateDischarge(true, day);
		} else {
			helpUpdateDischarge(false, 0);
		}
		return true;
	}
	
	private void helpUpdateDischarge(boolean isAuto, int days) throws Exception {
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
		
		// A missing controller or failed startup returns quietly, so update still reports true and
		// the dialog closes.
		if (sessionController == null) {
			return;
		}
		IPMIInterface rmcp =  sessionController.startup(config) ;
		if (rmcp == null) return;

		ipmiI2CPMBusCommand.setIPMIInterface(rmcp);
		// Bus detection and the slave address are set on the command object before the discharge
		// command, in the same order load uses.
		ipmiI2CPMBusCommand.detectBusID();
		ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(slaveAddress);
		if(isAuto) {
			ipmiI2CPMBusCommand.setAutoDischargeCommand((byte) days);
		} else {
			ipmiI2CPMBusCommand.setUserDischargeCommand();
		}

		if(jpmBusPanel != null) {
			jpmBusPanel.loadBBP(false);
		}
		sessionController.closeSession();
	}
	public void load(IPMIInterfaceConfig config, byte slaveAddress) throws Exception {
		this.config = config;
		this.slaveAddress = slaveAddress;

		ISessionController sessionController = IPMIVersion.getSessionController(config);
		IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
		
		if (sessionController == null) {
			return;
		}
		IPMIInterface rmcp =  sessionController.startup(config) ;
		if (rmcp == null) return;

		ipmiI2CPMBusCommand.setIPMIInterface(rmcp);
		ipmiI2CPMBusCommand.detectBusID();
		ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(slaveAddress);

		IPMII2CPMBusCommand.BBPHealth bbpHealth = ipmiI2CPMBusCommand.getAllBBP();

		sessionController.closeSession();
		
		// Bit 7 of the timer byte selects the mode: 0x8A has it set, so Auto is chosen; 0x0A
		// selects User.
		if( (byte)(bbpHealth.getBatteryDischargeTimerCommand() & 0x80) == (byte)0x80) {
			rdbtnAutoRadioButton.setSelected(true);
		} else {
			rdbtnUserRadioButton.setSelected(true);
		}
		// The low six bits hold the day count: 0x8A masked with 0x3f gives 10.
		int dischargeDay = bbpHealth.getBatteryDischargeTimerCommand() & (byte)0x3f;
		remaingDaysTextField.setText(""+dischargeDay);
	}
}
