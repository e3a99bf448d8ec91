/*
 * Builds and runs the Swing view of one session with a chassis management module reached at a
 * given IP. The panel starts with only a login tab. After login, the caller creates the feature
 * panels with createAllPanel or createAllMicroPanel, then calls showAllTab, which adds tabs
 * according to the master flag and the IPMI privilege. The GUID looked up from the IP chooses
 * between the blade layout and the micro-blade layout. The panel observes a polling entity:
 * update() clears the disconnect state, while disconnect() counts failures and, after more than
 * three, stops polling and returns to the login tab. Changing tabs updates the help ID and calls
 * present() on the chosen panel.
 */
package EvriVex;

import EvriVex.blade.CMMConfigPanel;
import EvriVex.blade.SELPanel;
import EvriVex.blade.UserManagementPanel;
import EvriVex.help.JavaHelpWrapper;
import EvriVex.help.JavaHelpWrapper.SuperBladeTopic;
import EvriVex.micro.MicroBladeKVMPanel;
import EvriVex.micro.NodeStatusPanel;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.DisconnectListener;
import com.velvera.ipmi.microblade.MicroBladeEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * This panel is used to communicate with specify IPMICMM.
 * It use multiple tabs to switch user interface.
 */

public class CMMSessionPanel extends JPanel implements Observer , DisconnectListener {
    /**
     * Stays null until initJavaHelp runs, and updateRootPanelHelp does nothing while it is null,
     * so help IDs are only set after that call.
     */
    JavaHelpWrapper helpWrapper;
    /** if connect successful , the value is false */
    public boolean isDisconnect = false;
    /**
     * hostname, ip and description are copied onto the login tab's labels in myInit; ip is also
     * used once to look up the GUID.
     */
    String hostname;
    String ip;
    String description;
    String loginID;
    String loginPassword;
    JLabel xMessage;
    DeviceFile xDeviceFile;
    /**
     * Each icon is loaded from the classpath when the panel is built. jbInit puts alertIcon on the
     * red banner, infoIcon on the yellow label and disconnectedIcon on the unavailable-connection
     * placeholder.
     */
    Icon alertIcon = new ImageIcon(this.getClass().getResource("/images/Trap-ani.gif"));
    Icon infoIcon = new ImageIcon(this.getClass().getResource("/images/excla_dim.gif"));
    Icon disconnectedIcon = new ImageIcon(this.getClass().getResource("/images/toolbar_close_session.gif"));
    /**
     * Created on first use by getBladeSystemEntityData or startPoolingData, which also register
     * this panel as its disconnect listener. It must exist before addCMMSessionPanelToObservable
     * runs on a blade chassis.
     */
    public BladeSystemEntity bladeSystemEntity = null;
    /**
     * Nothing in this class assigns it, so it has to be set before createAllMicroPanel,
     * showAllTab, the tab-switch helpers or the entity getters run, because all of them read it.
     */
    public IPMIInterfaceConfig ipmiInterfaceConfig = null;
    /**
     * Created on first use by getMicroBladeEntityData or startPoolingMicroBladeData.
     * createAllMicroPanel dereferences it, so one of those must run first.
     */
    public MicroBladeEntity microbladeEntity = null;
    /**
     * Always tab index 0 while the session is open. closeCMM sets it to null, so calls that reach
     * cmmLoginPanel must not follow closeCMM.
     */
    public CMMLoginPanel cmmLoginPanel = new CMMLoginPanel();
    /**
     * These panels stay null until createAllPanel or createAllMicroPanel fills them, and the tab
     * helpers add them without null checks.
     */
    public CMMBladeSystemPanel cmmBladeSystemPanel = null;
    public CMMSOLPanel cmmSOLPanel = null;
    public CMMKVMPanel cmmKVMPanel = null;
    public SELPanel selPanel = null;
    public UserManagementPanel userManagementPanel = null;
    public CMMConfigPanel cmmConfigPanel = null;
    public VirtualMedia virtualMediaPanel = null;
    public NodeStatusPanel nodestatusPanel = null;
    public MicroBladeKVMPanel microbladeKVMPanel = null;
    /**
     * Sits at SOUTH and is hidden by myInit. It shows either the redundant message or, on a master
     * chassis, the result of the power check in update().
     */
    public CMMSessionMessageBarPanel sessionMessageBarPanel = new CMMSessionMessageBarPanel();
    /**
     * Read each time setReduntantPanelVisible(true) runs, so a new string from
     * setReduntantPanelString appears only on the next such call.
     */
    public String reduntantMessage = L.t("cmm.login.redundant2");
        

