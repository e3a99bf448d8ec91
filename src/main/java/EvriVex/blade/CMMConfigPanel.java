/*
 * Swing panel that shows and changes a CMM's settings over IPMI: LAN addressing (DHCP or static),
 * the SNMP community string and destination IP list, firmware version and tag, blade operating
 * mode, and a cold reset. The constructor builds the widgets and installs a sortable table model.
 * preset and the Refresh button then load current values on a background thread through getData,
 * which opens an IPMI session, copies each setting into the widgets and closes the session. Each
 * change action opens its own session from the session panel's interface config and stops without
 * a message if none can be made. Small adapter classes at the end route button, radio and
 * table-selection events back to the panel's handler methods.
 */
package EvriVex.blade;

import EvriVex.CMMSessionPanel;
import EvriVex.CMMUIPanel;
import EvriVex.EvriVex_2;
import EvriVex.L;
import EvriVex.group.TableSorter;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIPEFCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

/**
 * Panel state is all in Swing widgets plus the table sorter. No values are cached apart from what
 * the widgets display, so every reload overwrites the fields from the device.
 */
public class CMMConfigPanel extends CMMUIPanel
{
	/**
	 * Loaded from the classpath when the panel is built. It is used only as the Refresh toolbar
	 * button's icon.
	 */
	Icon refreshIcon = new ImageIcon(getClass().getResource(
		"/images/Refresh24.gif"));
	/**
	 * Sortable wrapper around the destination table's DefaultTableModel. showHeader creates it, so
	 * it must run before getData, jtableValueChanged or any row change touch ts. It is reassigned
	 * on every showHeader call.
	 */
	TableSorter ts;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jLanConfigPanel = new JPanel();
	JPanel jCenterPanel = new JPanel();
	JPanel jSouthPanel = new JPanel();
	TitledBorder titledBorder1 = new TitledBorder("");
	GridLayout gridLayout1 = new GridLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	GridLayout gridLayout2 = new GridLayout();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel7 = new JPanel();
	GridLayout gridLayout4 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();
	GridLayout gridLayout7 = new GridLayout();
	JLabel jIPAddressStringLabel = new JLabel();
	JTextField jIPAddressTextField = new JTextField();
	JLabel jSubnetMaskStringLabel = new JLabel();
	JTextField jSubnetMaskTextField = new JTextField();
	JLabel jGatewayStringLabel = new JLabel();
	JTextField jGatewayTextField = new JTextField();
	JButton jLanConfigurationUpdateButton = new JButton();
	JLabel jLabel5 = new JLabel();
	TitledBorder titledBorder2 = new TitledBorder("");
	GridLayout gridLayout8 = new GridLayout();
	JPanel jPanel8 = new JPanel();
	JPanel jPanel9 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel jLabel6 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable jTable = new JTable();
	JPanel jPanel10 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	GridLayout gridLayout9 = new GridLayout();
	JPanel jPanel11 = new JPanel();
	JPanel jPanel12 = new JPanel();
	JPanel jPanel14 = new JPanel();
	GridLayout gridLayout10 = new GridLayout();
	JLabel jCommunityStringLabel = new JLabel();
	JTextField jCommunityTextField = new JTextField();
	JButton jUpdateCommunityButton = new JButton();
	GridLayout gridLayout11 = new GridLayout();
	JLabel jLabel8 = new JLabel();
	JLabel jSelectedIPStringLabel = new JLabel();
	GridLayout gridLayout12 = new GridLayout();
	JTextField jSelectedIPTextField = new JTextField();
	JPanel jPanel15 = new JPanel();
	JLabel jNoteLabel = new JLabel();
	GridLayout gridLayout13 = new GridLayout();
	JButton jUpdateIPButton = new JButton();
	TitledBorder titledBorder3 = new TitledBorder("");
	TitledBorder titledBorder4 = new TitledBorder("");
	JPanel jPanel13 = new JPanel();
	BorderLayout borderLayout5 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JPanel jPanel3 = new JPanel();
	/**
	 * Holds the DHCP and static radio buttons once myInit adds them, so at most one LAN source can
	 * be selected.
	 */
	ButtonGroup buttonGroup1 = new ButtonGroup();
	JRadioButton jDHCPRadioButton = new JRadioButton();
	JRadioButton jStaticIPRadioButton = new JRadioButton();
	JPanel jMainPanel = new JPanel();
	BorderLayout borderLayout6 = new BorderLayout();
	JToolBar jToolBar1 = new JToolBar();
	JButton jRefreshButton = new JButton();
	JButton jResetCMMButton = new JButton();
	JLabel jLabel11 = new JLabel();
	GridLayout gridLayout3 = new GridLayout();
	JPanel jPanel16 = new JPanel();
	GridLayout gridLayout14 = new GridLayout();
	GridLayout gridLayout15 = new GridLayout();
	JPanel jPanel17 = new JPanel();
	JPanel jPanel18 = new JPanel();
	GridLayout gridLayout16 = new GridLayout();
	JLabel jLabel2 = new JLabel();
	JLabel jFirmwareTagLabel = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jFirmwareVersionLabel = new JLabel();
	TitledBorder titledBorder5 = new TitledBorder("");
	JPanel jNorthPanel = new JPanel();
	JPanel jBladeModePanel = new JPanel();
	TitledBorder titledBorder6 = new TitledBorder("");
	/**
	 * Groups the two blade-mode radio buttons once myInit adds them, so selecting one clears the
	 * other.
	 */
	ButtonGroup bladeModeButtonGroup = new ButtonGroup();
	JRadioButton jEnterpriseBladeRadioButton = new JRadioButton();
	JRadioButton jOfficeBladeRadioButton = new JRadioButton();
	BorderLayout borderLayout4 = new BorderLayout();
	XYLayout xYLayout1 = new XYLayout();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel9 = new JLabel();
	/**
	 * Builds the widget tree first and then adds grouping and the table model. If either step
	 * throws, the stack trace is printed and the panel stays partly built instead of failing
	 * construction.
	 */
	public CMMConfigPanel()
	{
		try
		{
			jbInit();
			myInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Runs after jbInit because the radio buttons and jTable it configures must already exist.
	 * showHeader installs the table model that getData later fills.
	 */
	private void myInit()
		throws Exception
	{
		buttonGroup1.add(jDHCPRadioButton);
		buttonGroup1.add(jStaticIPRadioButton);
		bladeModeButtonGroup.add(jEnterpriseBladeRadioButton);
		bladeModeButtonGroup.add(jOfficeBladeRadioButton);

		showHeader();

		// OEM-specific branding of the blade mode names
		if(EvriVex_2.getInstance().acer || EvriVex_2.getInstance().gateway)
		{
			jEnterpriseBladeRadioButton.setText("Enterprise Mode");
			jOfficeBladeRadioButton.setText("Office Mode");
		}
	}

	/**
	 * Creates the titled borders, layouts, localized labels and listener adapters, then nests the
	 * panels. The LAN panel and blade-mode panel go north, the SNMP panel in the centre, firmware
	 * info and reset go south, and the toolbar sits above everything. Only layout and wiring
	 * happen here; no device access.
	 */
	private void jbInit()
		throws Exception
	{
		titledBorder6 = new TitledBorder(L.t("cmm.config.opmode"));
		titledBorder4 = new TitledBorder(L.t("cmm.config.cmminfo"));
		titledBorder2 = new TitledBorder(L.t("cmm.config.snmp"));
		titledBorder1 = new TitledBorder(L.t("cmm.config.lan_config"));
		this.setLayout(borderLayout1);
		jLanConfigPanel.setBorder(titledBorder1);
		jLanConfigPanel.setLayout(gridLayout1);
		gridLayout1.setColumns(2);
		jPanel2.setLayout(gridLayout2);
		gridLayout2.setColumns(1);
		gridLayout2.setHgap(2);
		gridLayout2.setRows(4);
		gridLayout2.setVgap(2);
		jPanel7.setLayout(gridLayout4);
		gridLayout4.setColumns(2);
		jPanel6.setLayout(gridLayout5);
		gridLayout5.setColumns(2);
		jPanel5.setLayout(gridLayout6);
		gridLayout6.setColumns(2);
		jPanel4.setLayout(gridLayout7);
		gridLayout7.setColumns(2);
		jIPAddressStringLabel.setText(L.t("cmm.config.ip_addr"));
		jSubnetMaskStringLabel.setText(L.t("cmm.config.subnet_mask"));
		jGatewayStringLabel.setText(L.t("cmm.config.gateway"));
		jLanConfigurationUpdateButton.setText(L.t("cmm.config.update"));
		jLanConfigurationUpdateButton
			.addActionListener(new CMMConfigPanel_jLanConfigurationUpdateButton_actionAdapter(
				this));
		jCenterPanel.setBorder(titledBorder2);
		jCenterPanel.setLayout(gridLayout8);
		gridLayout8.setColumns(2);
		gridLayout8.setHgap(10);
		jPanel9.setLayout(borderLayout2);
		jLabel6.setText(L.t("cmm.config.snmp_dest"));
		jPanel8.setLayout(borderLayout3);
		jPanel10.setLayout(gridLayout9);
		gridLayout9.setColumns(1);
		gridLayout9.setHgap(2);
		gridLayout9.setRows(0);
		gridLayout9.setVgap(2);
		jPanel11.setLayout(gridLayout10);
		jCommunityStringLabel.setText(L.t("cmm.config.community"));
		gridLayout10.setColumns(2);
		jUpdateCommunityButton.setText(L.t("cmm.config.update"));
		jUpdateCommunityButton
			.addActionListener(new CMMConfigPanel_jUpdaetCommunityButton_actionAdapter(
				this));
		jPanel14.setLayout(gridLayout11);
		jSelectedIPStringLabel.setText(L.t("cmm.config.selected_ip"));
		jPanel12.setLayout(gridLayout12);
		jPanel15.setLayout(gridLayout13);
		jUpdateIPButton.setText(L.t("cmm.config.update"));
		jUpdateIPButton
			.addActionListener(new CMMConfigPanel_jUpdateIPButton_actionAdapter(
				this));
		jPanel10.setBorder(null);
		jSouthPanel.setBorder(titledBorder4);
		jSouthPanel.setLayout(gridLayout15);
		gridLayout11.setColumns(3);
		gridLayout13.setColumns(3);
		jPanel1.setLayout(borderLayout5);
		jLabel1.setText(L.t("cmm.config.ip_source"));
		jPanel3.setLayout(gridLayout3);
		jDHCPRadioButton.setHorizontalAlignment(SwingConstants.LEFT);
		jDHCPRadioButton.setText("DHCP");
		jDHCPRadioButton
			.addActionListener(new CMMConfigPanel_jDHCPRadioButton_actionAdapter(
				this));
		jStaticIPRadioButton.setHorizontalAlignment(SwingConstants.LEFT);
		jStaticIPRadioButton.setText(L.t("cmm.config.static"));
		jStaticIPRadioButton
			.addActionListener(new CMMConfigPanel_jStaticIPRadioButton_actionAdapter(
				this));
		jPanel3.setBorder(null);
		jMainPanel.setLayout(borderLayout6);
		jRefreshButton.setIcon(refreshIcon);
		jRefreshButton.setText(L.t("cmm.config.refresh"));
		jRefreshButton
			.addActionListener(new CMMConfigPanel_jRefreshButton_actionAdapter(
				this));
		jToolBar1.setBorder(null);
		jToolBar1.setFloatable(false);
		jResetCMMButton.setText(L.t("cmm.config.reset"));
		jResetCMMButton
			.addActionListener(new CMMConfigPanel_jResetCMMButton_actionAdapter(
				this));
		jLabel11.setFont(new java.awt.Font("Dialog", 1, 12));
		jLabel11.setForeground(Color.red);
		jLabel11.setText(L.t("cmm.config.reset_cmm"));
		gridLayout3.setColumns(1);
		gridLayout3.setHgap(20);
		gridLayout3.setRows(4);
		jPanel16.setLayout(gridLayout14);
		gridLayout14.setColumns(1);
		gridLayout14.setHgap(2);
		gridLayout14.setRows(2);
		gridLayout14.setVgap(2);
		jNoteLabel.setForeground(Color.blue);
		gridLayout15.setColumns(2);
		jPanel18.setLayout(gridLayout16);
		gridLayout16.setColumns(2);
		gridLayout16.setRows(2);
		jLabel2.setForeground(Color.blue);
		jLabel2.setText(L.t("cmm.config.fw_ver"));
		jLabel4.setForeground(Color.blue);
		jLabel4.setText(L.t("cmm.config.fw_tag"));
		jPanel17.setBorder(titledBorder5);
		jNorthPanel.setLayout(borderLayout4);
		jBladeModePanel.setBorder(titledBorder6);
		// A fixed minimum width keeps the absolutely positioned blade-mode buttons and captions
		// from being clipped when the west region shrinks.
		jBladeModePanel.setMinimumSize(new Dimension(350, 1));
		jBladeModePanel.setLayout(xYLayout1);
		jEnterpriseBladeRadioButton.setFont(new java.awt.Font("Arial", 1, 14));
		jEnterpriseBladeRadioButton.setText("EnterpriseBlade");
		jEnterpriseBladeRadioButton
			.addActionListener(new CMMConfigPanel_jEnterpriseBladeButton_actionAdapter(
				this));
		jOfficeBladeRadioButton.setFont(new java.awt.Font("Arial", 1, 14));
		jOfficeBladeRadioButton.setToolTipText("");
		jOfficeBladeRadioButton.setText("OfficeBlade\u2122");
		jOfficeBladeRadioButton
			.addActionListener(new CMMConfigPanel_jOfficeBladeRadioButton_actionAdapter(
				this));
		jLabel3.setForeground(Color.blue);
		jLabel3.setText(L.t("cmm.config.high_performance"));
		jLabel7.setForeground(Color.blue);
		jLabel7.setToolTipText("");
		jLabel7.setText(L.t("cmm.config.Quiet_operation_for"));
		jLabel9.setForeground(Color.blue);
		jLabel9.setToolTipText("");
		jLabel9.setText(L.t("cmm.config.low_noise_env"));
		jPanel7.add(jIPAddressStringLabel);
		jPanel7.add(jIPAddressTextField);
		jPanel2.add(jPanel5);
		jPanel6.add(jSubnetMaskStringLabel);
		jPanel6.add(jSubnetMaskTextField);
		jPanel2.add(jPanel7);
		jPanel5.add(jGatewayStringLabel);
		jPanel5.add(jGatewayTextField);
		jPanel2.add(jPanel6);
		jPanel2.add(jPanel4);
		jPanel4.add(jLabel5);
		jPanel4.add(jLanConfigurationUpdateButton);
		jPanel10.add(jPanel13);
		jPanel11.add(jCommunityStringLabel);
		jPanel11.add(jCommunityTextField);
		jPanel14.add(jLabel8);
		jPanel14.add(jUpdateCommunityButton);
		jPanel10.add(jPanel12);
		jPanel15.add(jNoteLabel);
		jPanel15.add(jUpdateIPButton);
		jPanel12.add(jSelectedIPStringLabel);
		jPanel12.add(jSelectedIPTextField);
		jPanel10.add(jPanel15);
		jCenterPanel.add(jPanel9);
		jPanel9.add(jLabel6, BorderLayout.NORTH);
		jPanel9.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jTable);
		jCenterPanel.add(jPanel8);
		jPanel3.add(jDHCPRadioButton);
		jPanel3.add(jStaticIPRadioButton);
		jLanConfigPanel.add(jPanel1);
		jLanConfigPanel.add(jPanel2);
		jMainPanel.add(jCenterPanel, BorderLayout.CENTER);
		jMainPanel.add(jSouthPanel, BorderLayout.SOUTH);
		jSouthPanel.add(jPanel18);
		jPanel18.add(jLabel2);
		jPanel18.add(jFirmwareVersionLabel);
		jPanel18.add(jLabel4);
		jPanel18.add(jFirmwareTagLabel);
		jSouthPanel.add(jPanel17);
		jPanel17.add(jResetCMMButton);
		jPanel17.add(jLabel11);
		jMainPanel.add(jNorthPanel, BorderLayout.NORTH);
		this.add(jMainPanel, BorderLayout.CENTER);
		this.add(jToolBar1, BorderLayout.NORTH);
		jToolBar1.add(jRefreshButton);
		jPanel1.add(jLabel1, BorderLayout.NORTH);
		jPanel1.add(jPanel3, BorderLayout.CENTER);
		jPanel8.add(jPanel16, BorderLayout.SOUTH);
		jPanel16.add(jPanel11);
		jPanel16.add(jPanel14);
		jPanel8.add(jPanel10, BorderLayout.NORTH);
		jNorthPanel.add(jLanConfigPanel, BorderLayout.CENTER);
		jNorthPanel.add(jBladeModePanel, BorderLayout.WEST);
		// Each radio button sits above its caption labels at fixed XY offsets inside the
		// blade-mode panel.
		jBladeModePanel.add(jEnterpriseBladeRadioButton,
			new XYConstraints(7, 3, 167, -1));
		jBladeModePanel.add(jOfficeBladeRadioButton,
			new XYConstraints(7, 49, 178, -1));
		jBladeModePanel.add(jLabel9, new XYConstraints(30, 88, -1, -1));
		jBladeModePanel.add(jLabel3, new XYConstraints(30, 27, -1, -1));
		jBladeModePanel.add(jLabel7, new XYConstraints(30, 74, -1, -1));
		// 0 is ListSelectionModel.SINGLE_SELECTION. Only one row can be selected at a time, so the
		// selected row maps to exactly one SNMP destination.
		jTable.setSelectionMode(0);
		// Every selection change copies the chosen row's IP into the editable selected-IP field
		// through jtableValueChanged.
		jTable.getSelectionModel().addListSelectionListener(
			new IPListSelectionListener(this));
	}

	/**
	 * Stores the session panel and status label through the superclass, then loads device data on
	 * a new thread so the IPMI round trips don't block the caller.
	 */
	@Override
	public void preset(final CMMSessionPanel cmmSessionPanel2,
		final JLabel xMessage2)
	{
		super.preset(cmmSessionPanel2, xMessage2);

		final Thread thread = new Thread()
		{
			public void run()
			{
				getData();
			}
		};
		thread.start();
	}

	/**
	 * Reads the LAN mode, addresses, firmware strings, community string, destination list and
	 * blade mode in one session. Returns false only when no session controller could be created;
	 * in that case no widget is changed. Individual read failures show up as null or empty widget
	 * values, apart from the firmware dialog.
	 */
	private boolean getData()
	{
		// The LAN command opens the session. The other two commands are given its IPMI interface
		// below, so all three send over the same connection.
		final IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		final IPMIRaritanOEMCommand ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(
			null);
		final IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiLanCommand);
		if(sessionController == null)
		{
			return false;
		}

		ipmiRaritanOEMCommand
			.setIPMIInterface(ipmiLanCommand.getIPMIInterface());
		ipmiCMMOEMCommand.setIPMIInterface(ipmiLanCommand.getIPMIInterface());

		// The row count is captured once, and row 0 is removed that many times. Indices shift down
		// after each removal, so this empties the model whatever it held, including from an
		// earlier refresh.
		final int rowCount = ts.getTableModel().getRowCount();
		for(int i = 0; i < rowCount; i++)
		{
			((DefaultTableModel) ((DefaultTableModel) ts.getTableModel())).removeRow(0);
		}

		// The setting type decides the radio state. 0x01 means static and enables the three
		// address fields, and 0x02 means DHCP and disables them. Both go through the same handlers
		// a user click would call. Any other value deselects both buttons and leaves field
		// enablement as it was.
		final byte lanSetting = ipmiLanCommand.getLanSettingType();
		final String ip = ipmiLanCommand.getIP();
		final String gateway = ipmiLanCommand.getGatewayIP();
		final String subnetMask = ipmiLanCommand.getSubnetMask();
		if(lanSetting == 0x01)
		{
			jStaticIPRadioButton.setSelected(true);
			jDHCPRadioButton.setSelected(false);
			jStaticIPRadioButton_actionPerformed(null);
		}
		else if(lanSetting == 0x02)
		{
			jStaticIPRadioButton.setSelected(false);
			jDHCPRadioButton.setSelected(true);
			jDHCPRadioButton_actionPerformed(null);
		}
		else
		{
			jStaticIPRadioButton.setSelected(false);
			jDHCPRadioButton.setSelected(false);
		}
		jIPAddressTextField.setText(ip);
		jGatewayTextField.setText(gateway);
		jSubnetMaskTextField.setText(subnetMask);

		// Selector 1 returns the version and selector 2 the tag. If either is null, a dialog is
		// shown, but both labels are still set to whatever came back.
		final String version = ipmiRaritanOEMCommand
			.getFirmwareVersionFromIPMI(1);
		final String tag = ipmiRaritanOEMCommand.getFirmwareVersionFromIPMI(2);
		if(version == null || tag == null)
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.get_fw_ver_failed"));
		}
		jFirmwareVersionLabel.setText(version);
		jFirmwareTagLabel.setText(tag);

