/*
 * A Swing panel shows the status of one switch and lets the operator send it IPMI commands. A
 * SwitchInfo record's formatted text fills an eight-row, three-column table, and its IP fields
 * fill the management form, both on construction and when update() passes in a newer record.
 * Button clicks reach actionPerformed. Each remote action runs on a new thread that opens a
 * session from the shared IPMIInterfaceConfig, sends OEM commands addressed with the switch index
 * plus one, closes the session and reports the outcome in a dialog. The switchinfo field is shared
 * by all these paths and is replaced by update().
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;
import EvriVex.L;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own ActionListener, so one actionPerformed serves every button and radio button
 * and tells them apart by event source.
 */
public class SwitchConfigureListPanel extends JPanel implements ActionListener {

    /**
     * The icons are loaded from classpath resources when the panel is built and are placed into
     * column 1 of the table data.
     */
    ImageIcon uidLEDOnIcon = new ImageIcon(getClass().getResource(
            "/images/uidLEDOn.gif"));
    ImageIcon uidLEDOffIcon = new ImageIcon(getClass().getResource(
            "/images/uidLEDOff.gif"));
    ImageIcon okBlueIcon = new ImageIcon(getClass().getResource(
            "/images/ok_blue.gif"));
    ImageIcon okGreenIcon = new ImageIcon(getClass().getResource(
            "/images/ok_green.gif"));
    ImageIcon xRedIcon = new ImageIcon(getClass().getResource(
            "/images/x_red.gif"));
    ImageIcon emptyIcon = new ImageIcon(getClass().getResource(
            "/images/empty.gif"));

    /**
     * Holds the most recent switch record; action handlers read its index and current values when
     * they run, not when the panel was built.
     */
    SwitchInfo switchinfo;
    /**
     * Taken from the session panel; every action passes it to SessionControllerFactory to open a
     * separate session for each command.
     */
    IPMIInterfaceConfig config;

    /**
     * Table backing store shared with MyTableModel: eight rows of item, icon and value,
     * overwritten in place on each refresh.
     */
    Object data[][] = new Object[8][3];
    JTable table;
    /**
     * Created with the field initialisers, before the constructor body runs, so the table built in
     * the constructor can use it.
     */
    MyTableModel tableModel = new MyTableModel();

    JPanel managePanel;
    JLabel lbl_title1 = new JLabel("Switch management configuration");
    JSeparator js1 = new JSeparator();
    JLabel lbl_username = new JLabel("Username and Password:");
    JLabel lbl_ipMode = new JLabel("IP Mode");
    JLabel lbl_wss = new JLabel("WSS IP");
    JLabel lbl_netmask = new JLabel("Netmask");
    JLabel lbl_gateway = new JLabel("Gateway");
    JLabel lbl_date = new JLabel("Datetime");
    JButton btn_setting = new JButton("Setting");
    JButton btn_restore = new JButton("Restore");
    JButton btn_update = new JButton("Update");
    ButtonGroup bg = new ButtonGroup();
    JRadioButton rb_dhcp = new JRadioButton("DHCP");
    JRadioButton rb_static = new JRadioButton("Static IP");
    JTextField tf_wss = new JTextField();
    JTextField tf_netmask = new JTextField();
    JTextField tf_gateway = new JTextField();
    JTextField tf_date = new JTextField();

    JPanel powerControlPanel;
    JLabel lbl_title2 = new JLabel("Power Control");
    JSeparator js2 = new JSeparator();
    JButton btn_powerOn = new JButton("Power On");
    JButton btn_reset = new JButton("Reset");
    JButton btn_graceful = new JButton("Graceful Reboot");
    JButton btn_powerOff = new JButton("Power Off");

    JLabel lbl_title3 = new JLabel("UID");
    JSeparator js3 = new JSeparator();
    JButton btn_uidOn = new JButton("UID On");
    JButton btn_uidOff = new JButton("UID Off");
    /**
     * Shows the current username in the username dialog; filled from switchinfo just before that
     * dialog opens.
     */
    JLabel lbl_user_string = new JLabel();
    /**
     * These password fields are fields rather than dialog locals, so text typed in an earlier
     * dialog is still there the next time the dialog opens.
     */
    JPasswordField tf_pass = new JPasswordField();
    JPasswordField tf_confirm = new JPasswordField();

