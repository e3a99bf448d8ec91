/*
 * Shows, in one read-only table, the health readings of the PMBus, FRU or BBP devices that an IPMI
 * session finds on the I2C bus, with an Item column followed by one column per detected slave
 * address and one row per reading. Each loader builds a config from the stored settings, opens a
 * session, detects addresses, fetches one health object per address, closes the session and then
 * writes rows through addRaw. addRaw updates a row found by its first-column name, or appends a
 * new one. The header, backupHeader and ts fields are shared by all three loaders, and the columns
 * are rebuilt only when the address count changes or a full load is asked for. For BBP, a click on
 * a device column opens a discharge setting dialog for that address.
 */
package EvriVex;

import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand.BBPHealth;
import com.velvera.ipmi.IPMII2CPMBusCommand.FRUHealth;
import com.velvera.ipmi.IPMII2CPMBusCommand.PMBusHealth;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * The panel displays the info of the detected PMBus, FRU or BBP slave addresses.
 */
public class JPMBusPanel extends JPanel {
  /**
   * Connection settings that getIPMIConfig turns into a new config on each call; the strings stay
   * null until setLANConfig runs.
   */
  String ip;
  String id;
  String pw;
  byte maxLevel;

  /**
   * Current table model; null until the first setHeader call, which every loader makes on its
   * first non-empty load because backupHeader starts empty.
   */
  UneditableDefaultTableModel ts;

  /**
   * The two status icons; the renderer tells them apart by comparing the cell value with these
   * same instances, so status cells must hold these exact objects.
   */
  Icon greenIcon = new ImageIcon(getClass().getResource("/images/gledon-16.jpg"));
  Icon xRedIcon = new ImageIcon(getClass().getResource("/images/gledoff-16.jpg"));

  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  /**
   * Switches jPanel1 between the "table" card, which holds the scroll pane, and the "na" card,
   * which holds naLabel.
   */
  CardLayout cardLayout = new CardLayout();
  JTable jTable = new JTable();

  JLabel naLabel = new JLabel("N/A");
  /**
   * Created by the first loadBBP call and reused for every later header click.
   */
  BBPDischargeSettingDialog bbpDischargeSettingDialog;

  public JPMBusPanel() {
    try {
      jbInit();
    }
    catch( Exception exception ) {
      exception.printStackTrace();
    }
  }

  /**
   * Uses the session's address and user ID, its UserPassword turned into a String, and the first
   * MaxLevel byte as the privilege level.
   */
  public void helpSetLANConfig(CSession Session) {
    setLANConfig(Session.SIP, Session.userID, new String(Session.UserPassword), Session.MaxLevel[0]);
  }
  public void setLANConfig( String ip, String id, String pw, byte maxLevel ) {
    this.ip = ip;
    this.id = id;
    this.pw = pw;
    this.maxLevel = maxLevel;
  }

  /**
   * The reload variants keep the columns when the address count is unchanged; the full variants
   * always rebuild them, which also drops every row before it is written again.
   */
  public void reloadBBP() throws Exception {
    loadBBP(false);
  }
  public void fullLoadBBP() throws Exception {
    loadBBP(true);
  }
  public void reloadFRU() throws Exception {
    loadFRU(false);
  }
  public void fullLoadFRU() throws Exception {
    loadFRU(true);
  }
  public void reload() throws Exception {
    load(false);
  }
  public void fullLoad() throws Exception {
    load(true);
  }
  /**
   * Names of the addresses found by the last load; backupHeader holds the list the current columns
   * were built from. Only sizes are compared, so two old columns and two new names keep the old
   * titles unless a full load is asked for.
   */
  ArrayList header = new ArrayList();
  ArrayList backupHeader = new ArrayList();
  /**
   * BBP addresses in header order, kept in a field because the header click handler runs after the
   * session is closed and maps column N to entry N-1.
   */
  byte[] bbpSlaveAddrsFRUCopy;

  /**
   * Load PMBus slave address info.
   * @param ifFullLoad rebuild the table header even if the column count is unchanged
   */
  public void load(boolean ifFullLoad) throws Exception {

    // A new config is built for each load, so a setLANConfig call takes effect on the next load.
    IPMIInterfaceConfig config = getIPMIConfig();

    ISessionController sessionController = IPMIVersion.getSessionController(config);
    IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);

    // With no controller, or later no interface, the load ends and the table is left as it was.
    if( sessionController == null )
      return;

    IPMIInterface rmcp = sessionController.startup(config);
    if( rmcp == null )
      return;

