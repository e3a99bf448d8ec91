/*
 * Shows a Swing panel of six radio buttons for a server's fan speed mode, which is read and
 * written over an IPMI session through OEM commands. load opens a session with the stored address,
 * user name, password and privilege. It selects the button that matches the current mode and
 * enables only the modes the capability mask reports. The Update button runs update on a new
 * thread. update reads the current mode into orgLANMode and writes the selected mode only if it
 * differs; on failure the handler shows a dialog and reselects the button for orgLANMode.
 */
package EvriVex;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class FanModePanel extends JPanel
{
    private String ip;
    private String id;
    private String password;
    /**
     * Privilege level copied into the IPMI session config on each load and update.
     */
    private byte privilege;
    /**
     * Set false at the start of each load and true only after the mode and capabilities have been
     * read, so it stays false if any earlier step throws.
     */
    boolean isLoaded;
    TitledBorder titledBorder1 = new TitledBorder("");
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JRadioButton jOptimalRadioButton = new JRadioButton();
    JRadioButton jFullRadioButton = new JRadioButton();
    JRadioButton jStandardRadioButton = new JRadioButton();
    JRadioButton jPUEOptimalRadioButton = new JRadioButton();
    JRadioButton jHeavyIORadioButton = new JRadioButton();
    JRadioButton jPUE3OptimalRadioButton = new JRadioButton();
    JButton jUpdateButton = new JButton();
    TitledBorder titledBorder2 = new TitledBorder("");
    /**
     * Mode read from the device inside each update; the button handler reselects it after a
     * failure, so it holds 0 (Standard) until an update has read it.
     */
    byte orgLANMode;

    /**
     * Stores the connection settings and builds the panel; any exception from building it is
     * printed and not rethrown.
     */
    public FanModePanel(String ip, String id, String password, byte privilege)
    {
        try
        {
            this.ip = ip;
            this.id = id;
            this.password = password;
            this.privilege = privilege;
            jbInit();
            myInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Grouping the six mode buttons makes selecting one clear the others, so at most one mode is
     * selected at a time.
     */
    private void myInit() throws Exception
    {
        buttonGroup1.add(jOptimalRadioButton);
        buttonGroup1.add(jStandardRadioButton);
        buttonGroup1.add(jFullRadioButton);        
        buttonGroup1.add(jPUEOptimalRadioButton);
        buttonGroup1.add(jHeavyIORadioButton);
        buttonGroup1.add(jPUE3OptimalRadioButton);        
    }

    private void jbInit() throws Exception
    {
        titledBorder2 = new TitledBorder("Fan Speed Mode");
        titledBorder1 = new TitledBorder("Fan Speed Mode");
        // With no layout manager, each component is placed by the setBounds calls below: the mode
        // buttons form two columns of three rows, and Update sits to their right.
        setLayout(null);
        jOptimalRadioButton.setToolTipText("Optimal");
        jOptimalRadioButton.setText("Optimal");
        jOptimalRadioButton.setBounds(new Rectangle(83, 21, 63, 23));
        jFullRadioButton.setToolTipText("Full");
        jFullRadioButton.setText("Full");
        jFullRadioButton.setBounds(new Rectangle(8, 40, 43, 23));
        jStandardRadioButton.setToolTipText("Standard");
        jStandardRadioButton.setText("Standard");
        jStandardRadioButton.setBounds(new Rectangle(8, 21, 67, 23));
        jPUEOptimalRadioButton.setToolTipText("PUE2 Optimal");
        jPUEOptimalRadioButton.setText("PUE2 Opt");
        jPUEOptimalRadioButton.setBounds(new Rectangle(83, 40, 75, 23));
        jHeavyIORadioButton.setToolTipText("Heavy IO");
        jHeavyIORadioButton.setText("Heavy IO");
        jHeavyIORadioButton.setBounds(new Rectangle(8, 59, 75, 23));
        jPUE3OptimalRadioButton.setToolTipText("PUE3 Optimal");
        jPUE3OptimalRadioButton.setText("PUE3 Opt");
        jPUE3OptimalRadioButton.setBounds(new Rectangle(83, 59, 75, 23));
        jUpdateButton.setBounds(new Rectangle(158, 28, 65, 23));
        jUpdateButton.setPreferredSize(new Dimension(65, 23));
        jUpdateButton.setToolTipText("Update");
        jUpdateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        jUpdateButton.setText("Update");
        jUpdateButton.addActionListener(new
            FanModePanel_jUpdateButton_actionAdapter(this));
        setBorder(titledBorder2);
        add(jStandardRadioButton);
        add(jOptimalRadioButton);
        add(jFullRadioButton);
        add(jPUEOptimalRadioButton);
        add(jHeavyIORadioButton);
        add(jPUE3OptimalRadioButton);
        add(jUpdateButton);
    }
    
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public void setPrivilege(byte privilege)
    {
        this.privilege = privilege;
    }
    
    public String getIp()
    {
        return ip;
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public byte getPrivilege()
    {
        return privilege;
    }
    
    public boolean getIsLoaded()
    {
        return isLoaded;
    }
    
    /**
     * Opens a session, reads the mode and the capability mask, and reflects both in the buttons;
     * throws IPMIException if startup returns no interface.
     */
    public void load() throws Exception
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(password);
        config.setPrivilege(privilege);
        
        ISessionController sessionController =
            IPMIVersion.getSessionController(config);
        // Built without an interface; it receives the live one only after startup succeeds below.
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
        
        isLoaded = false;
        IPMIInterface rmcp = sessionController.startup(config);
        
        if (rmcp != null)
        {
            ipmiOEMCommand.setIPMIInterface(rmcp);
        }
        else
        {
            throw new IPMIException("Cannot connect to host");
        }
        
        byte fanMode = ipmiOEMCommand.getFANSpeedMode();
        
        setFanModeRadioButton(fanMode);
        
        // If the capability query throws, the mask stays -1 with all bits set, so every mode
        // button is enabled.
        byte fanModeCapability = -1;
        
        try
        {
            fanModeCapability = ipmiOEMCommand.getFANSpeedModeCapability();
        }
        catch(Exception ex)
        {
        }
        
        // Bit 0x01 enables Standard, and bits 0x02 to 0x20 enable Full, Optimal, PUE2, Heavy IO
        // and PUE3 in turn; for example, a mask of 0x05 enables only Standard and Optimal.
        if ((byte)(fanModeCapability & 0x01) == 0x01)
            jStandardRadioButton.setEnabled(true);
        else
            jStandardRadioButton.setEnabled(false);
        
        if ((byte)(fanModeCapability & 0x02) == 0x02)
            jFullRadioButton.setEnabled(true);
        else
            jFullRadioButton.setEnabled(false);
        
        if ((byte)(fanModeCapability & 0x04) == 0x04)
            jOptimalRadioButton.setEnabled(true);
        else
            jOptimalRadioButton.setEnabled(false);
        
        if ((byte)(fanModeCapability & 0x08) == 0x08)
            jPUEOptimalRadioButton.setEnabled(true);
        else
            jPUEOptimalRadioButton.setEnabled(false);
        
        if ((byte)(fanModeCapability & 0x10) == 0x10)
            jHeavyIORadioButton.setEnabled(true);
        else
            jHeavyIORadioButton.setEnabled(false);
        
        if ((byte)(fanModeCapability & 0x20) == 0x20)
            jPUE3OptimalRadioButton.setEnabled(true);
        else
            jPUE3OptimalRadioButton.setEnabled(false);
        
        isLoaded = true;
        
        sessionController.closeSession();
    }

    /**
     * Maps a device mode code to its button: 0 Standard, 1 Full, 2 Optimal, 3 PUE2, 4 Heavy IO, 5
     * PUE3; any other code leaves the current selection unchanged.
     */
    private void setFanModeRadioButton(byte fanMode)
    {
        switch (fanMode)
        {
        case 0:
            jStandardRadioButton.setSelected(true);
            break;
        case 1:
            jFullRadioButton.setSelected(true);
            break;
        case 2:
            jOptimalRadioButton.setSelected(true);
            break;
        case 3:
            jPUEOptimalRadioButton.setSelected(true);
            break;

        case 4:
            jHeavyIORadioButton.setSelected(true);
            break;

        case 5:
            jPUE3OptimalRadioButton.setSelected(true);
            break;
        }
    }

    /**
     * Opens its own session and writes the code of the selected button, the inverse of the
     * setFanModeRadioButton mapping; throws IPMIException if startup returns no interface.
     */
    public void update() throws Exception
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(password);
        config.setPrivilege(privilege);
        
        ISessionController sessionController =
            IPMIVersion.getSessionController(config);
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
        IPMIInterface rmcp = sessionController.startup(config);
        
        if (rmcp != null)
        {
            ipmiOEMCommand.setIPMIInterface(rmcp);
        }
        else
        {
            throw new IPMIException("Cannot connect to host");
        }
        
        // Stays 0, the Standard code, if no button is selected.
        byte fanMode = 0;

        // Read before the write so the handler can restore the selection to the device's mode if
        // the write fails.
        orgLANMode = ipmiOEMCommand.getFANSpeedMode();
        
        // Heavy IO is checked first and the other modes follow in the inner chain; because the
        // group allows only one selection, the order of checks does not change the result.
        if (jHeavyIORadioButton.isSelected() == true)
        {
            fanMode = 4;
        }
        else
        {
        if (jPUEOptimalRadioButton.isSelected() == true)
        {
            fanMode = 3;
        }
        else if (jOptimalRadioButton.isSelected() == true)
        {
            fanMode = 2;
        }
        else if (jStandardRadioButton.isSelected() == true)
        {
            fanMode = 0;
        }
        else if (jFullRadioButton.isSelected() == true)
        {
            fanMode = 1;
        }
        else if (jPUE3OptimalRadioButton.isSelected() == true)
        {
            fanMode = 5;
        }
        }
        
        // Skips the write when the choice already matches the device, for example Optimal selected
        // while the mode read back is 2.
        if (fanMode != orgLANMode)
            ipmiOEMCommand.setFANSpeedMode(fanMode);
        
        sessionController.closeSession();
    }

    /**
     * Runs update on a new thread so the network round trips do not block the caller, and shows a
     * wait cursor while it runs.
     */
    public void jUpdateButton_actionPerformed(ActionEvent e)
    {
        Thread thread = new Thread()
            {
                public void run()
                {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    
                    try
                    {
                        update();
                    }
                    catch (IPMIException ex)
                    {
                      // Any IPMIException, including the failed-connection case from update, is
                      // reported as an unsupported mode, and the selection is reset to orgLANMode.
                      JOptionPane.showMessageDialog(EvriVex_2.getInstance(), "Not a supported fan mode");
                      setFanModeRadioButton(orgLANMode);
                    }
                    catch(Exception ex)
                    {
                        // Any other failure shows the exception text and also resets the
                        // selection.
                        JOptionPane.showMessageDialog(EvriVex_2.getInstance(), ex.toString());
                        setFanModeRadioButton(orgLANMode);
                    }
                    
                    // Reached on success and after either catch, because together they handle
                    // every Exception.
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            };
        thread.start();
    }
}
