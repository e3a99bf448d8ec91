/*
 * Lays out a west column with two grids of On/Off rows and a read-only result log, then turns each
 * button press into one power request on its own background thread. The constructor fills the
 * grids through addBlade and addSupply, which rely on the On-then-Off call order to start each row
 * with a label. preset must run before presses are useful, because it builds the shared config
 * that every request thread reads. A press goes from its handler to bladePower or supplyPower,
 * then to run, which opens a session, sends the enable command with the slot and 1 or 0, closes
 * the session and posts the outcome back to the event thread.
 */
package EvriVex;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Power switches of a blade chassis: On and Off for blades 1-10 (the CMM's P12V enable) and for
 * power supplies 1-4. Each button logs in, sends one CMM request, logs out and tells the completion
 * code in the result area and the status line.
 */
public class CMMPowerControllerPanel extends CMMUIPanel {
	/**
	 * Null until preset builds it from the session's address and login; every request thread reads
	 * it when it starts, so it must be set before any button is pressed.
	 */
	IPMIInterfaceConfig config = null;

	JPanel jBladePanel = new JPanel();
	JPanel jSupplyPanel = new JPanel();
	JPanel jWestPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea jTextArea = new JTextArea();
	JButton jButtonb1on = new JButton();
	JButton jButtonb1off = new JButton();
	JButton jButtonb2on = new JButton();
	JButton jButtonb2off = new JButton();
	JButton jButtonb3on = new JButton();
	JButton jButtonb3off = new JButton();
	JButton jButtonb4on = new JButton();
	JButton jButtonb4off = new JButton();
	JButton jButtonb5on = new JButton();
	JButton jButtonb5off = new JButton();
	JButton jButtonb6on = new JButton();
	JButton jButtonb6off = new JButton();
	JButton jButtonb7on = new JButton();
	JButton jButtonb7off = new JButton();
	JButton jButtonb8on = new JButton();
	JButton jButtonb8off = new JButton();
	JButton jButtonb9on = new JButton();
	JButton jButtonb9off = new JButton();
	JButton jButtonb10on = new JButton();
	JButton jButtonb10off = new JButton();
	JButton jButtonp1on = new JButton();
	JButton jButtonp1off = new JButton();
	JButton jButtonp2on = new JButton();
	JButton jButtonp2off = new JButton();
	JButton jButtonp3on = new JButton();
	JButton jButtonp3off = new JButton();
	JButton jButtonp4on = new JButton();
	JButton jButtonp4off = new JButton();

	/**
	 * Layout errors from jbInit are printed and swallowed, so the panel can come up partly built
	 * instead of failing construction.
	 */
	public CMMPowerControllerPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		// Ten rows of three cells with 4-pixel gaps: one row per blade holding its label, On and
		// Off, filled left to right in the order addBlade is called.
		jBladePanel.setLayout(new GridLayout(10, 3, 4, 4));
		jBladePanel.setBorder(new TitledBorder(L.t("cmm.power.blades")));
		jSupplyPanel.setLayout(new GridLayout(4, 3, 4, 4));
		jSupplyPanel.setBorder(new TitledBorder(L.t("cmm.power.power_supplies")));
		jWestPanel.setLayout(new BorderLayout());
		jWestPanel.add(jBladePanel, BorderLayout.NORTH);
		// The supply grid sits at NORTH of its own holder so it keeps its preferred height instead
		// of stretching into the space left under the blade grid.
		JPanel jSupplyHolderPanel = new JPanel(new BorderLayout());
		jSupplyHolderPanel.add(jSupplyPanel, BorderLayout.NORTH);
		jWestPanel.add(jSupplyHolderPanel, BorderLayout.CENTER);
		// Each row must be added On first, then Off, because addBlade and addSupply start a new
		// row with a label only when the cell count is a multiple of three.
		jButtonb1on.setText(L.t("cmm.power.on"));
		jButtonb1on.addActionListener(new CMMPowerControllerPanel_jButtonb1on_actionAdapter(this));
		addBlade(1, jButtonb1on);
		jButtonb1off.setText(L.t("cmm.power.off"));
		jButtonb1off.addActionListener(new CMMPowerControllerPanel_jButtonb1off_actionAdapter(this));
		addBlade(1, jButtonb1off);
		jButtonb2on.setText(L.t("cmm.power.on"));
		jButtonb2on.addActionListener(new CMMPowerControllerPanel_jButtonb2on_actionAdapter(this));
		addBlade(2, jButtonb2on);
		jButtonb2off.setText(L.t("cmm.power.off"));
		jButtonb2off.addActionListener(new CMMPowerControllerPanel_jButtonb2off_actionAdapter(this));
		addBlade(2, jButtonb2off);
		jButtonb3on.setText(L.t("cmm.power.on"));
		jButtonb3on.addActionListener(new CMMPowerControllerPanel_jButtonb3on_actionAdapter(this));
		addBlade(3, jButtonb3on);
		jButtonb3off.setText(L.t("cmm.power.off"));
		jButtonb3off.addActionListener(new CMMPowerControllerPanel_jButtonb3off_actionAdapter(this));
		addBlade(3, jButtonb3off);
		jButtonb4on.setText(L.t("cmm.power.on"));
		jButtonb4on.addActionListener(new CMMPowerControllerPanel_jButtonb4on_actionAdapter(this));
		addBlade(4, jButtonb4on);
		jButtonb4off.setText(L.t("cmm.power.off"));
		jButtonb4off.addActionListener(new CMMPowerControllerPanel_jButtonb4off_actionAdapter(this));
		addBlade(4, jButtonb4off);
		jButtonb5on.setText(L.t("cmm.power.on"));
		jButtonb5on.addActionListener(new CMMPowerControllerPanel_jButtonb5on_actionAdapter(this));
		addBlade(5, jButtonb5on);
		jButtonb5off.setText(L.t("cmm.power.off"));
		jButtonb5off.addActionListener(new CMMPowerControllerPanel_jButtonb5off_actionAdapter(this));
		addBlade(5, jButtonb5off);
		jButtonb6on.setText(L.t("cmm.power.on"));
		jButtonb6on.addActionListener(new CMMPowerControllerPanel_jButtonb6on_actionAdapter(this));
		addBlade(6, jButtonb6on);
		jButtonb6off.setText(L.t("cmm.power.off"));
		jButtonb6off.addActionListener(new CMMPowerControllerPanel_jButtonb6off_actionAdapter(this));
		addBlade(6, jButtonb6off);
		jButtonb7on.setText(L.t("cmm.power.on"));
		jButtonb7on.addActionListener(new CMMPowerControllerPanel_jButtonb7on_actionAdapter(this));
		addBlade(7, jButtonb7on);
		jButtonb7off.setText(L.t("cmm.power.off"));
		jButtonb7off.addActionListener(new CMMPowerControllerPanel_jButtonb7off_actionAdapter(this));
		addBlade(7, jButtonb7off);
		jButtonb8on.setText(L.t("cmm.power.on"));
		jButtonb8on.addActionListener(new CMMPowerControllerPanel_jButtonb8on_actionAdapter(this));
		addBlade(8, jButtonb8on);
		jButtonb8off.setText(L.t("cmm.power.off"));
		jButtonb8off.addActionListener(new CMMPowerControllerPanel_jButtonb8off_actionAdapter(this));
		addBlade(8, jButtonb8off);
		jButtonb9on.setText(L.t("cmm.power.on"));
		jButtonb9on.addActionListener(new CMMPowerControllerPanel_jButtonb9on_actionAdapter(this));
		addBlade(9, jButtonb9on);
		jButtonb9off.setText(L.t("cmm.power.off"));
		jButtonb9off.addActionListener(new CMMPowerControllerPanel_jButtonb9off_actionAdapter(this));
		addBlade(9, jButtonb9off);
		jButtonb10on.setText(L.t("cmm.power.on"));
		jButtonb10on.addActionListener(new CMMPowerControllerPanel_jButtonb10on_actionAdapter(this));
		addBlade(10, jButtonb10on);
		jButtonb10off.setText(L.t("cmm.power.off"));
		jButtonb10off.addActionListener(new CMMPowerControllerPanel_jButtonb10off_actionAdapter(this));
		addBlade(10, jButtonb10off);
		jButtonp1on.setText(L.t("cmm.power.on"));
		jButtonp1on.addActionListener(new CMMPowerControllerPanel_jButtonp1on_actionAdapter(this));
		addSupply(1, jButtonp1on);
		jButtonp1off.setText(L.t("cmm.power.off"));
		jButtonp1off.addActionListener(new CMMPowerControllerPanel_jButtonp1off_actionAdapter(this));
		addSupply(1, jButtonp1off);
		jButtonp2on.setText(L.t("cmm.power.on"));
		jButtonp2on.addActionListener(new CMMPowerControllerPanel_jButtonp2on_actionAdapter(this));
		addSupply(2, jButtonp2on);
		jButtonp2off.setText(L.t("cmm.power.off"));
		jButtonp2off.addActionListener(new CMMPowerControllerPanel_jButtonp2off_actionAdapter(this));
		addSupply(2, jButtonp2off);
		jButtonp3on.setText(L.t("cmm.power.on"));
		jButtonp3on.addActionListener(new CMMPowerControllerPanel_jButtonp3on_actionAdapter(this));
		addSupply(3, jButtonp3on);
		jButtonp3off.setText(L.t("cmm.power.off"));
		jButtonp3off.addActionListener(new CMMPowerControllerPanel_jButtonp3off_actionAdapter(this));
		addSupply(3, jButtonp3off);
		jButtonp4on.setText(L.t("cmm.power.on"));
		jButtonp4on.addActionListener(new CMMPowerControllerPanel_jButtonp4on_actionAdapter(this));
		addSupply(4, jButtonp4on);
		jButtonp4off.setText(L.t("cmm.power.off"));
		jButtonp4off.addActionListener(new CMMPowerControllerPanel_jButtonp4off_actionAdapter(this));
		addSupply(4, jButtonp4off);
		// Read-only log; run appends one line per finished request, so the results of all presses
		// pile up here.
		jTextArea.setEditable(false);
		jScrollPane1.setBorder(new TitledBorder(L.t("cmm.power.result")));
		jScrollPane1.getViewport().add(jTextArea);
		this.add(jWestPanel, BorderLayout.WEST);
		this.add(jScrollPane1, BorderLayout.CENTER);
	}

	/** the name label goes before the On button, the Off button after it */
	private void addBlade(int index, JButton button) {
		// Trace: blade 1 On sees 0 cells and adds the label and the button (2 cells); blade 1 Off
		// sees 2 and adds only itself (3); blade 2 On sees 3 and starts a new row. The index is
		// used only when a label is made, so the Off call's index has no effect.
		if (jBladePanel.getComponentCount() % 3 == 0)
			jBladePanel.add(new JLabel(L.t("cmm.power.blade") + " " + index));
		jBladePanel.add(button);
	}

	/**
	 * Same row rule as addBlade on the four-row supply grid; a call out of the On-Off order shifts
	 * every later label by one cell.
	 */
	private void addSupply(int index, JButton button) {
		if (jSupplyPanel.getComponentCount() % 3 == 0)
			jSupplyPanel.add(new JLabel(L.t("cmm.power.power_supply") + " " + index));
		jSupplyPanel.add(button);
	}

	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		// A fresh config replaces any earlier one, so calling preset again points later presses at
		// the new session's address and login.
		config = new IPMIInterfaceConfig();
		config.setIp(cmmSessionPanel.ip);
		config.setUserName(cmmSessionPanel.loginID);
		config.setPassword(cmmSessionPanel.loginPassword);
		// Requests always ask for level 4, which CMMUIPanel.setIPMIPrivilege maps to the
		// administrator hook, whatever level the session itself logged in with.
		config.setPrivilege((byte) 4);
	}

	/** Logs in, sends the request of one button, logs out and prints the result. */
	private void run(final String what, final boolean blade, final int index, final int on) {
		// Each press gets its own thread and its own session, so the event thread never waits on
		// the network and two quick presses run side by side, each logging in separately.
		new Thread() {
			public void run() {
				String result;
				ISessionController sessionController = IPMIVersion.getSessionController(config);
				// A null config or a failed startup both leave ipmi null, which leads to the
				// login-failed text with no command sent.
				IPMIInterface ipmi = config == null ? null : sessionController.startup(config);
				if (ipmi == null) {
					result = what + ": " + L.t("cmm.power.login_failed");
				} else {
					IPMICMMOEMCommand command = new IPMICMMOEMCommand(ipmi);
					// true picks the P12V enable for a blade slot and false the power-supply
					// enable; index and on are narrowed to bytes, which holds for slots 1-10 and
					// values 0 or 1.
					IPMIMessage reply = blade ? command.enableP12VCommand((byte) index, (byte) on)
							: command.enablePowerSupplyCommand((byte) index, (byte) on);
					// The session is closed right after the one command and before the reply is
					// looked at, so when the command returns normally no session outlives the
					// press.
					sessionController.closeSession();
					// No reply gives the no-reply text; otherwise the line shows the completion
					// code in hex, followed by the done text only when that code is 0.
					if (reply == null)
						result = what + ": " + L.t("cmm.power.no_reply");
					else
						result = what + ": CCode " + ByteUtility.byteToHex(reply.completionCode)
								+ (reply.completionCode == 0 ? " " + L.t("cmm.power.done") : "");
				}
				// Copied into a final local so the Runnable below can capture it.
				final String text = result;
				// Swing components are touched only on the event thread, so the log line and the
				// status line are posted there instead of being set from this worker thread.
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jTextArea.append(text + "\n");
						// The status line is set by preset; when it is null, the result goes to
						// the log alone.
						if (xMessage != null)
							xMessage.setText(text);
					}
				});
			}
		}.start();
	}

	/**
	 * Trace: bladePower(3, 1) builds the label from the blade key, the number 3 and the On key,
	 * then calls run with blade true, index 3 and on 1, which sends enableP12VCommand(3, 1).
	 */
	private void bladePower(int blade, int on) {
		run(L.t("cmm.power.blade") + " " + blade + " " + L.t(on == 1 ? "cmm.power.on" : "cmm.power.off"), true, blade, on);
	}

	/**
	 * Like bladePower but with blade false, so run sends enablePowerSupplyCommand for supplies
	 * 1-4.
	 */
	private void supplyPower(int supply, int on) {
		run(L.t("cmm.power.power_supply") + " " + supply + " " + L.t(on == 1 ? "cmm.power.on" : "cmm.power.off"), false,
				supply, on);
	}

	/**
	 * Each of the twenty blade handlers passes its fixed slot and 1 for On or 0 for Off.
	 */
	public void jButtonb1on_actionPerformed(ActionEvent e) {
		bladePower(1, 1);
	}

	public void jButtonb1off_actionPerformed(ActionEvent e) {
		bladePower(1, 0);
	}

	public void jButtonb2on_actionPerformed(ActionEvent e) {
		bladePower(2, 1);
	}

	public void jButtonb2off_actionPerformed(ActionEvent e) {
		bladePower(2, 0);
	}

	public void jButtonb3on_actionPerformed(ActionEvent e) {
		bladePower(3, 1);
	}

	public void jButtonb3off_actionPerformed(ActionEvent e) {
		bladePower(3, 0);
	}

	public void jButtonb4on_actionPerformed(ActionEvent e) {
		bladePower(4, 1);
	}

	public void jButtonb4off_actionPerformed(ActionEvent e) {
		bladePower(4, 0);
	}

	public void jButtonb5on_actionPerformed(ActionEvent e) {
		bladePower(5, 1);
	}

	public void jButtonb5off_actionPerformed(ActionEvent e) {
		bladePower(5, 0);
	}

	public void jButtonb6on_actionPerformed(ActionEvent e) {
		bladePower(6, 1);
	}

	public void jButtonb6off_actionPerformed(ActionEvent e) {
		bladePower(6, 0);
	}

	public void jButtonb7on_actionPerformed(ActionEvent e) {
		bladePower(7, 1);
	}

	public void jButtonb7off_actionPerformed(ActionEvent e) {
		bladePower(7, 0);
	}

	public void jButtonb8on_actionPerformed(ActionEvent e) {
		bladePower(8, 1);
	}

	public void jButtonb8off_actionPerformed(ActionEvent e) {
		bladePower(8, 0);
	}

	public void jButtonb9on_actionPerformed(ActionEvent e) {
		bladePower(9, 1);
	}

	public void jButtonb9off_actionPerformed(ActionEvent e) {
		bladePower(9, 0);
	}

	public void jButtonb10on_actionPerformed(ActionEvent e) {
		bladePower(10, 1);
	}

	public void jButtonb10off_actionPerformed(ActionEvent e) {
		bladePower(10, 0);
	}

	/**
	 * Supply handlers pass the button's supply number and 1 for On or 0 for Off through
	 * supplyPower.
	 */
	public void jButtonp1on_actionPerformed(ActionEvent e) {
		supplyPower(1, 1);
	}

	public void jButtonp1off_actionPerformed(ActionEvent e) {
		supplyPower(1, 0);
	}

	public void jButtonp2on_actionPerformed(ActionEvent e) {
		supplyPower(2, 1);
	}

	public void jButtonp2off_actionPerformed(ActionEvent e) {
		supplyPower(2, 0);
	}

	public void jButtonp3on_actionPerformed(ActionEvent e) {
		supplyPower(3, 1);
	}

	public void jButtonp3off_actionPerformed(ActionEvent e) {
		supplyPower(3, 0);
	}

	public void jButtonp4on_actionPerformed(ActionEvent e) {
		supplyPower(4, 1);
	}

	/**
	 * The supply grid is fixed at four rows, so a fifth supply would need its row count raised as
	 * well as its own button pair, addSupply calls and handlers.
	 */
	public void jButtonp4off_actionPerformed(ActionEvent e) {
		supplyPower(4, 0);
	}
}
