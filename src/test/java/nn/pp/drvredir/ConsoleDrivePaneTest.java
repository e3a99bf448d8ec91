package nn.pp.drvredir;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nn.pp.rc.RemoteConsoleApplication;
import nn.pp.rc.RemoteConsoleLoader;
import standin.kvm.KvmConsoleStandIn;

/** The console window's drive pane: an ISO file of mine on drive 1, read by the console stand-in (needs a display). */
public class ConsoleDrivePaneTest {
	static final String IP = "127.0.0.54";
	static KvmConsoleStandIn device;
	static RemoteConsoleLoader loader;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new KvmConsoleStandIn(IP, 443, "ADMIN", "pane-pw");
		device.start();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		try {
			if (loader != null && loader.scframe != null) {
				SwingUtilities.invokeAndWait(() -> loader.scframe.close());
			}
		} finally {
			device.stop();
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls up to 100 times, 50 ms apart, so a condition gets about five seconds before the test
	 * fails. A Check that throws ends the wait at once.
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/**
	 * Matches a substring against every line logged so far, so a line from an earlier step still
	 * counts.
	 */
	static boolean logged(String text) {
		for (String line : device.getLog()) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches depth-first and returns the first component of the type. A non-null text is
	 * compared as a Button label, so it is only passed when searching for Buttons; a null text
	 * matches any component of the type.
	 */
	static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getLabel()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Answers the open-file dialog with the file. */
	static void choose(final File file) throws Exception {
		// The one-element array lets the polling lambda hand the chooser out, since a lambda can
		// only capture effectively final locals.
		final JFileChooser[] chooser = new JFileChooser[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof javax.swing.JDialog) {
					chooser[0] = find((Container) w, JFileChooser.class, null);
				}
			}
			return chooser[0] != null;
		});
		// Selecting and approving on the event thread closes the dialog as if Open were pressed,
		// which lets the pane's open-dialog call return.
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
	}

	/** A 20-sector image with an ISO 9660 volume descriptor (volume PANE_CD) in sector 16. */
	static File isoImage() throws Exception {
		byte[] img = new byte[20 * 2048];
		// Sector 16 starts at byte 32768. Type 1 marks a primary volume descriptor, followed by
		// the standard identifier and, at offset 40, the volume name, left zero-padded.
		img[16 * 2048] = 1;
		System.arraycopy("CD001".getBytes("ISO-8859-1"), 0, img, 16 * 2048 + 1, 5);
		System.arraycopy("PANE_CD".getBytes("ISO-8859-1"), 0, img, 16 * 2048 + 40, 7);
		File f = File.createTempFile("my-cd", ".iso");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(img);
		out.close();
		return f;
	}

	@Test
	public void isoFileOnDriveOneIsReadAndDisconnected() throws Exception {
		File iso = isoImage();
		RemoteConsoleApplication app = new RemoteConsoleApplication(new String[] { "/host", IP, "/port", "443",
				"/username", "ADMIN", "/password", "pane-pw", "/protocol_version", "01.16", "/DRIVE_REDIRECTION", "yes" });
		loader = (RemoteConsoleLoader) app.getRemoteConsole();
		app.runRemoteConsole(true, true);

		final Button drives = find(loader.scpanel, Button.class, "Drive Redirection");
		assertTrue("Drive Redirection button shown", drives != null && drives.isVisible());
		// Dispatching the action event on the event thread reaches the button's listeners the way
		// a click would.
		SwingUtilities.invokeAndWait(() -> drives.dispatchEvent(
				new ActionEvent(drives, ActionEvent.ACTION_PERFORMED, drives.getLabel())));
		final DrvRedirPanel pane = find(loader.scframe, DrvRedirPanel.class, null);
		assertNotNull("drive pane in the console window", pane);
		final DrvRedirSettingsPanel drive = pane.settingsPanels[0];
		// no native drive library here: no Connect Drive, but ISO images still work
		assertNull(drive.connectDriveButton);
		assertTrue(drive.connectIsoButton.isEnabled());
		assertTrue(drive.disconnectButton.isVisible());

		// The click opens a modal chooser, so choose has to find and answer it from the test
		// thread.
		SwingUtilities.invokeAndWait(() -> drive.connectIsoButton.doClick());
		choose(iso);
		waitFor(() -> logged("MSP drive 1 ISO 9660 volume \"PANE_CD\""));
		assertTrue(logged("MSP drive 1 CONNECTED CD-ROM, 20 sectors of 2048 bytes"));
		final TextArea log = find(pane, TextArea.class, null);
		waitFor(() -> drive.disconnectButton.isEnabled()
				&& log.getText().contains("ISO Drive Redirection established (" + iso.getPath() + ")"));
		assertFalse(drive.connectIsoButton.isEnabled());

		SwingUtilities.invokeAndWait(() -> drive.disconnectButton.doClick());
		// Disconnecting makes the client send QUIT. The session end is awaited as well before the
		// pane's state is checked.
		waitFor(() -> logged("MSP drive 1 QUIT from the client (user cancelled)") && logged("MSP drive 1 session ended"));
		assertTrue(log.getText().contains("Drive Redirection disconnected."));
		assertTrue(drive.connectIsoButton.isEnabled());
		assertFalse(drive.disconnectButton.isEnabled());
	}
}
