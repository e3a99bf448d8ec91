/*
 * Swing panel that shows the status of one micro-blade node and sends it power, UID LED, server
 * name and BMC LAN commands over IPMI. The constructor fills the labels from a NodeSensorInfo
 * snapshot and keeps the chassis session's interface config. Later, update() swaps in a newer
 * snapshot and redraws the labels through refreshStatus on the event thread. Button and
 * radio-button clicks all go to actionPerformed, which asks for confirmation or input and then
 * calls a private command method. Each command method opens its own IPMI session through
 * SessionControllerFactory, reports the outcome in a dialog, and closes the session when done.
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class NodeControlPanel
        extends JPanel
        implements ActionListener {
    /**
     * Latest snapshot of the node. Command methods read the blade index, node index, BMC address
     * and credentials from it at the moment they run, so an update() between click and command
     * changes which values are sent.
     */
    NodeSensorInfo nodesensorInfo;
    /**
     * Interface config of the chassis management session, taken from the CMMSessionPanel. Every
     * OEM command session is opened with it, while chassis power commands use a per-node config
     * built on the fly.
     */
    IPMIInterfaceConfig config;
    JLabel lbl_title1 = new JLabel("Status");
    JLabel lbl_title2 = new JLabel("Power Control");
    JLabel lbl_powerStatus = new JLabel("Power Status:");
    JLabel lbl_kvm = new JLabel("KVM:");
    JLabel lbl_uid = new JLabel("Blade UID:");
    JLabel lbl_system = new JLabel("System Fault:");
    JLabel lbl_bmc = new JLabel("BMC:");
    JLabel lbl_watt = new JLabel("Watt:");
    JLabel lbl_name = new JLabel("Server Name:");
    /**
     * The re_ labels hold the values that refreshStatus writes. The ic_ labels next to them hold
     * the matching state icons.
     */
    JLabel re_powerStatus = new JLabel();
    JLabel re_kvm = new JLabel();
    JLabel re_uid = new JLabel();
    JLabel re_system = new JLabel();
    JLabel re_bmc = new JLabel();
    JLabel re_watt = new JLabel();
    JLabel re_name = new JLabel();
    JLabel ic_power = new JLabel();
    JLabel ic_kvm = new JLabel();
    JLabel ic_uid = new JLabel();
    JLabel ic_error = new JLabel();
    /**
     * Images are loaded from the classpath when the field is initialised, so a missing resource
     * makes getResource return null and the panel cannot be constructed.
     */
    Icon powerOnIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_on.gif"));
    Icon powerOffIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_off.gif"));
    Icon powerFailureIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_failure.gif"));
    Icon uidLEDOnIcon = new ImageIcon(getClass().getResource("/images/uidLEDOn.gif"));
    Icon uidLEDOffIcon = new ImageIcon(getClass().getResource("/images/uidLEDOff.gif"));
    Icon okBlueIcon = new ImageIcon(getClass().getResource("/images/ok_blue.gif"));
    Icon okGreenIcon = new ImageIcon(getClass().getResource("/images/ok_green.gif"));
    Icon xRedIcon = new ImageIcon(getClass().getResource("/images/x_red.gif"));
    JButton btn_kvm = new JButton("Select");
    JButton btn_uid = new JButton("Enable");
    JButton btn_setting = new JButton("Settings");
    JButton btn_name = new JButton("Update");
    JButton btn_powerOn = new JButton("Power On");
    JButton btn_reset = new JButton("Reset");
    JButton btn_grace = new JButton("Graceful Shutdown");
    JButton btn_powerDown = new JButton("Power Down");
    JSeparator js1 = new JSeparator();
    JSeparator js2 = new JSeparator();
    /**
     * Sub-panel built once by getpowerControllPanel and placed in row 9 of this panel.
     */
    JPanel powerControlPanel;
    /**
     * Groups the DHCP and Static IP radio buttons so that only one is selected. Their selection is
     * read later by setLanConfiguration on a worker thread.
     */
    ButtonGroup bg1 = new ButtonGroup();
    JRadioButton rb_dhcp = new JRadioButton("DHCP");
    JRadioButton rb_static = new JRadioButton("Static IP");
    /**
     * The IP, mask and gateway fields are shared between the settings dialog and
     * setLanConfiguration. The dialog writes into them, and the worker thread reads them after the
     * dialog closes.
     */
    JTextField tf_ip = new JTextField();
    JTextField tf_mask = new JTextField();
    JTextField tf_gateway = new JTextField();
    JTextField tf_vlan = new JTextField();
    JCheckBox ch_vlan = new JCheckBox("Enable VLAN Tagging");
    /**
     * Holds the text edited in the Server Name dialog. It is reused on every click and refilled
     * from the snapshot first.
     */
    JTextField tf_name = new JTextField();
    /**
     * These codes match the literal values that refreshStatus compares getPowerStatus() against.
     */
    public static final int POWER_OFF_STATUS = 0;
    public static final int POWER_ON_STATUS = 1;
    public static final int POWER_FAILURE_STATUS = 2;

    public NodeControlPanel(NodeSensorInfo nodesensorInfo, CMMSessionPanel cmmSessionPanel) {
        // In the row constraints, rows 2 and 4 to 8 are fixed at 20 pixels, which keeps the status
        // lines evenly spaced. Row 3 has no fixed height and gets no component, and rows 9 and up
        // hold the power control sub-panel.
        this.setLayout(new MigLayout("", "", "[][][20!][][20!][20!][20!][20!][20!][][][]"));
        this.config = cmmSessionPanel.ipmiInterfaceConfig;
        // refreshStatus reads only its argument, so it can run before the field is assigned on the
        // next line. Filling the labels here means the panel shows real values on first display.
        this.refreshStatus(nodesensorInfo);
        this.nodesensorInfo = nodesensorInfo;
        this.lbl_title1.setForeground(Color.BLUE);
        this.add(this.lbl_title1, "cell 0 0");
        this.add(this.js1, "cell 0 1, span 4 , growx");
        this.add(this.lbl_powerStatus, "cell 0 2");
        // The icon and the text label share cell 1 2, so MigLayout places them side by side in one
        // cell; the same pattern is used for the UID and fault rows.
        this.add(this.ic_power, "cell 1 2");
        this.add(this.re_powerStatus, "cell 1 2");
        this.add(this.lbl_uid, "cell 0 4");
        this.add(this.ic_uid, "cell 1 4");
        this.add(this.re_uid, "cell 1 4");
        this.add(this.btn_uid, "cell 2 4, growx");
        this.add(this.lbl_system, "cell 0 5");
        this.add(this.ic_error, "cell 1 5");
        this.add(this.re_system, "cell 1 5");
        this.add(this.lbl_bmc, "cell 0 6");
        this.add(this.re_bmc, "cell 1 6");
        this.add(this.btn_setting, "cell 2 6, growx");
        this.add(this.lbl_watt, "cell 0 7");
        this.add(this.re_watt, "cell 1 7");
        this.add(this.lbl_name, "cell 0 8");
        this.add(this.re_name, "cell 1 8");
        this.add(this.btn_name, "cell 2 8, growx");
        // The four power buttons get their listeners inside getpowerControllPanel. The remaining
        // listeners are registered just below.
        this.powerControlPanel = this.getpowerControllPanel();
        this.add(this.powerControlPanel, "cell 0 9, span 4");
        this.rb_dhcp.addActionListener(this);
        this.rb_static.addActionListener(this);
        this.btn_uid.addActionListener(this);
        this.btn_setting.addActionListener(this);
        this.btn_name.addActionListener(this);
    }

    /**
     * Builds the Power Control sub-panel as a 2x2 grid of buttons under a blue title and
     * separator. The three buttons that interrupt a running node are drawn in red, and all four
     * are wired to this panel's actionPerformed.
     */
    private JPanel getpowerControllPanel() {
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new MigLayout("", "", ""));
        this.btn_reset.setForeground(Color.red);
        this.btn_grace.setForeground(Color.red);
        this.btn_powerDown.setForeground(Color.red);
        this.btn_powerOn.addActionListener(this);
        this.btn_reset.addActionListener(this);
        this.btn_grace.addActionListener(this);
        this.btn_powerDown.addActionListener(this);
        this.lbl_title2.setForeground(Color.BLUE);
        controlPanel.add(this.lbl_title2, "cell 0 0");
        controlPanel.add(this.js2, "cell 0 1, span 4 , growx");
        controlPanel.add(this.btn_powerOn, "cell 0 2, growx");
        controlPanel.add(this.btn_reset, "cell 1 2, growx");
        controlPanel.add(this.btn_grace, "cell 0 3, growx");
        controlPanel.add(this.btn_powerDown, "cell 1 3, growx");
        return controlPanel;
    }

    /**
     * Builds the body of the BMC LAN Setting dialog from the shared radio buttons and text fields,
     * so values typed there stay readable after the dialog closes. Both radio buttons sit in cell
     * 1 0, side by side, and the fields are refilled from the current snapshot each time the panel
     * is built.
     */
    private JPanel getLanPanel() {
        JPanel lanPanel = new JPanel(new BorderLayout());
        JLabel lbl_ip = new JLabel("IP:");
        JLabel lbl_mask = new JLabel("Subnet Mask:");
        JLabel lbl_gateway = new JLabel("Gateway:");
        TitledBorder titledBorder1 = new TitledBorder("IP Setting");
        JPanel ipPanel = new JPanel(new MigLayout("", "", ""));
        // The radio buttons are added to bg1 on every call because a fresh panel is built each
        // time the Settings button is pressed.
        this.bg1.add(this.rb_dhcp);
        this.bg1.add(this.rb_static);
        ipPanel.setBorder(titledBorder1);
        ipPanel.add(this.rb_dhcp, "cell 1 0");
        ipPanel.add(this.rb_static, "cell 1 0");
        ipPanel.add(lbl_ip, "cell 0 1");
        ipPanel.add(this.tf_ip, "cell 1 1, growx");
        ipPanel.add(lbl_mask, "cell 0 2");
        ipPanel.add(this.tf_mask, "cell 1 2, growx");
        ipPanel.add(lbl_gateway, "cell 0 3");
        ipPanel.add(this.tf_gateway, "cell 1 3, growx");
        lanPanel.add(ipPanel, "Center");
        this.tf_ip.setText(this.nodesensorInfo.getBMCIP());
        this.tf_mask.setText(this.nodesensorInfo.getBMCMask());
        this.tf_gateway.setText(this.nodesensorInfo.getBMCGateway());
        return lanPanel;
    }

    /**
     * Copies one snapshot into the status labels and icons. Power status 0, 1 or 2 selects Off, On
     * or Failure. Any other value leaves the power icon and text as they were.
     */
    private void refreshStatus(NodeSensorInfo nodesensorInfo) {
        int powerStatus = nodesensorInfo.getPowerStatus();
        boolean kvmSelect = false;
        if (powerStatus == 0) {
            this.ic_power.setIcon(this.powerOffIcon);
            this.re_powerStatus.setText("Off");
        } else if (powerStatus == 1) {
            this.ic_power.setIcon(this.powerOnIcon);
            this.re_powerStatus.setText("On");
        } else if (powerStatus == 2) {
            this.ic_power.setIcon(this.powerFailureIcon);
            this.re_powerStatus.setText("Failure");
        }
        if (kvmSelect) {
            this.ic_kvm.setIcon(this.okBlueIcon);
            this.re_kvm.setText("Selected");
        } else {
            this.ic_kvm.setIcon(null);
            this.re_kvm.setText("Non-Selected");
        }
        // A UID value of 2 is shown as LED on, and the button then offers Disable. Any other value
        // counts as off and the button offers Enable. actionPerformed uses the same test to decide
        // which way to toggle.
        if (nodesensorInfo.getUid() == 2) {
            this.ic_uid.setIcon(this.uidLEDOnIcon);
            this.re_uid.setText("On");
            this.btn_uid.setText("Disable");
        } else {
            this.ic_uid.setIcon(this.uidLEDOffIcon);
            this.re_uid.setText("Off");
            this.btn_uid.setText("Enable");
        }
        // Any non-zero error value is shown as Error with the red icon. Only 0 shows Normal.
        if (nodesensorInfo.error() == 0) {
            this.ic_error.setIcon(this.okGreenIcon);
            this.re_system.setText("Normal");
        } else {
            this.ic_error.setIcon(this.xRedIcon);
            this.re_system.setText("Error");
        }
        // An empty BMC IP string shows the word Installed instead of an address. Otherwise the
        // address itself is shown, for example 10.0.0.5.
        this.re_bmc.setText("".equals(nodesensorInfo.getBMCIP()) ? "Installed" : nodesensorInfo.getBMCIP());
        this.re_watt.setText(String.valueOf(nodesensorInfo.getCurPower()));
        // trim removes padding around the stored name. If getServerName returns null, trim throws
        // here.
        this.re_name.setText(nodesensorInfo.getServerName().trim());
    }

    /**
     * Can be called from any thread. The field is replaced at once, and the label refresh is
     * queued on the Swing event thread.
     */
    public void update(NodeSensorInfo ns) {
        this.nodesensorInfo = ns;
        SwingUtilities.invokeLater(new Runnable(){
            private NodeSensorInfo n;
            {
                // The instance initializer captures the snapshot when the Runnable is created on
                // the caller's thread. A later update() that replaces the field before this job
                // runs therefore cannot change what this job draws.
                this.n = NodeControlPanel.this.nodesensorInfo;
            }

            @Override
            public void run() {
                try {
                    // A NullPointerException from a missing snapshot value is swallowed, so the
                    // labels set before the failing line keep their new values and the rest keep
                    // the old ones.
                    NodeControlPanel.this.refreshStatus(this.n);
                }
                catch (NullPointerException ex) {
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The four power buttons each start a new thread that shows a YES_NO confirmation (option
        // type 0) and continues only on YES (result 0). Closing or declining returns without
        // contacting the node, and actionPerformed itself returns at once.
        if (e.getSource() == this.btn_powerOn) {
            Thread thread = new Thread(){

                @Override
                public void run() {
                    int result = JOptionPane.showConfirmDialog(null, "Are you sure that you want to power on?", "Confirmation", 0);
                    if (result != 0) {
                        return;
                    }
                    NodeControlPanel.this.powerOn();
                }
            };
            thread.start();
        } else if (e.getSource() == this.btn_reset) {
            Thread thread = new Thread(){

                @Override
                public void run() {
                    int result = JOptionPane.showConfirmDialog(null, "Are you sure that you want to reset?", "Confirmation", 0);
                    if (result != 0) {
                        return;
                    }
                    NodeControlPanel.this.powerReset();
                }
            };
            thread.start();
        } else if (e.getSource() == this.btn_grace) {
            Thread thread = new Thread(){

                @Override
                public void run() {
                    int result = JOptionPane.showConfirmDialog(null, "Are you sure that you want to graceful shutdown?", "Confirmation", 0);
                    if (result != 0) {
                        return;
                    }
                    NodeControlPanel.this.graceShutDown();
                }
            };
            thread.start();
        } else if (e.getSource() == this.btn_powerDown) {
            Thread thread = new Thread(){

                @Override
                public void run() {
                    int result = JOptionPane.showConfirmDialog(null, "Are you sure that you want to power down?", "Confirmation", 0);
                    if (result != 0) {
                        return;
                    }
                    NodeControlPanel.this.powerDown();
                }
            };
            thread.start();
        } else if (e.getSource() == this.rb_dhcp) {
            // Choosing DHCP only disables the address fields. Nothing is sent until the settings
            // dialog is confirmed with Update.
            this.tf_ip.setEnabled(false);
            this.tf_mask.setEnabled(false);
            this.tf_gateway.setEnabled(false);
        } else if (e.getSource() == this.rb_static) {
            this.tf_ip.setEnabled(true);
            this.tf_mask.setEnabled(true);
            this.tf_gateway.setEnabled(true);
        } else if (e.getSource() == this.btn_setting) {
            Object[] options;
            int choice;
            // isDHCP runs here on the event thread and opens an IPMI session before the dialog
            // appears. If it fails or cannot connect, it answers true, so the dialog then opens in
            // DHCP mode.
            if (this.isDHCP()) {
                this.rb_dhcp.setSelected(true);
                this.tf_ip.setEnabled(false);
                this.tf_mask.setEnabled(false);
                this.tf_gateway.setEnabled(false);
            } else {
                this.rb_static.setSelected(true);
                this.tf_ip.setEnabled(true);
                this.tf_mask.setEnabled(true);
                this.tf_gateway.setEnabled(true);
            }
            this.tf_ip.setText(this.nodesensorInfo.getBMCIP());
            this.tf_mask.setText(this.nodesensorInfo.getBMCMask());
            this.tf_gateway.setText(this.nodesensorInfo.getBMCGateway());
            options = new Object[]{"Update", "Cancel"};
            // The LAN dialog (option type 1, plain message) uses the custom labels and defaults to
            // Cancel. Only choice 0, the Update button, starts the write. Cancel (1) or closing
            // the dialog (-1) leaves the node untouched.
            choice = JOptionPane.showOptionDialog(null, this.getLanPanel(), "BMC LAN Setting", 1, -1, null, options, options[1]);
            if (choice == 0) {
                Thread thread = new Thread(){

                    @Override
                    public void run() {
                        NodeControlPanel.this.setLanConfiguration();
                    }
                };
                thread.start();
            }
        } else if (e.getSource() == this.btn_name) {
            // The whole name dialog runs on a new thread. The field is prefilled from the
            // snapshot, and whatever text is in it when Update (index 0) is chosen is sent
            // unchanged, including an empty string.
            Thread thread = new Thread(){

                @Override
                public void run() {
                    NodeControlPanel.this.tf_name.setText(NodeControlPanel.this.nodesensorInfo.getServerName().trim());
                    Object[] options = new Object[]{"Update", "Cancel"};
                    int choice = JOptionPane.showOptionDialog(null, NodeControlPanel.this.tf_name, "Server Name", 1, -1, null, options, options[1]);
                    if (choice == 0) {
                        NodeControlPanel.this.setServerName(NodeControlPanel.this.tf_name.getText());
                    }
                }
            };
            thread.start();
        } else if (e.getSource() == this.btn_uid) {
            // The toggle direction comes from the cached snapshot, not from the node. After setUID
            // returns, the button text flips whether or not the command succeeded. The status
            // labels change only when the next update() arrives.
            if (this.nodesensorInfo.getUid() == 2) {
                Thread thread = new Thread(){

                    @Override
                    public void run() {
                        NodeControlPanel.this.setUID(false);
                        NodeControlPanel.this.btn_uid.setText("Enable");
                    }
                };
                thread.start();
            } else {
                Thread thread = new Thread(){

                    @Override
                    public void run() {
                        NodeControlPanel.this.setUID(true);
                        NodeControlPanel.this.btn_uid.setText("Disable");
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Sends chassis power-up in two sessions. It first opens and closes an OEM session on the
     * chassis config, and a null controller there ends the action before the node's BMC is
     * contacted. The command result is then shown as a success message or an error dialog (message
     * type 0).
     */
    private void powerOn() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        sessionController.closeSession();
        // The chassis command goes to the node's own BMC
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(this.nodesensorInfo.getBMCIP());
        config.setUserName(this.nodesensorInfo.getDecryptedUsername());
        config.setPassword(this.nodesensorInfo.getDecryptedPassword());
        // Privilege level 4, which IPMI defines as Administrator, is requested for the chassis
        // session on the node's BMC.
        config.setPrivilege((byte) 4);
        IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
        sessionController = SessionControllerFactory.createSessionController(config, ipmiChassisCommand);
        // A null controller means no session on the node's BMC was opened. The method then returns
        // without any dialog, so the user sees no result.
        if (sessionController == null) {
            return;
        }
        if (ipmiChassisCommand.powerUp()) {
            JOptionPane.showMessageDialog(null, "Power up Successful");
        } else {
            JOptionPane.showMessageDialog(null, "Power up failure", "Message", 0);
        }
        sessionController.closeSession();
    }

    /**
     * Same two-session sequence as powerOn, but it sends a chassis reset and reports its boolean
     * result.
     */
    private void powerReset() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        sessionController.closeSession();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(this.nodesensorInfo.getBMCIP());
        config.setUserName(this.nodesensorInfo.getDecryptedUsername());
        config.setPassword(this.nodesensorInfo.getDecryptedPassword());
        config.setPrivilege((byte) 4);
        IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
        sessionController = SessionControllerFactory.createSessionController(config, ipmiChassisCommand);
        if (sessionController == null) {
            return;
        }
        if (ipmiChassisCommand.reset()) {
            JOptionPane.showMessageDialog(null, "Power reset Successful");
        } else {
            JOptionPane.showMessageDialog(null, "Power reset failure", "Message", 0);
        }
        sessionController.closeSession();
    }

    /**
     * Same two-session sequence as powerOn, but it sends a soft shutdown, which asks the node's
     * operating system to shut down, and reports its boolean result.
     */
    private void graceShutDown() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        sessionController.closeSession();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(this.nodesensorInfo.getBMCIP());
        config.setUserName(this.nodesensorInfo.getDecryptedUsername());
        config.setPassword(this.nodesensorInfo.getDecryptedPassword());
        config.setPrivilege((byte) 4);
        IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
        sessionController = SessionControllerFactory.createSessionController(config, ipmiChassisCommand);
        if (sessionController == null) {
            return;
        }
        if (ipmiChassisCommand.softShutdown()) {
            JOptionPane.showMessageDialog(null, "Graceful shut down Successful");
        } else {
            JOptionPane.showMessageDialog(null, "Graceful shut down failure", "Message", 0);
        }
        sessionController.closeSession();
    }

    /**
     * Same two-session sequence as powerOn, but it sends a hard chassis power-down and reports its
     * boolean result.
     */
    private void powerDown() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        sessionController.closeSession();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(this.nodesensorInfo.getBMCIP());
        config.setUserName(this.nodesensorInfo.getDecryptedUsername());
        config.setPassword(this.nodesensorInfo.getDecryptedPassword());
        config.setPrivilege((byte) 4);
        IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
        sessionController = SessionControllerFactory.createSessionController(config, ipmiChassisCommand);
        if (sessionController == null) {
            return;
        }
        if (ipmiChassisCommand.powerDown()) {
            JOptionPane.showMessageDialog(null, "Power down Successful");
        } else {
            JOptionPane.showMessageDialog(null, "Power down failure", "Message", 0);
        }
        sessionController.closeSession();
    }

    /**
     * Switches the node's UID LED through the chassis OEM command, addressed by blade index and
     * node index from the snapshot. Value 1 turns the LED on and 0 turns it off, and the boolean
     * result picks the message. An IPMIException is shown as its toString text.
     */
    private void setUID(boolean setOn) {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        try {
            boolean success = false;
            if (setOn) {
                success = ipmiMicroBladeOEMCommand.setNodeUIDLED(this.nodesensorInfo.getBladeIndex(), this.nodesensorInfo.getIndex(), (byte) 1);
            } else {
                success = ipmiMicroBladeOEMCommand.setNodeUIDLED(this.nodesensorInfo.getBladeIndex(), this.nodesensorInfo.getIndex(), (byte) 0);
            }
            if (success) {
                JOptionPane.showMessageDialog(null, "Set UID LED Successfully.");
            } else {
                JOptionPane.showMessageDialog(null, "Set UID LED fail.", "Error", 0);
            }
            sessionController.closeSession();
        }
        catch (IPMIException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Writes the given name to the node through the chassis OEM session and reports the boolean
     * result. The panel label keeps the old name until a later update() brings a snapshot with the
     * new one.
     */
    private void setServerName(String name) {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        boolean success = ipmiMicroBladeOEMCommand.setNodeName(this.nodesensorInfo.getBladeIndex(), this.nodesensorInfo.getIndex(), name);
        if (success) {
            JOptionPane.showMessageDialog(null, "Update Server Name Successfully.");
        } else {
            JOptionPane.showMessageDialog(null, "Update Server Name fail.", "Error", 0);
        }
        sessionController.closeSession();
    }

    /**
     * Asks the chassis for the node's LAN address mode. Any reply containing the substring DHCP
     * counts as DHCP, and any other reply counts as static. A null controller or an IPMIException
     * also yields true, after showing the exception text in the exception case.
     */
    private boolean isDHCP() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return true;
        }
        try {
            String dhcpInfo = ipmiMicroBladeOEMCommand.getNodeLanDHCP(this.nodesensorInfo.getBladeIndex(), this.nodesensorInfo.getIndex());
            sessionController.closeSession();
            if (!dhcpInfo.contains("DHCP")) {
                return false;
            }
            return true;
        }
        catch (IPMIException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
            return true;
        }
    }

    /**
     * Applies the dialog's values in four OEM writes over one session: address mode, IP, mask and
     * gateway. It runs on a worker thread after the dialog has closed and reads the shared Swing
     * fields directly.
     */
    private void setLanConfiguration() {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        try {
            int bladeIndex = this.nodesensorInfo.getBladeIndex();
            int nodeIndex = this.nodesensorInfo.getIndex();
            boolean dhcpOk = false;
            boolean ipOk = false;
            boolean maskOk = false;
            boolean gatewayOk = false;
            // Static IP is sent as mode 1 and DHCP as mode 2. If neither button is selected, no
            // mode is sent, dhcpOk stays false, and the result is reported as failure even when
            // the other three writes succeed.
            if (this.rb_static.isSelected()) {
                dhcpOk = ipmiMicroBladeOEMCommand.setNodeLanDHCP(bladeIndex, nodeIndex, 1);
            } else if (this.rb_dhcp.isSelected()) {
                dhcpOk = ipmiMicroBladeOEMCommand.setNodeLanDHCP(bladeIndex, nodeIndex, 2);
            }
            // The IP, mask and gateway are written in both modes, using whatever the text fields
            // hold, which in DHCP mode are the disabled values prefilled from the snapshot.
            ipOk = ipmiMicroBladeOEMCommand.setNodeLanIP(bladeIndex, nodeIndex, this.tf_ip.getText());
            maskOk = ipmiMicroBladeOEMCommand.setNodeLanSubnetMask(bladeIndex, nodeIndex, this.tf_mask.getText());
            gatewayOk = ipmiMicroBladeOEMCommand.setNodeLanGateway(bladeIndex, nodeIndex, this.tf_gateway.getText());
            sessionController.closeSession();
            // Success is reported only when all four writes returned true. One failed write gives
            // a single generic failure message without saying which step failed.
            if (dhcpOk && ipOk && maskOk && gatewayOk) {
                JOptionPane.showMessageDialog(null, "Update LAN Configuration Successfully.");
            } else {
                JOptionPane.showMessageDialog(null, "Update LAN Configuration fail.", "Error", 0);
            }
        }
        catch (IPMIException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Opens an empty 800x550 frame that exits the application when closed (close operation 3). It
     * does not create a NodeControlPanel.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        JPanel contentPanel = new JPanel();
        frame.setContentPane(contentPanel);
        frame.setSize(800, 550);
        frame.setDefaultCloseOperation(3);
        frame.setVisible(true);
    }
}
