/*
 * A modal dialog that flashes a firmware file to the device at a fixed IP address through
 * ATENFlash. Browse lets the user choose a .bin file and starts a background thread that reads the
 * file's version; only a readable version enables Flash. Flash asks once for an ID and password,
 * then starts a worker thread that calls doFlash and oneMinuteCheck, retrying on failure. The
 * dialog is handed to ATENFlash as its progress sink, and setValue and message push its updates to
 * the bar and status label. The ip, username, password and fwType fields and the static file
 * chooser are shared by all these steps, and fwType must be set before a file is chosen.
 */
package EvriVex;

import com.velvera.ipmi.ATENFlash;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class FlashFirmwareATEN  extends JDialog implements IPMIDCMOEMCommand.Progress {
	
	/**
	 * X9 and X10 choose which version check runs on the chosen file, and X10 alone sends the
	 * preserve-config flag when flashing.
	 */
	public static enum FirmwareType { X9, X10 };
	public FirmwareType fwType = FirmwareType.X9;
	/**
	 * Appended to the version label, so 0 shows "V1.3.0".
	 */
	int minorVersion = 0;
	String ip;
	String username;
	String password;
	/**
	 * Set by the flash worker thread for the whole retry loop and read by processWindowEvent to
	 * decide whether closing needs confirmation.
	 */
	boolean isFlashing = false;
	/**
	 * Static, so one chooser is shared by every dialog and keeps its last folder; its selected
	 * file is also the path that doFlash flashes, read again at flash time.
	 */
	static JFileChooser openFileChooser;
    
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    TitledBorder titledBorder1 = new TitledBorder("");
    JLabel jIPStringLabel = new JLabel();
    JLabel jFileStringLabel = new JLabel();
    JTextField jFileTextField = new JTextField();
    JButton jBrowseButton = new JButton();
    JTextField jIPTextField = new JTextField();
    JProgressBar jProgressBar1 = new JProgressBar();
    JLabel jStatusStringLabel = new JLabel();
    JLabel jStatusLabel = new JLabel();
    JLabel jLabel5 = new JLabel();
    TitledBorder titledBorder2 = new TitledBorder("");
    JLabel jVerLabel = new JLabel();
    JButton jFlashButton = new JButton();
    TitledBorder titledBorder3 = new TitledBorder("");
    TitledBorder titledBorder4 = new TitledBorder("");
    JLabel jFileStatusLabel = new JLabel();
    JLabel jFirmwareStatusLabel = new JLabel();
    JButton jCheckFWVerButton = new JButton();

    public FlashFirmwareATEN(String ip) {
		// The owner is the main window and the dialog is modal; jbInit must run before myInit so
		// that myInit's label text and checkbox visibility override jbInit's defaults.
		super(EvriVex.getInstance(), true);
        try {
        	JLabel a= new JLabel();
                       JLabel c= new JLabel();
                                      JButton d = new JButton();
            this.ip = ip;
        	jbInit();
            myInit();
        }
        catch(Exception exception) {
            // A failure here is only printed, so the dialog can exist with its setup half done.
            exception.printStackTrace();
        }
    }
    
    /**
     * Call after construction, because myInit hides the preserve-config box and would undo
     * setX10Type if run later.
     */
    public void setX9Type() {
		fwType = FirmwareType.X9;
    	jPreserveConfigBox.setVisible(false);
    }
    
    public void setX10Type() {
		fwType = FirmwareType.X10;
    	jPreserveConfigBox.setVisible(true);
    }

    private void myInit() throws Exception {
    	setResizable(false);
                          jIPTextField.setText(ip);
                          // Minimum, maximum and preferred size are all 500 by 286, which together
                          // with setResizable(false) keeps the absolute component bounds from
                          // jbInit in view.
                          Dimension d = new Dimension(500, 286);
                          setSize(d);
                          setMaximumSize(d);
                          setMinimumSize(d);
                          jVerLabel.setText("V1.3." + minorVersion );

                                     // The bar and status caption stay disabled until the flash
                                     // thread enables them.
                                     jProgressBar1.setEnabled(false);
                                     jStatusStringLabel.setEnabled(false);
                                     
                                     // Preserve Config defaults to checked, so an X10 flash sends
                                     // flag 1 unless the user clears it.
                                     jPreserveConfigBox.setSelected(true);
                                     jPreserveConfigBox.setVisible(false);
    }

    private void jbInit() throws Exception
    {
                              this.setTitle("Flash Tool");
                              titledBorder1 = new TitledBorder("Options");

                              this.setLayout(borderLayout1);
                              // A null layout means every component below is placed only by its
                              // setBounds rectangle.
                              jPanel2.setLayout(null);
                              jIPStringLabel.setText("IP:");
                              jIPStringLabel.setBounds(new Rectangle(30, 49, 35, 15));
                              jFileStringLabel.setText("File:");
                              jFileStringLabel.setBounds(new Rectangle(29, 84, 35, 15));
                              jFileTextField.setEditable(false);
                              jFileTextField.setBounds(new Rectangle(63, 80, 329, 22));
                              jBrowseButton.setBounds(new Rectangle(403, 81, 78, 23));
                              jBrowseButton.setText("Browse...");
                              jBrowseButton.addActionListener(new FlashFirmwareATEN_jBrowseButton_actionAdapter(this));
                              jIPTextField.setEditable(false);
                              jIPTextField.setBounds(new Rectangle(63, 49, 329, 22));
                              jProgressBar1.setBounds(new Rectangle(30, 186, 453, 20));
                              jStatusStringLabel.setText("Status:");
                              jStatusStringLabel.setBounds(new Rectangle(30, 160, 35, 15));
                              jStatusLabel.setBounds(new Rectangle(65, 160, 418, 15));
                              jPanel1.setBackground(Color.white);
                              jPanel1.setBorder(null);
                              jPanel1.setBounds(new Rectangle(1, 0, 496, 32));
                              jPanel1.setLayout(null);
                              jLabel5.setFont(new Font("Arial", 1, 12));
                              jLabel5.setText("Remote Flash Tool for Hermon,ASPEED/AT FW");
                              jLabel5.setBounds(new Rectangle(8, 7, 277, 19));
                              jVerLabel.setText("V1.0");
                              jVerLabel.setBounds(new Rectangle(451, 11, 43, 15));
                              jFlashButton.setBounds(new Rectangle(404, 216, 79, 23));
                              // Flash stays disabled until the background check in
                              // jBrowseButton_actionPerformed reads a version from the chosen
                              // file.
                              jFlashButton.setEnabled(false);
                              jFlashButton.setText("Flash");
                              jFlashButton.addActionListener(new FlashFirmwareATEN_jFlashButton_actionAdapter(this));
                              jPanel2.setBorder(titledBorder3);
                              jFileStatusLabel.setForeground(Color.blue);
                              jFileStatusLabel.setBounds(new Rectangle(29, 108, 363, 18));
                              jFirmwareStatusLabel.setForeground(Color.blue);
                              jFirmwareStatusLabel.setBounds(new Rectangle(29, 134, 363, 15));
                              jCheckFWVerButton.setBounds(new Rectangle(403, 129, 78, 23));
                              jCheckFWVerButton.setMargin(new Insets(2, 2, 2, 2));
                              jCheckFWVerButton.setText("FW Version");
                              jCheckFWVerButton.addActionListener(new FlashFirmwareATEN_jCheckFWVerButton_actionAdapter(this));
                              // jTimeLeftLabel and jPreserveConfigBox are declared further down,
                              // but field initializers run before the constructor body, so they
                              // already exist here.
                              jTimeLeftLabel.setForeground(Color.blue);
                              jTimeLeftLabel.setBounds(new Rectangle(30, 213, 362, 15));
        this.add(jPanel2, BorderLayout.CENTER);
                              jPanel2.add(jIPStringLabel, null);
                              jPanel2.add(jIPTextField, null);
                              jPanel2.add(jFileStringLabel, null);
                              jPanel2.add(jFileTextField, null);
                              jPanel2.add(jPanel1, null);
                              jPanel1.add(jLabel5, null);
                              jPanel1.add(jVerLabel, null);
        jPanel2.add(jStatusLabel, null);
                              jPanel2.add(jStatusStringLabel, null);
                              jPanel2.add(jProgressBar1, null);
                              jPanel2.add(jFlashButton, null);
                              jPanel2.add(jFileStatusLabel, null);
                              jPanel2.add(jFirmwareStatusLabel, null);
                              jPanel2.add(jTimeLeftLabel, null);
                              jPanel2.add(jCheckFWVerButton, null);
        jPanel2.add(jBrowseButton, null);
		jPreserveConfigBox.setBounds(new Rectangle(350, 160, 148, 23));
		jPreserveConfigBox.setMargin(new Insets(2, 2, 2, 2));
        jPanel2.add(jPreserveConfigBox, null);
    }
    
    JTextField jIDTextField = new JTextField();
    JTextField jPasswordTextField = new JPasswordField();
	/**
	 * progressValue and statusMessage hand a value from the caller's thread to a Runnable queued
	 * on the event thread; if several updates are queued before one runs, that run shows the
	 * latest value.
	 */
	int progressValue;
	String statusMessage;

    /**
     * Shows a modal OK/Cancel prompt for ID and password and returns the option chosen; only OK
     * stores the entered values in username and password, so Cancel leaves earlier credentials
     * (possibly null) untouched.
     */
    public int showIDAndPWDialog() {
    	Object[] message = new Object[3];
		String id = L.t("flash.Login_ID");
		JPasswordField jPasswordTextField = new JPasswordField();
		String password = L.t("flash.Password");
		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(1, 2));
		p1.add(new JLabel(id));
		// jIDTextField is a field, so the ID typed last time is still filled in when the prompt
		// appears again.
		p1.add(jIDTextField);
		JPanel p2 = new JPanel();
		p2.setLayout(new GridLayout(1, 2));
		p2.add(new JLabel(password));
		p2.add(jPasswordTextField);
		JLabel l3 = new JLabel("* " + L.t("main.Administrator_level_is_required"));

		message[0] = p1;
		message[1] = p2;
		message[2] = l3;

		// showOptionDialog blocks until the prompt closes, so focus is requested from a separate
		// thread after a 100 ms wait, when the prompt should already be shown.
		Runnable r = new Runnable() {
			public void run() {
				try {Thread.sleep(100);} catch (InterruptedException ex){}
				jIDTextField.requestFocus();
			}
		};
		Thread th = new Thread(r);
		th.start();

		int result = JOptionPane.showOptionDialog(this, message,
					L.t("flash.Please_input_ID_and_Password"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);

		if (result == JOptionPane.OK_OPTION) {
			username = jIDTextField.getText();
			this.password = new String(jPasswordTextField.getPassword());
		}
    	return result;
    }

    /**
     * Creates the chooser on first use with a .bin filter; after the user approves a file, a
     * background thread reads its version so the event thread is not held during the check.
     */
    public void jBrowseButton_actionPerformed(ActionEvent e) {
        if (openFileChooser == null) {
            openFileChooser = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("bin");
            filter.setDescription("Firmware file");
            openFileChooser.setFileFilter(filter);
        }

        int returnVal = openFileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
			jFileTextField.setText(openFileChooser.getSelectedFile().getPath());
			Thread thread = new Thread() {
				public void run() {
					getThis().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				    ATENFlash atenFlash = new ATENFlash();
				    try {

						jFileStatusLabel.setText("Analysing firmware file ... ");
						String fwVersion = null;
				    	// For X10 the device's system GUID picks the check: a micro-blade CMM GUID
				    	// uses the CMM check, a micro-blade node or SuperBlade GUID uses the node
				    	// check, and any other GUID uses the plain X10 check.
				    	if (fwType == FirmwareType.X9) {
							fwVersion = atenFlash.checkFirmwareVersionX9(openFileChooser.getSelectedFile().getPath());
				    	}
                        else if (fwType == FirmwareType.X10) {
                            byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
                            if (IPMIMessagingCommand.isMicroBladeCMMGUID(guid))
                                fwVersion = atenFlash.checkFirmwareVersionMicroCMM(openFileChooser.getSelectedFile().getPath());
                            else if (IPMIMessagingCommand.isMicroBladeNodeGUID(guid) || IPMIMessagingCommand.isATENSuperBladeGUID(guid))
                                fwVersion = atenFlash.checkFirmwareVersionMicroBladeNode(openFileChooser.getSelectedFile().getPath());
                            else
                                fwVersion = atenFlash.checkFirmwareVersionX10(openFileChooser.getSelectedFile().getPath());
                        }
						// A null version and any exception both end as "Invalid file" with Flash
						// disabled, so only a file whose version could be read can be flashed.
						if (fwVersion != null) {
							jFileStatusLabel.setText("New firmware version : " + fwVersion);
							jFlashButton.setEnabled(true);
						}
						else {
							jFileStatusLabel.setText("Invalid file");
							jFlashButton.setEnabled(false);
						}
				    } catch (Exception ex) {
				    	// show user the selected firmware file is invalid
						jFileStatusLabel.setText("Invalid file");
						jFlashButton.setEnabled(false);
						return;
				    } finally {
				    	
					    // Runs even after the return in the catch block, so the wait cursor is
					    // always cleared.
					    getThis().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    	
				    }

				}
			};
			thread.start();
		}
    }

    /**
     * The same button acts as Close once a flash run has ended, because the worker thread renames
     * it to "Close".
     */
    public void jFlashButton_actionPerformed(ActionEvent e) {

    	if(jFlashButton.getText().equalsIgnoreCase("Close")) {
			this.dispose();
    		return;
    	}
		if (jFileTextField.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, L.t("flash.Please_select_firmware"));
			return;
		}
                        
	    // Credentials are asked for only while either is null; once stored they are reused for
	    // every later flash and version query.
	    if (username== null || password == null)
	    {
	    	int result = showIDAndPWDialog();
                            
	        if (result != JOptionPane.OK_OPTION)
				return;
	    }
                        
	    Thread thread = new Thread()
		    {
				public void run()
			    {
					jProgressBar1.setEnabled(true);
					jProgressBar1.setStringPainted(true);
					jStatusStringLabel.setEnabled(true);
					jFlashButton.setEnabled(false);
					jBrowseButton.setEnabled(false);
					jCheckFWVerButton.setEnabled(false);
					
					isFlashing = true;

					// The first two failures retry silently; from the third failure on (retry is 3
					// or more) every failure asks the user. Yes clears the bar and labels and
					// loops again, No ends the loop, and closing the question returns neither
					// option, so the loop runs again.
					int retry = 0;
					boolean isDone = false;
					do {
						
						try {
							doFlash();
							oneMinuteCheck();
							isDone = true;
						} catch (Exception ex) {
							retry++;
							if(retry > 2) {
								
								int retVal = JOptionPane.showConfirmDialog(getThis(), ex.getMessage() + "\nFlash Failed. Would you like to retry ?",
								        "Failed", 
								        JOptionPane.YES_NO_OPTION);
								if(retVal == JOptionPane.YES_OPTION) {
									jProgressBar1.setValue(0);
									jStatusLabel.setText("");
									jTimeLeftLabel.setText("");
								}
								else if(retVal == JOptionPane.NO_OPTION) {
									isDone = true;
								}
								
							}
							
							
						}
						
					} while(!isDone);
					
					// After the loop, Browse and FW Version stay disabled and Flash becomes Close;
					// oneMinuteCheck's timer re-enables FW Version once the device answers.
					jFlashButton.setEnabled(true);
					jBrowseButton.setEnabled(false);
					jCheckFWVerButton.setEnabled(false);
					jFlashButton.setText("Close");
					isFlashing = false;
			    }
		    };
		    thread.start();
	}

	/**
	 * Despite its name, this schedules a single task 3000 ms later on a java.util.Timer thread; if
	 * the device then returns a system GUID, the status shows "Finished" with the freshly read
	 * firmware version and FW Version is enabled again.
	 */
	private void oneMinuteCheck() {
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				try {
					byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
					if (guid != null) {
						jStatusLabel.setText("Finished. Device ready ( version: " + getCurrentFWVersion() + " )");
						jCheckFWVerButton.setEnabled(true);
						jFirmwareStatusLabel.setForeground(Color.GRAY);
					}
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(getThis(), "Error " + ex.toString());
				}
			}
		}, 3000);

	}

	/**
	 * Opens an IPMI session with privilege byte 4 using the stored credentials, reads device info,
	 * closes the session and formats the version; a null session controller becomes a "Login
	 * Failed" exception.
	 */
	private String getCurrentFWVersion() throws Exception {

		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		config.setPrivilege((byte) 4);
		
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiGlobalCommand);
        if (sessionController == null)
			throw new Exception("Login Failed");
 			
		// The session created by the factory must be open before getDevice and is closed only
		// after the device info has been read.
		DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
		sessionController.closeSession();

		// The first revision byte is printed in decimal and the second through
		// ByteUtility.byteToHex, joined by a dot.
		return "" + deviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(deviceInfo.firmwareRevision2);
		
	}
	
	/**
	 * Reads the current version first, so bad credentials or an unreachable device throw before
	 * any flashing starts; every exception here reaches the retry loop in
	 * jFlashButton_actionPerformed.
	 */
	private void doFlash() throws Exception {

		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		config.setPrivilege((byte) 4);

		ATENFlash atenFlash = new ATENFlash();
		atenFlash.setProgress(this);

		String fwVersion = getCurrentFWVersion();
		jFirmwareStatusLabel.setText("Current firmware version: " + fwVersion );
		
		if (fwType == FirmwareType.X9) {
			atenFlash.flashWorker(this.ip, this.username, this.password, openFileChooser.getSelectedFile().getPath(), false);
		}
		else if (fwType == FirmwareType.X10) {
	        // The checkbox is read at flash time, so a change made before pressing Flash takes
	        // effect: checked gives 1, unchecked 0.
	        int preserveConfig = jPreserveConfigBox.isSelected() ? 1 : 0;
	        atenFlash.setPreserveConfigFlag(preserveConfig);
			atenFlash.flashWorker(this.ip, this.username, this.password, openFileChooser.getSelectedFile().getPath(), false);
		}
        
	}

    /**
     * The version query runs on the event thread, so the dialog does not respond until it returns
     * or fails.
     */
    public void jCheckFWVerButton_actionPerformed(ActionEvent e) {

	    if (username== null || password == null)
	    {
	    	int result = showIDAndPWDialog();
                            
	        if (result != JOptionPane.OK_OPTION)
				return;
	    }
                        
	    jFirmwareStatusLabel.setForeground(Color.blue);
		jFirmwareStatusLabel.setText("Getting FW version ...");
		try {
			String fwVersion = getCurrentFWVersion();
			jFirmwareStatusLabel.setForeground(Color.blue);
			jFirmwareStatusLabel.setText("Current firmware version: " + fwVersion );
			
		}
		catch(Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
				jFirmwareStatusLabel.setText("");
				// Clearing the credentials after a failure makes the next version query or flash
				// ask for them again.
				username = null;
				password = null;
		}

	}
                
	/**
	 * Stores the value and queues the bar update on the Swing event thread, as Swing components
	 * are meant to be changed there.
	 */
	public void setValue(int i) {
		progressValue = i;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jProgressBar1.setValue(progressValue);
		    }});
	}
	
	JLabel jTimeLeftLabel = new JLabel();
	
	
	public void message(String message) {
		statusMessage = message;
	    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jStatusLabel.setText(statusMessage);
			}});
	}

	/**
	 * Zero clears the label. The value is split into days, hours, minutes and seconds, but only
	 * minutes and seconds are shown: 125000 ms gives "2 min(s) 5 sec(s)", and 3725000 ms (1 h 2
	 * min 5 s) also shows "2 min(s) 5 sec(s)".
	 */
	public void left(long diffMillis) {
		if(diffMillis == 0) {
			jTimeLeftLabel.setText("");			
			return;
		}
		long diffDays = diffMillis/(24 * 60 * 60 * 1000);
		long leftHours = (diffMillis % (24 * 60 * 60 *1000))/(60 * 60 * 1000);
		long leftMins = (diffMillis % (24 * 60 * 60 *1000) % (60 * 60 * 1000))/(60 * 1000);
		long leftSecs = (diffMillis % (24 * 60 * 60 *1000) % (60 * 60 * 1000)% (60 * 1000))/(1 * 1000);
		jTimeLeftLabel.setText("Remaining Time: " + leftMins + " min(s) " + leftSecs + " sec(s)");
	}
	

	/**
	 * Lets the anonymous threads and timer task reach the dialog, since inside them "this" is the
	 * inner object.
	 */
	public FlashFirmwareATEN getThis() {
		return this;
	}

	public String getIp() {
		return ip;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public boolean isIsFlashing() {
		return isFlashing;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIsFlashing(boolean isFlashing) {
		this.isFlashing = isFlashing;
	}
	
	/**
	 * While flashing, closing the window needs confirmation; any answer but Yes, closing the
	 * question included, returns before the event reaches the superclass, so the window stays open.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (isFlashing) {
				int result = JOptionPane.showConfirmDialog(EvriVex.getInstance(), "The firmware is updating now. Are you sure to quit ? ( If quit, it may damage your FW! )",
								L.t("flash.Request_Confirmation"), JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION)
					return;
				this.dispose();
			}
			else
				this.dispose();
		}
		// Closing events have already disposed the dialog at this point; every other window event
		// goes straight to the default handling.
		super.processWindowEvent(e);
	} 
	
	/**
	 * Shown only for X10 through setX10Type; its bounds overlap the status label row.
	 */
	JCheckBox jPreserveConfigBox = new JCheckBox("Preserve Config");
	
	/**
	 * For a modal dialog super.setVisible(true) blocks until the dialog is hidden or disposed; if
	 * it still reports visible when the call returns, it is hidden here.
	 */
	public void setVisible(boolean isEnable) {
		super.setVisible(isEnable);
		if (isVisible())
			super.setVisible(false);
	}
}
