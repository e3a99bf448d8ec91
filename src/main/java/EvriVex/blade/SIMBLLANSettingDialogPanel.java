package EvriVex.blade;

import EvriVex.EvriVex_2;
import EvriVex.L;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This is the dialog which is used to config each blade's IP/VLAN settings.
 */
public class SIMBLLANSettingDialogPanel extends JPanel
{    
    /** The IPMIInterface config related to the target blade */
    IPMIInterfaceConfig config = null;
    
    /** The index of the blade to be configured*/
    int bladeIndex = 0;
    
    /** 
     * A flag which indicated whether the VLAN command is supported by the blade.
     * If this command is not supported, this panel will disbale all the VLAN
     * setting components
     */
     boolean isVLANSupported = false;
     
     /** The LAN type of the target blade */
     byte lantype = 0;
     
     /** The IP of the target blade */
     String ip = null;
     
     /** The subnet mask of the target blade */
     String subnetMask = null;
     
     /** The gateway of the target blade */
     String gateway = null;
     
     /** A flag which indicates whether VLAN is enabled. */
     boolean isVLANEnabled = false;
     
     /** The VLAN tag of the target blade */
     int vlanTag = 0;
     
     /**
      * A Layout manager
      * 
      * @see #setLayout(LayoutManager)
      */
     BorderLayout borderLayout1 = new BorderLayout();
     
     /** This label is used to reload current blade's network infromation*/
     JLabel jReloadLabel = new JLabel();
     
     /** The center panel which holds all other components */
     JPanel jCenterPanel = new JPanel();

     /** The main layout which is used for jCenterPanel. This layout will keep the two sub panels to have equal height.*/
     GridLayout gridLayout1 = new GridLayout();
     
     /** The panel to config blades I/P settings*/
     JPanel jIPPanel = new JPanel();
     
     /** The panel to config blades' VLAN settings */
     JPanel jVLANPanel = new JPanel();
     
     /** The titled border which is used for jIPPanel */
     TitledBorder titledBorder1 = new TitledBorder("");
     
     /** The titled border which is used for jVLANPanel */
     TitledBorder titledBorder2 = new TitledBorder("");
     
     /** The radio button choice to select DHCP */
     JRadioButton jDHCPRadioButton = new JRadioButton();
     
     /** The radio button choice to select Static IP */
     JRadioButton jStaticIPRadioButton = new JRadioButton();
     
     /** The button group conatins DHCP & Static IP buttons */
     ButtonGroup buttonGroup1 = new ButtonGroup();

     /** The label which indicates the I/P edit box field */
     JLabel jIPLabel = new JLabel();
     
     /** The I/P edit box field */
     JTextField jIPTextField = new JTextField();
     
     /** The check box used to enable/disable VLAN */
     JCheckBox jEnableVLANCheckBox = new JCheckBox();
     
     /** The label which indicates the VLAN tag edit box*/
     JLabel jVLANTagLabel = new JLabel();
     
     /** The edit box used to contain the VLAN tag string*/
     JTextField jVLANTagTextField = new JTextField();
     
     /** The label indicates the subnetMask edit box field */
     JLabel jLabel1 = new JLabel();
     
     /** The label indicates the gateway edit box field */
     JLabel jLabel2 = new JLabel();
     
     /** The subnetMask edit box field */
     JTextField jSubnetMaskTextField = new JTextField();
     
     /** The gateway edit box field */
     JTextField jGatewayTextField = new JTextField();

