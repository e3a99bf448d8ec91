/*
 * Serves an image file through ConnectionHandlerLite. chooseIsoFile checks the file's contents
 * with DrvRedirIso before accepting it, connect opens the file and starts the protocol thread, and
 * disconnect stops the protocol before closing the file. main is a console driver for one image.
 */
package nn.pp.drvredir;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

class ConnectionHandlerLiteIso extends ConnectionHandlerLite
{
  /**
   * Initialized after the superclass constructor, so this is the DrvRedirIso passed to super.
   */
  DrvRedirIso     iso = (DrvRedirIso) drvAccess;
  String          filename;
  /**
   * This field hides the inherited logger of the same name, so the constructor sets both.
   */
  PrintStream     logger;

  //----------------------------------------------------------------------------
  ConnectionHandlerLiteIso(RFBProfile prof, PrintStream logger, int msIndex)
  {
    super(prof, new DrvRedirIso(), logger, msIndex);
    this.logger    = logger;
  }
  
  //----------------------------------------------------------------------------
  void chooseIsoFile(String filename) throws IOException
  {
    // The name is stored before the checks, so a rejected file still leaves filename set.
    this.filename = filename;

    boolean isValid;

    if (filename == null) throw new IOException(T.__("No ISO file chosen"));

    // check if the file might be a valid Iso image file
    RandomAccessFile file = new RandomAccessFile(new File(filename), "r");
    // isIso is only tried when isFloppy returns false, and either result accepts the file. The
    // file is opened read-only, and a missing file already throws from the RandomAccessFile
    // constructor.
    isValid = (iso.isFloppy(file) || iso.isIso(file));
    try { file.close(); } catch (IOException ignore) {}

    if (!isValid) {
      logger.println(filename + " is not a valid image file.");
      throw new IOException(T.__("Invalid file"));
    }

    debug("Redirecting file " + filename);
            
  }

  //----------------------------------------------------------------------------
  void connect() throws Exception
  {
    File file = new File(filename);
    // For example "d:\\iso\\cd1.iso" on Windows gives parent "d:\\iso" and name "cd1.iso"; a bare
    // file name has a null parent.
    iso.openFile(file.getParent(), file.getName());
    doConnect();
  }

  void disconnect()
  {
    // The protocol thread is stopped before the file it serves is closed.
    doDisconnect();
    iso.closeFile();
  }

  public static void main(String[] args) {
    RFBProfile rfbProfile = new RFBProfile();
    rfbProfile.remoteHost = "192.168.10.245";
    rfbProfile.username = "ADMIN";
    rfbProfile.password = "ADMIN";

    rfbProfile.driveRedirectionNoDrives = 2;

    rfbProfile.driveRedirection = true;
    PrintStream log = System.out;

    ConnectionHandlerLiteIso iso = new ConnectionHandlerLiteIso(rfbProfile, log, 1);

    try {
      iso.chooseIsoFile("d:\\iso\\cd1.iso");
      iso.connect();
      log.println("Done");
    }
    catch (IOException ex1) {
      ex1.printStackTrace();
    }
    catch (Exception ex1) {
      ex1.printStackTrace();
    }

    try {
      Thread.sleep(1000000);
    } catch (InterruptedException ex) {
    }
  }
}
