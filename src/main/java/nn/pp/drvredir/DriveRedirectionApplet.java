/*
 * Applet that shows the drive redirection panel with Stop Drive and Refresh buttons and keeps
 * their enabled state in line with the virtual media status the device reports over IPMI. init
 * reads host, user, password and the enc flag, decrypting the password when enc is 1, fills the
 * RFBProfile, builds the UI and starts a background timer that polls both drives every five
 * seconds. Each poll, stop request and refresh opens its own IPMI session and closes it
 * afterwards, and locking on the applet keeps them from overlapping. Stop requests ask for
 * confirmation on a new thread, close that drive's media session and re-poll.
 */
package nn.pp.drvredir;

import EvriVex.algo.AES_CBC_128;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.VirtualMediaInfo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import nn.pp.rc.RFBProfile;

public class DriveRedirectionApplet extends Applet
{
  /**
   * Connection settings used by every login; built once in initDriveStatus.
   */
  IPMIInterfaceConfig config;
  /**
   * Replaced on each login; logout closes whichever controller was created last.
   */
  ISessionController sessionController;
  IPMIRaritanOEMCommand ipmiRaritanOEMCommand;
  IPMIInterface rmcp;
  Timer keepSessionTimer;

  /**
   * With isStandalone set the value comes from system properties; otherwise the applet parameter
   * is used, or def when it is null.
   */
  public String getParameter(String key, String def) {
    return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
  }

  boolean isStandalone = false;
  BorderLayout borderLayout1 = new BorderLayout();

  DrvRedirPanel drvRedirPanel;

  RFBProfile rfbProfile;
  String ip;
  String id;        //username
  String password;
  /**
   * 1 means password holds encrypted text; any other value, including the 0 left by a parse
   * failure, means plain text.
   */
  int enc;

  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jRefreshButton = new JButton();
  JButton jStopDrive2Button = new JButton();
  JButton jStopDrive1Button = new JButton();
  TitledBorder titledBorder1 = new TitledBorder("");

  //Construct the applet
  public DriveRedirectionApplet() {
    rfbProfile = new RFBProfile();
    // Two redirectable drives, matching the two status checks and Stop buttons.
    rfbProfile.driveRedirectionNoDrives = 2;

    rfbProfile.driveRedirection = true;
  }

  //Initialize the applet
  public void init() {
    System.out.println("Drive Redirection Applet (Build 070829)");

    try{
      ip = getParameter("ip", "");
      if (ip.length() == 0){
        // An empty or missing ip parameter falls back to the host the applet was loaded from.
        ip = getCodeBase().getHost();
        System.out.println("ip = " + ip);
      }
    }catch(Exception e){ e.printStackTrace();}

    try{
      id = getParameter("id","");
    }catch(Exception e){ e.printStackTrace();}

    try{
      password = getParameter("password","");
    }catch(Exception e){ e.printStackTrace();}

    try{
      enc = Integer.parseInt(getParameter("enc","0"));
    }catch(Exception e){ e.printStackTrace();}

    // For example enc "1" decrypts the password and uses the result for both RFB and IPMI logins;
    // a missing enc gives 0 and the text is used as is.
    if (enc == 1) {
      String decryptedPassword = decryptPassword(password);
      rfbProfile.password = decryptedPassword;
      password = decryptedPassword;
    }
    else {
      rfbProfile.password = password;
    }
    rfbProfile.remoteHost = ip;
    rfbProfile.username = id;

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Polling starts even if jbInit failed, since its exception is only printed.
    initDriveStatus();
  }

  //Component initialization
  private void jbInit() throws Exception {
    // The panel gets the profile init has just filled, so it is built after the credentials are
    // set.
    drvRedirPanel = new DrvRedirPanel(getCodeBase(), rfbProfile);

    this.setLayout(borderLayout2);
    jRefreshButton.setText("Refresh");
    jRefreshButton.addActionListener(new DriveRedirectionApplet_jRefreshButton_actionAdapter(this));
    jStopDrive2Button.setText("Stop Drive 2");
    jStopDrive2Button.addActionListener(new DriveRedirectionApplet_jStopDrive2Button_actionAdapter(this));
    jStopDrive1Button.setText("Stop Drive 1");
    jStopDrive1Button.addActionListener(new DriveRedirectionApplet_jStopDrive1Button_actionAdapter(this));
    jPanel1.setBorder(null);
    this.add(drvRedirPanel,  BorderLayout.CENTER);
    this.add(jPanel1,  BorderLayout.SOUTH);
    // Buttons appear left to right as Stop Drive 1, Stop Drive 2, Refresh.
    jPanel1.add(jStopDrive1Button, null);
    jPanel1.add(jStopDrive2Button, null);
    jPanel1.add(jRefreshButton, null);
    drvRedirPanel.open();
    drvRedirPanel.emptyTitledBorder();
  }

  //Start the applet
  public void start() {
  }

  //Stop the applet
  public void stop() {
  }

  //Destroy the applet
  public void destroy() {
    try{
      System.out.println("call destroy()");
      // Exceptions are ignored, for example a null timer when init never reached initDriveStatus.
      this.keepSessionTimer.cancel();
    }catch(Exception e){}
  }

  //Get Applet information
  public String getAppletInfo() {
    return "Applet Information";
  }

  //Get parameter info
  public String[][] getParameterInfo() {
    String[][] pinfo =
        {
    {"id", "String", ""},
    {"password", "String", ""},
        };
    return pinfo;
  }

