/*
 * A Swing login panel for a chassis management module. It lays out host details, ID and password
 * fields and login and logout buttons, then opens and tears down the session panel's connection.
 * preset fills in saved credentials and picks the header text from the module's GUID. The login
 * button starts a background thread that checks the fields, probes an IPMI session with the typed
 * credentials and, on success, loads entity data, builds tabs, registers observers and starts
 * polling; a GUID that marks a Microblade takes a separate route. The logout button runs a
 * background thread that undoes this for whichever entity the session panel holds, and both paths
 * work through the inherited cmmSessionPanel and xMessage.
 */
package EvriVex;

import EvriVex.blade.LabelBladeComponent;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class CMMLoginUI extends CMMUIPanel
{
  /**
   * Both icons are loaded from the classpath when the panel is constructed. The registered icon
   * sits beside the privilege text shown after login, and the connect icon goes on jConnectLabel,
   * which starts hidden.
   */
  Icon registeredIcon = new ImageIcon(getClass().getResource("/images/Registered.gif"));
  Icon connectIcon = new ImageIcon(getClass().getResource("/images/connect2.gif"));
  JButton jRegisterButton = new JButton();
  JLabel jVelveraIBladeLabel = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  public JLabel jSystemNameLabel = new JLabel();
  public JLabel jIPAddressLabel = new JLabel();
  public JLabel jDescriptionLabel = new JLabel();
  JLabel jLabel8 = new JLabel();
  JLabel jLabel9 = new JLabel();
  JTextField jLoginIDTextField = new JTextField();
  JPasswordField jLoginPasswordField = new JPasswordField();
  JButton jUnregisterButton = new JButton();
  JCheckBox jSaveIDandPasswordCheckBox = new JCheckBox();
  JPanel jPanel = new JPanel();
  TitledBorder titledBorder1 = new TitledBorder("");
  /**
   * Shows the privilege name chosen by the login routines next to the registered icon. It stays
   * hidden until a login finishes and is hidden again when logout starts.
   */
  JLabel jRegisteredLabel = new JLabel();
  JLabel jConnectLabel = new JLabel();
  /**
   * Progress line that the login routines update step by step. It is hidden by myInit and again
   * when a login attempt ends.
   */
  JLabel jLoginStepsLabel = new JLabel();

  //Construct the panel
  public CMMLoginUI()
  {
    // jbInit builds the layout before myInit attaches listeners to the fields it created. An
    // exception from either is only printed, so the panel may be left partly built.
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

  //Listener initialization
  private void myInit() throws Exception
  {
    // Stays hidden until a login starts; register and register_Microblade show it after their
    // memory check and hide it again on each return after that point.
    jLoginStepsLabel.setVisible(false);


    // Caret events fire on each edit or caret move, so the length warning repeats for as long as
    // the ID stays over 16 characters.
    jLoginIDTextField.addCaretListener(new CaretListener()
    {
      @Override
      public void caretUpdate(CaretEvent evt)
      {
        userIDCaretUpdate(evt);
      }
    });

    // On focus the ID is cut to its limit and selected, so typing replaces it.
    jLoginIDTextField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(FocusEvent evt)
      {
        userIDFocusGained(evt);
      }
    });

    jLoginPasswordField.addCaretListener(new CaretListener()
    {
      @Override
      public void caretUpdate(CaretEvent evt)
      {
        passwordCaretUpdate(evt);
      }
    });

    jLoginPasswordField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(FocusEvent evt)
      {
        passwordFocusGained(evt);
      }
    });



  }



