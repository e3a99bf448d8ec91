/*
 * Redirects a local drive named by the caller, with no dialog or panel, on top of the
 * self-disconnecting ConnectionHandlerLite. chooseDrive only stores the drive name and write flag;
 * connect opens and locks the drive, starts the protocol thread and then a timer whose events poll
 * the native medium-change state. On removal or reinsertion the native side is updated first and
 * the remote end notified afterwards; an exception during a check calls disconnect, which stops
 * the timer, then the protocol, then the native drive. main is a console driver that lists drives
 * and connects one.
 */
package nn.pp.drvredir;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;

import nn.pp.rc.GenericTimer;
import nn.pp.rc.RFBProfile;

class ConnectionHandlerLiteDrive extends ConnectionHandlerLite implements ActionListener
{
  /**
   * Field initializers run after the superclass constructor, so drvAccess already holds the
   * DrvRedirNative created in the super call.
   */
  DrvRedirNative  drvNative = (DrvRedirNative) drvAccess;
  String          drive;
  
  GenericTimer    timer;

  //----------------------------------------------------------------------------
  ConnectionHandlerLiteDrive(RFBProfile prof, PrintStream logger, int msIndex) throws Exception
  {
    // The native drive object is created here and handed to the base class, which passes it on to
    // MSPProto.
    super(prof, new DrvRedirNative(null), logger, msIndex);
    drive     = drive;

    // Timer events reach actionPerformed but only start once connect starts the timer.
    timer = new GenericTimer(500, this);
  }
  
  //----------------------------------------------------------------------------
  // debug output is disabled
  static void debug(String s) 
  {
  }
  
  //----------------------------------------------------------------------------
  void chooseDrive(String drive, boolean writeSupport) throws IOException
  {
    // No check is made here; both values are first used by connect and doConnect.
    this.drive = drive;
    this.writeSupport = writeSupport;
  }

  //----------------------------------------------------------------------------
  void connect() throws Exception
  {
    drvNative.initDriveRedirection();
    drvNative.openDrive(drive);
    // The drive is opened and locked before doConnect, so the protocol thread starts on a ready
    // drive.
    drvNative.lockDriveAccess(false, false);
    doConnect();
    timer.start();
  }

  void disconnect()
  {
    timer.stop();
    doDisconnect();
    
    // Failures while unlocking or closing are ignored so cleanupDriveRedirection still runs.
    try { drvNative.lockDriveAccess(true, true); }   catch (Exception ignore) {}
    try { drvNative.closeDrive(); }                  catch (Exception ignore) {}
    drvNative.cleanupDriveRedirection();
  }

  //----------------------------------------------------------------------------
  private void mediumRemovedForChange() throws Exception
  {
    drvNative.mediumRemovedForChange();
    proto.sendMediumRemoval();
  }

  private void mediumInsertedAfterChange() throws Exception
  {
    // Releasing, closing and reopening gives the native handle the new medium before
    // sendMediumChange tells the remote end.
    drvNative.lockDriveAccess(false, true);
    drvNative.closeDrive();
    drvNative.openDrive(drive);
    drvNative.lockDriveAccess(false, false);
    drvNative.mediumInsertedAfterChange();
    proto.sendMediumChange();
  }

  //----------------------------------------------------------------------------
  // the timer for checking the medium status

  //----------------------------------------------------------------------------
  private void checkMediumChange() 
  {
    try {
      // 1 means removed and 2 means a new medium is in; any other value means no change.
      switch (drvNative.getMediumChangeState()) {
        case 1: // medium removed
            debug("Medium has been removed.");
            mediumRemovedForChange();
            break;
  
        case 2: // medium changed
            debug("Medium has been changed.");
            mediumInsertedAfterChange();
            break;
        
        default: // no changes
            break;
      }
    }
    catch (Exception e) { disconnect(); }
  }

  //----------------------------------------------------------------------------
  // process timer messages
  public void actionPerformed(ActionEvent e) 
  {
    Object src = e.getSource();
    
    if (src == timer) checkMediumChange();
  }

  public static void main(String[] args) {
    try {
      // The drive listing is only printed; any exception in it is swallowed so the connection
      // attempt below still runs.
      DrvRedirNative drvn = new DrvRedirNative(null);
      Drive[] drives = drvn.getAvailableDrives();
      for (int i=0;i<drives.length;i++) {
        System.out.println(drives[i].getNameAndDescription());
      }
    } catch (Exception ex2) {
    }

    RFBProfile rfbProfile = new RFBProfile();
    rfbProfile.remoteHost = "192.168.10.245";
    rfbProfile.username = "ADMIN";
    rfbProfile.password = "ADMIN";

    rfbProfile.driveRedirectionNoDrives = 2;

    rfbProfile.driveRedirection = true;
    PrintStream log = System.out;

    try {
      // Redirects drive "k" as msIndex 1 without write support.
      ConnectionHandlerLiteDrive drive = new ConnectionHandlerLiteDrive(rfbProfile, log, 1);
      drive.chooseDrive("k", false);
      drive.connect();
      log.println("Done");
    }
    catch (IOException ex1) {
      log.println(ex1.getMessage());
    }
    catch (Exception ex1) {
      log.println(ex1.getMessage());
    }

    try {
      // The sleep, about 16.7 minutes, keeps main alive while the protocol thread and timer do the
      // work.
      Thread.sleep(1000000);
    } catch (InterruptedException ex) {
    }
  }
}
