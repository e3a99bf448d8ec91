/*
 * Lets the user pick an image file, checks through DrvRedirIso that it is a floppy or ISO image,
 * and redirects it. chooseIsoFile must run first to set filename; connect then opens the file
 * before the connection starts, and disconnect ends the connection before closing the file.
 */
package nn.pp.drvredir;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

/**
 * Redirects an image file (ISO 9660 or floppy image) chosen in a file dialog to one drive of the
 * device, for the drive pane (DrvRedirSettingsPanel).
 */
class ConnectionHandlerIso extends ConnectionHandler
{
  /**
   * Field initializers run only after the super constructor returns, so this cast reads drvAccess
   * as that constructor left it.
   */
  DrvRedirIso     iso = (DrvRedirIso) drvAccess;
  String          filename;

  //----------------------------------------------------------------------------
  ConnectionHandlerIso(RFBProfile prof, DrvRedirSettingsPanel panel, PrintStream logger, int msIndex)
  {
    super(prof, panel, new DrvRedirIso(), logger, msIndex);
  }

  //----------------------------------------------------------------------------
  void chooseIsoFile(JFrame frame) throws IOException
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(T.__("Choose an ISO image"));
    if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION
        || chooser.getSelectedFile() == null) {
      throw new IOException(T.__("No ISO file chosen"));
    }
    filename = chooser.getSelectedFile().getPath();

    // check if the file might be a valid image file
    RandomAccessFile file = new RandomAccessFile(new File(filename), "r");
    boolean isValid;
    try {
      // isIso is tried only when isFloppy is false. The finally block closes the file either way
      // and drops any close error, so a close failure cannot replace the check's result or its
      // exception.
      isValid = iso.isFloppy(file) || iso.isIso(file);
    } finally {
      try { file.close(); } catch (IOException ignore) {}
    }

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
    iso.openFile(file.getParent(), file.getName());
    doConnect();
  }

  void disconnect()
  {
    doDisconnect();
    iso.closeFile();
  }
}
