package com.fennolio.iusb;

import com.fennolio.kvm.jviewer.gui.JViewerApp;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The virtual-media sessions of one device, as the viewer's media dialog and the shell's vmw use
 * them: one CD (drive or ISO image, tcp/5120) and one floppy (drive or image, tcp/5123). Messages go
 * to the app's generalErrorMessage (a dialog in the viewer, a printed line in the shell).
 */
public class IUSBRedirSession {
	private static final int CD_PORT = 5120;
	private static final int FD_PORT = 5123;

	private JViewerApp app;
	private CDROMRedir cdrom;
	private FloppyRedir floppy;

	public IUSBRedirSession(JViewerApp app) {
		this.app = app;
		try {
			cdrom = new CDROMRedir(false, app);
		} catch (RedirectionException e) {
			// Unchecked, because the constructor declares the exception but never throws it.
			throw new IllegalStateException(e);
		}
		floppy = new FloppyRedir(false, app);
	}

	/** @return 0 stopped, 1 connected (2, transferring, is not used: the media dialog takes only 0 and 1) */
	public int getCDROMRedirStatus() {
		// Only running or not: 1 while connected, whether or not data flows.
		return cdrom.isRunning() ? 1 : 0;
	}

	public int getFloppyRedirStatus() {
		return floppy.isRunning() ? 1 : 0;
	}

	/** @return the image or drive redirected, "" when stopped */
	public String getCDROMSource() {
		return cdrom.getSource();
	}

	public String getFloppySource() {
		return floppy.getSource();
	}

	/** @return kilobytes the device has read since the start */
	public long getCDROMReadBytes() {
		// Whole kilobytes despite the name.
		return cdrom.getReadKB();
	}

	public long getFloppyReadBytes() {
		return floppy.getReadKB();
	}

	public boolean StartCDROMRedir(String host, int port, boolean ssl, String token, String device) {
		// The last argument, drive or image, only changes the wording of error messages.
		return cdrom.start(host, port, ssl, token, device, false);
	}

	public boolean StartISORedir(String host, int port, boolean ssl, String token, String iso) {
		return cdrom.start(host, port, ssl, token, iso, true);
	}

	public boolean StartFloppyRedir(String host, int port, boolean ssl, String token, String device) {
		return floppy.start(host, port, ssl, token, device, false);
	}

	public boolean StartFloppyImageRedir(String host, int port, boolean ssl, String token, String image) {
		return floppy.start(host, port, ssl, token, image, true);
	}

	/** The simple forms: the device's own ports, no SSL. */
	public boolean simpleStartCDROMRedir(String ip, String token, String device) {
		// CD on 5120, floppy on 5123, always without SSL.
		return StartCDROMRedir(ip, CD_PORT, false, token, device);
	}

	public boolean simpleStartISORedir(String ip, String token, String iso) {
		return StartISORedir(ip, CD_PORT, false, token, iso);
	}

	public boolean simpleStartFloppyRedir(String ip, String token, String device) {
		return StartFloppyRedir(ip, FD_PORT, false, token, device);
	}

	public boolean simpleStartFloppyImageRedir(String ip, String token, String image) {
		return StartFloppyImageRedir(ip, FD_PORT, false, token, image);
	}

	/** Stops the CD, drive or ISO alike (StopISORedir is the same). */
	public void StopCDROMRedir() {
		cdrom.stop();
	}

	public void StopISORedir() {
		cdrom.stop();
	}

	public void StopFloppyRedir() {
		floppy.stop();
	}

	/** Called back through the app's reportCDROMAbnormal when the CD connection failed. */
	public void stopCDROMAbnormal() {
		// Shows the stored failure once; after a normal stop it shows nothing.
		cdrom.abort();
	}

	public void stopFloppyAbnormal() {
		floppy.abort();
	}

	/** @return the chosen ISO image, or null when cancelled */
	public String isoImageSelector() {
		return chooseFile(new FileNameExtensionFilter("ISO images (*.iso)", "iso"));
	}

	/** @return the chosen floppy image, or null when cancelled */
	public String floppyImageSelector() {
		return chooseFile(new FileNameExtensionFilter("Floppy images (*.img, *.ima)", "img", "ima"));
	}

	private String chooseFile(FileNameExtensionFilter filter) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(filter);
		if (chooser.showOpenDialog(app.getFrame()) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = chooser.getSelectedFile();
		// Cancel, or no file chosen, gives null.
		return f == null ? null : f.getAbsolutePath();
	}
}
