package EvriVex;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The BMC configuration view: Backup and Restore buttons whose actions BMC_Manage20ConfigModel
 * carries out with the session settings given here.
 */
public class BMC_Manage20 extends JPanel {
	JButton backupButton = new JButton();
	JButton restoreButton = new JButton();
	/**
	 * Listens to both buttons. It is built before jbInit because jbInit registers it.
	 */
	BMC_Manage20ConfigModel model;

	public BMC_Manage20(IPMIInterfaceConfig ipmiInterfaceConfig) {
		// The config is handed to the model as it is. BMCSessionPanel passes the config of its
		// checked login.
		model = new BMC_Manage20ConfigModel(this, ipmiInterfaceConfig);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBorder(new TitledBorder("BMC Configuration"));
		// The model tells the actions apart by these texts ("Backup..." / "Restore...").
		backupButton.setText("Backup...");
		backupButton.addActionListener(model);
		restoreButton.setText("Restore...");
		restoreButton.addActionListener(model);
		add(backupButton);
		add(restoreButton);
	}
}
