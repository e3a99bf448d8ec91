/*
 * Redirects a local drive chosen in a dialog over the MSP connection of ConnectionHandler and
 * watches it for medium changes. chooseDrive must run first to set drive and writeSupport; connect
 * then opens and locks the drive, starts the protocol thread and finally a timer. Each timer event
 * polls the native medium-change state and, on removal or reinsertion, updates the native side
 * before notifying the remote end; an exception during a check disconnects. disconnect stops the
 * timer before tearing down the protocol and then the native drive.
 */
package nn.pp.drvredir;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;

import nn.pp.rc.GenericTimer;
import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

class ConnectionHandlerDrive extends ConnectionHandler implements ActionListener
{
  DrvRedirNative  drvNative;
  String          drive;
  
  GenericTimer    timer;

  //----------------------------------------------------------------------------
  ConnectionHandlerDrive(RFBProfile prof, DrvRedirSettingsPanel panel, DrvRedirNative drvNative, 
                         PrintStream logger, int msIndex)
  {
    // drvNative serves both as the DriveAccess handed to MSPProto and as the native control handle
    // kept below.
    super(prof, panel, drvNative, logger, msIndex);
    this.drvNative = drvNative;
    this.drive     = drive;

    // The timer delivers its events to actionPerformed, which runs checkMediumChange; it is
    // started only once the protocol is up.
    timer = new GenericTimer(500, this);
  }
  
  //----------------------------------------------------------------------------
  // debug output is disabled
  static void debug(String s) 
  {
  }
  
  //----------------------------------------------------------------------------
  void chooseDrive(Frame frame) throws IOException
  {
    DriveSelectionDialog dlg = new DriveSelectionDialog(frame, drvNative, logger);
    dlg.show();
    
    // A cancelled dialog leaves drive and writeSupport unchanged and reaches the caller as an
    // IOException.
    if (dlg.ok) {
      drive = dlg.drive;
      writeSupport = dlg.writeSupport;
    }
    else {
      throw new IOException(T.__("Cancelled Drive redirection"));
    }
  }

  //----------------------------------------------------------------------------
  void connect() throws Exception
  {
    // The drive is opened and locked before doConnect, so the protocol thread starts with the
    // drive ready.
    drvNative.initDriveRedirection();
    drvNative.openDrive(drive);
    drvNative.lockDriveAccess(true, false);
    doConnect();
    timer.start();
  }

  void disconnect()
  {
    // Stopping the timer first keeps a medium check from running while the connection is being
    // torn down.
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
    // The drive is released, closed and reopened so the native handle refers to the new medium,
    // and only then is the remote end told of the change.
    drvNative.lockDriveAccess(false, true);
    drvNative.closeDrive();
    drvNative.openDrive(drive);
    drvNative.lockDriveAccess(false, false);
    drvNative.mediumInsertedAfterChange();
    proto.sendMediumChange();
  }

  //----------------------------------------------------------------------------
  // the timer for checking the drive status

  //----------------------------------------------------------------------------
  private void checkMediumChange() 
  {
    // Any exception from the state query or from either handler disconnects the whole redirection.
    try {
      // State 1 means removed and 2 means a new medium is in; any other value is no change. For
      // example, a poll returning 2 runs the full reopen sequence in mediumInsertedAfterChange.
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
  // process timer message
  public void actionPerformed(ActionEvent e) 
  {
    Object src = e.getSource();
    
    // Events from any other source are ignored.
    if (src == timer) checkMediumChange();
  }
}