		final String communityString = ipmiLanCommand.getCommunityString();
		jCommunityTextField.setText(communityString);
		// list the SNMP destinations starting at index 1
		final int numberOfDestination = ipmiLanCommand
			.getNumberOfDestination();
		// Destination numbering starts at 1 and runs to the count, so a count of 0 adds no rows.
		// Each row's sequence column shows its destination number.
		for(int i = 1; i <= numberOfDestination; i++)
		{
			final String aIP = ipmiLanCommand
				.getDestinationIP((byte) i);
			final ArrayList raw = new ArrayList();
			raw.add("" + i);

			raw.add(aIP);

			((DefaultTableModel) ts.getTableModel()).addRow(raw.toArray());
		}

		// Selecting the first row fires the selection listener, which puts that row's IP into the
		// selected-IP field, ready for editing.
		if(jTable.getRowCount() > 0)
		{
			jTable.setRowSelectionInterval(0, 0);
		}

		// If getBladeMode throws, bladeMode stays 0. A returned value other than 0 or 1 reaches
		// the empty default branch and leaves both mode buttons as they were.
		byte bladeMode = 0;
		try
		{
			bladeMode = ipmiCMMOEMCommand.getBladeMode();
		}
		catch(IPMIException ex)
		{
			// on failure the enterprise mode (0) is shown
		}
		switch(bladeMode)
		{
			case 0:
				jEnterpriseBladeRadioButton.setSelected(true);
				break;
			case 1:
				jOfficeBladeRadioButton.setSelected(true);
				break;
			default:
		}