    public SwitchConfigureListPanel(SwitchInfo switchinfo,
            CMMSessionPanel cmmSessionPanel) {
        // Three columns: the table, a narrow gap column that is 0 to 60 pixels wide with 40
        // preferred, and the management panel.
        setLayout(new MigLayout("", "[][0:40:60][]", ""));

        this.config = cmmSessionPanel.ipmiInterfaceConfig;
        this.switchinfo = switchinfo;

        // Zero left and right margins let the UID button labels fit the narrow grid cells.
        btn_uidOn.setMargin(new Insets(2, 0, 2, 0));
        btn_uidOff.setMargin(new Insets(2, 0, 2, 0));
        btn_powerOn.addActionListener(this);
        btn_powerOff.addActionListener(this);
        btn_reset.addActionListener(this);
        btn_uidOn.addActionListener(this);
        btn_uidOff.addActionListener(this);
        btn_setting.addActionListener(this);
        btn_restore.addActionListener(this);
        btn_update.addActionListener(this);
        rb_dhcp.addActionListener(this);
        rb_static.addActionListener(this);

        // Every cell renderer's foreground is forced to black, whatever the default renderer
        // chose.
        table = new JTable(tableModel) {
            public Component prepareRenderer(TableCellRenderer renderer,
                    int row, int column) {

                Component c = super.prepareRenderer(renderer, row, column);
                c.setForeground(java.awt.Color.black);

                return c;
            }
        };
        // Must come after the table exists, because refreshTableData sets column widths on it.
        refreshTableData(switchinfo);
        refreshManagementData(switchinfo);

        powerControlPanel = getpowerControllPanel();
        managePanel = getManagePanel();

        // The scroll pane has a fixed preferred size of 280 by 170, so all eight rows of the table
        // show in a compact area.
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(280, 170));