public void enableFocusOnLoginID()
  {
      // Deferred to the event thread. Clearing the global focus owner first means the request
      // below gives the field a fresh focus-gained event even if it already held focus, so
      // userIDFocusGained trims and selects the ID.
      SwingUtilities.invokeLater(new Runnable()
      {
          @Override
          public void run()
          {
              KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
              jLoginIDTextField.requestFocusInWindow();
          }
      });
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    // With a null layout, every component is placed by the absolute bounds below, inside a
    // preferred size of 420 by 484.
    setLayout(null);



    jRegisterButton.setBounds(new Rectangle(96, 337, 106, 27));
    jRegisterButton.setText(L.t("cmm.login.login"));
    jRegisterButton.addActionListener(new
            CMMLoginUI_jRegisterButton_actionAdapter(this));

    jVelveraIBladeLabel.setBackground(SystemColor.inactiveCaptionText);
    jVelveraIBladeLabel.setFont(new Font("Arial", Font.BOLD, 26));
    jVelveraIBladeLabel.setForeground(Color.blue);
    jVelveraIBladeLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // The header text comes from the first vendor flag set on the EvriVex instance, checked in
    // this order, with the default text when none is set; preset may replace it once the module's
    // GUID is known.
    if( EvriVex.getInstance().inspur )
    {
        jVelveraIBladeLabel.setText("Inspur Blade");
    }
    else if(EvriVex.getInstance().clearCube)
    {
        jVelveraIBladeLabel.setText("");
    }
    else if(EvriVex.getInstance().acer)
    {
      jVelveraIBladeLabel.setText("Acer Smart Blade");
    }
    else if(EvriVex.getInstance().gateway)
    {
      jVelveraIBladeLabel.setText("Gateway Smart Blade");
    } else if(EvriVex.getInstance().cray)
    {
	  jVelveraIBladeLabel.setText("Cray CX1");	
	} else if (EvriVex.getInstance().zte) {
      jVelveraIBladeLabel.setText("ZXF20 E8000");
    } else if(EvriVex.getInstance().depo)
    {
	  jVelveraIBladeLabel.setText("DEPO Storm");	
	}
    else
    {
        jVelveraIBladeLabel.setText("SuperBlade");
    }

    jVelveraIBladeLabel.setBounds(new Rectangle(11, 25, 408, 30));
    jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel2.setText(L.t("cmm.login.system_name"));
    jLabel2.setBounds(new Rectangle(51, 91, 132, 15));
    jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel3.setText(L.t("cmm.login.ip_address"));
    jLabel3.setBounds(new Rectangle(55, 123, 128, 15));
    jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel4.setText(L.t("cmm.login.desc"));
    jLabel4.setBounds(new Rectangle(50, 155, 133, 15));
    jSystemNameLabel.setForeground(Color.blue);
    jSystemNameLabel.setText("192.168.10.1");
    jSystemNameLabel.setBounds(new Rectangle(196, 92, 110, 15));
    jIPAddressLabel.setForeground(Color.blue);
    jIPAddressLabel.setText("192.168.10.1");
    jIPAddressLabel.setBounds(new Rectangle(196, 124, 111, 15));
    jDescriptionLabel.setForeground(Color.blue);
    jDescriptionLabel.setText("DESCRIPTION");
    jDescriptionLabel.setBounds(new Rectangle(196, 156, 137, 15));
    jLabel8.setToolTipText("");
    jLabel8.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel8.setText(L.t("cmm.login.login_id"));
    jLabel8.setBounds(new Rectangle(66, 215, 85, 15));
    jLabel9.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel9.setText(L.t("cmm.login.password"));
    jLabel9.setBounds(new Rectangle(55, 250, 96, 15));
    jLoginIDTextField.setBounds(new Rectangle(168, 212, 126, 20));
    // Enter in the ID field fires this adapter, which starts a login only while the login button
    // is enabled.
    jLoginIDTextField.addActionListener(new
            CMMLoginUI_jLoginIDTextField_actionAdapter(this));
    jLoginPasswordField.setBounds(new Rectangle(168, 247, 126, 21));
    jLoginPasswordField.addActionListener(new
            CMMLoginUI_jLoginPasswordField_actionAdapter(this));
    jUnregisterButton.setBounds(new Rectangle(213, 337, 107, 27));
    jUnregisterButton.setText(L.t("cmm.login.logout"));
    jUnregisterButton.addActionListener(new
            CMMLoginUI_jUnregisterButton_actionAdapter(this));
    jSaveIDandPasswordCheckBox.setText(L.t("cmm.login.save_id_and_password"));
    jSaveIDandPasswordCheckBox.setBounds(new Rectangle(95, 280, 193, 23));
    jPanel.setBackground(Color.white);
    jPanel.setBorder(titledBorder1);
    // White titled panel behind the system name, IP address and description rows; its bounds span
    // y 66 to 185, which covers those rows.
    jPanel.setBounds(new Rectangle(34, 66, 355, 119));
    setPreferredSize(new Dimension(420, 484));
    jRegisteredLabel.setToolTipText("");
    jRegisteredLabel.setIcon(registeredIcon);

    jRegisteredLabel.setBounds(new Rectangle(297, 211, 350, 22));
    jRegisteredLabel.setVisible(false);
    jRegisteredLabel.setForeground(Color.blue);
    jConnectLabel.setToolTipText("");

    jConnectLabel.setIcon(connectIcon);
    jConnectLabel.setBounds(new Rectangle(55, 358, 299, 41));
    jConnectLabel.setVisible(false);
    jLoginStepsLabel.setForeground(Color.blue);
    jLoginStepsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    jLoginStepsLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    jLoginStepsLabel.setText("Message:");
    jLoginStepsLabel.setBounds(new Rectangle(97, 375, 221, 15));
    // Swing paints components added earlier above those added later, so the labels added before
    // jPanel stay visible over its white background.
    add(jDescriptionLabel);
    add(jLabel2);
    add(jLabel3);
    add(jLabel4);
    add(jIPAddressLabel);
    add(jSystemNameLabel);
    add(jPanel);
    add(jVelveraIBladeLabel);
    add(jLoginPasswordField);
    add(jRegisteredLabel);
    add(jLoginIDTextField);
    add(jSaveIDandPasswordCheckBox);
    add(jLabel8);
    add(jLabel9);
    add(jUnregisterButton);
    add(jRegisterButton, null);
    add(jConnectLabel);
    add(jLoginStepsLabel);
  }
  @Override
  public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage)
  {
    super.preset(cmmSessionPanel, xMessage);
    //fill in the saved login ID and password
    if(DeviceNameAccount.getID(cmmSessionPanel.hostname)!=null){
      String id=DeviceNameAccount.getID(cmmSessionPanel.hostname);
      String password=DeviceNameAccount.getDecryptedPassword(cmmSessionPanel.hostname);
      jLoginIDTextField.setText(id);
      jLoginPasswordField.setText(password);
      jSaveIDandPasswordCheckBox.setSelected(true);
    }
    
    // Logout stays disabled until a login routine finishes successfully.
    jUnregisterButton.setEnabled(false);
    // The GUID read by IP decides which header family applies. A GUID that matches none of the
    // four tests keeps the text set in jbInit.
    byte[] guid =IPMIMessagingCommand.getSystemGUIDByIP(cmmSessionPanel.ip);
    if(IPMIMessagingCommand.isNormalBladeCMMGUID(guid)){
	    // Same vendor order as jbInit, but the last flag of jbInit's chain is not tested here, so
	    // with only that flag set this falls through to the default text.
	    if( EvriVex.getInstance().inspur )
	    {
	        jVelveraIBladeLabel.setText("Inspur Blade");
	    }
	    else if(EvriVex.getInstance().clearCube)
	    {
	        jVelveraIBladeLabel.setText("");
	    }
	    else if(EvriVex.getInstance().acer)
	    {
	      jVelveraIBladeLabel.setText("Acer Smart Blade");
	    }
	    else if(EvriVex.getInstance().gateway)
	    {
	      jVelveraIBladeLabel.setText("Gateway Smart Blade");
	    }
	    else if(EvriVex.getInstance().cray)
	    {
		  jVelveraIBladeLabel.setText("Cray CX1");	
		} else if (EvriVex.getInstance().zte) {
            jVelveraIBladeLabel.setText("ZXF20 E8000");
        }
	    else
	    {
	        jVelveraIBladeLabel.setText("SuperBlade");
	    }
    }else if(IPMIMessagingCommand.isOfficeBladeCMMGUID(guid)){
	    // Office GUIDs distinguish only the first two vendor flags; every other setup gets the
	    // default office text.
	    if( EvriVex.getInstance().inspur )
	    {
	        jVelveraIBladeLabel.setText("Inspur Blade (Office Blade)");
	    }
	    else if(EvriVex.getInstance().clearCube)
	    {
	        jVelveraIBladeLabel.setText("ClearCube (Office Blade)");
	    }
	    else
	    {
	        jVelveraIBladeLabel.setText("SuperBlade (Office Blade)");
	    }
    }else if(IPMIMessagingCommand.isTwinBladeCMMGUID(guid)){
    	// Twin GUIDs check four vendor flags in order, the first two sharing one text, with a
    	// default text when none is set.
    	if( EvriVex.getInstance().acer)
    	{
    		jVelveraIBladeLabel.setText("Blade System");
    	}
    	else if( EvriVex.getInstance().gateway)
    	{
    		jVelveraIBladeLabel.setText("Blade System");
    	}
		else if (EvriVex.getInstance().zte) {
            jVelveraIBladeLabel.setText("ZXF20 E8000");
        } else if ( EvriVex.getInstance().depo) {
            jVelveraIBladeLabel.setText("DEPO Storm");
        }
    	else
    	{
    		jVelveraIBladeLabel.setText("TwinBlade");
    	}
    }else if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid)){
    	jVelveraIBladeLabel.setText("Microblade");
    }

  }

  @Override
  public void present()
  {

  }

  public void setDefaultButton()
  {
    // Makes Enter anywhere in the window press the login button.
    getRootPane().setDefaultButton(jRegisterButton);
  }


  public void closeLoginUI()
  {
    // Reuses the logout handler; its event argument is never read, so null is accepted.
    jUnregisterButton_actionPerformed(null);
  }
  public void jUnregisterButton_actionPerformed(final ActionEvent e)
  {
    // Teardown runs on its own thread, so the handler returns at once; login stays disabled until
    // the teardown ends.
    Thread thread = new Thread()
    {
      @Override
      public void run()
      {
        jRegisterButton.setEnabled(false);
        jUnregisterButton.setEnabled(false);
        jRegisteredLabel.setVisible(false);
        xMessage.setText(L.t("cmm.login.disconnecting")+"...");
        // The entity that was logged in decides the teardown, also when the CMM no longer answers.
        if(cmmSessionPanel.microbladeEntity != null){
    		//remove observers, observer registration and stop polling
        	cmmSessionPanel.microbladeEntity.stopPooling();
    		cmmSessionPanel.microbladeEntity.deleteObservers();
    		cmmSessionPanel.microbladeEntity.removeallDisconnectListener();
    		
    		//reset all tab panes and the tree view
    		cmmSessionPanel.reInitialTab();
    		cmmSessionPanel.setReduntantPanelVisible(false);
    		
    		// Clearing this reference makes the next logout take the blade-system branch, unless a
    		// new Microblade login sets it again.
    		cmmSessionPanel.microbladeEntity = null;
        }else{
    		//remove observers, observer registration and stop polling
    		cmmSessionPanel.bladeSystemEntity.stopPooling();
    		cmmSessionPanel.bladeSystemEntity.deleteObservers();
    		cmmSessionPanel.bladeSystemEntity.removeallDisconnectListener();
    		
    		//reset all tab panes and the tree view
    		cmmSessionPanel.reInitialTab();
    		
    		// The blade-system branch also closes the event log, serial, KVM, blade system and
    		// virtual media panels before the references to them are set to null below.
    		cmmSessionPanel.selPanel.closePanel();
    		cmmSessionPanel.cmmSOLPanel.closeSOLUI();
    		cmmSessionPanel.cmmKVMPanel.closeKVMUI();
    		cmmSessionPanel.cmmBladeSystemPanel.closePanel();
    		cmmSessionPanel.virtualMediaPanel.stop();
    		
    		cmmSessionPanel.setReduntantPanelVisible(false);
    		
    		//Release some singletons
    		LabelBladeComponent.globalLabelBladeGroup = null;
    		//Release Entity
    		cmmSessionPanel.bladeSystemEntity = null;
    		//Release Panels
    		cmmSessionPanel.cmmBladeSystemPanel = null;
    		// After this the session panel's panel fields are null, so a new login has to rebuild
    		// them; register does so through createAllPanel before it connects.
    		cmmSessionPanel.cmmSOLPanel= null;
    		cmmSessionPanel.cmmKVMPanel= null;
    		cmmSessionPanel.selPanel = null;
    		cmmSessionPanel.userManagementPanel = null;
    		cmmSessionPanel.cmmConfigPanel = null;
    		cmmSessionPanel.virtualMediaPanel = null;
	    			
        }
        // Clears the status text and re-enables login; logout stays disabled until the next
        // successful login.
        xMessage.setText(" ");
        jRegisterButton.setEnabled(true);
        // Asks the JVM to collect the entity and panels just released; the call is only a hint.
        System.gc();
      }
    };
    thread.start();

  }
  public void jRegisterButton_actionPerformed(ActionEvent e)
  {
      // Login also runs on its own thread, so the dialogs and network calls below don't hold the
      // caller. A failed field check ends the thread with nothing changed.
      Thread thread = new Thread()
      {
        @Override
        public void run()
        {
    	boolean check = checkIDandPassword();
          if(!check)
        	  return;
          
        // Same GUID test as preset: Microblade modules use register_Microblade, and every other
        // GUID uses register.
        byte[] guid =IPMIMessagingCommand.getSystemGUIDByIP(cmmSessionPanel.ip);
        if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid)){
        	// A Microblade IPMI failure is printed, the button disabled inside
        	// register_Microblade is re-enabled and a failure message is shown.
        	try {
				register_Microblade();
			} catch (IPMIException e) {
				e.printStackTrace();
				jLoginStepsLabel.setVisible(false);
				jRegisterButton.setEnabled(true);
				xMessage.setText(L.t("cmm.login.login_to")+" " +cmmSessionPanel.hostname + "(" + cmmSessionPanel.ip + ") "+ L.t("cmm.login.failed"));
			}
        }else{
        	// register reports its own outcome through the message label; its return value is not
        	// used here.
        	register();
        }
        }
      };
      thread.start();
  }
  
  /**
   * Checks that the login ID and the password are not empty.
   * 
   * @return true if both are filled in
   */
  public boolean checkIDandPassword(){
	  // The ID is checked first, so at most one dialog appears per call, and an empty password is
	  // reported only once the ID is filled. The ID is not trimmed here, so spaces alone pass this
	  // check.
	  boolean check = true;
	  
	  if ( jLoginIDTextField.getText().length() == 0 ){
		  		JOptionPane.showMessageDialog(findParentFrame(), L.t("login.The_Login_ID_cannot_be_empty"));
		  		check = false;
	  } else if ( jLoginPasswordField.getPassword().length == 0 ) {
		  		JOptionPane.showMessageDialog(findParentFrame(), L.t("Password cannot be empty"));
		  		check = false;		  
	  } 
	  
	  return check;
  }  
  
  /**
   * 
   * @throws IPMIException
   */
  public boolean register_Microblade() throws IPMIException
  {
	// 20*1024*1024*1.25 gives 26,214,400. When availableMemory reports less than that, the login
	// is refused with a dialog before any control is disabled or changed.
	if (EvriVex.availableMemory() < (20*1024*1024*1.25))
	{
		JOptionPane.showMessageDialog(this, L.t("cmm.login.cannot_login") + "\n");
		return false;
	}

        // The button stays disabled for the whole attempt, so Enter in either field cannot start a
        // second attempt.
        jRegisterButton.setEnabled(false);
        jLoginStepsLabel.setText("");
        jLoginStepsLabel.setVisible(true);
        jLoginStepsLabel.setText(L.t("cmm.login.logining")+"...");
        if (CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] start login");
 
        xMessage.setText(L.t("cmm.login.login_to")+cmmSessionPanel.hostname + " ...");
        
        // The config carries the socket timeout and retry count from the EvriVex instance, the
        // module IP and the trimmed ID and password, and starts at privilege 4.
        IPMIInterfaceConfig ipmiInterfaceConfig=new IPMIInterfaceConfig();
        ipmiInterfaceConfig.setTimeout(EvriVex.getInstance().socketTimeout);
        ipmiInterfaceConfig.setRetry(EvriVex.getInstance().retryTime);
        ipmiInterfaceConfig.setIp(cmmSessionPanel.ip);
        ipmiInterfaceConfig.setUserName(jLoginIDTextField.getText().trim());
        ipmiInterfaceConfig.setPassword(new String(jLoginPasswordField.getPassword()).trim());
        ipmiInterfaceConfig.setPrivilege((byte) 4);
        
        IPMIInterface rmcp = null;
        // ipmiNormalCommand starts without an interface. After the factory call, its
        // getIPMIInterface result shows whether a session was set up, and that decides the success
        // branch below.
        IPMIGlobalCommand ipmiNormalCommand =new IPMIGlobalCommand(rmcp);
        
        ISessionController sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(ipmiInterfaceConfig,ipmiNormalCommand );
        if(CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] Login OK");

        // A null controller means no session could be made, so this is reported as a communication
        // failure rather than a failed login.
        if (sessionController == null)
        {
            xMessage.setText(L.t("cmm.login.cannot_comm") +cmmSessionPanel.hostname);
            jLoginStepsLabel.setVisible(false);
            jRegisterButton.setEnabled(true);
            return false;

        }

        rmcp = ipmiNormalCommand.getIPMIInterface();
        if( rmcp != null)
        {
          // The probe session is closed right away. The config stored below is what later calls,
          // such as isMaster and getOtherCMMIP, use to open new sessions.
          sessionController.closeSession();
          if (CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] closeSession() ok");
            cmmSessionPanel.loginID =jLoginIDTextField.getText().trim();
            cmmSessionPanel.loginPassword=new String( jLoginPasswordField.getPassword()).trim();
        //save or forget the login ID and password
        if(jSaveIDandPasswordCheckBox.isSelected()){
          DeviceNameAccount.save(cmmSessionPanel.hostname, cmmSessionPanel.loginID,cmmSessionPanel.loginPassword);
        }else{
          DeviceNameAccount.remove(cmmSessionPanel.hostname);
        }
        cmmSessionPanel.ipmiInterfaceConfig =	ipmiInterfaceConfig;

        // The label follows the privilege held in the config after the factory call: 4 gives
        // Administrator, 3 Operator and 2 User. Any other value leaves the label's previous text.
        switch(ipmiInterfaceConfig.getPrivilege())
        {
        case 4:
          jRegisteredLabel.setText("[Administrator]");
          break;
        case 2:
          jRegisteredLabel.setText("[User]");
          break;
        case 3:
          jRegisteredLabel.setText("[Operator]");
          break;
        }
        jLoginStepsLabel.setText(L.t("cmm.login.retrieving") + "...");

       
        //open session and get the data from microBlade
        cmmSessionPanel.getMicroBladeEntityData();
        
        if (CMMDebug.registerDebug)
                  Logger.printLog("[CMMLoginUI] cmmSessionPanel.getBladeSystemEntityData() ok");
        jLoginStepsLabel.setText(L.t("cmm.login.checkMS") + "...");

        // Master status is not queried on this route and stays true, so the tabs are shown as for
        // a master and adjustSlaveUI is skipped.
        boolean isMaster  = true;
        if (CMMDebug.registerDebug)
          Logger.printLog("[CMMLoginUI] isMaster() ok");

        //prepare UI
        jLoginStepsLabel.setText(L.t("cmm.login.prepareingUI") + "...");
        // Microblade panels are built only after the entity data arrives, unlike register, which
        // builds its panels before connecting.
        cmmSessionPanel.createAllMicroPanel();
        if (CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] showAllTab() ok");
        cmmSessionPanel.showAllTab(isMaster);
        
        //register observers and start polling
        cmmSessionPanel.addCMMSessionPanelToObservable();
        if (CMMDebug.registerDebug)
                Logger.printLog("[CMMLoginUI] addCMMSessionPanelToObservable() ok");
        
        // Observers were added just above, so the session panel is registered before the first
        // polled update arrives.
        cmmSessionPanel.startPoolingMicroBladeData();
        if (CMMDebug.registerDebug)
                Logger.printLog("[CMMLoginUI] startPoolingData() ok");
        if(!isMaster)
        {
          adjustSlaveUI();
        }

        // Logout is enabled only at the end of a successful login, after polling has started.
        jUnregisterButton.setEnabled(true);
        jLoginStepsLabel.setText(L.t("cmm.login.finished"));
        jRegisteredLabel.setVisible(true);
        jLoginStepsLabel.setVisible(false);

        xMessage.setText(L.t("cmm.login.login_to")+" " +cmmSessionPanel.hostname + "(" + cmmSessionPanel.ip + ") "+L.t("successfully"));
        

        return true;
      }
      else
      {
        // The controller exists but no interface was set up, so this counts as a failed login. The
        // UI is reset for another try, and closing the session is attempted with any exception
        // from it ignored.
        jLoginStepsLabel.setVisible(false);
        jRegisterButton.setEnabled(true);

        xMessage.setText(L.t("cmm.login.login_to")+" " +cmmSessionPanel.hostname + "(" + cmmSessionPanel.ip + ") "+ L.t("cmm.login.failed"));
        try{
          sessionController.closeSession();
        }
        catch(Exception ex)
        {
          // ignore
        }

        return false;
      }
  }

  public boolean register()
  {
	//check available memory
	if (EvriVex.availableMemory() < (20*1024*1024*1.25))
	{
		// Same memory floor of 26,214,400 as register_Microblade, checked before anything is
		// changed.
		JOptionPane.showMessageDialog(this, L.t("cmm.login.cannot_login") + "\n");
		return false;
	}
	
        jRegisterButton.setEnabled(false);
        jLoginStepsLabel.setText("");
        jLoginStepsLabel.setVisible(true);
        jLoginStepsLabel.setText(L.t("cmm.login.logining")+"...");
        // Panels are created before connecting, because the blade count step below reaches into
        // cmmBladeSystemPanel.
        cmmSessionPanel.createAllPanel();
        if (CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] start login");
 
        xMessage.setText(L.t("cmm.login.login_to")+cmmSessionPanel.hostname + " ...");
        
        IPMIInterfaceConfig ipmiInterfaceConfig=new IPMIInterfaceConfig();
        ipmiInterfaceConfig.setTimeout(EvriVex.getInstance().socketTimeout);
        ipmiInterfaceConfig.setRetry(EvriVex.getInstance().retryTime);
        ipmiInterfaceConfig.setIp(cmmSessionPanel.ip);
        ipmiInterfaceConfig.setUserName(jLoginIDTextField.getText().trim());
        ipmiInterfaceConfig.setPassword(new String(jLoginPasswordField.getPassword()).trim());
        ipmiInterfaceConfig.setPrivilege((byte) 4);
        
        IPMIInterface rmcp = null;
        IPMIGlobalCommand ipmiNormalCommand =new IPMIGlobalCommand(rmcp);
        
        // Same probe as in register_Microblade: a null controller means no communication, and a
        // null interface afterwards means the login failed.
        ISessionController sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(ipmiInterfaceConfig,ipmiNormalCommand );
        if(CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] Login OK");

        if (sessionController == null)
        {
            xMessage.setText(L.t("cmm.login.cannot_comm") +cmmSessionPanel.hostname);
            jLoginStepsLabel.setVisible(false);
            jRegisterButton.setEnabled(true);
            return false;

        }

        rmcp = ipmiNormalCommand.getIPMIInterface();
        if( rmcp != null)
        {
          sessionController.closeSession();
          if (CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] closeSession() ok");
            cmmSessionPanel.loginID =jLoginIDTextField.getText().trim();
            cmmSessionPanel.loginPassword=new String( jLoginPasswordField.getPassword()).trim();
        //save or forget the login ID and password
        if(jSaveIDandPasswordCheckBox.isSelected()){
          DeviceNameAccount.save(cmmSessionPanel.hostname, cmmSessionPanel.loginID,cmmSessionPanel.loginPassword);
        }else{
          DeviceNameAccount.remove(cmmSessionPanel.hostname);
        }
        cmmSessionPanel.ipmiInterfaceConfig =	ipmiInterfaceConfig;

        switch(ipmiInterfaceConfig.getPrivilege())
        {
        case 4:
          jRegisteredLabel.setText("[Administrator]");
          break;
        case 2:
          jRegisteredLabel.setText("[User]");
          break;
        case 3:
          jRegisteredLabel.setText("[Operator]");
          break;
        }
        jLoginStepsLabel.setText(L.t("cmm.login.retrieving") + "...");






        //open session and get the data from cmm
        cmmSessionPanel.getBladeSystemEntityData();
        if (CMMDebug.registerDebug)
                  Logger.printLog("[CMMLoginUI] cmmSessionPanel.getBladeSystemEntityData() ok");
        // The front view is resized to the blade count the entity reports. For example, 10 blades
        // gives resetBladeSize(10) before the blades are added to the label group.
        int bladeSize = cmmSessionPanel.bladeSystemEntity.getBlades().length;
	cmmSessionPanel.cmmBladeSystemPanel.labelBladeSystem.getBladeSystemFront().resetBladeSize(bladeSize);
        cmmSessionPanel.cmmBladeSystemPanel.labelBladeSystem.addBladeToLabelBladeGroup();
	
	//four gigabit switches use the ZTE rear layout
	int gigabitSwitchSize = cmmSessionPanel.bladeSystemEntity.getGigabitSwitchs().length;
	// Exactly four gigabit switches switch the rear view to its customized layout and add the
	// switches to the label group; any other count keeps the default rear view.
	if(gigabitSwitchSize == 4)
	{
		cmmSessionPanel.cmmBladeSystemPanel.labelBladeSystem.getBladeSystemRear().setZTECustomization();
  		cmmSessionPanel.cmmBladeSystemPanel.labelBladeSystem.addGBToLabelBladeGroup();
	}
        
        jLoginStepsLabel.setText(L.t("cmm.login.checkMS") + "...");

        // isMaster opens its own session from the config stored above, so this call must come
        // after that assignment.
        boolean isMaster  = isMaster();
        if (CMMDebug.registerDebug)
          Logger.printLog("[CMMLoginUI] isMaster() ok");

        //prepare UI
        jLoginStepsLabel.setText(L.t("cmm.login.prepareingUI") + "...");

        cmmSessionPanel.showAllTab(isMaster);
        if (CMMDebug.registerDebug)
            Logger.printLog("[CMMLoginUI] showAllTab() ok");

        //register observers and start polling
        cmmSessionPanel.addCMMSessionPanelToObservable();
        if (CMMDebug.registerDebug)
                Logger.printLog("[CMMLoginUI] addCMMSessionPanelToObservable() ok");
        // Polling starts after observers are added, so updates from the first poll reach the
        // session panel.
        cmmSessionPanel.startPoolingData();
        if (CMMDebug.registerDebug)
                Logger.printLog("[CMMLoginUI] startPoolingData() ok");
        if(!isMaster)
        {
          // A slave module gets the redundancy bar naming the other module's address.
          adjustSlaveUI();
        }

        jUnregisterButton.setEnabled(true);
        jLoginStepsLabel.setText(L.t("cmm.login.finished"));
        jRegisteredLabel.setVisible(true);
        jLoginStepsLabel.setVisible(false);

        xMessage.setText(L.t("cmm.login.login_to")+" " +cmmSessionPanel.hostname + "(" + cmmSessionPanel.ip + ") "+L.t("successfully"));
        

        return true;
      }
      else
      {
        // The UI is reset for another try, the failure is reported, and any exception while
        // closing the session is ignored.
        jLoginStepsLabel.setVisible(false);
        jRegisterButton.setEnabled(true);

        xMessage.setText(L.t("cmm.login.login_to")+" " +cmmSessionPanel.hostname + "(" + cmmSessionPanel.ip + ") "+ L.t("cmm.login.failed"));
        try{
          sessionController.closeSession();
        }
        catch(Exception ex)
        {
          // ignore
        }

        return false;
      }
  }

  /**
   * Re-enables the KVM and SOL switch sub-panels and every per-module panel array of the blade
   * system panel, then hides the redundancy bar. It expects those panels to exist, as they do
   * between register and logout.
   */
  public void adjustSlave2MasterUI() throws HeadlessException
  {
    //when switch from slave to master, should adjust some part of the MasterSlave UI
    cmmSessionPanel.cmmKVMPanel.cmmKVMSwitchSubPanel.setEnableControls(true);
    cmmSessionPanel.cmmSOLPanel.cmmKVMSwitchSubPanel.setEnableControls(true);
    //blade
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.
         singleBladePanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleBladePanels[j].
          setEnableControls(true);
    }
    //gigabitswitch
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.singleGigabitSwitchPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleGigabitSwitchPanels[j].setEnableControls(true);
    }

    // power supply
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.singlePowerSupplyPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singlePowerSupplyPanels[j].setEnableControls(true);
    }


    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.singleInfiniBandPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleInfiniBandPanels[j].setEnableControls(true);
    }
    
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.single10gPassThruPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.single10gPassThruPanels[j].setEnableControls(true);
    }
    
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.singleIBQDRPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleIBQDRPanels[j].setEnableControls(true);
    }
    
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.singleIBFDRPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleIBFDRPanels[j].setEnableControls(true);
    }
 
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.single10GigabitSwitchPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.single10GigabitSwitchPanels[j].setEnableControls(true);
    }
    //redundant
    cmmSessionPanel.setReduntantPanelVisible(false);
  }

  /**
   * Disables the KVM and SOL switch sub-panels and the blade, gigabit switch, power supply and
   * InfiniBand panel arrays, then shows the redundancy bar.
   */
  public void adjustMaster2SlaveUI() throws HeadlessException
  {
    //when switch from master to slave, should adjust some part of the MasterSlave UI
    cmmSessionPanel.cmmKVMPanel.cmmKVMSwitchSubPanel.setEnableControls(false);
    cmmSessionPanel.cmmSOLPanel.cmmKVMSwitchSubPanel.setEnableControls(false);
    //blade
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.
         singleBladePanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleBladePanels[j].
          setEnableControls(false);
    }
    //gigabitswitch
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.
         singleGigabitSwitchPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleGigabitSwitchPanels[j].
          setEnableControls(false);
    }

    // power supply
    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.singlePowerSupplyPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singlePowerSupplyPanels[j].setEnableControls(false);
    }


    for (int j = 0; j < cmmSessionPanel.cmmBladeSystemPanel.
         singleInfiniBandPanels.length; j++)
    {
      cmmSessionPanel.cmmBladeSystemPanel.singleInfiniBandPanels[j].
          setEnableControls(false);
    }
    //redundant
    //set remote ip address to the redundant panel;
    String ip  = getOtherCMMIP();
    // The other module's address comes from a new session. A non-null result gives the first bar
    // text followed by the address and a closing parenthesis; null gives the second text.
    String barMessage = "";
    if(ip != null)
    {
      barMessage  = L.t("cmm.login.redundant1") +ip + ")";
    }
    else
    {
      barMessage = L.t("cmm.login.redundant2");
    }

    cmmSessionPanel.setReduntantPanelString(barMessage);
    cmmSessionPanel.setReduntantPanelVisible(true);
  }

  public void adjustSlaveUI() throws HeadlessException
  {
    // Three text parts are joined with line breaks into msg. The redundancy bar below gets its own
    // text, chosen from getOtherCMMIP as in adjustMaster2SlaveUI.
    String msg = L.t("cmm.login.adjustSlaveMsg1") + " \n";
    msg += L.t("cmm.login.adjustSlaveMsg2") + " \n";
    msg += L.t("cmm.login.adjustSlaveMsg3");

    //set remote ip address to the redundant panel;
    String ip  = getOtherCMMIP();

    String barMessage = "";
    if(ip != null)
    {
     barMessage  = L.t("cmm.login.redundant1") +ip + ")";
    }
    else
    {
      barMessage = L.t("cmm.login.redundant2");
    }

    cmmSessionPanel.setReduntantPanelString(barMessage);
    cmmSessionPanel.setReduntantPanelVisible(true);
  }

  public String getOtherCMMIP()
  {
    // Starts empty and stays empty when no session can be opened from the stored config or the
    // command throws; when it throws, the exception message is shown in a dialog first.
    String ip  = "";
    //get IP of the other CMM

    IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiCMMOEMCommand ) ;
    if(sessionController != null)
    {
      try
      {
          ip = ipmiCMMOEMCommand.getCMMOtherIP();
      }
      catch (IPMIException ex)
      {
          JOptionPane.showMessageDialog(findParentFrame(),
                                        ex.getMessage());
      }
      // Reached whether or not the command threw, since the exception is caught above, so the
      // session is always closed once opened.
      sessionController.closeSession();
    }

    return ip;
  }

  public boolean isMaster()
  {
    // -1 marks an unknown slot. It stays -1 when no session opens or the command throws, and then
    // the method reports master.
    int slot  = -1;
    //get slot id of current CMM

    IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiCMMOEMCommand ) ;
    if(sessionController != null)
    {
      try
      {
          slot = ipmiCMMOEMCommand.getCMMSlot();
      }
      catch (IPMIException ex)
      {
          JOptionPane.showMessageDialog(findParentFrame(),
                                        ex.getMessage());
      }
      sessionController.closeSession();
    }

    // The slot indexes the entity's module array directly, and a master-slave byte of 0x00 means
    // master. For example, slot 1 with byte 0x01 gives false.
    if(slot  != -1)
    {
      //get Master slave information of current cmm
      byte isMaster  = cmmSessionPanel.bladeSystemEntity.getCmmModules()[slot].getMasterSlave();
      return (isMaster == 0x00) ? true : false;
    }
    return true;
  }



  /**
   * Invoked when an action occurs.
   */
  public void jLoginPasswordField_actionPerformed(ActionEvent e)
  {
    // Enter in the password field starts a login only while the button is enabled, so an attempt
    // already in progress is not repeated.
    if(jRegisterButton.isEnabled())
    {
      jRegisterButton_actionPerformed(null);
    }
  }

  public void jLoginIDTextField_actionPerformed(ActionEvent e)
  {
    if(jRegisterButton.isEnabled())
    {
      jRegisterButton_actionPerformed(null);
    }
  }




  private void passwordCaretUpdate(CaretEvent evt)
  {
    // Warns on each caret change while the password is longer than 20 characters; the text is cut
    // only on the next focus gain.
    if(jLoginPasswordField.getPassword().length > 20)
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(EvriVex.getInstance(), L.t("login.The_maximum_length_of_Password"));
    }
  }

  /**
   * Invoked when a component gains the keyboard focus.
   */
  private void passwordFocusGained(FocusEvent evt)
  {
    // Keeps the first 20 characters, so 24 typed characters become characters 1 to 20. The whole
    // field is then selected so typing replaces it.
    String xString = new String(jLoginPasswordField.getPassword());
    if (xString.length()>20)
    {

      jLoginPasswordField.setText(xString.substring(0,20));
    }
    jLoginPasswordField.selectAll();
  }
  private void userIDFocusGained(FocusEvent evt)
  {
    // Same rule for the ID, with a 16-character limit.
    if (jLoginIDTextField.getText().length()>16)
    {
      jLoginIDTextField.setText(jLoginIDTextField.getText().substring(0,16));
    }
    jLoginIDTextField.selectAll();
  }


  /**
   * Invoked when the caret changes position.
   */
  private void userIDCaretUpdate(CaretEvent evt)
  {
    // Warns on each caret change while the ID is over 16 characters; the dialog is parented to the
    // EvriVex instance rather than this panel.
    if(jLoginIDTextField.getText().length() > 16 )
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(EvriVex.getInstance(), L.t("login.The_maximum_length_of_User_ID"));
    }
  }
}
