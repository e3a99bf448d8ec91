/*
 * Base for a drive-redirection connection that runs the MSP protocol on its own thread and reports
 * failures to a settings panel. A subclass's connect prepares its drive source and then calls
 * doConnect, which sends the initial MSP setup with writeSupport and starts this Thread, whose run
 * stays in proto.processProtocol. disconnect goes through doDisconnect, which sets killThread,
 * closes the connection so processing ends, waits briefly for the thread and closes once more.
 * Because a Thread can be started only once, each instance supports a single connect.
 */
package nn.pp.drvredir;

import java.io.PrintStream;

import nn.pp.rc.RFBProfile;

abstract class ConnectionHandler extends Thread
{
  RFBProfile          prof;
  DrvRedirSettingsPanel       panel;
  DriveAccess         drvAccess;
  /**
   * Built in the constructor from the profile, drive access object and msIndex, so all protocol
   * traffic for this handler goes through this one MSPProto.
   */
  MSPProto            proto;
  PrintStream         logger;
  boolean             writeSupport = false;

  /**
   * Set true by run on the processing thread; stopProcessingThread only joins the thread when it
   * is true.
   */
  boolean             running;
  /**
   * Set by stopProcessingThread before the connection is closed, so an exception this causes in
   * run is reported to the panel as a requested stop rather than a failure.
   */
  boolean             killThread = false;

  ConnectionHandler(RFBProfile prof, DrvRedirSettingsPanel panel, DriveAccess drvAccess, 
                    PrintStream logger, int msIndex)
  {
    this.prof      = prof;
    this.panel     = panel;
    this.drvAccess = drvAccess;
    this.logger    = logger;
    this.writeSupport = writeSupport;
    proto      = new MSPProto(prof, logger, drvAccess, msIndex);
  }
  
  //----------------------------------------------------------------------------
  // debug output is disabled
  static void debug(String s) 
  {
  }
  
  //----------------------------------------------------------------------------
  // methods to be implemented by subclasses
  abstract void connect() throws Exception;
  abstract void disconnect();

  //----------------------------------------------------------------------------
  protected void doConnect() throws Exception
  {
    // writeSupport is read here, so a subclass must set it before connecting.
    proto.initializeMSPConnection(writeSupport);
    startProcessingThread();
  }

  protected void doDisconnect()
  {
    stopProcessingThread();

    // This second close, with false, runs after the thread has stopped; its exceptions are ignored
    // so they cannot break off the disconnect.
    try { proto.closeConnection(false); } catch (Exception ignore) {}
  }

  //----------------------------------------------------------------------------
  // the message processing thread

  //----------------------------------------------------------------------------
  void startProcessingThread()
  {
    debug("Starting message processing thread.");
    killThread = false;
    // Thread.start throws IllegalThreadStateException on a second call, so a handler cannot be
    // reconnected after a disconnect.
    this.start();
  }

  //----------------------------------------------------------------------------
  void stopProcessingThread()
  {
    debug("Stopping message processing thread.");
    killThread = true;
    // Closing first unblocks processProtocol; join then waits at most 1000 ms before the thread is
    // interrupted.
    proto.closeConnection(true);
    if (running) {
      try {
        join(1000);
        if (isAlive()) interrupt(); // the closed socket ends processProtocol
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      debug("message processing thread finished.");
    }
    running = false;
  }

  //----------------------------------------------------------------------------
  public void run()
  {
    running = true;
    debug("message processing thread started.");
    try {
      proto.processProtocol();
    }
    catch (Exception e) {
      logger.println(e.getMessage());
      running = false;
      // killThread is false when the protocol failed on its own, so the panel gets true; after a
      // requested stop it gets false. If processProtocol returns without throwing, running stays
      // true and the panel is not notified.
      panel.disconnected(!killThread);
    }
    debug("message processing thread finishing.");
  }
}