    ipmiI2CPMBusCommand.setIPMIInterface(rmcp);

    // Detection fills the command's address list and the matching names; column i+1 is later
    // filled from address i, in that order.
    ipmiI2CPMBusCommand.detectBusID();
    ipmiI2CPMBusCommand.detectSlaveAddress();
    header = ipmiI2CPMBusCommand.getAvailableSlaveAddrsName();


    // With no addresses the NA card replaces the table, the session is closed and the old model
    // stays in place.
    if( header.size() == 0 ) {
      showNALabel();
      sessionController.closeSession();
      return;
    }
    else
      hideNALabel();

    // On the first call backupHeader is empty, so any non-empty header creates the model that
    // findRow and addRaw need.
    if( header.size() != backupHeader.size() || ifFullLoad ) {
      setHeader(header);
      backupHeader = header;
    }

    PMBusHealth pmBusHealth;
    ArrayList<PMBusHealth> pmBusHealths = new ArrayList<PMBusHealth>();

    // Each address is selected on the command before getAll reads it, so the readings come back in
    // address order.
    for( int i = 0; i < ipmiI2CPMBusCommand.getAvailableSlaveAddrs().length; i++ ) {
      ipmiI2CPMBusCommand.setSlaveAddr(ipmiI2CPMBusCommand.getAvailableSlaveAddrs()[i]);
      pmBusHealth = ipmiI2CPMBusCommand.getAll();
      pmBusHealths.add(pmBusHealth);
    }

    // All reads are done before the table is touched, so the session is closed before the rows are
    // built.
    sessionController.closeSession();