		// Reached on every path that created a session, so the connection is released after all
		// reads.
		sessionController.closeSession();
		return true;
	}

	/**
	 * Replaces the table model with an empty one whose columns come from getHeader and wraps it in
	 * a new TableSorter. Calling it again discards all rows and resets the column widths to 50 and
	 * 150 pixels.
	 */
	public void showHeader()
	{
		final ArrayList headerList = getHeader();
		final DefaultTableModel dtm = new DefaultTableModel(headerList
			.toArray(), 0);
		this.ts = new TableSorter(dtm);
		jTable.setModel(ts);
		jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		jTable.getColumnModel().getColumn(1).setPreferredWidth(150);
	}

	/**
	 * Two column names, sequence number and IP. Each is padded with four spaces, which widens the
	 * header text.
	 */
	public ArrayList getHeader()
	{
		final ArrayList headerList = new ArrayList();
		headerList.add(L.t("cmm.config.Sequence") + "    ");
		headerList.add(L.t("cmm.config.ip") + "    ");
		return headerList;
	}

	/**
	 * Disables the address fields, since under DHCP the device chooses them. getData also calls it
	 * with a null event.
	 */
	public void jDHCPRadioButton_actionPerformed(final ActionEvent e)
	{
		jIPAddressTextField.setEnabled(false);
		jSubnetMaskTextField.setEnabled(false);
		jGatewayTextField.setEnabled(false);
	}

	/**
	 * Enables the address fields for editing. getData also calls it with a null event when the
	 * device reports static mode.
	 */
	public void jStaticIPRadioButton_actionPerformed(final ActionEvent e)
	{
		jIPAddressTextField.setEnabled(true);
		jSubnetMaskTextField.setEnabled(true);
		jGatewayTextField.setEnabled(true);
	}

	/**
	 * The selected row is a view index and the value is read through the sorter, so the IP matches
	 * what the user sees even after sorting. A negative row, as when the selection is cleared
	 * during removeRow, leaves the field unchanged.
	 */
	public void jtableValueChanged()
	{
		final int row = jTable.getSelectedRow();
		if(row < 0)
		{
			return;
		}
		final String ip = (String) ts.getValueAt(row, 1);
		jSelectedIPTextField.setText(ip);
	}

	/**
	 * Checks the address format on the event thread before anything is sent. Only a valid address
	 * starts the background update.
	 */
	public void jUpdateIPButton_actionPerformed(final ActionEvent e)
	{
		final String selectedIP = jSelectedIPTextField.getText();
		final boolean b = IPMILanCommand.isIPAddress(selectedIP);
		if(!b)
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.ip_error"));
			return;
		}

		final Thread thread = new Thread()
		{
			public void run()
			{
				updateSNMPDestination();
			}
		};
		thread.start();
	}

	/**
	 * Writes four PEF and LAN settings for the selected destination. Alert filter entry 1 gets
	 * policy 0, the alert policy entry at the destination number points at that same destination,
	 * the destination gets the IP with an all-zero MAC, and the destination type is set. For
	 * example, selected row 2 gives index 2 and destinationIndex 3.
	 */
	public void updateSNMPDestination()
	{
		final String ip = jSelectedIPTextField.getText();
		// The table row is zero-based, but the table was filled from destination 1 upward, so row
		// 0 is destination 1. A cast to byte wraps past 127. With no row selected nothing is sent.
		if(jTable.getSelectedRow() < 0)
		{
			return;
		}
		final byte index = (byte) jTable.getSelectedRow();
		final IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		final IPMIPEFCommand ipmiPEFCommand = new IPMIPEFCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiLanCommand);
		if(sessionController == null)
		{
			return;
		}
		ipmiPEFCommand.setIPMIInterface(ipmiLanCommand.getIPMIInterface());
		final byte policyNumber = 0;
		final byte destinationIndex = (byte) (index + 1);
		// All four results are kept in separate variables, so every set call is sent even if an
		// earlier one fails. They are combined only afterwards.
		final boolean b1 = ipmiPEFCommand.setDefaultEventFilterTableEntry(
			(byte) 1, policyNumber);
		final boolean b2 = ipmiPEFCommand.setDefaultAlertPolicyTableEntry(
			destinationIndex, policyNumber, destinationIndex);
		final boolean b3 = ipmiLanCommand.setDesitnationIPandMAC(
			destinationIndex, ip, "00:00:00:00:00:00");
		final boolean b4 = ipmiLanCommand
			.setDefaultPEFDestinationType(destinationIndex);
		final boolean b = b1 && b2 && b3 && b4;
		if(b)
		{
			// On success only the table cell is updated in place, at the same row index. The
			// device is not re-read.
			jTable.setValueAt(ip, index, 1);
		}
		else
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.snmp_fail"));
		}
		sessionController.closeSession();
	}

	/**
	 * Reloads everything on a new thread, just like preset.
	 */
	public void jRefreshButton_actionPerformed(final ActionEvent e)
	{
		final Thread thread = new Thread()
		{
			public void run()
			{
				getData();
			}
		};
		thread.start();
	}

	/**
	 * Rejects an empty community before any session is opened. The outcome is reported in the
	 * xMessage status label rather than a dialog, and this handler sends the command on the
	 * calling thread.
	 */
	public void jUpdaetCommunityButton_actionPerformed(final ActionEvent e)
	{
		final String community = jCommunityTextField.getText();
		if(community == null || community.length() == 0)
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.comm_empty"));
			return;
		}
		final IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiLanCommand);
		if(sessionController == null)
		{
			return;
		}
		final boolean b = ipmiLanCommand.setCommunityString(community);
		if(b)
		{
			xMessage.setText(L.t("cmm.config.update_comm_done"));
		}
		else
		{
			xMessage.setText(L.t("cmm.config.update_comm_failed"));
		}
		sessionController.closeSession();
	}

	/**
	 * Picks the DHCP or static flow from the radio state and runs it on a new thread. With neither
	 * button selected, as after an unknown setting type, the button does nothing.
	 */
	public void jLanConfigurationUpdateButton_actionPerformed(
		final ActionEvent e)
	{
		if(jDHCPRadioButton.isSelected())
		{
			final Thread thread = new Thread()
			{
				public void run()
				{
					helpDHCP();
				}
			};
			thread.start();
		}
		else if(jStaticIPRadioButton.isSelected())
		{
			final Thread thread = new Thread()
			{
				public void run()
				{
					helpStaticIP();
				}
			};
			thread.start();
		}
	}

	/**
	 * Runs on the worker thread, so the confirmation dialog is shown from there. Only an explicit
	 * Yes continues. Polling stops before setting type 2 is sent, and the login UI is closed
	 * afterwards.
	 */
	public void helpDHCP()
	{
		String message = L.t("cmm.config.helpDHCP");
		final int result = JOptionPane.showConfirmDialog(findParentFrame(), 
			message, "Confirmation", JOptionPane.YES_NO_OPTION);
		if(result != JOptionPane.YES_OPTION)
		{
			return;
		}
		xMessage.setText(L.t("cmm.config.send_dhcp"));
		this.cmmSessionPanel.bladeSystemEntity.stopPooling();
		final IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiLanCommand);
		if(sessionController == null)
		{
			return;
		}
		ipmiLanCommand.setLanSettingType((byte) 2);
		cmmSessionPanel.cmmLoginPanel.cmmLoginUI.closeLoginUI();
	}

	public void helpStaticIP()
	{
		String message = L.t("cmm.config.helpStatic");
		final int result = JOptionPane.showConfirmDialog(findParentFrame(), 
			message, "Confirmation", JOptionPane.YES_NO_OPTION);
		if(result != JOptionPane.YES_OPTION)
		{
			return;
		}
		final String ip = jIPAddressTextField.getText();
		final String gateway = jGatewayTextField.getText();
		final String subnetMask = jSubnetMaskTextField.getText();

		if(ip.equals("0.0.0.0"))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.ip_cannot_0"));
			return;
		}
		if(gateway.equals("0.0.0.0"))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.gateway_cannot_0"));
			return;
		}
		if(subnetMask.equals("0.0.0.0"))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.subnet_mask_cannot_0"));
			return;
		}

		if(!IPMILanCommand.isIPAddress(ip))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.ip_error"));
			return;
		}
		if(!IPMILanCommand.isIPAddress(gateway))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.gateway_error"));
			return;
		}
		if(!IPMILanCommand.isIPAddress(subnetMask))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.subnet_mask_error"));
			return;
		}

		// a valid netmask is a contiguous run of ones followed by zeros
		final int intValue = ByteUtility.ipToInt(subnetMask);
		// (-v & v) isolates the lowest set bit, and subtracting 1 gives all ones below it. OR-ing
		// with v yields -1 only when no zero bit lies above that bit. For 0xFFFFFF00 this gives
		// 0x100, then 0xFF, then 0xFFFFFFFF, which passes. For 0xFF00FF00 the result is
		// 0xFF00FFFF, which is rejected.
		if((((0 - intValue) & intValue) - 1 | intValue) != -1)
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.wrong_netmask"));
			return;
		}
		final int _ip, _gw, _nm;
		_ip = ByteUtility.ipToInt(ip);
		_gw = ByteUtility.ipToInt(gateway);
		_nm = ByteUtility.ipToInt(subnetMask);

		// The IP and gateway must share the network part under the mask. For example, 0x0A000005
		// and 0x0A000101 with mask 0xFFFFFF00 give 0x0A000000 and 0x0A000100, so they are
		// rejected.
		if((_ip & _nm) != (_gw & _nm))
		{
			JOptionPane.showMessageDialog(findParentFrame(), 
				L.t("cmm.config.ip_gateway_same"));
			return;
		}

		// From here the flow mirrors helpDHCP: stop polling, open a session, send the settings,
		// then close the login UI.
		xMessage.setText(L.t("cmm.config.send_static"));
		this.cmmSessionPanel.bladeSystemEntity.stopPooling();
		final IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiLanCommand);
		if(sessionController == null)
		{
			return;
		}

		// The IP, gateway and mask are written before the setting type 1 that switches the device
		// to static addressing.
		ipmiLanCommand.setIP(ip);
		ipmiLanCommand.setGatewayIP(gateway);
		ipmiLanCommand.setSubnetMask(subnetMask);
		ipmiLanCommand.setIP(ip);
		ipmiLanCommand.setLanSettingType((byte) 1);

		cmmSessionPanel.cmmLoginPanel.cmmLoginUI.closeLoginUI();
	}

	/**
	 * The confirmation dialog is shown on the worker thread. Only an explicit Yes goes ahead;
	 * closing the dialog cancels.
	 */
	public void jResetCMMButton_actionPerformed(final ActionEvent e)
	{
		// The reset sequence is: status message, stop polling, cold reset, and then close the
		// login UI. The login UI is closed whether or not coldReset succeeded.
		final Thread thread = new Thread()
		{
			public void run()
			{
				int result = JOptionPane
					.showConfirmDialog(findParentFrame(), 
						L.t("cmm.config.resetCMM"), 
						"Confirmation", JOptionPane.YES_NO_OPTION);
				if(result != JOptionPane.YES_OPTION)
				{
					return;
				}
				xMessage.setText(L.t("cmm.config.send_reset"));
				cmmSessionPanel.bladeSystemEntity
					.stopPooling();
				coldReset();
				cmmSessionPanel.cmmLoginPanel.cmmLoginUI
					.closeLoginUI();
			}
		};
		thread.start();
	}

	/**
	 * Opens its own session with a global command, sends a cold reset and closes the session. If
	 * no session can be made, nothing is sent and no message appears. HeadlessException comes from
	 * the failure dialog.
	 */
	private void coldReset() throws HeadlessException
	{
		final IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiGlobalCommand);
		if(sessionController != null)
		{
			boolean b = false;
			b = ipmiGlobalCommand.coldReset();
			if(!b)
			{
				JOptionPane.showMessageDialog(findParentFrame(), L
					.t("cmm.config.cold_reset_failed"));
			}
			sessionController.closeSession();
		}
	}

	/**
	 * Writes blade mode 0, the value getData maps to the enterprise button. It runs on the event
	 * thread. A thrown IPMIException leaves b false, so the failure check below also sees it.
	 */
	public void jEnterpriseBladeButton_actionPerformed(
		final ActionEvent e)
	{
		final IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiCMMOEMCommand);
		if(sessionController != null)
		{
			boolean b = false;
			try
			{
				b = ipmiCMMOEMCommand.setBladeMode((byte) 0);
			}
			catch(IPMIException ex)
			{
				JOptionPane.showMessageDialog(findParentFrame(), L
				   	.t("cmm.config.set_blade_mode_failed"));
			}

			if(!b)
			{
				JOptionPane.showMessageDialog(findParentFrame(), L
					    .t("cmm.config.set_blade_mode_failed"));
			}
			sessionController.closeSession();
		}
	}

	/**
	 * Writes blade mode 1, the value getData maps to the office button. Error handling is the same
	 * as in the enterprise handler.
	 */
	public void jOfficeBladeRadioButton_actionPerformed(
		final ActionEvent e)
	{
		final IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		final ISessionController sessionController = SessionControllerFactory
			.createSessionController(this.cmmSessionPanel.ipmiInterfaceConfig,
				ipmiCMMOEMCommand);
		if(sessionController != null)
		{
			boolean b = false;
			try
			{
				b = ipmiCMMOEMCommand.setBladeMode((byte) 1);
			}
			catch(IPMIException ex)
			{
				JOptionPane.showMessageDialog(findParentFrame(), L
				   	.t("cmm.config.set_blade_mode_failed"));
			}
			if(!b)
			{
				JOptionPane.showMessageDialog(findParentFrame(), L
						.t("cmm.config.set_blade_mode_failed"));
			}

			sessionController.closeSession();
		}
	}

}