        add(scroll, "cell 0 0");
        add(managePanel, "cell 2 0, span y 3, alignx right, aligny top");
        add(powerControlPanel, "cell 0 1");
    }

    /**
     * Picks the IP mode radio button from the record's IP source and enables the address fields
     * only in static mode. The text fields are always refilled.
     */
    public void refreshManagementData(SwitchInfo Switchinfo) {
        // IP source 1 selects the static radio button. Source 2 selects DHCP. Any other value
        // leaves the current selection and enabled state as they are.
        if (Switchinfo.getIPSRC() == 0x01) {
            rb_static.setSelected(true);
            tf_wss.setEnabled(true);
            tf_netmask.setEnabled(true);
            tf_gateway.setEnabled(true);
        } else if (Switchinfo.getIPSRC() == 2) {
            rb_dhcp.setSelected(true);
            tf_wss.setEnabled(false);
            tf_netmask.setEnabled(false);
            tf_gateway.setEnabled(false);
        }
        // These values come from the switchinfo field, which update() sets before it schedules
        // this refresh.
        tf_wss.setText(switchinfo.getIPAddr());
        tf_netmask.setText(switchinfo.getNetMask());
        tf_gateway.setText(switchinfo.getGateway());
        tf_date.setText(switchinfo.getDateTime());

    }

    /**
     * Fills the shared data array from the record's formatted text and sets the icon cells that
     * depend on the text, then tells the model to repaint.
     */
    public void refreshTableData(SwitchInfo Switchinfo) {
        String word[];
        int countline = 0;

        // Splits into lines, accepting both CRLF and LF endings.
        String lines[] = Switchinfo.toFormatedString().split("\\r?\\n");

        // Reads exactly eight lines, one for each table row, so the formatted text needs at least
        // eight lines.
        for (int i = 0; i < 8; i++) {

            // Splits on a pipe with whitespace around it; for example "UID   |   Enabled" gives
            // ["UID", "Enabled"].
            word = lines[i].split("\\s+\\|\\s+");

            // If the test is true, the loop ends early and the remaining rows keep their earlier
            // contents.
            if (word[0] == "") {
                break;
            }

            // countline advances together with i, so line i goes to row i. A line with no pipe
            // fills only the item column and leaves the old value in place.
            data[countline][0] = word[0];
            if (word.length > 1) {
                data[countline][2] = word[1];
            }

            countline++;
        }
        // Row 0's icon cell gives column 1 an ImageIcon object, and getColumnClass reads its type
        // from row 0, so the whole column renders as images rather than text.
        data[0][1] = emptyIcon;
        // Row 5's value picks the UID LED icon: "Enabled" means on, "Disabled" means off, and any
        // other text keeps the previous icon.
        if (data[5][2].toString().contains("Enabled")) {
            data[5][1] = uidLEDOnIcon;
        } else if (data[5][2].toString().contains("Disabled")) {
            data[5][1] = uidLEDOffIcon;
        }

        // Row 6's value picks the status icon: text containing "Normal" shows green, and text
        // containing lowercase "error" shows red.
        if (data[6][2].toString().contains("Normal")) {
            data[6][1] = okGreenIcon;
        } else if (data[6][2].toString().contains("error")) {
            data[6][1] = xRedIcon;
        }

        // Column widths are set again after each refresh: 100, 30 and 150 pixels.
        tableModel.refresh(data);
        table.getColumnModel().getColumn(0).setPreferredWidth(100);
        table.getColumnModel().getColumn(1).setPreferredWidth(30);
        table.getColumnModel().getColumn(2).setPreferredWidth(150);

        // Row 5, the UID LED row, gets a fixed height of 20 pixels.
        table.setRowHeight(5, 20);
    }

    /**
     * Inner class with a read-only view over the enclosing panel's data array; it holds no copy of
     * its own.
     */
    class MyTableModel extends AbstractTableModel {
        private String[] columnNames = { "Item", "", "Value" };

        public MyTableModel() {
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /**
         * The class comes from row 0's value in each column, so the cells in row 0 must be
         * non-null for the renderer choice to work.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /**
         * No cell can be edited; changes come only from refreshTableData.
         */
        public boolean isCellEditable(int row, int col) {

            return false;
        }

        /**
         * Prints each row of data to standard output, followed by a separator line.
         */
        private void printDebugData() {
            int numRows = getRowCount();
            int numCols = getColumnCount();

            for (int i = 0; i < numRows; i++) {
                System.out.print("    row " + i + ":");
                for (int j = 0; j < numCols; j++) {
                    System.out.print("  " + data[i][j]);
                }
                System.out.println();
            }
            System.out.println("--------------------------");
        }

        /**
         * The argument is ignored. The data array is already updated in place, and firing a change
         * event with a null event makes the table reread it.
         */
        public void refresh(Object obj[][]) {
            fireTableChanged(null);
        }
    }


    /**
     * The power buttons go in columns 0 and 1 and the UID buttons in column 3, each group under a
     * blue title and a separator that spans two columns.
     */
    public JPanel getpowerControllPanel(){
        JPanel p1 = new JPanel();
        p1.setLayout(new MigLayout("", "", ""));

        lbl_title2.setForeground(Color.BLUE);
        lbl_title3.setForeground(Color.BLUE);
        btn_powerOff.setForeground(Color.red);
        btn_reset.setForeground(Color.red);
        btn_graceful.setForeground(Color.red);

        p1.add(lbl_title2, "cell 0 0");
        // "span 2" lets the separator run under both power buttons.
        p1.add(js2, "cell 0 1, span 2 , growx");
        p1.add(btn_powerOn, "cell 0 2, growx");
        p1.add(btn_powerOff, "cell 1 2, growx");
        p1.add(btn_reset, "cell 0 3, growx");

        p1.add(lbl_title3, "cell 3 0");
        p1.add(js3, "cell 3 1, span 2 , growx");
        p1.add(btn_uidOn, "cell 3 2, growx");
        p1.add(btn_uidOff, "cell 3 3, growx");
        return p1;
    }

    /**
     * Builds the LAN configuration form. The two radio buttons share a ButtonGroup, so only one IP
     * mode can be selected at a time.
     */
    public JPanel getManagePanel() {
        JPanel p1 = new JPanel(new MigLayout("", "", ""));
        // Calling this again would add the same radio buttons to the group a second time; the
        // constructor calls it once.
        bg.add(rb_dhcp);
        bg.add(rb_static);

        p1.add(lbl_title1, "cell 0 0, span 4");
        lbl_title1.setForeground(Color.BLUE);
        p1.add(js1, "cell 0 1, span 4, growx");
        p1.add(lbl_username, "cell 0 2");
        p1.add(btn_setting, "cell 2 2, alignx right");
        p1.add(lbl_ipMode, "cell 0 3");
        // "split 2" puts both radio buttons into one cell, side by side.
        p1.add(rb_dhcp, "cell 2 3, split 2");
        p1.add(rb_static, "cell 2 3");

        p1.add(lbl_wss, "cell 0 4");
        p1.add(tf_wss, "cell 1 4, span 2, growx");
        p1.add(lbl_netmask, "cell 0 5");
        p1.add(tf_netmask, "cell 1 5, span 2, growx");
        p1.add(lbl_gateway, "cell 0 6");
        p1.add(tf_gateway, "cell 1 6, span 2, growx");
        // Restore and Update share one cell in row 8, which spans columns 1 and 2.
        p1.add(btn_restore, "cell 1 8,span 2, split 2, growx");
        p1.add(btn_update, "cell 1 8, growx");

        return p1;
    }


    /**
     * A new panel is built on each call but it reuses the same field components. Swing removes a
     * component from its old parent when it is added to a new one.
     */
    public JPanel getUsernamePanel(){
        // The second column is fixed at 100 pixels, so the password fields keep one width.
        JPanel p = new JPanel(new MigLayout("", "[][100!]", ""));
        JLabel lbl_user = new JLabel("Username: ");
        JLabel lbl_pass = new JLabel("Password: ");
        JLabel lbl_confirm = new JLabel("Password Confirm: ");


        p.add(lbl_user, "cell 0 0");
        p.add(lbl_user_string, "cell 1 0, growx");
        p.add(lbl_pass, "cell 0 1");
        p.add(tf_pass, "cell 1 1, growx");
        p.add(lbl_confirm, "cell 0 2");
        p.add(tf_confirm, "cell 1 2, growx");


        return p;

    }

    /**
     * May be called from any thread: it stores the new record and moves the widget updates onto
     * the Swing event thread.
     */
    public void update(SwitchInfo swi) {
        switchinfo = swi;

        SwingUtilities.invokeLater(new Runnable() {
            // The record is copied into the Runnable when it is created, on the calling thread, so
            // a later update() call does not change which record this run refreshes with.
            private SwitchInfo switchInfo = switchinfo;

            @Override
            public void run() {

                // If a NullPointerException occurs during the refresh, the run ends and leaves
                // whatever was already changed.
                try {
                    refreshTableData(switchInfo);
                    refreshManagementData(switchInfo);
                } catch (NullPointerException ex) {
                    return;
                }
            }
        });

    }

    /**
     * Runs on the event thread. Radio buttons and Restore only change widgets here. Every remote
     * command starts a new thread, so a slow IPMI call does not freeze the UI.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Choosing DHCP disables the address fields; their text stays until Restore or a refresh.
        if (e.getSource() == rb_dhcp) {
            tf_wss.setEnabled(false);
            tf_netmask.setEnabled(false);
            tf_gateway.setEnabled(false);

        } else if (e.getSource() == rb_static) {
            tf_wss.setEnabled(true);
            tf_netmask.setEnabled(true);
            tf_gateway.setEnabled(true);

        } else if (e.getSource() == btn_restore) {
            tf_wss.setText(switchinfo.getIPAddr());
            tf_netmask.setText(switchinfo.getNetMask());
            tf_gateway.setText(switchinfo.getGateway());
            tf_date.setText(switchinfo.getDateTime());
        } else if (e.getSource() == btn_update) {

            // Update sends the LAN settings in this order: DHCP status, then IP, netmask and
            // gateway, each in its own try.
            Thread thread = new Thread() {

                public void run() {

                    IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand;
                    ISessionController sessionController;
                    ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(
                            null);
                    // If the factory returns null, the thread ends without a command or a dialog.
                    sessionController = SessionControllerFactory
                            .createSessionController(config,
                                    ipmiMicroBladeOEMCommand);
                    // All flags start true, so a call that is never made counts as success.
                    if (sessionController != null) {

                        boolean b1 = true, b2 = true, b3 = true, b4 = true;

                        // In DHCP mode only status 2 is sent, and the session closes at once. A
                        // dialog appears only if an exception is thrown; the returned flag is not
                        // shown.
                        if (rb_dhcp.isSelected()) {

                            try {
                                // The switch is addressed by its index plus one, so index 0 is
                                // sent as 1.
                                b1 = ipmiMicroBladeOEMCommand
                                        .setSwitchDHCPStatus(
                                                switchinfo.getIndex() + 1, 2);
                            } catch (IPMIException ex) {
                                JOptionPane.showMessageDialog(null,
                                        "Update LAN configuration fail.",
                                        "Error", JOptionPane.ERROR_MESSAGE);
                            }

                            // The session is closed before the early return.
                            sessionController.closeSession();
                            return;
                        }

                        // Static mode first sends status 1. A failure is recorded as false, and
                        // the address calls are still made.
                        try {
                            b1 = ipmiMicroBladeOEMCommand
                                    .setSwitchDHCPStatus(
                                            switchinfo.getIndex() + 1, 1);
                        } catch (IPMIException ex) {
                            b1 = false;
                        }

                        // The field texts are sent as typed; the code here does no format check.
                        try {
                            b2 = ipmiMicroBladeOEMCommand.setSwitchIP(
                                    switchinfo.getIndex() + 1,
                                    tf_wss.getText());
                        } catch (IPMIException e) {
                            b2 = false;
                        }

                        try {
                            b3 = ipmiMicroBladeOEMCommand.setSwitchMask(
                                    switchinfo.getIndex() + 1,
                                    tf_netmask.getText());
                        } catch (IPMIException e) {
                            b3 = false;
                        }

                        try {
                            b4 = ipmiMicroBladeOEMCommand.setSwitchGateway(
                                    switchinfo.getIndex() + 1,
                                    tf_gateway.getText());
                        } catch (IPMIException e) {
                            b4 = false;
                        }

                        sessionController.closeSession();

                        // The success dialog appears only if all four steps returned true. One
                        // failed step gives the single error dialog.
                        if (b1 && b2 && b3 && b4) {
                            JOptionPane
                                    .showMessageDialog(null,
                                            "Update LAN configuration Successfully.");
                        } else {
                            JOptionPane.showMessageDialog(null,
                                    "Update LAN configuration fail.", "Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }

            };
            thread.start();

        } else if (e.getSource() == btn_setting) {
            // The username label is refreshed from the current record before the dialog is shown.
            lbl_user_string.setText(switchinfo.getUserName());

            Object[] options = { "Update", "Cancel"};
            // The dialog returns the index of the chosen option: 0 for Update, 1 for Cancel, and
            // -1 if it is closed.
            int n = JOptionPane.showOptionDialog(null,
                                    getUsernamePanel(),
                                    "Username setting",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.PLAIN_MESSAGE,
                                    null,
                                    options,
                                    options[1]);

            // Only "Update" goes on.
            if (n == 0) {
                Thread thread = new Thread() {
                    public void run() {
                        // The password is sent only when both fields hold the same text. If they
                        // differ, the thread ends without a message.
                        if (new String(tf_pass.getPassword()).equals(new String(tf_confirm.getPassword()))) {
                            IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand;
                            ISessionController sessionController;
                            ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
                            sessionController = SessionControllerFactory
                                .createSessionController(config, ipmiMicroBladeOEMCommand);
                            if (sessionController != null) {
    
                                    boolean b1;
                                    // The password field is read again here, in the worker thread,
                                    // and sent as a String.
                                    b1 = ipmiMicroBladeOEMCommand.setSwitchPassword(switchinfo.getIndex() + 1, new String(tf_pass.getPassword()));
                                    sessionController.closeSession();
                                    if (b1) {
                                        JOptionPane.showMessageDialog(null, "Update Successfully.");
                                    } else {
                                        JOptionPane.showMessageDialog(null, "Update fail.", "Error", JOptionPane.ERROR_MESSAGE);
                                    }
                                
                            }
                        }
                    }
                };
                
                thread.start();
            }
        } else if (e.getSource() == btn_powerOn) {
            // The power and UID buttons each start a thread that runs one helper method below.
            Thread thread = new Thread() {
                public void run() {
                    powerOn();
                }
            };
            thread.start();
        } else if (e.getSource() == btn_powerOff) {
            Thread thread = new Thread() {
                public void run() {
                    powerOff();
                }
            };
            thread.start();
        } else if (e.getSource() == btn_reset) {
            Thread thread = new Thread() {
                public void run() {
                    powerReset();
                }
            };
            thread.start();
        } else if (e.getSource() == btn_uidOn) {
            
            Thread thread = new Thread() {
                public void run() {
                    uidOn();
                }
            };
            thread.start();
        } else if (e.getSource() == btn_uidOff) {
            Thread thread = new Thread() {
                public void run() {
                    uidOff();
                }
            };
            thread.start();
        }

    }

    /**
     * Each helper opens its own session. The session is closed after the command only when the
     * command does not throw; an exception instead shows a message dialog.
     */
    private void powerOn() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(
                null);
        ISessionController sessionController = SessionControllerFactory
                .createSessionController(config, ipmiMicroBladeOEMCommand);
        if (sessionController != null) {
            try {
                // Power status 1 is sent for power on. powerOff sends 0 through the same command.
                ipmiMicroBladeOEMCommand.setSwitchPowerStatus(
                        switchinfo.getIndex() + 1, (byte) 0x01);
                sessionController.closeSession();

            } catch (IPMIException ex) {
                JOptionPane.showMessageDialog(null, L
                        .t("cmm.single.power.Power_on_failed"));
            }
        }
        return;
    }

    /**
     * Same sequence as powerOn, but with status 0 and its own failure text.
     */
    private void powerOff() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(
                null);
        ISessionController sessionController = SessionControllerFactory
                .createSessionController(config, ipmiMicroBladeOEMCommand);
        if (sessionController != null) {
            try {
                // Status 0 is the only difference from powerOn.
                ipmiMicroBladeOEMCommand.setSwitchPowerStatus(
                        switchinfo.getIndex() + 1,(byte) 0 );
                sessionController.closeSession();

            } catch (IPMIException ex) {
                JOptionPane.showMessageDialog(null, L
                        .t("cmm.single.power.Power_off_failed"));
            }
        }
        return;
    }

    /**
     * Reset has its own command with no value. A failure dialog shows the exception's text instead
     * of a localised message.
     */
    private void powerReset() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(
                null);
        ISessionController sessionController = SessionControllerFactory
                .createSessionController(config, ipmiMicroBladeOEMCommand);
        if (sessionController != null) {
            try {
                ipmiMicroBladeOEMCommand.setSwitchPowerReset(switchinfo.getIndex() + 1);
                sessionController.closeSession();
            } catch (IPMIException ex) {
                JOptionPane.showMessageDialog(null, ex.toString());
            }
        }
        return;
    }

    /**
     * Sets the UID LED to 1 and shows success or failure from the returned flag. An exception
     * shows its text instead.
     */
    private void uidOn() {
        boolean b;
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(
                null);
        ISessionController sessionController = SessionControllerFactory
                .createSessionController(config, ipmiMicroBladeOEMCommand);
        if (sessionController != null) {
            try {
                // A returned false and a thrown exception lead to different dialogs.
                b = ipmiMicroBladeOEMCommand.setSwitchUID(switchinfo.getIndex() + 1, 0x01);
                sessionController.closeSession();
                if(b){
                    JOptionPane.showMessageDialog(null, "Set UID LED Successfully.");
                }else{
                    JOptionPane.showMessageDialog(null, "Set UID LED fail.", "Error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (IPMIException ex) {
                JOptionPane.showMessageDialog(null, ex.toString());
            }
        }
        return;
    }

    /**
     * Mirrors uidOn but sends 0 to turn the LED off.
     */
    private void uidOff() {
        boolean b;
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(
                null);
        ISessionController sessionController = SessionControllerFactory
                .createSessionController(config, ipmiMicroBladeOEMCommand);
        if (sessionController != null) {
            try {
                // Only the UID value, 0, differs from uidOn.
                b = ipmiMicroBladeOEMCommand.setSwitchUID(switchinfo.getIndex() + 1, 0x00);
                sessionController.closeSession();
                if(b){
                    JOptionPane.showMessageDialog(null, "Set UID LED Successfully.");
                }else{
                    JOptionPane.showMessageDialog(null, "Set UID LED fail.", "Error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (IPMIException ex) {
                JOptionPane.showMessageDialog(null, ex.toString());
            }
        }
        return;
    }

}
