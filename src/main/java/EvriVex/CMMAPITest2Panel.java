/*
 * Swing panel that sends chassis-management OEM IPMI commands for power supplies, InfiniBand units
 * and gigabit switches, and shows the raw replies. preset builds the connection settings from the
 * session panel, so it must run before any button is pressed. Each button handler then follows the
 * same sequence: log in to open a new session, send one command built from the combo-box choices,
 * append the command name, completion code and, for queries, the data bytes as hex to the result
 * area, then close the session. Combo selections become byte arguments: the index plus one for the
 * unit number, and the raw index for the action or level.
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

public class CMMAPITest2Panel extends CMMUIPanel
{

	/**
	 * Built by preset and read by login on every button press; it stays null until preset has run.
	 */
	IPMIInterfaceConfig config =null;
	/**
	 * Replaced by each login; logout closes whichever controller the latest successful login
	 * stored.
	 */
	ISessionController sessionController=null;
	/**
	 * Wraps the interface from the latest successful startup; a handler uses it only after login
	 * has returned true.
	 */
	IPMICMMOEMCommand ipmiCMMOEMCommand =null;


	/**
	 * jPanel1 holds the buttons, combo boxes and headings at fixed coordinates, and jPanel2 holds
	 * the scrolling result area.
	 */
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	/**
	 * Empty borders that jbInit replaces with titled ones before giving them to the panels.
	 */
	TitledBorder titledBorder1 = new TitledBorder("");
	TitledBorder titledBorder2 = new TitledBorder("");
	JButton jButtonB1 = new JButton();
	JButton jButtonB2 = new JButton();
	JButton jButtonB3 = new JButton();
	JButton jButtonB4 = new JButton();
	JButton jButtonC1 = new JButton();
	JButton jButtonC2 = new JButton();
	JButton jButtonC3 = new JButton();
	JButton jButtonC4 = new JButton();
	JButton jButtonD1 = new JButton();
	JButton jButtonD2 = new JButton();
	JButton jButtonD3 = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	//create a text area for printing messages
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Every handler appends its output here, and this class never clears it, so results build up
	 * across presses.
	 */
	JTextArea jTextArea = new JTextArea();
	/**
	 * Each combo pairs with the button of the same letter and digit: a trailing 1 fills the Index
	 * column (first argument) and a trailing 2 fills the Action column (second argument), e.g. B31
	 * and B32 both feed the B.3 handler.
	 */
	JComboBox jComboBoxB31 = new JComboBox();
	JComboBox jComboBoxB41 = new JComboBox();
	JComboBox jComboBoxC11 = new JComboBox();
	JComboBox jComboBoxC21 = new JComboBox();
	JComboBox jComboBoxC41 = new JComboBox();
	JComboBox jComboBoxD11 = new JComboBox();
	JComboBox jComboBoxD21 = new JComboBox();
	JComboBox jComboBoxD31 = new JComboBox();
	JComboBox jComboBoxB32 = new JComboBox();
	JComboBox jComboBoxB42 = new JComboBox();
    JComboBox jComboBoxC12 = new JComboBox();
	JComboBox jComboBoxD22 = new JComboBox();
	/**
	 * Column headings placed above the buttons, the index combos at x=204 and the action combos at
	 * about x=285.
	 */
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();

	//Construct panel
	public CMMAPITest2Panel()
	{
		// Any layout error is only printed, so the panel can still be shown partly built.
		try {
			jbInit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//Component initialization
	private void jbInit() throws Exception
	{
		// Replacing the field values here gives jPanel1 the "Blade Command" title and jPanel2 the
		// "Result" title.
		titledBorder2 = new TitledBorder("Result");
		titledBorder1 = new TitledBorder("Blade Command");
		this.setLayout(borderLayout1);
		// With a null layout every child needs setBounds; a component added without bounds would
		// have zero size and not appear.
		jPanel1.setLayout(null);
		jPanel2.setBorder(titledBorder2);
		jPanel2.setLayout(borderLayout2);
		// Buttons sit in one column at x=16, 170 px wide, about 33–36 px apart; each combo uses
		// the y of the button row it serves.
		jButtonB1.setBounds(new Rectangle(16, 48, 170, 23));
		jButtonB1.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonB1.setText("B.1 Detect Power Supply");
		// Each button has its own adapter class that forwards the click to the matching handler
		// method below.
		jButtonB1.addActionListener(new CMMAPITest2Panel_jButtonB1_actionAdapter(this));
		jButtonB2.setBounds(new Rectangle(16, 81, 170, 23));
		jButtonB2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonB2.setText("B.2 Power Supply Status");
		jButtonB2.addActionListener(new CMMAPITest2Panel_jButtonB2_actionAdapter(this));
		jButtonB3.setBounds(new Rectangle(16, 117, 170, 23));
		jButtonB3.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonB3.setText("B.3 Power Supply Fan Speed");
		jButtonB3.addActionListener(new CMMAPITest2Panel_jButtonB3_actionAdapter(this));
		jButtonB4.setBounds(new Rectangle(16, 153, 170, 23));
		jButtonB4.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonB4.setText("B.4 Power Supply On/Off");
		jButtonB4.addActionListener(new CMMAPITest2Panel_jButtonB4_actionAdapter(this));
		jButtonC1.setBounds(new Rectangle(16, 187, 170, 23));
		jButtonC1.setToolTipText("");
		jButtonC1.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonC1.setText("C.1 Infiniband Power On");
		jButtonC1.addActionListener(new CMMAPITest2Panel_jButtonC1_actionAdapter(this));
		jButtonC2.setBounds(new Rectangle(16, 219, 170, 23));
		jButtonC2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonC2.setText("C.2 Reset Infinband");
		jButtonC2.addActionListener(new CMMAPITest2Panel_jButtonC2_actionAdapter(this));
		jButtonC3.setBounds(new Rectangle(16, 253, 170, 23));
		jButtonC3.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonC3.setHorizontalTextPosition(SwingConstants.LEFT);
		jButtonC3.setText("C.3 Infiniband Present");
		jButtonC3.addActionListener(new CMMAPITest2Panel_jButtonC3_actionAdapter(this));
		jButtonC4.setBounds(new Rectangle(16, 288, 170, 23));
		jButtonC4.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonC4.setText("C.4 Get Infiniband all sensors");
		jButtonC4.addActionListener(new CMMAPITest2Panel_jButtonC4_actionAdapter(this));
		jButtonD1.setBounds(new Rectangle(16, 322, 170, 23));
		jButtonD1.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonD1.setText("D.1 Reset GB");
		jButtonD1.addActionListener(new CMMAPITest2Panel_jButtonD1_actionAdapter(this));
		jButtonD2.setBounds(new Rectangle(16, 356, 170, 23));
		jButtonD2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonD2.setText("D.2 Power On/Off GB");
		jButtonD2.addActionListener(new CMMAPITest2Panel_jButtonD2_actionAdapter(this));
		jButtonD3.setBounds(new Rectangle(16, 389, 170, 23));
		jButtonD3.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonD3.setText("D.3 GB Status");
		jButtonD3.addActionListener(new CMMAPITest2Panel_jButtonD3_actionAdapter(this));
		jPanel1.setBorder(titledBorder1);
		jComboBoxB31.setBounds(new Rectangle(204, 119, 71, 23));
		jComboBoxB41.setBounds(new Rectangle(204, 153, 71, 23));
		jComboBoxC11.setBounds(new Rectangle(204, 187, 71, 23));
		jComboBoxC21.setBounds(new Rectangle(204, 220, 71, 23));
		jComboBoxC41.setBounds(new Rectangle(204, 288, 71, 23));
		jComboBoxD11.setBounds(new Rectangle(204, 322, 71, 23));
		jComboBoxD21.setBounds(new Rectangle(204, 356, 71, 23));
		jComboBoxD31.setBounds(new Rectangle(204, 389, 71, 23));
		jComboBoxB32.setBounds(new Rectangle(285, 119, 71, 23));
		jComboBoxB42.setBounds(new Rectangle(286, 151, 71, 23));
		jComboBoxC12.setBounds(new Rectangle(286, 186, 71, 23));
		jComboBoxD22.setBounds(new Rectangle(285, 357, 71, 23));
		jLabel1.setText("Index");
		jLabel1.setBounds(new Rectangle(212, 19, 44, 15));
		jLabel2.setText("Command");
		jLabel2.setBounds(new Rectangle(74, 19, 92, 15));
		jLabel3.setText("Action");
		jLabel3.setBounds(new Rectangle(300, 18, 44, 15));
		// BorderLayout gives the EAST component its preferred width, so 240 sets the result
		// column's width; the height is stretched to fill.
		jScrollPane1.setPreferredSize(new Dimension(240, 22));
		jTextArea.setToolTipText("");
		jPanel1.add(jButtonB1);
		jPanel1.add(jComboBoxB31);
		jPanel1.add(jComboBoxB41);
		jPanel1.add(jComboBoxC11);
		jPanel1.add(jComboBoxC21);
		jPanel1.add(jComboBoxC41);
		jPanel1.add(jComboBoxD11);
		jPanel1.add(jComboBoxD21);
		jPanel1.add(jComboBoxD31);
		jPanel1.add(jComboBoxB32);
		jPanel1.add(jButtonC3);
		jPanel1.add(jButtonD1);
		jPanel1.add(jButtonC2);
		jPanel1.add(jButtonB3);
		jPanel1.add(jButtonC1);
		jPanel1.add(jButtonB4);
		jPanel1.add(jButtonB2);
		jPanel1.add(jButtonC4);
		jPanel1.add(jButtonD2);
		jPanel1.add(jButtonD3);
		jPanel1.add(jComboBoxB42);
		jPanel1.add(jComboBoxC12);
		jPanel1.add(jComboBoxD22);
		jPanel1.add(jLabel2);
		jPanel1.add(jLabel3);
		jPanel1.add(jLabel1);
		// The result panel goes on the right and the command panel fills the rest of the space.
		this.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
		// Adding the text area to the viewport makes it the view that the scroll pane scrolls.
		jScrollPane1.getViewport().add(jTextArea);
		this.add(jPanel1, BorderLayout.CENTER);
		// Power Supply
		jComboBoxB31.addItem("1");
		jComboBoxB31.addItem("2");
		jComboBoxB31.addItem("3");
		jComboBoxB31.addItem("4");
		jComboBoxB41.addItem("1");
		jComboBoxB41.addItem("2");
		jComboBoxB41.addItem("3");
		jComboBoxB41.addItem("4");
		//Infiniband
		jComboBoxC11.addItem("1");
		jComboBoxC11.addItem("2");
		jComboBoxC21.addItem("1");
		jComboBoxC21.addItem("2");
		jComboBoxC41.addItem("1");
		jComboBoxC41.addItem("2");
		//gb switch
		jComboBoxD11.addItem("1");
		jComboBoxD11.addItem("2");
		jComboBoxD21.addItem("1");
		jComboBoxD21.addItem("2");
		jComboBoxD31.addItem("1");
		jComboBoxD31.addItem("2");

		// Levels 0–3 are sent as the raw selected index, so the text shown and the byte sent match
		// only while the items stay in this order.
		jComboBoxB32.addItem("0");
		jComboBoxB32.addItem("1");
		jComboBoxB32.addItem("2");
		jComboBoxB32.addItem("3");

		// "off" is index 0 and "on" index 1, so off sends 0 and on sends 1; reordering these items
		// would swap what is sent.
		jComboBoxB42.addItem("off");
		jComboBoxB42.addItem("on");

		jComboBoxC12.addItem("off");
		jComboBoxC12.addItem("on");

		jComboBoxD22.addItem("off");
		jComboBoxD22.addItem("on");

	}

	/**
	 * Saves the session panel's address and credentials for later logins; it opens no connection
	 * itself.
	 */
	@Override
	public void preset(CMMSessionPanel sessionPanel, JLabel messageLabel)
	{
		super.preset(sessionPanel,messageLabel);

		// A new config on each call, so calling preset again replaces the settings used by every
		// later login.
		config = new IPMIInterfaceConfig();
		config.setIp(sessionPanel.ip);
		config.setUserName(sessionPanel.loginID);
		config.setPassword(sessionPanel.loginPassword);
		// The privilege level is fixed at 4 for every session this panel opens.
		config.setPrivilege((byte) 4);
	}


	/**
	 * Opens a new session for a single command: it gets a controller for config from IPMIVersion,
	 * starts it, and wraps the returned interface. It returns false when there is no controller or
	 * startup returns null, and handlers then stop before sending anything.
	 */
	private boolean login()
	{
		sessionController = IPMIVersion.getSessionController(config);
		if (sessionController == null)
		{
			return false;
		}

		IPMIInterface ipmi = sessionController.startup(config);

		if (ipmi != null)
		{
			ipmiCMMOEMCommand = new IPMICMMOEMCommand(ipmi);
			return true;
		}
		else
		{
			return false;
		}

	}
	/**
	 * Closes the session from the latest login; handlers call it only after login returned true,
	 * so the controller is set.
	 */
	private void logout()
	{
		sessionController.closeSession();

	}
	/**
	 * Detect query with no index argument; it prints the completion code and data.
	 */
	public void jButtonB1_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.detectPowerSupplyCommand();
		// A null reply prints nothing, but the session is still closed below.
		if(resMessage!=null)
		{
			jTextArea.append("Command =Detect Power Supply\n");
			// The completion code is shown as one hex byte, and the data as the hex of the whole
			// payload.
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) +"\n");

		}

		//logout

		logout();

	}
	/**
	 * Status query with no arguments; it follows the same login, send, print, logout sequence as
	 * B.1.
	 */
	public void jButtonB2_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage= ipmiCMMOEMCommand.getPowerSupplyStatusCommand();
		if(resMessage!=null)
		{
			jTextArea.append("Command =Power Supply Status\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) +"\n");

		}

		//logout

		logout();

	}
	public void jButtonB3_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.setPowerSupplyFanSpeedCommand((byte) (jComboBoxB31.getSelectedIndex() + 0x01),(byte) (jComboBoxB32.getSelectedIndex()));
		if(resMessage!=null)
		{
			jTextArea.append("Command =Power Supply Fan Speend\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");

		}

		//logout

		logout();
	}

	public void jButtonB4_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.enablePowerSupplyCommand((byte) (jComboBoxB41.getSelectedIndex() + 0x01),(byte) (jComboBoxB42.getSelectedIndex()));
		if(resMessage!=null)
		{
			jTextArea.append("Command =Power Supply On/Off\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");

		}

		//logout
		logout();
	}
	//INFINIBAND
	public void jButtonC1_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.enableInfiniBandPowerCommand((byte) (jComboBoxC11.getSelectedIndex() + 0x01),(byte) (jComboBoxC12.getSelectedIndex()));
		if(resMessage!=null)
		{

			jTextArea.append("Command =Infiniband Power Supply On\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");

		}

		//logout

		logout();
	}
	public void jButtonC2_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage= ipmiCMMOEMCommand.resetInfiniBandCommand((byte) (jComboBoxC21.getSelectedIndex() + 0x01));
		if(resMessage!=null)
		{
			jTextArea.append("Command =Reset Infiniband"+"\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");

		}
		//logout
		logout();
	}
	public void jButtonC3_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage= ipmiCMMOEMCommand.getInfiniBandPresentCommand();
		if(resMessage!=null)
		{
			jTextArea.append("Command =Infiniband Present\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) +"\n");

		}
		logout();

	}

	public void jButtonC4_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.getInfiniBandAllSensorsCommand((byte) (jComboBoxC41.getSelectedIndex() + 0x01));
		if(resMessage!=null)
		{
			jTextArea.append("Command =Get Infiniband all sensors\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) +"\n");

		}
		//logout
		logout();

	}

	public void jButtonD1_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.resetGigabitSwitchCommand((byte) (jComboBoxD11.getSelectedIndex() + 0x01));
		if(resMessage!=null)
		{
			jTextArea.append("Command =Reset GB"+"\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");

		}
		//logout
		logout();

	}
	public void jButtonD2_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.enableGigabitSwitchPowerCommand((byte) (jComboBoxD21.getSelectedIndex() + 0x01),(byte) (jComboBoxD22.getSelectedIndex()));

		if(resMessage!=null)
		{
			jTextArea.append("Command =Power On/Off GB"+"\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");

		}
		//logout
		logout();
	}
	public void jButtonD3_actionPerformed(ActionEvent e)
	{
		//login
		if(login() == false)
		{
			jTextArea.append("Login failed");
			return ;
		}
		//execute
		IPMIMessage resMessage = ipmiCMMOEMCommand.getGigabitSwitchStatusCommand((byte) (jComboBoxD31.getSelectedIndex() + 0x01));
		if(resMessage!=null)
		{
			jTextArea.append("Command =GB Status\n");
			jTextArea.append("CCode   =" + ByteUtility.byteToHex(resMessage.completionCode) +"\n");
			jTextArea.append("Data    =" + ByteUtility.bytesToHex(resMessage.data) +"\n");

		}
		//logout
		logout();
	}
}