  /**
   * Turns the text into bytes with ByteUtility.toBinArray and decrypts them with AES in CBC mode
   * using the key and IV arrays built below.
   */
  public String decryptPassword(String encryptedPassword) {
    AES_CBC_128 aes = new AES_CBC_128();
    //construct the key
    byte[] key = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0 };

    //construct the initial vector
    byte[] iv = new byte[] { (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15, (byte) 16 };

    //construct the input data
    byte[] input = ByteUtility.toBinArray(encryptedPassword);

    byte[] decrypted = aes.decrypt(iv, key, input);

    // new String uses the platform default charset; trim then drops leading and trailing
    // characters at or below a space, NUL characters included.
    return new String(decrypted).trim();
  }

  public void initDriveStatus() {
    config = new IPMIInterfaceConfig();
    config.setIp(ip);
    config.setUserName(id);
    config.setPassword(password);
    config.setTimeout(5);
    config.setRetry(2);
    ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);

    // Clears observers left on the shared MessageCenter singleton before polling starts.
    MessageCenter.getInstance().deleteObservers(); //refresh MessageCenter

    TimerTask t = new TimerTask() {
      public void run() {
        getVirtualMediaStatus();
      }
    };
    keepSessionTimer = new Timer();
    // Delay 0 and period 5000 ms: the first poll runs at once and then every five seconds, on the
    // Timer's own background thread.
    keepSessionTimer.schedule(t, 0, 5 * 1000);
  }

  /**
   * Returns early when login fails, leaving the buttons as they were. Drive numbers 1 and 2 sent
   * over IPMI map to panel indexes 0 and 1.
   */
  public synchronized void getVirtualMediaStatus() {
    //--- get virtual media status ---
    boolean loggedIn = login();
    if (!loggedIn) return;

    //check drive 1 status
    VirtualMediaInfo drive1 = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte) 0x01);
    // A null status closes the session and ends this poll, so drive 2 is not checked this round.
    if (drive1 == null) { logout(); return; }

    // Status 0 means free: the Stop button is disabled and the panel's connect button enabled; any
    // other status, for example 3, does the reverse.
    switch (drive1.getDeviceStatus()) {
      case 0: // drive not in use
        jStopDrive1Button.setEnabled(false);
        drvRedirPanel.setDriveConnectButtonEnabled(0, true);
        break;
      default:
        jStopDrive1Button.setEnabled(true);
        drvRedirPanel.setDriveConnectButtonEnabled(0, false);
        break;
    }

    //check drive 2 status
    VirtualMediaInfo drive2 = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte) 0x02);
    if (drive2 == null) { logout(); return; }

    switch (drive2.getDeviceStatus()) {
      case 0: // drive not in use
        jStopDrive2Button.setEnabled(false);
        drvRedirPanel.setDriveConnectButtonEnabled(1, true);
        break;
      default:
        jStopDrive2Button.setEnabled(true);
        drvRedirPanel.setDriveConnectButtonEnabled(1, false);
        break;
    }

    logout();
  }

  /**
   * A new session controller is created on every call; success needs both it and the command's
   * IPMI interface to be non-null.
   */
  public boolean login() {
    sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(
        this.config, ipmiRaritanOEMCommand);
    if (sessionController == null)
      return false;

    if (ipmiRaritanOEMCommand.getIPMIInterface() == null)
      return false;

    return true;
  }

  /**
   * Returns true when no controller has been created.
   */
  public boolean logout() {
    if (sessionController != null) {
      return sessionController.closeSession();
    }
    else {
      return true;
    }
  }

  public void jStopDrive1Button_actionPerformed(ActionEvent e) {
    // The dialog and the IPMI calls run on a new thread rather than on the event-dispatch thread
    // delivering this event.
    new Thread() {
      public void run() {
        helpStopDrive1();
      }
    }.start();
  }

  private void helpStopDrive1() throws HeadlessException {
    //prompt are you sure or not ??
    int result = JOptionPane.showConfirmDialog(this,
                                             "Are you sure that you want to stop Drive 1 ?",
                                             "RequestConfirmation",
                                             JOptionPane.YES_NO_OPTION);
    // Only Yes acts; the session work locks the applet so it cannot overlap a poll, and the status
    // is read again afterwards to update the buttons.
    if (result == JOptionPane.YES_OPTION) {
      synchronized (this) {
        if (login()) {
          ipmiRaritanOEMCommand.closeVirtualMediaSession((byte) 0x01);
          logout();
        }
      }
      getVirtualMediaStatus();
    }
  }

  public void jStopDrive2Button_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        helpStopDrive2();
      }
    }.start();
  }

  private void helpStopDrive2() throws HeadlessException {
    //prompt are you sure or not ??
    int result = JOptionPane.showConfirmDialog(this,
                                             "Are you sure that you want to stop Drive 2 ?",
                                             "RequestConfirmation",
                                             JOptionPane.YES_NO_OPTION);
    // Same flow as helpStopDrive1, with drive number 2.
    if (result == JOptionPane.YES_OPTION) {
      synchronized (this) {
        if (login()) {
          ipmiRaritanOEMCommand.closeVirtualMediaSession((byte) 0x02);
          logout();
        }
      }
      getVirtualMediaStatus();
    }
  }

  public void jRefreshButton_actionPerformed(ActionEvent e) {
    // Runs on the event-dispatch thread and waits for any poll or stop already holding the
    // applet's lock.
    getVirtualMediaStatus();
  }
}