    // One list is reused for every row; addRaw moves its values into the model, so clearing it
    // after each call leaves the written row as it is.
    ArrayList temp = new ArrayList();

    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      // The Status row holds icon objects, not text: true from getSimpleStatus gives the green
      // icon, false the red one.
      boolean status = ( (PMBusHealth)pmBusHealths.get(i)).getSimpleStatus();
      if( status )
        temp.add(greenIcon);
      else
        temp.add(xRedIcon);
    }
    addRaw("Status", temp);
    temp.clear();

    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      // Readings from DC inputs get a "(DC) " prefix in front of the text that uiGet returns;
      // other inputs show that text alone.
      String inputTypeString = ( (PMBusHealth)pmBusHealths.get(i)).isDCInput() ? "(DC) " : "";
      temp.add(inputTypeString + ( (PMBusHealth)pmBusHealths.get(i)).uiGetACInputVoltage());
    }
    addRaw("Input Voltage", temp);
    temp.clear();

    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      String inputTypeString = ( (PMBusHealth)pmBusHealths.get(i)).isDCInput() ? "(DC) " : "";
      temp.add(inputTypeString + ( (PMBusHealth)pmBusHealths.get(i)).uiGetACInputCurrent());
    }
    addRaw("Input Current", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetDC12VOutputVoltage());
    }
    addRaw("Main Output Voltage", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetDC12VOutputCurrent());
    }
    addRaw("Main Output Current", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetTemperature1());
    }
    addRaw("Temperature 1", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetTemperature2());
    }
    addRaw("Temperature 2", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetFan1());
    }
    addRaw("Fan 1", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetDC12VOutputPower());
    }
    addRaw("Main Output Power", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      String inputTypeString = ( (PMBusHealth)pmBusHealths.get(i)).isDCInput() ? "(DC) " : "";
      temp.add(inputTypeString + ( (PMBusHealth)pmBusHealths.get(i)).uiGetACInputPower());
    }
    addRaw("Input Power", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetPMBusRevision());
    }
    addRaw("PMBus Revision", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetPWSSerialNumber());
    }
    addRaw("PWS Serial", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetPWSModuleNumber());
    }
    addRaw("PWS Module", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      temp.add( ( (PMBusHealth)pmBusHealths.get(i)).uiGetPWSRevision());
    }
    addRaw("PWS Revision", temp);
    temp.clear();
    for( int i = 0; i < pmBusHealths.size(); i++ ) {
      // Each address is shown as the hex text from ByteUtility.byteToHex followed by "h".
      temp.add(ByteUtility.byteToHex(ipmiI2CPMBusCommand.getAvailableSlaveAddrs()[i]) + "h");
    }
    addRaw("Slave Addr", temp);

    jTable.invalidate();
  }

  /**
   * Load FRU slave address info.
   * @param ifFullLoad rebuild the table header even if the column count is unchanged
   */
  public void loadFRU(boolean ifFullLoad) throws Exception {

    // Same session, detection, empty and header steps as load, but it uses the FRU address list
    // and names.
    IPMIInterfaceConfig config = getIPMIConfig();

    ISessionController sessionController = IPMIVersion.getSessionController(config);
    IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);

    if( sessionController == null )
      return;

    IPMIInterface rmcp = sessionController.startup(config);
    if( rmcp == null )
      return;

    ipmiI2CPMBusCommand.setIPMIInterface(rmcp);

    ipmiI2CPMBusCommand.detectBusID();
    ipmiI2CPMBusCommand.detectSlaveAddressFRU();
    header = ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUName();


    if( header.size() == 0 ) {
      showNALabel();
      sessionController.closeSession();
      return;
    }
    else
      hideNALabel();

    if( header.size() != backupHeader.size() || ifFullLoad ) {
      setHeader(header);
      backupHeader = header;
    }

    FRUHealth fruHealth;
    ArrayList<FRUHealth> fruHealths = new ArrayList<FRUHealth>();

    for( int i = 0; i < ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRU().length; i++ ) {
      ipmiI2CPMBusCommand.setSlaveAddrFRU(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRU()[i]);
      fruHealth = ipmiI2CPMBusCommand.getAllFRU();
      fruHealths.add(fruHealth);
    }

    sessionController.closeSession();

    ArrayList temp = new ArrayList();

    for( int i = 0; i < fruHealths.size(); i++ ) {

      // Status cell: "N/A" text when the device has no status byte, the green icon for status 1,
      // the red icon for 0, and "Unknown" text for any other value.
      if( !fruHealths.get(i).isStatusByte )
        temp.add("N/A");
      else if( ( (FRUHealth)fruHealths.get(i)).getStatus() == 1 )
        temp.add(greenIcon);
      else if( ( (FRUHealth)fruHealths.get(i)).getStatus() == 0 )
        temp.add(xRedIcon);
      else
        temp.add("Unknown");
    }
    addRaw("Status", temp);
    temp.clear();
    for( int i = 0; i < fruHealths.size(); i++ ) {
      temp.add( ( (FRUHealth)fruHealths.get(i)).uiGetTemperature());
    }
    addRaw("Temperature", temp);
    temp.clear();

    for( int i = 0; i < fruHealths.size(); i++ ) {
      temp.add( ( (FRUHealth)fruHealths.get(i)).uiGetFan());
    }
    addRaw("Fan", temp);
    temp.clear();
    for( int i = 0; i < fruHealths.size(); i++ ) {
      temp.add(ByteUtility.byteToHex(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRU()[i]) + "h");
    }
    addRaw("Slave Addr", temp);


    jTable.invalidate();
  }

  /**
   * Column index of the last header click; 0 is the Item column and -1 means the click hit no
   * column.
   */
  int selectedColumn = 0;
  /** Set once loadBBP has added the header listener. */
  boolean bbpHeaderListenerAdded = false;
  /**
   * Load BBP slave address info.
   * @param ifFullLoad rebuild the table header even if the column count is unchanged
   */
  public void loadBBP(boolean ifFullLoad) throws Exception {

    // The dialog gets a back reference to this panel when it is created.
    if( bbpDischargeSettingDialog == null ) {
      bbpDischargeSettingDialog = new BBPDischargeSettingDialog();
      bbpDischargeSettingDialog.setJPMBusPanel(this);
    }

    IPMIInterfaceConfig config = getIPMIConfig();

    ISessionController sessionController = IPMIVersion.getSessionController(config);
    IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);

    if( sessionController == null )
      return;

    IPMIInterface rmcp = sessionController.startup(config);
    if( rmcp == null )
      return;

    ipmiI2CPMBusCommand.setIPMIInterface(rmcp);

    ipmiI2CPMBusCommand.detectBusID();
    ipmiI2CPMBusCommand.detectSlaveAddressFRUBBP();
    // Copied before the session closes so the click handler can still map a column to its address
    // later.
    bbpSlaveAddrsFRUCopy = ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP();
    header = ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBPName();
    // Each name gets a " (Click Setting)" suffix before the header check, so a name N becomes "N
    // (Click Setting)", and backupHeader stores the suffixed list.
    for( int i = 0; i < header.size(); i++ ) {
      String h = (String)header.get(i);
      header.set(i, h + " (Click Setting)");
    }

    if( header.size() == 0 ) {
      showNALabel();
      sessionController.closeSession();
      return;
    }
    else
      hideNALabel();

    if( header.size() != backupHeader.size() || ifFullLoad ) {
      setHeader(header);
      backupHeader = header;
    }

    BBPHealth bbpHealth;
    ArrayList<BBPHealth> bbpHealths = new ArrayList<BBPHealth>();

    for( int i = 0; i < ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP().length; i++ ) {
      ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i]);
      bbpHealth = ipmiI2CPMBusCommand.getAllBBP();
      bbpHealths.add(bbpHealth);
    }

    sessionController.closeSession();

    ArrayList temp = new ArrayList();

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getProductManufacturer());
    }
    addRaw("Manufacturer", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getProductName());
    }
    addRaw("Model Name", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getProductSerialNumber());
    }
    addRaw("Serial Number", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getProductVersion());
    }
    addRaw("Product Version", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getFirmwareVersionDisplay());
    }
    addRaw("Firmware version", temp);



    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryVoltageDisplay());
    }
    addRaw("Battery Voltage", temp);


    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryCurrentDisplay());
    }
    addRaw("Battery Current", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryPackTemperatureDisplay());
    }
    addRaw("Battery Pack Temp", temp);

    // The Board Temp row is shown only when the first unit reports a positive board temperature
    if( ( (BBPHealth)bbpHealths.get(0)).getBoardTemperature() > 0 ) {
      temp.clear();
      for( int i = 0; i < bbpHealths.size(); i++ ) {
        temp.add( ( (BBPHealth)bbpHealths.get(i)).getBoardTemperatureDisplay());
      }
      addRaw("Board Temp", temp);
    }

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryOutputWattageDisplay());
    }
    addRaw("Power Wattage", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getCycleCountDisplay());
    }
    addRaw("Cycle Count", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryPowerStatusDisplay());
    }
    addRaw("Battery Power Status", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getRemainingRelativeBatteryEnergyDisplay());
    }
    addRaw("Remaining Energy", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryDischargeStatusDisplay());
    }
    addRaw("Discharge Status", temp);


    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryDischargeSettingDisplay());
    }
    addRaw("Discharge Setting", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryDischargeRemainingDaysDisplay());
    }
    addRaw("Discharge Remaining Days", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryStatusNumberDisplay());
    }
    addRaw("Battery Status #", temp);

    temp.clear();
    for( int i = 0; i < bbpHealths.size(); i++ ) {
      temp.add( ( (BBPHealth)bbpHealths.get(i)).getBatteryStatusDescriptionsDisplay());
    }
    addRaw("Battery Status", temp);

    // This local header hides the header field for the rest of the method.
    JTableHeader header = jTable.getTableHeader();
    // The header and its listener outlive the loads, so the listener is added on the first one only.
    if( !bbpHeaderListenerAdded )
    header.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {

        JTableHeader header = (JTableHeader)e.getSource();
        // Only a click on a device column opens the dialog; the Item column (0) and a miss (-1)
        // are ignored. Because reordering is off, a click on column 2 maps to
        // bbpSlaveAddrsFRUCopy[1], the second BBP address.
        selectedColumn = header.columnAtPoint(e.getPoint());
        if( selectedColumn > 0 ) {

          // The dialog load runs on a new thread, so the release handler returns at once while the
          // wait cursor is shown.
          Thread thread = new Thread() {
            public void run() {
              try {
                // Centers the dialog on the EvriVex_2 window: a window at x 100 that is 800 wide,
                // with a dialog 400 wide, gives x = 100 + (800 - 400) / 2 = 300.
                int x = EvriVex_2.getInstance().getX() + ( (EvriVex_2.getInstance().getWidth() - bbpDischargeSettingDialog.getWidth()) / 2);
                int y = EvriVex_2.getInstance().getY() + ( (EvriVex_2.getInstance().getHeight() - bbpDischargeSettingDialog.getHeight()) / 2);
                Point p = new Point(x, y);

                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                bbpDischargeSettingDialog.setLocation(p);
                // The dialog gets a new config from the current settings and the address saved by
                // the last loadBBP.
                bbpDischargeSettingDialog.load(getIPMIConfig(), bbpSlaveAddrsFRUCopy[selectedColumn - 1]);
                bbpDischargeSettingDialog.setVisible(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              }
              catch( Exception e1 ) {
                e1.printStackTrace();
              }
            }
          }
          ;
          thread.start();
        }
      }
    });
    bbpHeaderListenerAdded = true;

    jTable.invalidate();
  }

  /**
   * Builds a new empty model whose first column is "Item", followed by the given names, so two
   * names give three columns. Old rows are dropped, and the next addRaw calls append them again.
   * The custom renderer goes on every column but Item, which keeps the default renderer.
   */
  public void setHeader( ArrayList header ) {
    ArrayList head = new ArrayList();
    head.add("Item");
    head.addAll(1, header);
    ts = new UneditableDefaultTableModel(head.toArray(), 0);
    jTable.setModel(ts);
    TableCellRenderer r = new PMBusTableRenderer();


    for( int i = 0; i < header.size(); i++ ) {
      jTable.getColumnModel().getColumn(i + 1).setCellRenderer(r);
    }

  }

  /**
   * Linear search of the first column using equals; returns -1 when no row has that name, and
   * needs ts to have been set by setHeader.
   */
  public int findRow( String name ) {
    int count = ts.getRowCount();
    for( int i = 0; i < count; i++ ) {
      if( ts.getValueAt(i, 0).equals(name) )
        return i;
    }
    return -1;
  }

  /**
   * Updates the row named name in place when it exists, writing data item i into column i+1; only
   * as many cells as data holds are written. Otherwise it appends a new row made of the name
   * followed by the data.
   */
  public void addRaw( String name, ArrayList data ) {
    int rowIndex = findRow(name);

    if( rowIndex != -1 ) {
      for( int i = 0; i < data.size(); i++ ) {
        ts.setValueAt(data.get(i), rowIndex, 1 + i);
      }
    }
    else {
      ArrayList raw = new ArrayList();
      raw.add(name);
      for( int i = 0; i < data.size(); i++ ) {
        raw.add(data.get(i));
      }
      ts.addRow(raw.toArray());

    }

  }

  /**
   * Builds a new config on every call from the current field values.
   */
  private IPMIInterfaceConfig getIPMIConfig() {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(ip);
    config.setUserName(id);
    config.setPassword(pw);
    config.setPrivilege(maxLevel);
    return config;
  }

  /**
   * Puts the table in a scroll pane and the N/A label in the card panel, shows the table card
   * first, and turns off column reordering so view column indexes match model indexes for the BBP
   * click mapping.
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(cardLayout);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jScrollPane1, "table");
    jPanel1.add(naLabel, "na");
    cardLayout.show(jPanel1, "table");
    jScrollPane1.getViewport().add(jTable, null);
    naLabel.setHorizontalAlignment(SwingConstants.CENTER);
    naLabel.setEnabled(false);
    jTable.getTableHeader().setReorderingAllowed(false);
  }

  public void showNALabel() {
    cardLayout.show(jPanel1, "na");
  }

  public void hideNALabel() {
    cardLayout.show(jPanel1, "table");
  }


  /**
   * Returns false for every cell, so the table shows values but never starts an edit.
   */
  class UneditableDefaultTableModel extends DefaultTableModel {

    public UneditableDefaultTableModel( Object[] columnNames, int i ) {
      super(columnNames, i);
    }

    public boolean isCellEditable( int row, int col ) {
      return false;
    }

  }

  /**
   * Draws each data cell as a right-aligned label inside a new JPanel; an icon cell gets "on" or
   * "off" text when it is one of the panel's two icons, and empty text otherwise.
   */
  class PMBusTableRenderer extends JPanel implements TableCellRenderer {
    protected void setValue( Object value ) {

    }

    /**
     * Selected cells use the table's selection colors; other cells use the table background with
     * blue text, since the last setForeground call wins.
     */
    public void fillColor( JTable t, JLabel l, boolean isSelected ) {
      if( isSelected ) {
        l.setBackground(t.getSelectionBackground());
        l.setForeground(t.getSelectionForeground());
      }
      else {
        l.setBackground(t.getBackground());
        l.setForeground(t.getForeground());
        l.setForeground(Color.blue);
      }
    }

    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

      Component c = null;
      JLabel l = null;

      if( value instanceof Icon ) {
        String status = "";
        if( value.equals(greenIcon) )
          status = "on";
        else if( value.equals(xRedIcon) )
          status = "off";
        l = new JLabel(status, (Icon)value, SwingConstants.RIGHT);
        l.setOpaque(true);
        fillColor(table, l, isSelected);
        c = l;


      }
      else {
        // Any value that is not an icon is shown by its toString text.
        l = new JLabel(value.toString(), SwingConstants.RIGHT);
        l.setForeground(Color.blue);
        l.setOpaque(true);
        fillColor(table, l, isSelected);
        c = l;

      }
      JPanel jPanel = new JPanel();
      jPanel.setLayout(new BorderLayout());
      jPanel.add(c);
      return jPanel;


    }

  }


}