    /**
     *  Constructor of this class
     *
     * @see #jbInit()
     */
    public SIMBLLANSettingDialogPanel()
    {
        // jbInit exceptions are only printed, so a failed init still leaves a usable but partly
        // built panel rather than aborting construction.
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * An accessor which is used to set target blade's config properties.
     * 
     * @param config the IPMIInterface config related to the target blade.
     */
    public void setIPMIInterfaceConfig(IPMIInterfaceConfig config)
    {
        // Must be set before loadData or setData run, since both call into config first and would
        // throw on null.
        this.config = config;
    }

    /**
     * The initializer of this class. All the sub component are initialized 
     * here. The child components are fed to their parent panel in this method.
     * 
     * @throws Exception if the initialization fails.
     */
    private void jbInit() throws Exception
    {
        titledBorder2 = new TitledBorder(
                L.t("cmm.dialog.simblLAN.VLAN_Setting"));
        titledBorder1 = new TitledBorder(
                L.t("cmm.dialog.simblLAN.IP_Setting"));
        setLayout(borderLayout1);
        jReloadLabel.setForeground(Color.blue);
        jReloadLabel.setToolTipText("");
        jReloadLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The html wrapper matches what mouseExited restores, so hovering in and out keeps the
        // same rendering.
        jReloadLabel.setText("<html>"+L.t("cmm.dialog.simblLAN.Reload")+"</html>");
        jReloadLabel.addMouseListener(new SIMBLLANSettingDialogPanel_jReloadLabel_mouseAdapter(this));
        jCenterPanel.setLayout(gridLayout1);
        gridLayout1.setColumns(1);
        gridLayout1.setRows(2);
        jIPPanel.setBorder(titledBorder1);
        // Null layout means every child relies on the fixed setBounds rectangles below; resizing
        // will not reflow them.
        jIPPanel.setLayout(null);
        jVLANPanel.setBorder(titledBorder2);
        jVLANPanel.setLayout(null);
        jDHCPRadioButton.setText(
                L.t("cmm.dialog.simblLAN.DHCP"));
        jDHCPRadioButton.setBounds(new Rectangle(10, 23, 67, 23));
        jDHCPRadioButton.addItemListener(new SIMBLLANSettingDialogPanel_jDHCPRadioButton_itemAdapter(this));
        jStaticIPRadioButton.setText(
                L.t("cmm.dialog.simblLAN.Static_IP"));
        jStaticIPRadioButton.setBounds(new Rectangle(88, 23, 95, 23));
        jStaticIPRadioButton.addItemListener(new SIMBLLANSettingDialogPanel_jStaticIPRadioButton_itemAdapter(this));
        jIPLabel.setText(
                L.t("cmm.dialog.simblLAN.IP"));
        jIPLabel.setBounds(new Rectangle(14, 53, 35, 15));
        jIPTextField.setBounds(new Rectangle(105, 49, 141, 20));
        jEnableVLANCheckBox.setText(
                L.t("cmm.dialog.simblLAN.Enable_VLAN_Tagging"));
        jEnableVLANCheckBox.setBounds(new Rectangle(10, 24, 206, 23));
        jEnableVLANCheckBox.addItemListener(new SIMBLLANSettingDialogPanel_jEnableVLANCheckBox_itemAdapter(this));
        jVLANTagLabel.setText(
                L.t("cmm.dialog.simblLAN.VLAN_Tag"));
        jVLANTagLabel.setBounds(new Rectangle(14, 59, 88, 15));
        jVLANTagTextField.setBounds(new Rectangle(108, 59, 138, 20));
        // Preferred size is sized to the fixed child bounds; shrinking it clips the absolutely
        // placed fields.
        this.setPreferredSize(new Dimension(265, 277));
        jLabel1.setText(
                L.t("cmm.dialog.simblLAN.Subnet_Mask"));
        jLabel1.setBounds(new Rectangle(14, 74, 88, 15));
        jLabel2.setText(
                L.t("cmm.dialog.simblLAN.Gateway"));
        jLabel2.setBounds(new Rectangle(14, 99, 88, 15));
        jSubnetMaskTextField.setBounds(new Rectangle(105, 74, 141, 20));
        jGatewayTextField.setBounds(new Rectangle(105, 99, 141, 20));
        
         this.add(jCenterPanel, BorderLayout.CENTER);
         jCenterPanel.add(jIPPanel);
         jIPPanel.add(jDHCPRadioButton);
         jIPPanel.add(jIPTextField);
         jIPPanel.add(jIPLabel);
         jIPPanel.add(jSubnetMaskTextField);
         jIPPanel.add(jLabel1);
         jIPPanel.add(jLabel2);
         jIPPanel.add(jGatewayTextField);
         jIPPanel.add(jStaticIPRadioButton);
         jCenterPanel.add(jVLANPanel);
         jVLANPanel.add(jEnableVLANCheckBox);
         jVLANPanel.add(jVLANTagLabel);
         jVLANPanel.add(jVLANTagTextField);
         
         this.add(jReloadLabel, BorderLayout.SOUTH);
         
         // Grouping makes DHCP and Static IP mutually exclusive, so exactly one item listener sees
         // a select and the other a deselect.
         buttonGroup1.add(jDHCPRadioButton);
         buttonGroup1.add(jStaticIPRadioButton);
    }
    
    /**
     * This method is to validate the parameters the user inputed.
     * If no errors exist in the inputed texts, it will return true. Otherwise
     * will return false.
     * 
     * @return the result of user imputed texts.
     */
    public boolean validateUserInput()
    {
        //checks the IP field
        if(jStaticIPRadioButton.isSelected())
        {
            // Address fields are only checked in static mode; in DHCP mode their text is sent
            // unchecked by setData.
            if(!IPMILanCommand.isIPAddress(jIPTextField.getText()))
            {
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), 
                        L.t(
                                "cmm.dialog.simblLAN.IP_format_error"), 
                        L.t(
                                "cmm.dialog.simblLAN.error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        
            if(!IPMILanCommand.isIPAddress(jSubnetMaskTextField.getText()))
            {
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), 
                        L.t(
                                "cmm.dialog.simblLAN.Subnet_Mask_format_error"), 
                        L.t(
                                "cmm.dialog.simblLAN.error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        
            if(!IPMILanCommand.isIPAddress(jGatewayTextField.getText()))
            {
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(),
                        L.t(
                                "cmm.dialog.simblLAN.Gateway_format_error"), 
                        L.t(
                                "cmm.dialog.simblLAN.error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        //checks vlan field
        if(jEnableVLANCheckBox.isSelected())
        {
            int vlanTag = 0;
            try
            {
                // Empty text also lands in the catch, so an enabled VLAN with a blank tag is
                // rejected here.
                vlanTag = Integer.parseInt(jVLANTagTextField.getText());
            }
            catch(NumberFormatException ex)
            {
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), 
                        L.t(
                                "cmm.dialog.simblLAN.VLAN_Tag_should_be_Integer"), 
                        L.t(
                                "cmm.dialog.simblLAN.error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Accepted range is 0 to 4094 inclusive; 4095 and negatives are refused.
            if(vlanTag > 4094 || vlanTag < 0)
            {
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), 
                        L.t(
                                "cmm.dialog.simblLAN.VLAN_Tag_Invalid"), 
                        L.t(
                                "cmm.dialog.simblLAN.error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * This is the method which is used to load VLAN and IP infromation from SIMBL
     * to current panel's UI components.
     * 
     * @return The result of current reloaded infromation.
     */
    public boolean loadData()
    {
        // Called only for its side effect of failing fast on a null config; the result is unused.
        config.getTimeout();
        
        IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
        ISessionController sessionController = 
                SessionControllerFactory.createSessionController(
                        config, ipmiLanCommand);
        if(sessionController == null)
        {
            return false;
        }
        // The IPMB wraps the session's interface, so it must be built after the session controller
        // has opened it.
        IPMB ipmb = new IPMB(ipmiLanCommand.getIPMIInterface());
        //route the commands over IPMB to the SIMBL
        ipmb.setIpmbType(1);
        ipmiLanCommand.setIPMIInterface(ipmb);
        ipmiOEMCommand.setIPMIInterface(ipmb);
        // The blade index becomes the IPMB channel, truncated to a byte, so indexes above 127 wrap
        // negative.
        ipmb.setChannel((byte)bladeIndex);

        if(sessionController != null)
        {
            IPMIOEMCommand.NetworkInfo networkInfo = null;
            // Up to 10 attempts with 500 ms pauses, about 5 seconds before giving up with an error
            // dialog.
            int retry = 10;
            boolean inLoop = true;
            do
            {
                try
                {
                    // Both reads sit in one try so a failure of either retries the pair and
                    // isVLANSupported stays consistent with networkInfo.
                    isVLANSupported = ipmiOEMCommand.isVLANCommandSupported();
                    networkInfo = ipmiOEMCommand.getAllNetworkInfo();
                    inLoop = false;
                }
                catch(IPMIException ex)
                {
                    retry--;
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch(InterruptedException iex)
                    {
                        
                    }
                    
                }
                catch(ArrayIndexOutOfBoundsException exa)
                {
                    retry--;
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch(InterruptedException iex)
                    {
                        
                    }
                }
                
                // Checked after every pass; on success inLoop is false and this is skipped because
                // retry is still positive.
                if(retry == 0)
                {
                    JOptionPane.showMessageDialog(EvriVex_2.getInstance(), 
                            L.t("cmm.dialog.simblLAN.IPMB_error"),
                            L.t("cmm.dialog.simblLAN.error"),
                            JOptionPane.ERROR_MESSAGE);
                    sessionController.closeSession();
                    return false;
                }
            }while(inLoop);
            
            
            // Field values are cached here before the UI is touched, so a failed load leaves the
            // previous cached values and UI unchanged.
            lantype = networkInfo.ipSource;
            ip = networkInfo.ip;
            subnetMask = networkInfo.subnet;
            gateway = networkInfo.gateway;
            isVLANEnabled = networkInfo.isVLANEnabled;
            vlanTag = networkInfo.vLanID;
        }
        sessionController.closeSession();
        
        // Source 1 means static; any other value, including 2 for DHCP, is shown as DHCP with the
        // address fields disabled.
        if(lantype == 1)
        {
            jStaticIPRadioButton.setSelected(true);
            jIPTextField.setEnabled(true);
            jSubnetMaskTextField.setEnabled(true);
            jGatewayTextField.setEnabled(true);
            
        }
        else
        {
            jDHCPRadioButton.setSelected(true);
            jIPTextField.setEnabled(false);
            jSubnetMaskTextField.setEnabled(false);
            jGatewayTextField.setEnabled(false);
        }
        jIPTextField.setText(ip);
        jSubnetMaskTextField.setText(subnetMask);
        jGatewayTextField.setText(gateway);
        
        if(isVLANSupported)
        {
            jEnableVLANCheckBox.setSelected(isVLANEnabled);
            // The tag text is filled even when tagging is off so the last tag survives toggling
            // the checkbox.
            jVLANTagTextField.setText(""+vlanTag);
            
            if(isVLANEnabled)
            {
                jVLANTagTextField.setEnabled(true);
            }
            else
            {
                jVLANTagTextField.setEnabled(false);
            }
        }
        else
        {
            // Without VLAN support the checkbox is disabled but keeps whatever selection it had
            // before.
            jEnableVLANCheckBox.setEnabled(false);
            jVLANTagTextField.setEnabled(false);
        }
        return true;
    }
    
    /**
     * This method is to set current user inputed settings to SIMBL.
     * 
     * @return the current execution result.
     */
    public boolean setData()
    {
        config.getTimeout();
        
        IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
        
        ISessionController sessionController = 
                SessionControllerFactory.createSessionController(
                        config, ipmiLanCommand);
        if(sessionController == null)
        {
            return false;
        }
        IPMB ipmb = new IPMB(ipmiLanCommand.getIPMIInterface());
        //route the commands over IPMB to the SIMBL
        ipmb.setIpmbType(1);
        ipmiLanCommand.setIPMIInterface(ipmb);
        ipmiOEMCommand.setIPMIInterface(ipmb);
        ipmb.setChannel((byte)bladeIndex);
        // Always true here, since a null controller already returned false above.
        if(sessionController != null)
        {
            try
            {
                setVLANandIPConfigOEM(ipmiOEMCommand);
            }
            catch(IPMIException ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(EvriVex_2.getInstance(), 
                        L.t(
                                "cmm.dialog.simblLAN.IPMB_call_failed"));
                return false;
            }
            finally
            {
                // The session is closed on both success and failure, before the dialog's return
                // value is used.
                sessionController.closeSession();
            }

            return true;
        }
        
        return true;
        
    }
    
    /**
     * This is a helper method which is used for OEM Command to process SIMBL
     * LAN/VLAN settings.
     * 
     * @param ipmiOEMCommand the OEM command handler.
     * @throws com.velvera.ipmi.IPMIException if sending the settings to the SIMBL fails.
     */
    private void setVLANandIPConfigOEM(IPMIOEMCommand ipmiOEMCommand) throws IPMIException
    {
        IPMIOEMCommand.NetworkInfo networkInfo = ipmiOEMCommand.createNetworkInfo();
        
        if (jDHCPRadioButton.isSelected())
        {
            // Same encoding as loadData reads back: 2 for DHCP, 1 for static.
            networkInfo.ipSource = 2;
        }
        else
        {
            networkInfo.ipSource = 1;
        }

        if (jEnableVLANCheckBox.isSelected())
        {
            networkInfo.isVLANEnabled = true;
        }
        else
        {
            networkInfo.isVLANEnabled = false;
        }        
        
        // Address text is sent even in DHCP mode, so whatever the disabled fields hold goes to the
        // SIMBL too.
        networkInfo.ip = jIPTextField.getText();
        networkInfo.subnet= jSubnetMaskTextField.getText();
        networkInfo.gateway = jGatewayTextField.getText();
        
        // An empty tag is sent as 0; non-numeric text throws NumberFormatException, which the
        // IPMIException catch in setData does not handle.
        if(jVLANTagTextField.getText().length()!=0)
        {
            networkInfo.vLanID = Integer.parseInt(jVLANTagTextField.getText());
        }
        else
        {
            networkInfo.vLanID = 0;
        }

        ipmiOEMCommand.setAllNetworkInfo(networkInfo);
        
    }
    
    /**
     * This is a helper method which is used for LAN back end to process SIMBL
     * LAN/VLAN settings.
     * 
     * @param ipmiLanCommand the LAN command handler.
     * @throws com.velvera.ipmi.IPMIException if sending the settings to the SIMBL fails.
     * @throws java.lang.NumberFormatException if the VLAN tag is not an integer.
     */
    private void setVLANandIPConfig(IPMILanCommand ipmiLanCommand)
         throws IPMIException, NumberFormatException
    {
        // Unlike the OEM path, VLAN is only written when supported, and the tag is parsed even
        // when disabling, so a blank tag throws.
        if(isVLANSupported)
        {
            if(jEnableVLANCheckBox.isSelected())
            {
                int vlanTag = 
                    (Integer.parseInt(jVLANTagTextField.getText()));
                ipmiLanCommand.setVLANEnabled(true,vlanTag);
            }
            else
            {
                int vlanTag = 
                    (Integer.parseInt(jVLANTagTextField.getText()));
                ipmiLanCommand.setVLANEnabled(false,vlanTag);
            }
        }
        // In DHCP mode the address setters are skipped, unlike setVLANandIPConfigOEM which always
        // sends them.
        if(jDHCPRadioButton.isSelected())
        {
            ipmiLanCommand.setLanSettingType((byte)2);
        }
        else
        {
            ipmiLanCommand.setLanSettingType((byte)1);
            ipmiLanCommand.setIP(jIPTextField.getText());
            ipmiLanCommand.setSubnetMask(jSubnetMaskTextField.getText());
            ipmiLanCommand.setGatewayIP(jGatewayTextField.getText());
        }
    }

    /**
     * An Event Listener when user select 'StaticIP' button.
     * 
     * @param e the event which is received.
     */
    public void jStaticIPRadioButton_itemStateChanged(ItemEvent e)
    {
        helpChangeIPTextState();
    }

    /**
     * An Event Listener when user selects 'DHCP' button.
     * 
     * @param e the event which is received.
     */
    public void jDHCPRadioButton_itemStateChanged(ItemEvent e)
    {
        helpChangeIPTextState();
    }
    
    /**
     * This is a helper method which is used to synchronize all other components 
     * to keep the consistent when user selects I/P from DHCP or Static IP.
     */
    private void helpChangeIPTextState()
    {
        // Both checks run, so whichever radio is selected at the moment of the event decides the
        // final enabled state.
        if(jStaticIPRadioButton.isSelected())
        {
            jIPTextField.setEnabled(true);
            jSubnetMaskTextField.setEnabled(true);
            jGatewayTextField.setEnabled(true);
        }
        if(jDHCPRadioButton.isSelected())
        {
            jIPTextField.setEnabled(false);
            jSubnetMaskTextField.setEnabled(false);
            jGatewayTextField.setEnabled(false);
        }
    }

    /**
     * An Event Listener when user enables VLAN.
     * 
     * @param e the event which is received.
     */
    public void jEnableVLANCheckBox_itemStateChanged(ItemEvent e)
    {
        if(jEnableVLANCheckBox.isSelected())
        {
            jVLANTagTextField.setEnabled(true);
        }
        else
        {
            jVLANTagTextField.setEnabled(false);
        }
    }

    /**
     * An accessor which is to inform which blade's VLAN/LAN settings should be changed.
     * 
     * @param index the blade index which should be modified.
     */
    public void setBladeIndex(int index)
    {
        bladeIndex = index;
    }

    /**
     * An Event Listener when user moves the mouse cursor on 'Reload' hot link label.
     * 
     * @param e the event which is received.
     */
    public void jReloadLabel_mouseEntered(MouseEvent e)
    {
        jReloadLabel.setText(underLineString(
                L.t("cmm.dialog.simblLAN.Reload")));
        jReloadLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * An Event Listener when user moves the mouse cursor out from 'Reload' hot link label.
     * 
     * @param e the event which is received.
     */
    public void jReloadLabel_mouseExited(MouseEvent e)
    {
        jReloadLabel.setText(htmlString(
                L.t("cmm.dialog.simblLAN.Reload")));
        jReloadLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * An Event Listener when user clicks on 'Reload' hot link label.
     * 
     * @param e the event which is received.
     */
    public void jReloadLabel_mouseClicked(MouseEvent e)
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The wait cursor is set and cleared on the same thread as loadData, so the panel blocks
        // for up to the retry time.
        loadData();
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * This is a helper sub method which wraps a string with an html tag.
     * 
     * @param string the orignal string which should be modified.
     * @return the string which is wrapped with an html tag.
     */
    private String htmlString(String string)
    {
        String s = "<html>"+string+"</html>";
        
        return s;
    }
    
    /**
     * This is a helper sub method which wraps a string with an html tag and the string uses underline style.
     * 
     * @param string the orignal string which should be modified.
     * @return the string which is wrapped with an html tag using underline style.
     */
    private String underLineString(String string)
    {
        String s = "<html><u>"+string+"</u></html>";
        
        return s;
    }
}
