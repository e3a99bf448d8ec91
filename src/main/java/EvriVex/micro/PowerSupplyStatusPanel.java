/*
 * Shows the live status of one power supply and lets the user switch the shared fan mode and speed
 * or power the supply on and off. The constructor builds nested MigLayout panels, reads its data
 * from the owning session panel, and fills every value once through refresh. Later, update stores
 * fresh PowerSupplyInfo and SystemMiscInfo and queues refresh on the Swing event thread. User
 * actions go through actionPerformed, which starts a worker thread for each one. Each worker opens
 * its own IPMI session through SessionControllerFactory, sends one OEM command and closes the
 * session. Listeners on the fan controls are detached during refresh so that redrawing the display
 * is not sent back out as a command.
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;
import EvriVex.L;
import EvriVex.blade.JFanPanel;
import EvriVex.blade.JSliderObserver;
import EvriVex.blade.JTempPanel;
import EvriVex.blade.SliderObservable;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SystemMiscInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own ActionListener for the two radio buttons, the speed combo box and both
 * power buttons. actionPerformed tells them apart by comparing the event source against each
 * field.
 */
public class PowerSupplyStatusPanel
extends JPanel
implements ActionListener
{
    /**
     * Full-scale RPM used to turn fan speeds into the 0..255 range of the meters. It is public and
     * not final, so changing it changes the scaling for every instance on its next refresh.
     */
    public static int FAN_FULL_SPEED_RPM = 15000;
    public static int TEMPERATURE_FULL_SCALE = 100;
    /**
     * Codes compared with PowerSupplyInfo.powerStatus in refresh. Any other value leaves the
     * status icon and text as they were.
     */
    public static final int POWER_OFF_STATUS = 0;
    public static final int POWER_ON_STATUS = 1;
    public static final int POWER_FAILURE_STATUS = 2;



    IPMIInterfaceConfig config;
    PowerSupplyInfo powersupplyInfo;
    SystemMiscInfo systemMiscInfo;
    /**
     * Zero-based supply index. Power commands send number+1, so supply 0 is addressed as 1.
     */
    int number;

    ButtonGroup jFanSpeedButtomGroup = new ButtonGroup();
    ButtonGroup jFanSpeedModeRadioButtonGroup = new ButtonGroup();
    ButtonGroup jFanModeRadioMenuItemButtonGroup = new ButtonGroup();

    /**
     * Each instance loads its icons from the classpath at construction, so these image paths must
     * exist inside the jar.
     */
    Icon powerOnIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_on.gif"));
    Icon powerOffIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_off.gif"));
    Icon powerFailureIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_failure.gif"));


    Icon okGreenIcon = new ImageIcon(getClass().getResource("/images/ok_green.gif"));
    Icon xRedIcon = new ImageIcon(getClass().getResource("/images/x_red.gif"));
    Icon fanSpeed1Icon = new ImageIcon(getClass().getResource("/images/fanSpeed1.gif"));
    Icon fanSpeed2Icon = new ImageIcon(getClass().getResource("/images/fanSpeed2.gif"));
    Icon fanSpeed3Icon = new ImageIcon(getClass().getResource("/images/fanSpeed3.gif"));
    Icon fanSpeed4Icon = new ImageIcon(getClass().getResource("/images/fanSpeed4.gif"));

    /**
     * The meters start with placeholder zero values in the constructor and receive real limits on
     * the first refresh.
     */
    JFanPanel fan1Panel = new JFanPanel();
    JFanPanel fan2Panel = new JFanPanel();
    JTempPanel tempPanel = new JTempPanel();
    SliderObservable sliderObservable = null;

    //Menus,Panels, Labels, etc
    JPanel jPowerPanel = new JPanel();
    JPanel jLeftPanel = new JPanel();
    JPanel jControlPanel = new JPanel();
    JPanel jStatusPanel = new JPanel();
    JPanel jFanPanel = new JPanel();
    JPanel jTemperaturePanel = new JPanel();
    JPanel jPowerControlPanel = new JPanel();
    JPanel jFanSpeedControlPanel = new JPanel();

    JLabel title1;
    JSeparator js1 ;
    JLabel title2 ;
    JSeparator js2 ;

    JLabel title3 ;
    JSeparator js3 ;

    JLabel title4 ;
    JSeparator js4 ;

    JLabel title5 ;
    JSeparator js5 ;



    JLabel jFirmwareVersionLabel = new JLabel();
    JLabel jFirmwareVersionStringLabel = new JLabel("Firmware Ver:");

    JLabel jFRUVersionStringLabel = new JLabel("FRU Version:");
    JLabel jFRUVersionLabel = new JLabel();

    JLabel jFan2SpeedLabel = new JLabel();
    JLabel jFan2StatusLabel = new JLabel();
    JLabel jFan2StatusStringLabel = new JLabel("Fan 2 Status:");
    JLabel jFan1SpeedLabel = new JLabel();
    JLabel jFan1StatusLabel = new JLabel();
    JLabel jFan1StatusStringLabel = new JLabel("Fan 1 Status:");
    JLabel jWattsLabel = new JLabel();
    JLabel jWattsStringLabel = new JLabel("Watts:");
    JLabel jPowerStatusLabel = new JLabel();
    JLabel jPowerStatusStringLabel = new JLabel("Power Status:");
    JLabel jPowerStatusIcon = new JLabel();
    JLabel jACCurrentString = new JLabel("AC RMS current:");
    JLabel jACCurrentLabel = new JLabel();
    JLabel jDCCurrentString = new JLabel("DC current:");
    JLabel jDCCurrentLabel = new JLabel();

    JLabel jspeedLabel = new JLabel("Speed Level:");

    JLabel jlabel2 = new JLabel();
    JLabel jlabel3 = new JLabel();

    JButton jPowerOffButton = new JButton("Power Off");
    JButton jPowerOnButton = new JButton("Power On");

    JButton jSpeed1Button = new JButton();
    JButton jSpeed2Button = new JButton();
    JButton jSpeed3Button = new JButton();
    JButton jSpeed4Button = new JButton();
    JComboBox cb_fanSpeed;


    JRadioButton jFanAutomaticRadioButton = new JRadioButton("Automatic");
    JRadioButton jFanManualRadioButton = new JRadioButton("Manual");

    BorderLayout borderlayout1 = new BorderLayout();
    BorderLayout borderlayout2 = new BorderLayout();
    GridLayout gridlayout1 = new GridLayout(0, 1);
    public JSliderObserver jSlider1 = new JSliderObserver();
    /**
     * Stays false until the first refresh has passed real readings and limits to each meter's
     * init. After that, refresh only calls updateValue or setNA.
     */
    boolean initSensors = false;

    /**
     * fill all the UI
     * @param cmm CMMSessionPanel the top session panel who owns this object
     * @param index int the power supply index, 0 based.
     */
    public PowerSupplyStatusPanel(CMMSessionPanel cmm, int index)
    {
    // Five columns: two growable outer gaps of 20–200, a middle gap of 0–60–80, and content in
    // columns 1 and 3. The left panel goes in column 1 and the power panel in column 3.
    setLayout(new MigLayout("", "[20::200][][0:60:80][][20::200]", ""));
    this.config = cmm.ipmiInterfaceConfig;
    // The index must be within the entity's power-supply array, or this throws before any layout
    // is built.
    this.powersupplyInfo = cmm.microbladeEntity.getPowerSupplyInfos()[index];
    systemMiscInfo = cmm.microbladeEntity.getSystemMiscInfo();
        number = index;


    //left
         title1 = new JLabel("Status");
        js1 = new JSeparator();



        title1.setForeground(Color.blue);
        title2 = new JLabel("Centralized Power Fan Speed Control");
         js2 = new JSeparator();



        title2.setForeground(Color.BLUE);
        title3 = new JLabel("PowerControl");
         js3 = new JSeparator();




        title3.setForeground(Color.blue);
        title4 = new JLabel("Power Supply Temperature");
          js4 = new JSeparator();


        title4.setForeground(Color.BLUE);
        title5 = new JLabel("Power Supply Fan");
          js5 = new JSeparator();


        title5.setForeground(Color.BLUE);


        //Status Panel layout:
        jStatusPanel.setLayout(new MigLayout("", "", ""));

        // Column 0 holds the captions and column 1 the values. Where two components share a cell,
        // such as the icon and text in cell 1 2, MigLayout places them side by side in that cell.
        jStatusPanel.add(title1,"cell 0 0");
        jStatusPanel.add(js1,"cell 0 1, span 3, growx");

        jStatusPanel.add(jPowerStatusStringLabel,"cell 0 2");
        jStatusPanel.add(jPowerStatusIcon,"cell 1 2");
        jStatusPanel.add(jPowerStatusLabel,"cell 1 2");

        jStatusPanel.add(jFan1StatusStringLabel,"cell 0 3");
        jStatusPanel.add(jFan1StatusLabel,"cell 1 3");
        jStatusPanel.add(jFan1SpeedLabel,"cell 1 3");

        jStatusPanel.add(jFan2StatusStringLabel,"cell 0 4");
        jStatusPanel.add(jFan2StatusLabel,"cell 1 4");
        jStatusPanel.add(jFan2SpeedLabel,"cell 1 4");

        jStatusPanel.add(jWattsStringLabel,"cell 0 5");
        jStatusPanel.add(jWattsLabel,"cell 1 5");

        jStatusPanel.add(jDCCurrentString,"cell 0 6");
        jStatusPanel.add(jDCCurrentLabel,"cell 1 6");

        jStatusPanel.add(jACCurrentString,"cell 0 7");
        jStatusPanel.add(jACCurrentLabel,"cell 1 7");

        jStatusPanel.add(jFirmwareVersionStringLabel,"cell 0 8");
        jStatusPanel.add(jFirmwareVersionLabel,"cell 1 8");

        jStatusPanel.add(jFRUVersionStringLabel,"cell 0 9");
        jStatusPanel.add(jFRUVersionLabel,"cell 1 9");




        //Control Panel layout:
        String[] speedString = {"1","2","3","4","5","6","7","8","9","10"};
        // The ten entries map to selected indexes 0..9. That index is what setFanSpeedIndex sends,
        // and refresh selects the entry from SystemMiscInfo.userFanSpeed the same way.
        cb_fanSpeed = new JComboBox(speedString);
        // Registered here for the constructor's state, then removed and re-added around every
        // refresh.
        jFanAutomaticRadioButton.addActionListener(this);
        jFanManualRadioButton.addActionListener(this);
        cb_fanSpeed.addActionListener(this);


        jControlPanel.setLayout(new MigLayout("", "", ""));

        jspeedLabel.setForeground(java.awt.Color.BLUE);

        // add control panel items



        jFanSpeedModeRadioButtonGroup.add(jFanAutomaticRadioButton);
        // Grouping makes Automatic and Manual mutually exclusive, so selecting one in refresh
        // deselects the other.
        jFanSpeedModeRadioButtonGroup.add(jFanManualRadioButton);



        jControlPanel.add(title2,"cell 0 0, span 3");
        jControlPanel.add(js2,"cell 0 1, span 3, growx");


        jControlPanel.add(jFanAutomaticRadioButton,"cell 0 2");
        jControlPanel.add(jFanManualRadioButton,"cell 0 3");

        jControlPanel.add(jspeedLabel,"cell 1 3");
        jControlPanel.add(cb_fanSpeed,"cell 2 3");

        //add temp and fan panel
        jTemperaturePanel.add(tempPanel);

        jFanPanel.add(fan1Panel);
        jFanPanel.add(fan2Panel);




        //set addition panel layout
        tempPanel.tempMeter.setPreferredSize(new Dimension(135,31));


        fan1Panel.fanMeter.setPreferredSize(new Dimension(72, 72));
        fan2Panel.fanMeter.setPreferredSize(new Dimension(72, 72));


        // These are placeholder inits with zero ratios and empty texts. The first refresh calls
        // init again with real RPMs and limits.
        fan1Panel.init(L.t("cmm.single.power.Fan1"), (byte) 0, (byte) 0, "", "");
        fan2Panel.init(L.t("cmm.single.power.Fan2"), (byte) 0, (byte) 0, "", "");
        tempPanel.init(L.t("cmm.single.power.Temperature"), (byte) 0, (byte) 0, "", "");

        jSlider1.setMajorTickSpacing(1);
        jSlider1.setPaintTicks(true);

        // Create the label table
        Hashtable labelTable = new Hashtable();

        // The slider shows text labels only at tick values 1 (Min) and 4 (Max). The ticks in
        // between are drawn without text.
        labelTable.put(new Integer(1), new JLabel(L.t("cmm.single.power.Min")));

        labelTable.put(new Integer(4), new JLabel(L.t("cmm.single.power.Max")));

        jSlider1.setLabelTable(labelTable);
        jSlider1.setPaintLabels(true);
        jSlider1.setSnapToTicks(true);

        jPowerPanel.setLayout(new MigLayout("", "", ""));

        // add all panel
        jPowerPanel.add(title3,"cell 0 0");
        // Each separator spans three columns and grows horizontally, so it underlines the whole
        // section beneath its title.
        jPowerPanel.add(js3,"cell 0 1, span 3 , growx");


        jPowerPanel.add(jPowerOnButton,"cell 1 2");
        jPowerPanel.add(jPowerOffButton,"cell 2 2");

        jPowerPanel.add(title4,"cell 0 4, span 2");
        jPowerPanel.add(js4,"cell 0 5, span 3 , growx");
            jPowerPanel.add(jTemperaturePanel,"cell 1 6, span 2, align center");


            jPowerPanel.add(title5,"cell 0 8");
            jPowerPanel.add(js5,"cell 0 9, span 3 , growx");
            jPowerPanel.add(jFanPanel,"cell 1 10, span 2, align center");





        //setup buttons action and color
        jPowerOffButton.setForeground(Color.red);
        // The power buttons share this panel's listener. Their confirmation dialog and command
        // both run on a worker thread.
        jPowerOffButton.addActionListener(this);
        jPowerOnButton.addActionListener(this);

        jLeftPanel.setLayout(new MigLayout("", "", ""));
        jLeftPanel.add(jStatusPanel,"cell 0 0");
        jLeftPanel.add(jControlPanel,"cell 0 1");
         add(jLeftPanel,"cell 1 0");
        add(jPowerPanel,"cell 3 0");


         // Fills every value right away, so the panel shows real data before the first call to
         // update arrives.
         refresh(powersupplyInfo, systemMiscInfo);
    }

    /**
     * Stores the new data, then defers the refresh to the Swing event thread, because Swing
     * components must only be changed there. The call itself returns without waiting.
     */
    public void update(PowerSupplyInfo ps, SystemMiscInfo sm)
    {
        powersupplyInfo = ps;
        systemMiscInfo = sm;
        SwingUtilities.invokeLater( new Runnable()
                                                {
                                                    // These fields copy the references when the Runnable
                                                    // is created. A later update that replaces the
                                                    // panel's fields before this runs does not change
                                                    // what this queued refresh draws.
                                                    private PowerSupplyInfo p = powersupplyInfo;
                                                    private SystemMiscInfo s = systemMiscInfo;

                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            refresh(p,s);
                                                        }
                                                        catch (NullPointerException ex)
                                                        {
                                                            // not yet initialized
                                                        }
                                                    }
        } );
    }

    /**
     * Copies every reading into the labels, the combo box and the meters. It must run on the event
     * thread and uses the panel's listener fields and the initSensors flag.
     */
    private void refresh(PowerSupplyInfo pws, SystemMiscInfo sm)
    {
          // An unrecognised status leaves the previous icon and text in place rather than blanking
          // them.
          if (pws.powerStatus == POWER_OFF_STATUS) {
            jPowerStatusIcon.setIcon(powerOffIcon);
            jPowerStatusLabel.setText("Off");

        } else if (pws.powerStatus == POWER_ON_STATUS) {
            jPowerStatusIcon.setIcon(powerOnIcon);
            jPowerStatusLabel.setText("On");
        } else if (pws.powerStatus == POWER_FAILURE_STATUS) {
             jPowerStatusIcon.setIcon(powerFailureIcon);
             jPowerStatusLabel.setText("Failure");
        }

        jWattsLabel.setText(Integer.toString(pws.getPSWatt()));
        // A DC current of zero or less is shown as N/A. The AC value is always shown, with no
        // space before "A".
        jDCCurrentLabel.setText(pws.dcOutputCur > 0 ? pws.dcOutputCur + " A" : "N/A");
        jACCurrentLabel.setText(Float.toString(pws.getACRMSCur())+"A");

        jFirmwareVersionLabel.setText(pws.getfirmwareVer());
        jFRUVersionLabel.setText(Byte.toString(pws.fruVer));
        // detach listeners so the programmatic updates below don't trigger IPMI commands
        jFanAutomaticRadioButton.removeActionListener(this);
        jFanManualRadioButton.removeActionListener(this);
        cb_fanSpeed.removeActionListener(this);

        // A fanMode of 0 means automatic and disables manual speed choice. Any other value selects
        // Manual and enables the combo box.
        if (sm.fanMode == 0) {
             // current fan speed mode is automatic
             jFanAutomaticRadioButton.setSelected(true);
             cb_fanSpeed.setEnabled(false);
        } else {
            jFanManualRadioButton.setSelected(true);
            cb_fanSpeed.setEnabled(true);
        }

         // userFanSpeed is used directly as a combo index. JComboBox.setSelectedIndex throws
         // IllegalArgumentException for values outside -1..9.
         cb_fanSpeed.setSelectedIndex(sm.userFanSpeed);

        // update fan 1 status and fan 2 status
        int fan1RPM = pws.getFan1Speed();
        int fan1RPMLimit = pws.getFan1SpeedLimit();
        if (fan1RPM == 0) {
            jFan1StatusLabel.setForeground(Color.BLACK);
            jFan1StatusLabel.setText("N/A");
        } else if (fan1RPM <= fan1RPMLimit) {
            jFan1StatusLabel.setForeground(Color.RED);
            jFan1StatusLabel.setIcon(xRedIcon);
            jFan1StatusLabel.setText(L.t("cmm.single.power.Abnormal"));
        } else {
            jFan1StatusLabel.setForeground(Color.GREEN);
            jFan1StatusLabel.setIcon(okGreenIcon);
            jFan1StatusLabel.setText(L.t("cmm.single.power.Normal"));
        }

        int fan2RPM = pws.getFan2Speed();
         int fan2RPMLimit = pws.getFan2SpeedLimit();
        if (fan2RPM == 0) {
          jFan2StatusLabel.setForeground(Color.BLACK);
           jFan2StatusLabel.setText("N/A");
       } else if (fan2RPM <= fan2RPMLimit) {
            jFan2StatusLabel.setForeground(Color.RED);
            jFan2StatusLabel.setIcon(xRedIcon);
           jFan2StatusLabel.setText(L.t("cmm.single.power.Abnormal"));
       } else {
            jFan2StatusLabel.setForeground(Color.GREEN);
            jFan2StatusLabel.setIcon(okGreenIcon);
           jFan2StatusLabel.setText(L.t("cmm.single.power.Normal"));
       }



        // RPM is scaled to 0..255 for the meter: 7500 rpm gives 7500*256/15000 = 128. Full speed
        // and above are held at 255; the meters read the byte unsigned, so 128 and up are fine.
        byte fan1Ratio = (byte) Math.min(255, fan1RPM*256/FAN_FULL_SPEED_RPM);
        // Limits use the same scaling as the speeds, so the needle and the limit mark are in the
        // same units. A 3000 RPM limit gives 3000*256/15000 = 768000/15000, which truncates to 51.
        byte fan1LimitRatio = (byte) Math.min(255, fan1RPMLimit*256/FAN_FULL_SPEED_RPM);

        byte fan2Ratio = (byte) Math.min(255, fan2RPM*256/FAN_FULL_SPEED_RPM);
        byte fan2LimitRatio = (byte) Math.min(255, fan2RPMLimit*256/FAN_FULL_SPEED_RPM);


        // Temperature and its high limit go to the meter unscaled as signed bytes. A temp of -1 is
        // treated as no reading further down.
        byte temp = pws.temp;
        byte tempLimit = pws.tempHLimit;


        // update fan information, the first time initialization
        if (!initSensors) {
           fan1Panel.init("Fan1", fan1Ratio, fan1LimitRatio, "" + fan1RPM, "" + fan1RPMLimit);
           fan2Panel.init("Fan2", fan2Ratio, fan2LimitRatio, "" + fan2RPM, "" + fan2RPMLimit);
            tempPanel.init("Temperature", temp, tempLimit, "" + temp, "" + tempLimit);
            initSensors = true;
        }

        // A fan at 0 RPM shows N/A on its meter instead of a zero needle, which matches the N/A
        // status label above.
        if (fan1RPM == 0) {
            fan1Panel.setNA();
        } else {
            fan1Panel.updateValue(fan1Ratio, "" + fan1RPM);
        }
        if (fan2RPM == 0) {
            fan2Panel.setNA();
        } else {
             fan2Panel.updateValue(fan2Ratio, "" + fan2RPM);
        }
        if (temp == -1) {
            tempPanel.setNA();
        } else {
             tempPanel.updateValue(temp, "" + temp);
        }

        // Re-attaching must come after every programmatic setSelected and setSelectedIndex above.
        // Otherwise those calls would fire actionPerformed and send fan commands to the hardware.
        jFanAutomaticRadioButton.addActionListener(this);
        jFanManualRadioButton.addActionListener(this);
        cb_fanSpeed.addActionListener(this);

    }

    // handle action
    public void actionPerformed(ActionEvent e)
    {

        // Each branch does its IPMI work on a new thread, so session setup, the command and any
        // error dialog never block the event thread. The radio branches enable or disable the
        // combo box at once, before the command is sent.
        if (e.getSource() == jFanAutomaticRadioButton) {
            cb_fanSpeed.setEnabled(false);

            final Thread thread = new Thread()
            {

                public void run()
                {

                    setFanMode(true);
                }
            };
            thread.start();
        } else if (e.getSource() == jFanManualRadioButton) {
            cb_fanSpeed.setEnabled(true);

            final Thread thread = new Thread()
            {

                public void run()
                {

                    setFanMode(false);
                }
            };
            thread.start();
        } else if (e.getSource() == cb_fanSpeed) {

            final Thread thread = new Thread()
            {

                public void run()
                {

            // The index is read on the worker thread when it runs, not when the event fired.
            setFanSpeedIndex(cb_fanSpeed.getSelectedIndex());
                }
            };
            thread.start();
        } else if (e.getSource() == jPowerOffButton) {

            final Thread thread = new Thread()
            {

                public void run()
                {
                    // Any answer other than Yes, including closing the dialog, returns without
                    // sending the command.
                    int result = JOptionPane.showConfirmDialog(null, L.t("cmm.single.power.Are_you_sure_power_off"), "Confirmation", JOptionPane.YES_NO_OPTION);
                    if(result != JOptionPane.YES_OPTION)
                    {
                        return;
                    }

            powerOff();
                }
            };
            thread.start();
        } else if (e.getSource() == jPowerOnButton) {

            final Thread thread = new Thread()
            {

                public void run()
                {

                    // Like power off, power on asks first, and only a Yes answer reaches powerOn.
                    int result = JOptionPane.showConfirmDialog(null, L.t("cmm.single.power.Are_you_sure_power_on"), "Confirmation", JOptionPane.YES_NO_OPTION);
                    if(result != JOptionPane.YES_OPTION)
                    {
                        return;
                    }

                    powerOn();
                }
            };
            thread.start();
        }

    }


    /**
     * Opens a session with the OEM command bound to it, then sends a power-off for slot number+1.
     * If the factory returns null, nothing is sent and no message appears. An IPMIException is
     * shown as its text in a dialog.
     */
    private void powerOff()
    throws HeadlessException, HeadlessException
    {

        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController =null;
        try
        {
            sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
            if (sessionController != null) {
                // Slots are one-based on the wire: panel index 2 sends slot 3.
                ipmiMicroBladeOEMCommand.setPowerStatus(number+1, false);
                sessionController.closeSession();
            }
        }
        catch (IPMIException ex)
        {
            JOptionPane.showMessageDialog(null,  ex.toString());
        }
    }

    /**
     * Works the same way as powerOff but sends true. A failure shows two dialogs in turn: first a
     * translated generic message, then the exception text.
     */
    private void powerOn()
    throws HeadlessException, HeadlessException
    {

        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController =null;
        try
        {
            sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
            if (sessionController != null) {
                ipmiMicroBladeOEMCommand.setPowerStatus(number+1, true);
                sessionController.closeSession();
            }
        }
        catch (IPMIException ex)
        {
            JOptionPane.showMessageDialog(null, L.t("cmm.single.power.Power_on_failed"));
            JOptionPane.showMessageDialog(null,  ex.toString());
        }
    }


    /**
     * isAuto is true for the Automatic button and false for Manual. The command carries no supply
     * number, so it sets the shared fan mode rather than one supply's.
     */
    private void setFanMode(boolean isAuto)
    {
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController =null;
        try
        {
            sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
            if (sessionController != null) {
                ipmiMicroBladeOEMCommand.setFanMode(isAuto);
                sessionController.closeSession();
            }
        }
        catch (IPMIException ex)
        {
            JOptionPane.showMessageDialog(null,  ex.toString());
        }
    }


    /**
     * Sends the combo's zero-based index unchanged. Choosing entry "1" sends 0, which matches how
     * refresh turns userFanSpeed back into a selected index.
     */
    private void setFanSpeedIndex(int index)
    {

        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController =null;
        try
        {
            sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
            if (sessionController != null) {
                // Like setFanMode, this is sent only when a session controller was obtained, and
                // the session is closed right after.
                ipmiMicroBladeOEMCommand.setFanSpeed(index);
                sessionController.closeSession();
            }
        }
        catch (IPMIException ex)
        {
            JOptionPane.showMessageDialog(null,  ex.toString());
        }
    }




    /**
     * Opens the panel in an 800x550 window for standalone viewing. Closing the window exits the
     * JVM.
     */
    public static void main(String[] args)
    {
        PowerSupplyStatusPanel p = new PowerSupplyStatusPanel(null,0);
        JFrame frame = new JFrame();

        frame.setContentPane(p);
        frame.setSize(800, 550);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
