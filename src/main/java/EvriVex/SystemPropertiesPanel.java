/*
 * Shows a two-column name and value table holding JVM system properties, environment variables, or
 * runtime figures gathered from the EvriVex singleton and the Runtime. Each loader builds a fresh
 * table model from getHeader, wraps it in a TableSorter stored in ts, installs it on jTable, adds
 * rows, hooks the sorter to the table header and records its kind in currentType. refresh reads
 * currentType to rerun the last loader, so one loader must run before Refresh has anything to
 * reload. The adapter classes route button clicks to refresh and System.gc, and table double
 * clicks to a dialog showing the clicked row.
 */
package EvriVex;

import EvriVex.group.TableSorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SystemPropertiesPanel extends JPanel {

  /**
   * Kinds of table content, matched by refresh to pick which loader to rerun.
   */
  public static final int TYPE_SYSTEM_PROPERTIES=1;
  public static final int TYPE_ENVIRONMENT_VARIABLES=2;
  public static final int TYPE_RUN_TIME=3;
  /**
   * Sorter around the current model; every loader replaces it and casts its inner model back to
   * DefaultTableModel to add rows.
   */
  TableSorter ts;
  DefaultTableModel dtm;
  /**
   * Kind last loaded; its start value 0 matches no case in refresh, which then only updates the
   * elapsed-time label.
   */
  int currentType=0;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable = new JTable();
  JPanel jSouthPanel = new JPanel();
  JPanel jNorthPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  /**
   * Sits at the south edge but is hidden by jbInit; setTimeDiff still rewrites its text.
   */
  JLabel jTimeElaspedLabel = new JLabel();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JButton jRefreshButton = new JButton();
  JButton jGCButton = new JButton();

  public SystemPropertiesPanel() {
    // Any exception from building the UI is printed, not thrown, so the panel may come back only
    // partly built.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * North bar holds the title label in the centre, Refresh east and GC west; the scrolling table
   * fills the centre and the elapsed label sits east in the south bar.
   */
  private void jbInit() throws Exception {

    this.setLayout(borderLayout1);
    jSouthPanel.setLayout(borderLayout2);
    jTimeElaspedLabel.setText("Time elapsed:");
    jLabel1.setFont(new java.awt.Font("新細明體", 1, 12));
    jNorthPanel.setLayout(borderLayout3);
    jRefreshButton.setText(L.t("systemProperties.Refresh"));
    jRefreshButton.addActionListener(new SystemPropertiesPanel_jButton1_actionAdapter(this));
    jTable.addMouseListener(new SystemPropertiesPanel_jTable_mouseAdapter(this));
    jGCButton.setText("GC");
    jGCButton.addActionListener(new SystemPropertiesPanel_jGCButton_actionAdapter(this));
    this.add(jSouthPanel, BorderLayout.SOUTH);
    jScrollPane1.getViewport().add(jTable);
    jSouthPanel.add(jTimeElaspedLabel, BorderLayout.EAST);
    this.add(jScrollPane1, BorderLayout.CENTER);
    this.add(jNorthPanel, BorderLayout.NORTH);
    jNorthPanel.add(jLabel1, BorderLayout.CENTER);
    jNorthPanel.add(jRefreshButton, BorderLayout.EAST);
    jNorthPanel.add(jGCButton, BorderLayout.WEST);
    jTimeElaspedLabel.setVisible(false);


  }

  public void getSystemProperties(){
    ArrayList headerList=getHeader();
    // A new model per call drops rows from any earlier load; column names come from getHeader.
    DefaultTableModel dtm=new DefaultTableModel(headerList.toArray(),0);
    ts=new TableSorter(dtm);
    jTable.setModel(ts);
    Properties properties = System.getProperties();
    // propertyNames also yields keys from the default Properties chain, and getProperty resolves
    // them through it.
    Enumeration en = properties.propertyNames();
    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      Object value = properties.getProperty(key.toString());
      ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {key,value});
    }
    // Links the sorter to the table header once rows are in place.
    ts.setTableHeader(jTable.getTableHeader());
    currentType=TYPE_SYSTEM_PROPERTIES;

  }

  public void getEnv(){
    ArrayList headerList=getHeader();
    DefaultTableModel dtm=new DefaultTableModel(headerList.toArray(),0);
    ts=new TableSorter(dtm);
    jTable.setModel(ts);

    // One row per environment variable, in whatever order the map's key set iterates.
    Map m=System.getenv();
    Iterator iter=m.keySet().iterator();
    while (iter.hasNext()){
      Object key=iter.next();
      Object value=m.get(key);
      ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {key,value});

    }
    ts.setTableHeader(jTable.getTableHeader());
    currentType=TYPE_ENVIRONMENT_VARIABLES;
  }
  public void getRunTime(){
    ArrayList headerList=getHeader();
    DefaultTableModel dtm=new DefaultTableModel(headerList.toArray(),0);
    ts=new TableSorter(dtm);
    jTable.setModel(ts);

    // The version row is added only when clearCube is false; the build row is always added.
    if(!EvriVex.getInstance().clearCube){
      ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Version"),""+EvriVex.getInstance().BuildVersion});
    }
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Build"),""+EvriVex.getInstance().BuildSeq});
    int on=0;
    int off=0;
    int kd=0;

    // Each device name is turned into an IP that keys the deviceStatus map; every device counts as
    // either on or off, so on plus off equals the device count, while KVM devices are counted
    // separately and also fall into one of those two.
    Vector devices=EvriVex.getInstance().xDeviceFile.getDeviceVector(null);
    for (Iterator iter = devices.iterator(); iter.hasNext();) {
      Object device = (Object) iter.next();


      Object ip = EvriVex.getInstance().xDeviceFile.hostnameToIP(device.toString());
      DeviceStatus.DeviceInfo dd= (DeviceStatus.DeviceInfo) EvriVex.getInstance().deviceStatus.device.get(ip);
      if (dd.isOn) {
        on++;
      }
      else {
        off++;
      }
      // device type 2 is a KVM device
      if (dd.deviceType == 2)kd++;
    }

    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Number_of_Device_On"),""+on});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Number_of_Device_Off"),""+off});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("Socket time out (sec)"),""+EvriVex.getInstance().socketTimeout});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("Number of retry packet"),""+EvriVex.getInstance().retryTime});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Number_of_KVM_Device"),""+kd});

    // Counts occupied slots in sessionarray; null slots are skipped, e.g. {s, null, s} gives 2.
    int num=0;
    for (int a = 0; a < EvriVex.getInstance().sessionarray.length; a++) {
      if (EvriVex.getInstance().sessionarray[a] != null) {
        num++;
      }
    }
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Session_Opened"),""+num});




    // 24-hour pattern used for both the start time and current time rows.
    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Available_Processors"),""+Runtime.getRuntime().availableProcessors()});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Used_Memory"),""+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024+"K"});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Free_Memory"),""+Runtime.getRuntime().freeMemory()/1024+"K"});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Total_Memory"),""+Runtime.getRuntime().totalMemory()/1024+"K"});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Max_Memory"),""+Runtime.getRuntime().maxMemory()/1024+"K"});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Max_Available_Memory"),""+((Runtime.getRuntime().maxMemory()-(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()))/1024)+"K"});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.IPMIView_Start_Time"),""+f.format(EvriVex.getInstance().startTime.getTime())});
    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Current_Time"), "" + f.format(Calendar.getInstance().getTime())});


    ((DefaultTableModel)ts.getTableModel()).addRow(new Object[] {L.t("systemProperties.Time_Elapsed"),getTimeDiff()});


    ts.setTableHeader(jTable.getTableHeader());
    currentType=TYPE_RUN_TIME;
  }
  /**
   *
   * @param first Calendar
   * @param second Calendar
   * @return String     "1d 7h 15m" 7 hour 15 min and 1 day are the diff from first to second
   */
  public static String timeDiff(Calendar first, Calendar second) {
    // Splits the millisecond gap into whole days, then hours and minutes from the remainders,
    // dropping seconds. E.g. 112,500,000 ms: dividing by 86,400,000 gives 1 day, the remainder
    // 26,100,000 gives 7 hours, and its remainder 900,000 gives 15 minutes, so "1d 7h 15m" with
    // unit suffixes from L.t.
    long diff = second.getTimeInMillis() - first.getTimeInMillis();
    long diffSec = diff / 1000L;
    long diffMin=diff/(60*1000L);
    long diffHr=diff/(3600*1000L);
    long diffDay=diff/(3600*24*1000L);
    long hr=diff%(3600*24*1000L)/(3600*1000L);
    long mins=diff%(3600*24*1000L)%(3600*1000)/(60*1000);
    return ""+diffDay+ L.t("systemProperties.d")+" "+hr+L.t("systemProperties.h")+" "+mins+L.t("systemProperties.m");
  }
  /**
   * Writes into the hidden south label; refresh calls it after each reload.
   */
  public void setTimeDiff(){
    jTimeElaspedLabel.setText("Time elapsed:"+this.timeDiff(EvriVex.getInstance().startTime,
        Calendar.getInstance()));
  }
  /**
   * Same text as setTimeDiff but returned, for the Time Elapsed row.
   */
  public String getTimeDiff(){
    return this.timeDiff(EvriVex.getInstance().startTime, Calendar.getInstance());
  }
  public void setTitle(String title){
    jLabel1.setText(title);

  }
  /**
   * New list per call, name then value, matching the {key, value} order of every added row; three
   * trailing spaces pad each header.
   */
  public ArrayList getHeader(){
    ArrayList headerList=new ArrayList();
      headerList.add(L.t("systemProperties.Name")+"   ");
    headerList.add(L.t("systemProperties.Value")+"   ");
    return headerList;
  }

  public void jRefreshButton_actionPerformed(ActionEvent e) {
    refresh();

  }
  /**
   * Rebuilds from scratch rather than updating rows, so runtime figures and elapsed time are
   * re-read at each click.
   */
  public void refresh(){
    switch (currentType) {
      case TYPE_SYSTEM_PROPERTIES:
        getSystemProperties();
        break;
      case TYPE_ENVIRONMENT_VARIABLES:
        getEnv();
        break;
      case TYPE_RUN_TIME:
        getRunTime();
        break;
    }
    this.setTimeDiff();

  }

  public void jTable_mouseClicked(MouseEvent e) {


    // Only double clicks act. The row index is read through the sorter, the model the table shows,
    // so columns 0 and 1 give that displayed row's name and value.
    if (e.getClickCount() == 2) {
      int r = this.jTable.getSelectedRow();
      int c = this.jTable.getSelectedColumn();
      String name = ((TableSorter) this.jTable.getModel()).getValueAt(r, 0).toString();
      String value = ((TableSorter) this.jTable.getModel()).getValueAt(r, 1).toString();
      Object[] message = new Object[1];
      // The value sits in a text field; edits made there are not read back.
      JTextField t1 = new JTextField();
      t1.setText(value);
      t1.setPreferredSize(new Dimension(140, 20));

      JPanel p1 = new JPanel();

      p1.setLayout(new GridLayout(2, 1));
      p1.add(new JLabel(name));
      p1.add(t1);
      message[0] = p1;
      // With null options, DEFAULT_OPTION supplies the look-and-feel's default button, and the
      // returned choice is ignored.
      JOptionPane.showOptionDialog(this, message, L.t("systemProperties.Info"),
                                 JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                 null, null, null);

    }

  }

  public void jGCButton_actionPerformed(ActionEvent e) {
    // System.gc only suggests a collection; the memory rows show its effect only after the next
    // refresh rebuilds them.
    System.gc();
  }
}