/**
 * Each adapter class below holds the panel and forwards exactly one widget event to the matching
 * handler method. This one forwards the reset button.
 */
final class CMMConfigPanel_jResetCMMButton_actionAdapter implements
	java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jResetCMMButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jResetCMMButton_actionPerformed(e);
	}
}

/**
 * Forwards Refresh button clicks to jRefreshButton_actionPerformed.
 */
final class CMMConfigPanel_jRefreshButton_actionAdapter implements
	java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jRefreshButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jRefreshButton_actionPerformed(e);
	}
}

/**
 * Forwards every table selection change, including adjusting events, to jtableValueChanged. That
 * method ignores the cleared-selection case.
 */
final class IPListSelectionListener implements
	javax.swing.event.ListSelectionListener
{
	CMMConfigPanel adaptee;

	IPListSelectionListener(final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void valueChanged(final ListSelectionEvent e)
	{
		adaptee.jtableValueChanged();
	}
}

/**
 * Forwards the destination update button to jUpdateIPButton_actionPerformed.
 */
final class CMMConfigPanel_jUpdateIPButton_actionAdapter implements
	java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jUpdateIPButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jUpdateIPButton_actionPerformed(e);
	}
}

/**
 * Forwards the community update button to the community handler, which sends the change on the
 * event thread.
 */