    /**
     * Created in myInit with this session. update() calls its check() to decide whether the
     * message bar is visible.
     */
    private ReducePowerProblem reducePowerProblem;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jSouthPanel = new JPanel();
    JPanel jCenterPanel = new JPanel();
    JPanel jWestPanel = new JPanel();
    JPanel jNorthPanel = new JPanel();
    /**
     * Tabs are placed at the bottom by jbInit. Index 0 is the login tab, and the other tabs are
     * removed and re-added from index 1 on.
     */
    JTabbedPane jTabbedPane = new JTabbedPane();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jEastPanel = new JPanel();
    /**
     * Red banner at NORTH. It is shown together with the unavailable-connection placeholder and
     * hidden when the tabs come back.
     */
    JPanel jDisconnectPanel = new JPanel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout3 = new BorderLayout();

    JPanel jRedundantPanel = new JPanel();
    BorderLayout borderLayout4 = new BorderLayout();
    JLabel jLabel2 = new JLabel();
    boolean virtualMediaPanelFirstPreset = false;
    /**
     * Swapped with jCenterPanel in the CENTER region by setDisconnectPanelVisible. BorderLayout
     * holds one component per region, so the old one is removed first.
     */
    JPanel jUnavailableConnectPanel = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();

    JLabel jLabel3 = new JLabel();
    /**
     * Fetched once, at construction. isMicroBladeCMMGUID(guid) picks the micro-blade branch in
     * showAllTab, update, addCMMSessionPanelToObservable and the tab change handler.
     */
    byte guid[];
    /** Constructor */
    public CMMSessionPanel(String hostname, String ip,String description,JLabel xMessage,DeviceFile xDeviceFile) {
        this.hostname = hostname;
        this.ip = ip;
        this.description = description;
        this.xMessage = xMessage;
        this.xDeviceFile = xDeviceFile;
        // The GUID lookup runs before the UI is built, so the micro-blade check is ready for any
        // later call.
        guid=IPMIMessagingCommand.getSystemGUIDByIP(ip);
        // jbInit must run before myInit, because myInit adds the login tab to jTabbedPane, which
        // jbInit has placed in the layout. Exceptions from either step are printed and swallowed,
        // so the constructor does not throw from them.
        try {
            jbInit();
            myInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }//end constructor
    /** true shows the unavailable-connection panel in place of the tabs, false restores the tabs */
    public void setDisconnectPanelVisible(final boolean isVisible ) {
        // Both branches hand the Swing work to invokeLater, so disconnect() and update() can call
        // this from the polling thread.
        if(isVisible){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    remove(jCenterPanel);
                    add(jUnavailableConnectPanel ,BorderLayout.CENTER);
                    jDisconnectPanel.setVisible(true);
                    // cmmBladeSystemPanel is null before createAllPanel and on micro-blade
                    // sessions, hence the check before hiding or showing its windows.
                    if(cmmBladeSystemPanel != null) cmmBladeSystemPanel.hideAllOutOfWindows();
                    // invalidate then validate makes the container recompute the layout after the
                    // CENTER component is swapped. Without this, the old content could stay on
                    // screen.
                    invalidate();
                    validate();
                    jUnavailableConnectPanel.repaint();
                }
            });            
        }
        else{
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    remove(jUnavailableConnectPanel);
                    add(jCenterPanel ,BorderLayout.CENTER);
                    jDisconnectPanel.setVisible(false);
                    if(cmmBladeSystemPanel != null) cmmBladeSystemPanel.showAllOutOfWindows();
                    invalidate();
                    validate();
                    jCenterPanel.repaint();
                }
            });
        }
    }

    public void setReduntantPanelVisible(boolean isVisible){
        if(isVisible){
            // Switches the bar to message-only mode and loads the current reduntantMessage before
            // showing it.
            sessionMessageBarPanel.setOnlyMessage(true);
            sessionMessageBarPanel.setIcon(1);
            sessionMessageBarPanel.setMessage(reduntantMessage);
            sessionMessageBarPanel.setVisible(true);
        }
        else {
            sessionMessageBarPanel.setVisible(false);
        }
    }

    /**
     * Only stores the text. A bar that is already visible keeps its old message.
     */
    public void setReduntantPanelString(String text){
        reduntantMessage = text;
    }

    
    
    /**
     * Sets both the help key and the help ID on this panel for the given topic. Topics outside
     * these cases leave the previous ID in place.
     */
    private void updateRootPanelHelp(SuperBladeTopic topic ){
        if(helpWrapper == null ) return ;
        switch( topic ){
            case LOGIN:
                helpWrapper.enableHelpKey( this , "login.blade.system" );
                helpWrapper.setHelpIDString( this , "login.blade.system" );
                break;
            case SYSTEM_VIEW:
                helpWrapper.enableHelpKey( this , "blade.system.view" );
                helpWrapper.setHelpIDString( this , "blade.system.view" );
                break;
            case TEXT_CONSOLE:
                helpWrapper.enableHelpKey( this , "text.console" );
                helpWrapper.setHelpIDString( this , "text.console" );
                break;
            case KVM_CONSOLE:
                helpWrapper.enableHelpKey( this , "kvm.console" );
                helpWrapper.setHelpIDString( this , "kvm.console" );
                break;
            case EVENTLOG:
                helpWrapper.enableHelpKey( this , "event.log" );
                helpWrapper.setHelpIDString( this , "event.log" );
                break;
            case LOGON_MANAGEMENT:
                helpWrapper.enableHelpKey( this , "logon.management" );
                helpWrapper.setHelpIDString( this , "logon.management" );
                break;
            case VIRTUAL_MEDIA:
                helpWrapper.enableHelpKey( this , "blade.virtual.media" );
                helpWrapper.setHelpIDString( this , "blade.virtual.media" );
                break;
            case CMM_SETTING:
                helpWrapper.enableHelpKey( this , "cmm.setting" );
                helpWrapper.setHelpIDString( this , "cmm.setting" );
                break;
            default:
                break;
        }      
    }
    
    /**
     * Defaults to the login topic because the login tab is the only tab when a session starts.
     */
    public void initJavaHelp(JavaHelpWrapper helpWrapper ) {
        this.helpWrapper = helpWrapper;
        updateRootPanelHelp( SuperBladeTopic.LOGIN );
    }

    /**
     * Hides the banner and the bar, adds the login tab as index 0 and fills in its labels. It then
     * presets the login panel and the bar with this session.
     */
    public void myInit() {
        jDisconnectPanel.setVisible(false);
        sessionMessageBarPanel.setVisible(false);
        jTabbedPane.add(cmmLoginPanel,L.t("cmm.session.authentication"));
        cmmLoginPanel.cmmLoginUI.jSystemNameLabel.setText(hostname);
        cmmLoginPanel.cmmLoginUI.jIPAddressLabel.setText(ip);
        cmmLoginPanel.cmmLoginUI.jDescriptionLabel.setText(description);
        cmmLoginPanel.preset(this,xMessage);
        sessionMessageBarPanel.preset(this,xMessage);

        reducePowerProblem = new ReducePowerProblem(this );
    }//end init
    /** set while tabs are being removed, so tab change events are ignored */
    boolean reInitalTabing = false;
    /**
     * Defers the tab removal to the event thread so it can be called from any thread.
     */
    public void reInitialTab(){
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                helpCloseTab();
            }
        }
        );
    }
    /** remove all tabs except the login tab */
    public void helpCloseTab(){
        // The flag makes jTabbedPane_stateChanged ignore the selection events fired while tabs are
        // removed, so no panel's present() runs during teardown.
        reInitalTabing = true;
        int tabCount = jTabbedPane.getTabCount();
        jTabbedPane.setFocusable(false);
        // Always removes index 1, tabCount minus 1 times. For example, with 5 tabs it removes
        // index 1 four times, leaving only the login tab.
        for( int i = 1 ; i < tabCount ; i++ )
            jTabbedPane.removeTabAt(1);
        reInitalTabing = false;
    }
    /** create the blade system panels */
    public void createAllPanel() {
        // Each call builds fresh instances. Virtual media is left null here and built later in
        // helpShowAllTab, because it needs the login credentials.
        cmmBladeSystemPanel = new CMMBladeSystemPanel();
        cmmSOLPanel = new CMMSOLPanel();
        cmmKVMPanel = new CMMKVMPanel();
        selPanel = new SELPanel();
        userManagementPanel = new UserManagementPanel();
        cmmConfigPanel = new CMMConfigPanel();
        virtualMediaPanel = null;
        virtualMediaPanelFirstPreset = false;
    }
    public void createAllMicroPanel(){
        // Needs microbladeEntity and ipmiInterfaceConfig to be set already. The node status panel
        // is registered as an observer of the entity so it receives polled data.
        nodestatusPanel = new NodeStatusPanel();
        microbladeEntity.addObserver(nodestatusPanel);
        userManagementPanel = new UserManagementPanel();
        microbladeKVMPanel = new MicroBladeKVMPanel(ipmiInterfaceConfig.getIp());
        selPanel = new SELPanel();
    }
    boolean tempIsMaster = false;
    /** new all panel UI
     * @param isMaster determines whether the master-only tabs are shown
     * */
    public void showAllTab(boolean isMaster){
        // Stored in a field because the Runnable reads it. invokeAndWait blocks the caller until
        // the tabs are added; Swing rejects invokeAndWait on the event thread, so this must be
        // called from another thread.
        tempIsMaster = isMaster;
        try{
            SwingUtilities.invokeAndWait(new Runnable(){
                public void run(){
                    jTabbedPane.setFocusable(false);
                    if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid)){
                        helpShowAllMicroTab();
                    }
                    else{
                        helpShowAllTab();
                    }
                }
            }
            );
        }catch(InvocationTargetException ex){
            ex.printStackTrace();
        }catch(InterruptedException ex){
            ex.printStackTrace();
        }
    }
    /** new all panel UI */
    private void helpShowAllTab(){
        // Every panel is preset before any tab is added. When the debug flag is on, the debug
        // lines show which preset last succeeded.
        cmmBladeSystemPanel.preset(this,xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] preset cmmBladeSystemPanel ok");
        cmmSOLPanel.preset(this,xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] preset cmmSOLPanel ok");
        cmmKVMPanel.preset(this,xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] preset cmmKVMPanel ok");
        userManagementPanel.preset(this,xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] preset userManagementPanel ok");
        selPanel.preset(this, xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] preset selPanel ok");
        // Built here from the config's IP, user name and password, so it reflects the credentials
        // of the current login.
        virtualMediaPanel = new VirtualMedia(ipmiInterfaceConfig.getIp(),
                ipmiInterfaceConfig.getUserName(),ipmiInterfaceConfig.getPassword()
                ,4 );
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] new virtualMediaPanel-new ok");
        virtualMediaPanel.preset(null,xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] new virtualMediaPanel-present ok");
        
        cmmConfigPanel.preset(this,xMessage);
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] preset cmmConfigPanel ok");
        jTabbedPane.setFocusable(false);
            // Tab order is the master-only tabs, then Event Log (always added), then the
            // privilege-4 tabs. For example, a non-master login with privilege 4 gets Login, Event
            // Log, Logon Management and CMM Setting. Virtual Media needs both master and privilege
            // 4.
            if (tempIsMaster)jTabbedPane.add(cmmBladeSystemPanel, L.t("cmm.session.blade_system"));
       
            if (tempIsMaster)jTabbedPane.add(cmmSOLPanel, L.t("cmm.session.text_Console"));
      
            if (tempIsMaster)jTabbedPane.add(cmmKVMPanel, L.t("cmm.session.KVM_Console"));
         
                jTabbedPane.add(selPanel, L.t("cmm.session.Event_Log"));
            
        if (ipmiInterfaceConfig.getPrivilege() == 4) jTabbedPane.add(userManagementPanel, L.t("cmm.session.Logon_Management"));   
            if (ipmiInterfaceConfig.getPrivilege() == 4 && tempIsMaster)jTabbedPane.add(virtualMediaPanel, L.t("cmm.session.Virtual_Media"));
      
        if (ipmiInterfaceConfig.getPrivilege() == 4 )jTabbedPane.add(cmmConfigPanel, L.t("cmm.session.CMM_Setting"));
        
        // Debug-only tabs, each preset with this session like the real panels.
        if (CMMDebug.apiTestDebug) {
            CMMUIPanel[] testPanels = { new CMMPowerControllerPanel(), new CMMAPITestPanel(), new CMMAPITest2Panel() };
            String[] testTitles = { "Power Controller", "CMM API Test", "CMM API Test 2" };
            for (int i = 0; i < testPanels.length; i++) {
                testPanels[i].preset(this, xMessage);
                jTabbedPane.add(testPanels[i], testTitles[i]);
            }
        }
        if(CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] add all tabs ok");
        // Privilege is passed to each panel after the tabs exist. Virtual media does not receive
        // it here.
        cmmBladeSystemPanel.setIPMIPrivilege(ipmiInterfaceConfig.getPrivilege());
        cmmSOLPanel.setIPMIPrivilege(ipmiInterfaceConfig.getPrivilege());
        cmmKVMPanel.setIPMIPrivilege(ipmiInterfaceConfig.getPrivilege());
        selPanel.setIPMIPrivilege(ipmiInterfaceConfig.getPrivilege());
        userManagementPanel.setIPMIPrivilege(ipmiInterfaceConfig.getPrivilege());
        cmmConfigPanel.setIPMIPrivilege(ipmiInterfaceConfig.getPrivilege());
        if (CMMDebug.showAllTabDebug)Logger.printLog("[CMMSessionPanel] set privilege ok");
        // Event Log is always added, so index 1 exists. Selecting it fires a change event that
        // presents that panel: the Blade System tab for a master, or Event Log for a non-master.
        jTabbedPane.setSelectedIndex(1); // switch to the first panel;
    }

    /**
     * Micro-blade titles are literal strings, and jTabbedPane_stateChanged returns early for
     * micro-blade GUIDs, so no present() or help update runs on these tabs.
     */
    private void helpShowAllMicroTab(){
        nodestatusPanel.preset(this);
        userManagementPanel.preset(this, xMessage);
        selPanel.preset(this, xMessage);
        jTabbedPane.addTab("Node status", null, nodestatusPanel, "Blade status");
        jTabbedPane.addTab("KVM Console", null, microbladeKVMPanel, "KVM Console");
        jTabbedPane.addTab("Event Log", null, selPanel, "Event Log");
        jTabbedPane.addTab("Logon Management", null, userManagementPanel, "User Management");
    }
    /** close all tabs and show the slave tabs with the redundant message */
    public void changeToSlaveUI() {
        // Runs on the event thread. It strips every tab but the login tab, then adds the slave
        // set.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                helpCloseTab();

                helpChangeToSlaveTab();
            }
        });
    }

    /**
     * Needs the panels from createAllPanel. Event Log lands at index 1 and is selected. The
     * redundant message bar is then shown.
     */
    private void helpChangeToSlaveTab(){
                jTabbedPane.add(selPanel, L.t("cmm.session.Event_Log"));
             
        if (ipmiInterfaceConfig.getPrivilege()
            == 4)  jTabbedPane.add(userManagementPanel, L.t("cmm.session.Logon_Management"));         
        if (ipmiInterfaceConfig.getPrivilege()
            == 4)  jTabbedPane.add(cmmConfigPanel, L.t("cmm.session.CMM_Setting"));
                jTabbedPane.setSelectedIndex(1); // switch to the first panel;
                setReduntantPanelVisible(true);        
    }
    /**
     * close all tabs and show the master tabs
     */
    public void changeToMasterUI() {
        // Runs on the event thread. It strips every tab but the login tab, then adds the master
        // set.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                helpCloseTab();

                helpChangeToMasterTab();
            }
        });
    }

    /**
     * Unlike helpShowAllTab, the master tabs here are not gated on tempIsMaster. Virtual media
     * needs privilege level 4.
     */
    private void helpChangeToMasterTab(){
                // Blade System is added first, so setSelectedIndex(1) selects it. The redundant
                // bar is hidden afterwards.
                jTabbedPane.add(cmmBladeSystemPanel,          L.t("cmm.session.blade_system")   );
                jTabbedPane.add(cmmSOLPanel,                  L.t("cmm.session.text_Console")   );
                jTabbedPane.add(cmmKVMPanel,                  L.t("cmm.session.KVM_Console")    );
                jTabbedPane.add(selPanel,                     L.t("cmm.session.Event_Log")      );
        if ( ipmiInterfaceConfig.getPrivilege() == 4 )
            jTabbedPane.add(userManagementPanel,              L.t("cmm.session.Logon_Management"));
        if ( ipmiInterfaceConfig.getPrivilege() == 4 )
                jTabbedPane.add(virtualMediaPanel,            L.t("cmm.session.Virtual_Media")  );
        if ( ipmiInterfaceConfig.getPrivilege() == 4 )
            jTabbedPane.add(cmmConfigPanel,                   L.t("cmm.session.CMM_Setting")    );
            jTabbedPane.setSelectedIndex(1); // switch to the first panel;
            setReduntantPanelVisible(false);            
    }

    /** UI part */
    private void jbInit() throws Exception {
        // The root BorderLayout holds the tab area at CENTER, the red banner at NORTH and the
        // message bar at SOUTH. The change adapter routes tab selection to
        // jTabbedPane_stateChanged.
        this.setLayout(borderLayout1);
        jCenterPanel.setLayout(borderLayout2);

        jTabbedPane.addChangeListener(new CMMSessionPanel_jTabbedPane_changeAdapter(this));
        jLabel1.setForeground(Color.white);
        jLabel1.setToolTipText("");
        jLabel1.setIcon(alertIcon);
        jLabel1.setText(L.t("cmm.session.unavailable"));
        jDisconnectPanel.setLayout(borderLayout3);

        jDisconnectPanel.setBackground(Color.red);
        jDisconnectPanel.setBorder(BorderFactory.createEtchedBorder());
        jRedundantPanel.setLayout(borderLayout4);
        jLabel2.setIcon(infoIcon);
        jLabel2.setText(L.t("cmm.login.redundant2"));
        jRedundantPanel.setBackground(Color.yellow);
        jUnavailableConnectPanel.setLayout(borderLayout5);
        jLabel3.setForeground(Color.gray);
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setIcon(disconnectedIcon);
        jLabel3.setText(L.t("cmm.session.unable_to_connect"));
        this.add(jCenterPanel, BorderLayout.CENTER);
        jDisconnectPanel.add(jLabel1,  BorderLayout.CENTER);
        this.add(sessionMessageBarPanel, BorderLayout.SOUTH);
        jRedundantPanel.add(jLabel2,  BorderLayout.CENTER);
        jCenterPanel.add(jTabbedPane, BorderLayout.CENTER);
        this.add(jDisconnectPanel, BorderLayout.NORTH);
        jUnavailableConnectPanel.add(jLabel3, BorderLayout.CENTER);        
        jTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
    }

    /**
     * close all tabs, including the login tab, <br>
     * and close the login panel
     */
    public void closeCMM(){
        // Selecting the login tab first means its change event fires before the other tabs are
        // removed.
        jTabbedPane.setSelectedIndex(0); // switch to the first panel;

        // With feature tabs open, the login UI is closed. With only the login tab, the feature
        // panel references are cleared instead.
        if(jTabbedPane.getTabCount() > 1)
            cmmLoginPanel.cmmLoginUI.closeLoginUI();  //switch front
        else{
            cmmBladeSystemPanel =null;
            cmmSOLPanel         =null;
            cmmKVMPanel         =null;
            selPanel            =null;
            userManagementPanel =null;
            cmmConfigPanel      =null;
            virtualMediaPanel   =null;
            nodestatusPanel = null;
            microbladeKVMPanel = null;
        }
        
        // helpCloseTab removes all tabs but index 0, and then the login tab itself is removed.
        // This leaves the pane empty and cmmLoginPanel null.
        while( jTabbedPane.getTabCount() > 1 ){
                helpCloseTab();
        }
        jTabbedPane.remove(0 );
        cmmLoginPanel.closePanel();
        cmmLoginPanel = null;
    }

    /** disconnect but do not log out */
    public void returnTOLogin() {
        // Only selects the login tab and closes the login UI when feature tabs exist. The feature
        // tabs themselves are left in the pane.
        jTabbedPane.setSelectedIndex(0); // switch to the first panel;

        if (jTabbedPane.getTabCount() > 1) {
            cmmLoginPanel.cmmLoginUI.closeLoginUI(); //switch front
        }

    }

    /** make the default button of {@link CMMLoginUI}*/
    public void setDefaultButton(){
        // Both calls go to the login UI, so cmmLoginPanel must not be null, which rules out
        // calling this after closeCMM.
        cmmLoginPanel.cmmLoginUI.setDefaultButton();
        cmmLoginPanel.cmmLoginUI.enableFocusOnLoginID();
    }

    /** change help contents as the same as tabs */
    public void jTabbedPane_stateChanged(ChangeEvent e) {
        // Micro-blade sessions and tab removals are skipped. An index of -1 means nothing is
        // selected, for example after closeCMM empties the pane.
        if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) return ;
        if( reInitalTabing ) return ;
        int selectedIndex = jTabbedPane.getSelectedIndex();
        if(selectedIndex == -1 )return;

        // Tabs are matched by title text, so a title must equal the string it was added with;
        // debug test tabs match no branch.
        String selectedTab = jTabbedPane.getTitleAt(selectedIndex);
        if(selectedTab.equals(L.t("cmm.session.authentication")) ){
            updateRootPanelHelp( SuperBladeTopic.LOGIN );
            cmmLoginPanel.present();
        }
        else if(selectedTab.equals(L.t("cmm.session.blade_system")) ){
            updateRootPanelHelp( SuperBladeTopic.SYSTEM_VIEW  );
            cmmBladeSystemPanel.present();
        }
        else if(selectedTab.equals(L.t("cmm.session.text_Console")) ){
            updateRootPanelHelp( SuperBladeTopic.TEXT_CONSOLE  );
            cmmSOLPanel.present();
        }
        else if(selectedTab.equals(L.t("cmm.session.KVM_Console")) ){
            updateRootPanelHelp( SuperBladeTopic.KVM_CONSOLE  );
            // KVM present() runs on a new thread each time the tab is selected, so the event
            // thread is not held while it runs.
            Thread thread = new Thread(){
                public void run(){
                    cmmKVMPanel.present();
                }
            };
            thread.start();
        }
        else if(selectedTab.equals(L.t("cmm.session.Event_Log")) ){
            updateRootPanelHelp( SuperBladeTopic.EVENTLOG  );
            selPanel.present();
        }
        else if(selectedTab.equals(L.t("cmm.session.Logon_Management")) ){
            updateRootPanelHelp( SuperBladeTopic.LOGON_MANAGEMENT  );
            userManagementPanel.present();
        }
        else if(selectedTab.equals(L.t("cmm.session.Virtual_Media"))){
            updateRootPanelHelp( SuperBladeTopic.VIRTUAL_MEDIA   );
                virtualMediaPanel.present();
        }
        else if( selectedTab.equals( L.t("cmm.session.CMM_Setting")) ){
            // CMM Setting only updates the help ID; its panel gets no present() call here.
            updateRootPanelHelp( SuperBladeTopic.CMM_SETTING     );
        }
    }

    /** get Blade data by using IPMI */
    public void getBladeSystemEntityData(){
        // The entity and its disconnect listener are created once. Later calls reuse them, so the
        // listener is not registered twice.
        if( bladeSystemEntity == null ){
            bladeSystemEntity = new BladeSystemEntity(ipmiInterfaceConfig);
            bladeSystemEntity.addDisconnectListener(this);
        }
        bladeSystemEntity.getData();
    }
    /**
     * IPMIException from getData reaches the caller, unlike the blade variant, which declares
     * none.
     */
    public void getMicroBladeEntityData() throws IPMIException{
        if(microbladeEntity == null){
            microbladeEntity = new MicroBladeEntity(ipmiInterfaceConfig);
            microbladeEntity.addDisconnectListener(this);
        }
        microbladeEntity.getData();
    }
    /**
     * Shares the lazy creation with getBladeSystemEntityData, so polling runs on the same entity
     * that the earlier fetch used.
     */
    public void startPoolingData(){
        if( bladeSystemEntity == null ){
            bladeSystemEntity = new BladeSystemEntity(ipmiInterfaceConfig);
            bladeSystemEntity.addDisconnectListener(this);
        }
        bladeSystemEntity.poolingData();
    }

    public void startPoolingMicroBladeData(){
        if(microbladeEntity == null){
            microbladeEntity = new MicroBladeEntity(ipmiInterfaceConfig);
            microbladeEntity.addDisconnectListener(this);
        }
        microbladeEntity.poolingData();
    }

    /** register this panel as observer of the blade or micro blade entity */
    public void addCMMSessionPanelToObservable() {
        // The chosen entity must already exist, because neither branch creates one.
        if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid)){
            microbladeEntity.addObserver(this);
        }
        else{
            bladeSystemEntity.addObserver(this);
        }
    }
    /** new data arrived: reset the disconnect state and update the message bar */
    public void update(Observable observable, Object arg)  {
        // New data means the link works, so the failure count and disconnect phase are reset.
        isDisconnect = false;
        if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid)){
            // The placeholder is hidden only when the entity's flag differs from lastLogoutState.
            // For example, after disconnect() sets lastLogoutState false, an update with
            // isLogoutSuccessful true restores the tabs. lastLogoutState then becomes true, so
            // later updates with the same flag skip the swap.
            if( microbladeEntity.isLogoutSuccessful != lastLogoutState ){
                setDisconnectPanelVisible(false);
            }
            disconnectCount = 0;
            enterDisconnectPhase = false;
            lastLogoutState = true;
        }else{
            if( bladeSystemEntity.isLogoutSuccessful != lastLogoutState ){
                setDisconnectPanelVisible(false);
            }
            disconnectCount = 0;
            enterDisconnectPhase = false;
            lastLogoutState = true;
            // Non-master chassis skip the power check, so the bar keeps its current state. On a
            // master, the bar is visible only when check() returns true.
            if( bladeSystemEntity.getIsMaster() == false ) return ;

             if( reducePowerProblem.check() == true ){
                 sessionMessageBarPanel.setVisible(true);
             }
             else{
                 sessionMessageBarPanel.setVisible(false);
             }
       }
             
    }

    /**
     * lastLogoutState is written true by update() and false by disconnect(). Both compare it with
     * the entity's isLogoutSuccessful flag.
     */
    boolean lastLogoutState = true;
    int count = 0;
    /**
     * Counts consecutive failures since the last update(). enterDisconnectPhase makes the
     * stop-and-return step run once until update() clears it.
     */
    int disconnectCount = 0;
    boolean enterDisconnectPhase = false;
    /**
     * The argument is the polling entity: a BladeSystemEntity or a MicroBladeEntity.
     */
    public void disconnect(Object object){
        // The argument must be a BladeSystemEntity or a MicroBladeEntity. Any other object, or
        // null, throws NullPointerException at the logout check.
        isDisconnect = true;
        BladeSystemEntity xBladeSystemEntity = object instanceof BladeSystemEntity ? (BladeSystemEntity)object : null;
        MicroBladeEntity xMicroBladeEntity = object instanceof MicroBladeEntity ? (MicroBladeEntity)object : null;
        if( (xBladeSystemEntity != null ? xBladeSystemEntity.isLogoutSuccessful : xMicroBladeEntity.isLogoutSuccessful) != lastLogoutState ){
            setDisconnectPanelVisible(true);
        }
        // Trace: the 1st to 3rd calls raise the count to 3 and only show the placeholder. The 4th
        // makes it 4, which is greater than 3: polling stops, the tabs come back and the return to
        // login is queued. The 5th and later calls return early.
        disconnectCount++;
        if( disconnectCount > 3 ){
            if( enterDisconnectPhase ) return ;
            if( xBladeSystemEntity != null ) xBladeSystemEntity.stopPooling(); else xMicroBladeEntity.stopPooling();
            // The placeholder is hidden before returnTOLogin, so the login tab is visible instead
            // of the unavailable-connection view.
            setDisconnectPanelVisible(false);
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    returnTOLogin();
                }
            });
            enterDisconnectPhase = true;
        }
        lastLogoutState = false;
    }
}
