/*
 * Lets a user send single OEM commands over IPMI to one of ten blades and read back the raw reply.
 * preset copies the address and credentials from a session panel into an interface config. Each
 * button handler then does the same steps: it logs in with that config and wraps the new interface
 * in a command object. It sends one command built from the blade index and, for some commands, an
 * action chosen in the combo boxes. It appends the completion code, and for queries the data, as
 * hex to the result area, then closes the session. The session controller and command wrapper are
 * fields replaced on every login, so no connection is kept between clicks.
 */
package EvriVex;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class CMMAPITestPanel extends CMMUIPanel {
	/**
	 * Built only in preset and null until then, so login and every button handler depend on preset
	 * having been called first.
	 */
	IPMIInterfaceConfig config = null;
	/**
	 * Replaced on each login; logout closes whichever session this field last received.
	 */
	ISessionController sessionController = null;
	/**
	 * Rebuilt over the interface returned by the latest successful startup; handlers use it only
	 * after login has returned true.
	 */
	IPMICMMOEMCommand ipmiCMMOEMCommand = null;

	/**
	 * jPanel1 holds the command rows at absolute positions under the "Blade Command" border;
	 * jPanel2 holds the scrolling result text under the "Result" border.
	 */
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	TitledBorder titledBorder1 = new TitledBorder("");
	TitledBorder titledBorder2 = new TitledBorder("");
	/**
	 * Thirteen command buttons; jbInit gives each its own adapter object built with a reference to
	 * this panel.
	 */
	JButton jButtonA1 = new JButton();
	JButton jButtonA2 = new JButton();
	JButton jButtonA3 = new JButton();
	JButton jButtonA4 = new JButton();
	JButton jButtonA5 = new JButton();
	JButton jButtonA6 = new JButton();
	JButton jButtonA7 = new JButton();
	JButton jButtonA8 = new JButton();
	JButton jButtonA9 = new JButton();
	JButton jButtonA10 = new JButton();
	JButton jButtonA11 = new JButton();
	JButton jButtonA12 = new JButton();
	JButton jButtonA13 = new JButton();

	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea jTextArea = new JTextArea();

	/**
	 * Blade index selectors for commands A3 to A13, each filled with "1" to "10"; handlers send
	 * the selected index plus one.
	 */
	JComboBox jComboBoxA31 = new JComboBox();
	JComboBox jComboBoxA41 = new JComboBox();
	JComboBox jComboBoxA51 = new JComboBox();
	JComboBox jComboBoxA61 = new JComboBox();
	JComboBox jComboBoxA71 = new JComboBox();
	JComboBox jComboBoxA81 = new JComboBox();
	JComboBox jComboBoxA91 = new JComboBox();
	JComboBox jComboBoxA101 = new JComboBox();
	JComboBox jComboBoxA111 = new JComboBox();
	JComboBox jComboBoxA121 = new JComboBox();
	JComboBox jComboBoxA131 = new JComboBox();

	/**
	 * Action selectors exist only for the commands that send a second byte; handlers send the raw
	 * selected index, so item order decides the value sent.
	 */
	JComboBox jComboBoxA32 = new JComboBox();

	JComboBox jComboBoxA52 = new JComboBox();

	JComboBox jComboBoxA72 = new JComboBox();

	JComboBox jComboBoxA82 = new JComboBox();

	JComboBox jComboBoxA92 = new JComboBox();

	JComboBox jComboBoxA132 = new JComboBox();

	/**
	 * Column headings placed above the buttons, the blade index column and the action column.
	 */
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();

	/**
	 * An exception during setup is printed and not rethrown, so the constructor still returns a
	 * panel, possibly only partly built.
	 */
	public CMMAPITestPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the whole view: positions and labels the buttons, places the combos in two columns
	 * beside them, puts the result area in a scroll pane on the east side, then fills the combo
	 * items.
	 */
	private void jbInit() throws Exception {
		// Titled borders replace the empty-title ones from the field initializers before either is
		// installed, so only these titled versions are ever shown.
		titledBorder2 = new TitledBorder("Result");
		titledBorder1 = new TitledBorder("Blade Command");
		this.setLayout(borderLayout1);
		// With a null layout each child appears only at the rectangle given by its setBounds call;
		// a component added without bounds has zero size and stays invisible.
		jPanel1.setLayout(null);
		jPanel2.setBorder(titledBorder2);
		jPanel2.setLayout(borderLayout2);
		// Buttons sit at x 15, 170 wide, stepping down roughly 33 to 36 pixels per row from y 39;
		// the combos for a row use about the same y so each row lines up.
		jButtonA1.setBounds(new Rectangle(15, 39, 170, 23));
		jButtonA1.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA1.setText("A.1 Detect SIM");
		jButtonA1.addActionListener(new CMMAPITestPanel_jButtonA1_actionAdapter(this));
		jButtonA2.setBounds(new Rectangle(15, 72, 170, 23));
		jButtonA2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA2.setText("A.2 3.3V Power");
		jButtonA2.addActionListener(new CMMAPITestPanel_jButtonA2_actionAdapter(this));
		jButtonA3.setBounds(new Rectangle(15, 108, 170, 23));
		jButtonA3.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA3.setText("A.3 P12V Enable");
		jButtonA3.addActionListener(new CMMAPITestPanel_jButtonA3_actionAdapter(this));
		jButtonA4.setBounds(new Rectangle(15, 144, 170, 23));
		jButtonA4.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA4.setText("A.4 Power Request");
		jButtonA4.addActionListener(new CMMAPITestPanel_jButtonA4_actionAdapter(this));
		jButtonA5.setBounds(new Rectangle(15, 178, 170, 23));
		jButtonA5.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA5.setText("A.5 Clear Power Request");
		jButtonA5.addActionListener(new CMMAPITestPanel_jButtonA5_actionAdapter(this));
		jButtonA6.setBounds(new Rectangle(15, 210, 170, 23));
		jButtonA6.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA6.setText("A.6 KVM Request");
		jButtonA6.addActionListener(new CMMAPITestPanel_jButtonA6_actionAdapter(this));
		jButtonA7.setBounds(new Rectangle(15, 244, 170, 23));
		jButtonA7.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA7.setHorizontalTextPosition(SwingConstants.LEFT);
		jButtonA7.setText("A.7 Clear KVM Request");
		jButtonA7.addActionListener(new CMMAPITestPanel_jButtonA7_actionAdapter(this));
		jButtonA8.setBounds(new Rectangle(15, 279, 170, 23));
		jButtonA8.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA8.setText("A.8 M1 KVM Enable");
		jButtonA8.addActionListener(new CMMAPITestPanel_jButtonA8_actionAdapter(this));
		jButtonA9.setBounds(new Rectangle(15, 313, 170, 23));
		jButtonA9.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA9.setText("A.9 M2 KVM Enable");
		jButtonA9.addActionListener(new CMMAPITestPanel_jButtonA9_actionAdapter(this));
		jButtonA10.setBounds(new Rectangle(15, 347, 170, 23));
		jButtonA10.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA10.setText("A.10 Reset Blade");
		jButtonA10.addActionListener(new CMMAPITestPanel_jButtonA10_actionAdapter(this));
		jButtonA11.setBounds(new Rectangle(15, 380, 170, 23));
		jButtonA11.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA11.setText("A.11 Is Power Supply On ?");
		jButtonA11.addActionListener(new CMMAPITestPanel_jButtonA11_actionAdapter(this));
		jButtonA12.setBounds(new Rectangle(15, 416, 170, 23));
		jButtonA12.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA12.setText("A.12 Is Over heat ?");
		jButtonA12.addActionListener(new CMMAPITestPanel_jButtonA12_actionAdapter(this));
		jButtonA13.setBounds(new Rectangle(15, 449, 170, 23));
		jButtonA13.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonA13.setText("A.13 Set Blade UID");
		jButtonA13.addActionListener(new CMMAPITestPanel_jButtonA13_actionAdapter(this));
		jPanel1.setBorder(titledBorder1);
		// First combo column at x 203 holds the blade index; A1 and A2 have no combo because their
		// commands take no arguments.
		jComboBoxA31.setBounds(new Rectangle(203, 110, 71, 23));
		jComboBoxA41.setBounds(new Rectangle(203, 144, 71, 23));
		jComboBoxA51.setBounds(new Rectangle(203, 178, 71, 23));
		jComboBoxA61.setBounds(new Rectangle(203, 211, 71, 23));
		jComboBoxA71.setBounds(new Rectangle(203, 245, 71, 23));
		jComboBoxA81.setBounds(new Rectangle(203, 279, 71, 23));
		jComboBoxA91.setBounds(new Rectangle(203, 313, 71, 23));
		jComboBoxA101.setBounds(new Rectangle(203, 347, 71, 23));
		jComboBoxA111.setBounds(new Rectangle(203, 380, 71, 23));
		jComboBoxA121.setBounds(new Rectangle(203, 414, 71, 23));
		jComboBoxA131.setBounds(new Rectangle(203, 448, 71, 23));
		// Second column at x 284 holds the action combos, present only for the six commands that
		// take a second byte: A3, A5, A7, A8, A9 and A13.
		jComboBoxA32.setBounds(new Rectangle(284, 110, 71, 23));
		jComboBoxA52.setBounds(new Rectangle(284, 178, 71, 23));
		jComboBoxA72.setBounds(new Rectangle(284, 245, 71, 23));
		jComboBoxA82.setBounds(new Rectangle(284, 280, 71, 23));
		jComboBoxA92.setBounds(new Rectangle(284, 313, 71, 23));
		jComboBoxA132.setBounds(new Rectangle(284, 448, 71, 23));
		jLabel1.setText("Command");
		jLabel1.setBounds(new Rectangle(74, 19, 92, 15));
		jLabel2.setText("Blade Index");
		jLabel2.setBounds(new Rectangle(201, 18, 72, 15));
		jLabel3.setText("Action");
		jLabel3.setBounds(new Rectangle(300, 18, 44, 15));
		// In a BorderLayout the east region uses only the preferred width, so the result area is
		// about 230 wide while its height stretches with the panel.
		jScrollPane1.setAutoscrolls(true);
		jScrollPane1.setPreferredSize(new Dimension(230, 22));
		// Read-only, so the handlers' appended reports are the only text it ever holds.
		jTextArea.setEditable(false);
		// Add order here sets only painting order; positions come from the bounds set above.
		jPanel1.add(jButtonA1);
		jPanel1.add(jComboBoxA31);
		jPanel1.add(jComboBoxA41);
		jPanel1.add(jComboBoxA51);
		jPanel1.add(jComboBoxA61);

		jPanel1.add(jComboBoxA71);
		jPanel1.add(jComboBoxA81);
		jPanel1.add(jComboBoxA91);
		jPanel1.add(jComboBoxA101);
		jPanel1.add(jComboBoxA111);
		jPanel1.add(jComboBoxA121);
		jPanel1.add(jComboBoxA131);
		jPanel1.add(jComboBoxA32);
		jPanel1.add(jComboBoxA52);
		jPanel1.add(jComboBoxA72);
		jPanel1.add(jComboBoxA82);
		jPanel1.add(jComboBoxA92);
		jPanel1.add(jComboBoxA132);
		jPanel1.add(jButtonA13);
		jPanel1.add(jButtonA12);
		jPanel1.add(jButtonA7);
		jPanel1.add(jButtonA9);
		jPanel1.add(jButtonA6);
		jPanel1.add(jButtonA3);
		jPanel1.add(jButtonA5);
		jPanel1.add(jButtonA4);
		jPanel1.add(jButtonA2);
		jPanel1.add(jButtonA8);

		jPanel1.add(jButtonA10);
		jPanel1.add(jButtonA11);
		jPanel1.add(jLabel1);
		jPanel1.add(jLabel2);
		jPanel1.add(jLabel3);

		this.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
		// The text area becomes the scroll pane's view, so appended results scroll instead of
		// enlarging the panel.
		jScrollPane1.getViewport().add(jTextArea);
		this.add(jPanel1, BorderLayout.CENTER);
		// Items go in ascending order so index 0 is blade "1". With the default model the first
		// added item becomes selected, so getSelectedIndex returns 0 rather than -1 before the
		// user picks anything. Example: choosing "7" gives index 6, sent as byte 7.
		jComboBoxA31.addItem("1");
		jComboBoxA31.addItem("2");
		jComboBoxA31.addItem("3");
		jComboBoxA31.addItem("4");
		jComboBoxA31.addItem("5");
		jComboBoxA31.addItem("6");
		jComboBoxA31.addItem("7");
		jComboBoxA31.addItem("8");
		jComboBoxA31.addItem("9");
		jComboBoxA31.addItem("10");
		jComboBoxA41.addItem("1");
		jComboBoxA41.addItem("2");
		jComboBoxA41.addItem("3");
		jComboBoxA41.addItem("4");
		jComboBoxA41.addItem("5");
		jComboBoxA41.addItem("6");
		jComboBoxA41.addItem("7");
		jComboBoxA41.addItem("8");
		jComboBoxA41.addItem("9");
		jComboBoxA41.addItem("10");
		jComboBoxA51.addItem("1");
		jComboBoxA51.addItem("2");
		jComboBoxA51.addItem("3");
		jComboBoxA51.addItem("4");
		jComboBoxA51.addItem("5");
		jComboBoxA51.addItem("6");
		jComboBoxA51.addItem("7");
		jComboBoxA51.addItem("8");
		jComboBoxA51.addItem("9");
		jComboBoxA51.addItem("10");
		jComboBoxA61.addItem("1");
		jComboBoxA61.addItem("2");
		jComboBoxA61.addItem("3");
		jComboBoxA61.addItem("4");
		jComboBoxA61.addItem("5");
		jComboBoxA61.addItem("6");
		jComboBoxA61.addItem("7");
		jComboBoxA61.addItem("8");
		jComboBoxA61.addItem("9");
		jComboBoxA61.addItem("10");
		jComboBoxA71.addItem("1");
		jComboBoxA71.addItem("2");
		jComboBoxA71.addItem("3");
		jComboBoxA71.addItem("4");
		jComboBoxA71.addItem("5");
		jComboBoxA71.addItem("6");
		jComboBoxA71.addItem("7");
		jComboBoxA71.addItem("8");
		jComboBoxA71.addItem("9");
		jComboBoxA71.addItem("10");
		jComboBoxA81.addItem("1");
		jComboBoxA81.addItem("2");
		jComboBoxA81.addItem("3");
		jComboBoxA81.addItem("4");
		jComboBoxA81.addItem("5");
		jComboBoxA81.addItem("6");
		jComboBoxA81.addItem("7");
		jComboBoxA81.addItem("8");
		jComboBoxA81.addItem("9");
		jComboBoxA81.addItem("10");
		jComboBoxA91.addItem("1");
		jComboBoxA91.addItem("2");
		jComboBoxA91.addItem("3");
		jComboBoxA91.addItem("4");
		jComboBoxA91.addItem("5");
		jComboBoxA91.addItem("6");
		jComboBoxA91.addItem("7");
		jComboBoxA91.addItem("8");
		jComboBoxA91.addItem("9");
		jComboBoxA91.addItem("10");
		jComboBoxA101.addItem("1");
		jComboBoxA101.addItem("2");
		jComboBoxA101.addItem("3");
		jComboBoxA101.addItem("4");
		jComboBoxA101.addItem("5");
		jComboBoxA101.addItem("6");
		jComboBoxA101.addItem("7");
		jComboBoxA101.addItem("8");
		jComboBoxA101.addItem("9");
		jComboBoxA101.addItem("10");
		jComboBoxA111.addItem("1");
		jComboBoxA111.addItem("2");
		jComboBoxA111.addItem("3");
		jComboBoxA111.addItem("4");
		jComboBoxA111.addItem("5");
		jComboBoxA111.addItem("6");
		jComboBoxA111.addItem("7");
		jComboBoxA111.addItem("8");
		jComboBoxA111.addItem("9");
		jComboBoxA111.addItem("10");
		jComboBoxA121.addItem("1");
		jComboBoxA121.addItem("2");
		jComboBoxA121.addItem("3");
		jComboBoxA121.addItem("4");
		jComboBoxA121.addItem("5");
		jComboBoxA121.addItem("6");
		jComboBoxA121.addItem("7");
		jComboBoxA121.addItem("8");
		jComboBoxA121.addItem("9");
		jComboBoxA121.addItem("10");
		jComboBoxA131.addItem("1");
		jComboBoxA131.addItem("2");
		jComboBoxA131.addItem("3");
		jComboBoxA131.addItem("4");
		jComboBoxA131.addItem("5");
		jComboBoxA131.addItem("6");
		jComboBoxA131.addItem("7");
		jComboBoxA131.addItem("8");
		jComboBoxA131.addItem("9");
		jComboBoxA131.addItem("10");

		// Item order fixes the byte sent: "Shutdown" sends 0 and "Turn On" 1; "Clear" 0 and "Keep"
		// 1; "Enable" 0 and "Disable" 1.
		jComboBoxA32.addItem("Shutdown");
		jComboBoxA32.addItem("Turn On");
		jComboBoxA52.addItem("Clear");
		jComboBoxA52.addItem("Keep");
		jComboBoxA72.addItem("Clear");
		jComboBoxA72.addItem("Keep");
		jComboBoxA82.addItem("Enable");
		jComboBoxA82.addItem("Disable");
		jComboBoxA92.addItem("Enable");
		jComboBoxA92.addItem("Disable");

		// For A13, "On" sends 0 and "Off" sends 1.
		jComboBoxA132.addItem("On");
		jComboBoxA132.addItem("Off");
	}

	/**
	 * Takes the connection details from the given session panel and builds a fresh config from its
	 * ip, loginID and loginPassword; a later call replaces the previous config entirely.
	 */
	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		config = new IPMIInterfaceConfig();
		config.setIp(cmmSessionPanel.ip);
		config.setUserName(cmmSessionPanel.loginID);
		config.setPassword(cmmSessionPanel.loginPassword);
		// The same fixed privilege value, 4, is requested for every session opened from this
		// panel.
		config.setPrivilege((byte) 4);
	}

	/**
	 * Returns true only when a session controller is found for the config and its startup returns
	 * an interface. On success it replaces ipmiCMMOEMCommand with a wrapper over that interface;
	 * on either failure it returns false before building a wrapper.
	 */
	private boolean login() {
		// Assigns the field before the null check, so the field holds this call's result even when
		// login fails.
		sessionController = IPMIVersion.getSessionController(config);
		if (sessionController == null) {
			return false;
		} else {
			IPMIInterface rmcp = sessionController.startup(config);
			if (rmcp == null) {
				return false;
			} else {
				// A new wrapper is made per login because each startup yields a new interface for
				// that session.
				ipmiCMMOEMCommand = new IPMICMMOEMCommand(rmcp);
				return true;
			}
		}
	}

	/**
	 * Closes the session opened by the most recent login; every handler calls it only after login
	 * returned true, when sessionController is set.
	 */
	private void logout() {
		sessionController.closeSession();
	}

	/**
	 * Sets the pattern all thirteen handlers follow: log in, send one command, report the reply,
	 * log out. A1 sends no arguments and reports both the completion code and the returned data.
	 */
	public void jButtonA1_actionPerformed(ActionEvent e) {
		// On a failed login the message is appended and the handler returns at once, so no command
		// is sent and logout is not called.
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.detectSIMCommand();
		// A null reply appends nothing, but the session is still closed below.
		if (resMessage != null) {
			jTextArea.append("Command =Detect SIM\n");
			// The completion code is shown as one hex byte and the payload as a hex string, so the
			// output is raw values for the user to read.
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) + "\n");
		}

		logout();
	}

	/**
	 * Same flow as A1 with no arguments; the reply data is shown for the user to read.
	 */
	public void jButtonA2_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.is3VPowerGoodCommand();
		if (resMessage != null) {
			jTextArea.append("Command =3.3V power\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) + "\n");
		}

		logout();
	}

	/**
	 * Sends two bytes: the blade number and the action index from the "Shutdown"/"Turn On" combo.
	 * Only the completion code is printed.
	 */
	public void jButtonA3_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		// Example: blade "4" with "Turn On" selected sends blade byte 4 and action byte 1.
		IPMIMessage resMessage = ipmiCMMOEMCommand.enableP12VCommand((byte) (jComboBoxA31.getSelectedIndex() + 1),
				(byte) (jComboBoxA32.getSelectedIndex()));
		if (resMessage != null) {
			jTextArea.append("Command =P12 enable\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		logout();
	}

	/**
	 * Query for one blade; the blade byte is the selected index plus one, and both the code and
	 * the data are printed.
	 */
	public void jButtonA4_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.getPowerRequestCommand((byte) (jComboBoxA41.getSelectedIndex() + 1));
		if (resMessage != null) {
			jTextArea.append("Command =Power Request\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) + "\n");
		}

		logout();
	}

	/**
	 * Sends the blade number plus the "Clear"/"Keep" index, e.g. blade "2" with "Keep" sends 2 and
	 * 1; only the code is printed.
	 */
	public void jButtonA5_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.clearPowerRequestCommand((byte) (jComboBoxA51.getSelectedIndex() + 1),
				(byte) jComboBoxA52.getSelectedIndex());
		if (resMessage != null) {
			jTextArea.append("Command =Clear Power Request\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		logout();
	}

	/**
	 * Query for one blade that prints the code and the data, built the same way as A4.
	 */
	public void jButtonA6_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.getKVMRequestCommand((byte) (jComboBoxA61.getSelectedIndex() + 1));
		if (resMessage != null) {
			jTextArea.append("Command =KVM Request\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) + "\n");
		}

		logout();
	}

	/**
	 * Same two-byte form as A5, with its own "Clear"/"Keep" combo; only the code is printed.
	 */
	public void jButtonA7_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.clearKVMRequestCommand((byte) (jComboBoxA71.getSelectedIndex() + 1),
				(byte) (jComboBoxA72.getSelectedIndex()));
		if (resMessage != null) {
			jTextArea.append("Command =Clear KVM Request\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		logout();
	}

	/**
	 * Sends the blade number and the "Enable"/"Disable" index (Enable 0, Disable 1); only the code
	 * is printed.
	 */
	public void jButtonA8_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.enableM1KVMCommand((byte) (jComboBoxA81.getSelectedIndex() + 1),
				(byte) (jComboBoxA82.getSelectedIndex()));
		if (resMessage != null) {
			jTextArea.append("Command =M1 KVM enable\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		logout();
	}

	/**
	 * Same as A8 but calls the M2 command with its own pair of combos.
	 */
	public void jButtonA9_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.enableM2KVMCommand((byte) (jComboBoxA91.getSelectedIndex() + 1),
				(byte) (jComboBoxA92.getSelectedIndex()));
		if (resMessage != null) {
			jTextArea.append("Command =M2 KVM enable\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		logout();
	}

	/**
	 * Sends only the blade number and prints only the completion code.
	 */
	public void jButtonA10_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.resetBladeCommand((byte) (jComboBoxA101.getSelectedIndex() + 1));
		if (resMessage != null) {
			jTextArea.append("Command =Reset Blade\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		logout();
	}

	/**
	 * Query for one blade that prints the code and the data.
	 */
	public void jButtonA11_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.isPowerSupplyOnForBladeCommand((byte) (jComboBoxA111.getSelectedIndex() + 1));
		if (resMessage != null) {
			jTextArea.append("Command =Is power supploy on ?\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) + "\n");
		}

		logout();
	}

	/**
	 * Query for one blade that prints the code and the data, with the same flow as A11.
	 */
	public void jButtonA12_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.getOverheatCommand((byte) (jComboBoxA121.getSelectedIndex() + 1));
		if (resMessage != null) {
			jTextArea.append("Command =Is over heat ?\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) + "\n");
		}

		logout();
	}

	/**
	 * Sends the blade number and the "On"/"Off" index (On 0, Off 1); only the code is printed.
	 */
	public void jButtonA13_actionPerformed(ActionEvent e) {
		if (!login()) {
			jTextArea.append("Login failed");
			return;
		}

		IPMIMessage resMessage = ipmiCMMOEMCommand.setBladeUIDCommand((byte) (jComboBoxA131.getSelectedIndex() + 1),
				(byte) (jComboBoxA132.getSelectedIndex()));
		if (resMessage != null) {
			jTextArea.append("Command =Blade UID\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) + "\n");
		}

		// Runs whether or not a reply came back, so each successful login in this handler is
		// matched by one closeSession.
		logout();
	}
}