final class CMMConfigPanel_jUpdaetCommunityButton_actionAdapter
	implements java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jUpdaetCommunityButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jUpdaetCommunityButton_actionPerformed(e);
	}
}

/**
 * Forwards enterprise-mode radio clicks, so each click sends a set-mode command.
 */
final class CMMConfigPanel_jEnterpriseBladeButton_actionAdapter
	implements java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jEnterpriseBladeButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jEnterpriseBladeButton_actionPerformed(e);
	}
}

/**
 * Forwards office-mode radio clicks, so each click sends a set-mode command.
 */
final class CMMConfigPanel_jOfficeBladeRadioButton_actionAdapter implements
	java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jOfficeBladeRadioButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jOfficeBladeRadioButton_actionPerformed(e);
	}
}

/**
 * Forwards the LAN Update button to the dispatcher that picks the DHCP or static flow.
 */
final class CMMConfigPanel_jLanConfigurationUpdateButton_actionAdapter
	implements java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jLanConfigurationUpdateButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jLanConfigurationUpdateButton_actionPerformed(e);
	}
}

/**
 * Forwards static radio clicks, which enable the address fields.
 */
final class CMMConfigPanel_jStaticIPRadioButton_actionAdapter implements
	java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jStaticIPRadioButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jStaticIPRadioButton_actionPerformed(e);
	}
}

/**
 * Forwards DHCP radio clicks, which disable the address fields.
 */
final class CMMConfigPanel_jDHCPRadioButton_actionAdapter implements
	java.awt.event.ActionListener
{
	CMMConfigPanel adaptee;

	CMMConfigPanel_jDHCPRadioButton_actionAdapter(
		final CMMConfigPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(final ActionEvent e)
	{
		adaptee.jDHCPRadioButton_actionPerformed(e);
	}
}
