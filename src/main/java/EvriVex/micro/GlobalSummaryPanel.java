/*
 * Builds a two-column Swing panel with a module-count summary, an icon legend and a middle-plane
 * block of board and product fields read over IPMI. The constructor builds and places the three
 * sub-panels, copies the totals from NodeStatusPanel's static counts, and starts a background
 * thread that opens a session, reads FRU data and fills the value labels. If no session or no data
 * comes back, those labels stay blank. Callers then push current counts through update, which
 * shows each row as current over the total captured at construction.
 */
package EvriVex.micro;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GlobalSummaryPanel extends JPanel
{
	/**
	 * Totals shown after the slash in update. They are set once in the constructor, so later
	 * changes to NodeStatusPanel's counts are not picked up, and the initial 8 and 4 are always
	 * overwritten.
	 */
	int totalNodes;
	int totalPS = 8;
	int totalSwitch = 4;
	IPMIInterfaceConfig ipmiInterfaceConfig;
	FRUInfo fruInfo;

	JLabel lbl_node = new JLabel( "Blade:" );
	JLabel lbl_power = new JLabel( "Power:" );
	JLabel lbl_switch = new JLabel( "Switch:" );
	
	JLabel cont_node = new JLabel( "" );
	JLabel cont_power = new JLabel( "" );
	JLabel cont_switch = new JLabel( "" );
	
	JPanel summaryPanel;
	JPanel helpPanel;
	JPanel middlePlanePanel;
	
	/**
	 * Icons are loaded from classpath resources when the panel is built, and these same files back
	 * the legend rows in getHelpPanel.
	 */
	ImageIcon alertIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentAlert.gif" ) );
	ImageIcon uidIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentUID.gif" ) );
	ImageIcon powerOnIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentPowerOn.gif" ) );
	ImageIcon powerOffIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentPowerOff.gif" ) );
	ImageIcon powerFailureIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentPowerFailure.gif" ) );
	ImageIcon indexNumberIcon = new ImageIcon( this.getClass().getResource( "/images/index_number.gif" ) );
	ImageIcon mouseOnIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeMouseOnExample.gif" ) );
	ImageIcon mouseFocusIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeFocus2Example.png" ) );

	JLabel lbl_1 =  new JLabel();
	JLabel lbl_2 =  new JLabel();
	JLabel lbl_3 =  new JLabel();
	JLabel lbl_4 =  new JLabel();
	JLabel lbl_5 =  new JLabel();
	JLabel lbl_6 =  new JLabel();
	JLabel lbl_7 =  new JLabel();
	JLabel lbl_8 =  new JLabel();
	
	JLabel lbl_boardTitle = new JLabel("Board Info");
	JLabel lbl_board1 = new JLabel("Board mfg. Date/Time:");
	/**
	 * Each ...String label is the value cell beside its caption and is filled only by getfruInfo.
	 * The numeric suffixes follow the captions, not the row order in getMiddlePlanePanel, where
	 * Language comes first.
	 */
	JLabel lbl_board1String = new JLabel();
	JLabel lbl_board2 = new JLabel("Board Manufacturer Name:");
	JLabel lbl_board2String = new JLabel();
	JLabel lbl_board3 = new JLabel("Board Product Name:");
	JLabel lbl_board3String = new JLabel();
	JLabel lbl_board4 = new JLabel("Board Serial Number:");
	JLabel lbl_board4String = new JLabel();
	JLabel lbl_board5 = new JLabel("Board Part Number:");
	JLabel lbl_board5String = new JLabel();
	JLabel lbl_board6 = new JLabel("Language:");
	JLabel lbl_board6String = new JLabel();
	
	JLabel lbl_proTitle = new JLabel("Product Info");
	JLabel lbl_pro1 = new JLabel("Product Manufacturer Name:");
	JLabel lbl_pro1String = new JLabel();
	JLabel lbl_pro2 = new JLabel("Product Name:");
	JLabel lbl_pro2String = new JLabel();
	JLabel lbl_pro3 = new JLabel("Product PartModel Number:");
	JLabel lbl_pro3String = new JLabel();
	JLabel lbl_pro4 = new JLabel("Product Version:");
	JLabel lbl_pro4String = new JLabel();
	JLabel lbl_pro5 = new JLabel("Product Serial Number:");
	JLabel lbl_pro5String = new JLabel();
	JLabel lbl_pro6 = new JLabel("Product Asset Tag:");
	JLabel lbl_pro6String = new JLabel();
	
	
	public GlobalSummaryPanel( IPMIInterfaceConfig ipmiInterfaceconfig )
	{
		super ();
		this.setLayout( new MigLayout( "", "", "" ) );
		
		lbl_node.setForeground(Color.blue);
		lbl_power.setForeground(Color.blue);
		lbl_switch.setForeground(Color.blue);
		
		totalNodes = NodeStatusPanel.numberOfNodes;
		totalPS = NodeStatusPanel.numberOfPS;
		totalSwitch = NodeStatusPanel.numberOfSwitch;
		
		// Column 0 stacks the summary over the legend, and the middle-plane panel sits in column 1
		// spanning both rows.
		summaryPanel = getSummaryPanel();
		helpPanel = getHelpPanel();
		middlePlanePanel = getMiddlePlanePanel();
		this.add( summaryPanel, "cell 0 0" );
		this.add( helpPanel, "cell 0 1" );
		this.add( middlePlanePanel, "cell 1 0, spany 2" );
		// Must be assigned before the thread starts, because run reads this field rather than the
		// constructor parameter, whose name differs only in case.
		this.ipmiInterfaceConfig = ipmiInterfaceconfig;
		// The FRU read runs on its own thread, so construction returns without waiting for the
		// IPMI round trip.
		Thread thread = new Thread()
		{
			public void run()
			{
				getfruInfo( ipmiInterfaceConfig );
			}//End of public void run() {
		};
		thread.start();
		
	}//End of public GlobalSummaryPanel( IPMIInterfaceConfig ipmiInterfaceconfig ) {
	
	/**
	 * Rows start at 1 and leave row 0 empty; each caption sits in column 0 with its value label in
	 * column 1.
	 */
	public JPanel getSummaryPanel()
	{
		JPanel panel = new JPanel( new MigLayout( "", "", "" ) );
		TitledBorder border = new TitledBorder( "Summary" );
		
		panel.add( lbl_node, "cell 0 1" );
		panel.add( cont_node, "cell 1 1" );
		panel.add( lbl_power, "cell 0 2" );
		panel.add( cont_power, "cell 1 2" );
		panel.add( lbl_switch, "cell 0 3" );
		panel.add( cont_switch, "cell 1 3" );
		
		panel.setBorder( border );
		return panel;
	}//End of public JPanel getSummaryPanel() {
	
	public JPanel getHelpPanel()
	{
		JPanel panel = new JPanel( new MigLayout( "", "", "" ) );
		TitledBorder border = new TitledBorder( "Icon Expression" );
		
		lbl_1.setIcon(powerOnIcon);
		lbl_1.setText("Power On");
		lbl_2.setIcon(powerOffIcon);
		lbl_2.setText("Power Off");
		lbl_3.setIcon(powerFailureIcon);
		lbl_3.setText("Power Failure");
		lbl_4.setIcon(uidIcon);
		lbl_4.setText("UID");
		lbl_5.setIcon(alertIcon);
		lbl_5.setText("Alert (Blinking)");
		lbl_6.setIcon(indexNumberIcon);
		lbl_6.setText("Module Index");
		lbl_7.setIcon(mouseOnIcon);
		lbl_7.setText("Mouse On Module");
		lbl_8.setIcon(mouseFocusIcon);
		lbl_8.setText("Focus on Module");
		
		panel.add( lbl_1, "cell 0 0" );
		panel.add( lbl_2, "cell 0 1" );
		panel.add( lbl_3, "cell 0 2" );
		panel.add( lbl_4, "cell 0 3" ); 
		panel.add( lbl_5, "cell 0 4" );
		panel.add( lbl_6, "cell 0 5" );
		panel.add( lbl_7, "cell 0 6" );
		panel.add( lbl_8, "cell 0 7" );
		
		panel.setBorder( border );
		return panel;
	}//End of public JPanel getHelpPanel() {
	
	/**
	 * Blue section titles take rows 0 and 7, with board fields in rows 1–6 and product fields in
	 * rows 8–13. Each caption is in column 0 and each value in column 1.
	 */
	public JPanel getMiddlePlanePanel()
	{
		JPanel panel = new JPanel( new MigLayout( "", "", "" ) );
		TitledBorder border = new TitledBorder( "Middle Plane Information" );
		lbl_boardTitle.setForeground(Color.blue);
		lbl_proTitle.setForeground(Color.blue);
		
		panel.add( lbl_boardTitle, "cell 0 0" );
		panel.add( lbl_board6, "cell 0 1" );
		panel.add( lbl_board6String, "cell 1 1" );
		panel.add( lbl_board1, "cell 0 2" );
		panel.add( lbl_board1String, "cell 1 2" );
		panel.add( lbl_board2, "cell 0 3" );
		panel.add( lbl_board2String, "cell 1 3" );
		panel.add( lbl_board3, "cell 0 4" );
		panel.add( lbl_board3String, "cell 1 4" );
		panel.add( lbl_board4, "cell 0 5" );
		panel.add( lbl_board4String, "cell 1 5" );
		panel.add( lbl_board5, "cell 0 6" );
		panel.add( lbl_board5String, "cell 1 6" );
		panel.add( lbl_proTitle, "cell 0 7" );
		panel.add( lbl_pro1, "cell 0 8" );
		panel.add( lbl_pro1String, "cell 1 8" );
		panel.add( lbl_pro2, "cell 0 9" );
		panel.add( lbl_pro2String, "cell 1 9" );
		panel.add( lbl_pro3, "cell 0 10" );
		panel.add( lbl_pro3String, "cell 1 10" );
		panel.add( lbl_pro4, "cell 0 11" );
		panel.add( lbl_pro4String, "cell 1 11" );
		panel.add( lbl_pro5, "cell 0 12" );
		panel.add( lbl_pro5String, "cell 1 12" );
		panel.add( lbl_pro6, "cell 0 13" );
		panel.add( lbl_pro6String, "cell 1 13" );
		
		
		panel.setBorder( border );
		return panel;
	}
	
	/**
	 * Opens a session through the factory with a FRU command bound to it, reads FRU data with
	 * argument 2, and copies the fields into the value labels. The session is closed on the
	 * no-data path and on the normal path.
	 */
	public void getfruInfo( IPMIInterfaceConfig ipmiInterfaceConfig )
	{		
		ISessionController sessionController = null;
		IPMIFRUCommand ipmiFRUCommand = new IPMIFRUCommand( null );
		sessionController = SessionControllerFactory.createSessionController( ipmiInterfaceConfig, ipmiFRUCommand );
		// An unreachable CMM gives no session, and a failed read no FRU: the labels stay empty.
		if ( sessionController == null ) return;
		
		fruInfo = ipmiFRUCommand.getFRUData( (byte) 2 );		
		if ( fruInfo == null ) { sessionController.closeSession(); return; }
		
		// Byte fields are decoded with the platform default charset, then trimmed, which strips
		// padding spaces and NUL bytes at either end.
		lbl_board1String.setText(new String( getMfgDateTime( fruInfo.fru.board.mfgDateTime ) ));
		lbl_board2String.setText(new String( fruInfo.fru.board.boardManufacturer ).trim());
		lbl_board3String.setText(new String( fruInfo.fru.board.boardProductName ).trim());
		lbl_board4String.setText(new String( fruInfo.fru.board.boardSerialNumber ).trim());
		lbl_board5String.setText(new String( fruInfo.fru.board.boardPartNumber ).trim());
		// Only language code 0 is shown as English; any other value shows unKnown.
		lbl_board6String.setText(fruInfo.fru.board.languageCode == 0x00 ?  new String( "English" ) : new String( "unKnown" ));
		
		lbl_pro1String.setText(new String( fruInfo.fru.product.productManufacturerName ).trim());
		lbl_pro2String.setText(new String( fruInfo.fru.product.productName ).trim());
		lbl_pro3String.setText(new String( fruInfo.fru.product.productPartModelNumber ).trim());
		lbl_pro4String.setText(new String( fruInfo.fru.product.productVersion ).trim());
		lbl_pro5String.setText(new String( fruInfo.fru.product.productSerialNumber ).trim());
		lbl_pro6String.setText(new String( fruInfo.fru.product.assetTag ).trim());
		
		sessionController.closeSession();
		
	} //End of getfruInfo()
	
	/**
	 * Decodes the three-byte board manufacturing time (minutes since the base set below) and
	 * appends the raw bytes in stored order. The array needs at least three bytes. Example: bytes
	 * 0x10, 0x00, 0x00 give 16 minutes, which is 960000 ms, so the result reads 1996/01/01
	 * 00:16:00.
	 */
	private String getMfgDateTime( byte[] mfgDateTime )
	{
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// getInstance uses the default time zone, so both the base and the result are local time.
		// set leaves milliseconds from the current time in place, but the pattern shows none.
		Calendar cal = Calendar.getInstance();
		cal.set(1996, 0, 1, 0, 0, 0);//The date: 00:00:00 on the 1st of January, 1996
		
		//3&2&1 Byte = Time(mins) when board was mfg.,numbered in min. from 0:00:00 hours 1st of January, 1996
		long timeValue = ( mfgDateTime[2] & 0x000000FF ) << 16;
		// The & 0xFF masks stop sign extension for bytes of 0x80 and above; byte 2 is the most
		// significant and byte 0 the least.
		timeValue += ( mfgDateTime[1] & 0x000000FF ) << 8;
		timeValue += ( mfgDateTime[0] & 0x000000FF );
		// The multiply happens in long, because the three-byte maximum of 16777215 minutes becomes
		// about 1.0e12 ms, far past int range.
		timeValue *= 60000; //from min.. to ms
		cal.setTimeInMillis(cal.getTimeInMillis() + timeValue );
		
		return sdf.format( cal.getTime() ) + " ("+
					ByteUtility.byteToHex( mfgDateTime[0] ) + " " +
					ByteUtility.byteToHex( mfgDateTime[1] ) + " " +
					ByteUtility.byteToHex( mfgDateTime[2] ) + ")"; 
	}
	
	/**
	 * Example: update(3, 2, 1) with totals 10, 8 and 4 shows "3 / 10", "2 / 8" and "1 / 4", each
	 * followed by two spaces.
	 */
	public void update( int curNodes, int curPower, int curSwitch )
	{
		cont_node.setText(curNodes + " / "  + totalNodes + "  ");
		cont_power.setText(curPower + " / " + this.totalPS + "  ");
		cont_switch.setText(curSwitch + " / " + this.totalSwitch + "  ");
	}//End of public void update( int curNodes, int curPower, int curSwitch ) {
	
}//End of public class GlobalSummaryPanel extends JPanel {
