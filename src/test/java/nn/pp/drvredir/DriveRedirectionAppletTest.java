package nn.pp.drvredir;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.applet.AppletHost;
import standin.kvm.KvmDeviceStandIn;

/**
 * The drive redirection applet in the applet host stand-in: the drives' status comes from the
 * BMC stand-in, the image goes to the console stand-in on the same address (needs a display).
 */
public class DriveRedirectionAppletTest {
	static final String IP = "127.0.0.55";
	static KvmDeviceStandIn device;
	static AppletHost host;

	@BeforeClass
	public static void startDevice() throws Exception {
		// The id and password handed to the applet below must match these credentials.
		device = KvmDeviceStandIn.start(IP, "ADMIN", "applet-pw");
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		try {
			if (host != null) {
				SwingUtilities.invokeAndWait(() -> {
					host.stopApplet();
					host.getFrame().dispose();
				});
			}
		} finally {
			device.stop();
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Allows 200 tries, 50 ms apart, giving a condition about ten seconds.
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static boolean logged(String text) {
		for (String line : device.kvm.getLog()) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The component of that type in a dialog that is showing, once there is one. */
	static <T> T inDialog(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					found[0] = find((Container) w, type);
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	@Test
	public void driveStatusFollowsTheDeviceAndStopEndsTheSession() throws Exception {
		final File image = File.createTempFile("my-floppy", ".img");
		image.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(image, "rw");
		raf.setLength(1474560);
		raf.close();

		final DriveRedirectionApplet applet = new DriveRedirectionApplet();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "ADMIN");
		params.put("password", "applet-pw");
		host = new AppletHost(applet, new URL("http://" + IP + "/"), params, "drive redirection", 700, 400);
		SwingUtilities.invokeAndWait(() -> host.startApplet());

		// first status: both drives free
		waitFor(() -> !applet.jStopDrive1Button.isEnabled() && !applet.jStopDrive2Button.isEnabled());
		final DrvRedirSettingsPanel drive2 = applet.drvRedirPanel.settingsPanels[1];
		assertTrue(drive2.connectIsoButton.isEnabled());
		assertNull("no native drive library here", drive2.connectDriveButton);

		// The click opens a modal chooser, which inDialog then finds from the test thread and
		// answers on the event thread.
		SwingUtilities.invokeAndWait(() -> drive2.connectIsoButton.doClick());
		final JFileChooser chooser = inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(image);
			chooser.approveSelection();
		});
		waitFor(() -> logged("MSP drive 2 CONNECTED floppy, 2880 sectors of 512 bytes"));

		// the BMC now reports drive 2 in use
		SwingUtilities.invokeAndWait(() -> applet.jRefreshButton.doClick());
		// The Stop button enables, and Connect ISO disables, only once the refreshed status has
		// arrived.
		waitFor(() -> applet.jStopDrive2Button.isEnabled() && !drive2.connectIsoButton.isEnabled());
		assertFalse(applet.jStopDrive1Button.isEnabled());

		// Stop Drive 2, confirmed: the BMC has the device end the session
		SwingUtilities.invokeAndWait(() -> applet.jStopDrive2Button.doClick());
		// The confirmation is a JOptionPane in its own dialog. Setting its value to YES_OPTION
		// closes it as if Yes were pressed.
		final JOptionPane confirm = inDialog(JOptionPane.class);
		assertTrue(String.valueOf(confirm.getMessage()).contains("stop Drive 2"));
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		waitFor(() -> logged("MSP drive 2 closed by the device (BMC request)"));
		// The log area is searched under the settings panel's parent, the pane that holds the
		// drives.
		final TextArea log = find(drive2.getParent(), TextArea.class);
		waitFor(() -> !applet.jStopDrive2Button.isEnabled() && drive2.connectIsoButton.isEnabled()
				&& log.getText().contains("Disconnected by the device!"));
	}
}
