/*
 * Drives the main window end to end against a BMCStandIn on a loopback address. Each test adds a
 * device to the frame's device file, opens it on the event thread and logs in through the device
 * view's own fields and buttons. It then checks what the view shows or what the board now holds.
 * Login, fan mode loading and dialogs all finish on other threads, so the helpers poll for each
 * condition instead of blocking. The board started in startBMC serves every test that uses IP, so
 * a test that changes its fan mode sets it back.
 */
package EvriVex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import standin.BMCStandIn;
import standin.viewer.ViewerStandIn;

/** The main window opens a server board by its IP, logs in and shows its device view (needs a display). */
public class MainWindowTest {
	static final String IP = "127.0.0.26";
	static BMCStandIn bmc;

	@BeforeClass
	public static void startBMC() throws Exception {
		// One board for the tests that use IP, with login ADMIN and main-pw; stopBMC ends it after
		// the last test of the class.
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "main-pw");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls up to 150 times, 100 ms apart, so about 15 seconds, then fails the test; an exception
	 * thrown by the check ends the wait at once.
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/** Adds the board under that name, opens it and logs in; returns its view once the fan mode is read. */
	static BMCSessionPanel openAndLogin(final EvriVex frame, final String name, String ip) throws Exception {
		// Set on the frame before opening, because login reads timeout and retry from
		// EvriVex.getInstance() for each IPMI session it starts.
		frame.socketTimeout = 1;
		frame.retryTime = 1;
		frame.xDeviceFile.addDevice(name, ip, "test board");
		SwingUtilities.invokeAndWait(() -> frame.openDevice(name));
		// The tab is polled for, so the test does not depend on it existing when openDevice
		// returns.
		waitFor(() -> frame.findDeviceTab(name) >= 0);
		final BMCSessionPanel panel = (BMCSessionPanel) frame.jSessionTabbedPane.getComponentAt(frame.findDeviceTab(name));
		SwingUtilities.invokeAndWait(() -> frame.jSessionTabbedPane.setSelectedComponent(panel));
		login(panel);
		return panel;
	}

	static void login(final BMCSessionPanel panel) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.jLoginIDTextField.setText("ADMIN");
			panel.jLoginPasswordField.setText("main-pw");
			panel.jLoginButton.doClick();
		});
		// Login runs on its own thread, showTabs creates fanModePanel on the event thread, and the
		// fan mode is read on a further thread, so a loaded fan mode panel marks a finished login.
		waitFor(() -> panel.fanModePanel != null && panel.fanModePanel.getIsLoaded());
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			// Depth-first: a child's whole subtree is searched before its next sibling, and the
			// first match wins.
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The component of that type in a dialog that is showing, once there is one. */
	static <T> T inDialog(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && found[0] == null) {
					found[0] = find((Container) w, type);
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	@Test
	public void openLoginAndFanModeOfAServerBoard() throws Exception {
		final EvriVex frame = EvriVex_2.getInstance();
		assertSame(frame, EvriVex.getInstance());
		final BMCSessionPanel panel = openAndLogin(frame, "board-1", IP);
		assertTrue(panel.fanModePanel.jStandardRadioButton.isSelected());
		assertEquals(1, frame.deviceStatus.get(IP).isOn ? 1 : 0);

		SwingUtilities.invokeAndWait(() -> panel.fanModePanel.jFullRadioButton.setSelected(true));
		panel.fanModePanel.update();
		panel.fanModePanel.load();
		assertTrue(panel.fanModePanel.jFullRadioButton.isSelected());
		SwingUtilities.invokeAndWait(() -> panel.fanModePanel.jStandardRadioButton.setSelected(true));
		panel.fanModePanel.update();

		// Enter pressed again in the password field while the login runs logs in once
		final int tabs = panel.jTabbedPane.getTabCount();
		// Logout nulls fanModePanel and empties the tabs. The first Enter disables the login
		// button before its thread starts, so the second call finds it disabled and does nothing.
		SwingUtilities.invokeAndWait(() -> {
			panel.jLogoutButton.doClick();
			panel.jLoginPasswordField.setText("main-pw");
			panel.jLoginPasswordField_actionPerformed(null);
			panel.jLoginPasswordField_actionPerformed(null);
		});
		// A new, loaded fan mode panel and an enabled button mean the new login is done. The extra
		// second gives a second login time to add its tabs, which would raise the count.
		waitFor(() -> panel.fanModePanel != null && panel.fanModePanel.getIsLoaded() && panel.jLoginButton.isEnabled());
		Thread.sleep(1000);
		assertEquals(tabs, panel.jTabbedPane.getTabCount());
	}

	@Test
	public void aSilentDeviceShowsTheNoResponseMessage() throws Exception {
		final EvriVex frame = EvriVex.getInstance();
		frame.socketTimeout = 1;
		frame.retryTime = 0;
		// No board is started at this address, so the device cannot answer.
		frame.xDeviceFile.addDevice("ghost", "127.0.0.253", "");
		SwingUtilities.invokeAndWait(() -> frame.openDevice("ghost"));
		waitFor(() -> frame.statusJLabel.getText().contains("does not respond"));
		assertTrue(frame.statusJLabel.getText().contains("ghost (127.0.0.253)"));
		assertEquals(-1, frame.findDeviceTab("ghost"));
		// the message box opens just after the status line is set: close it, not only what is there
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog) {
				w.dispose();
			}
		}
	}

	/** Backup and Restore of the device view's BMC configuration, each through its file dialog. */
	@Test
	public void backupWritesTheSettingsAndRestoreBringsThemBack() throws Exception {
		final BMCSessionPanel panel = openAndLogin(EvriVex_2.getInstance(), "board-2", IP);
		final File file = File.createTempFile("bmc-backup", ".bin");
		file.deleteOnExit();
		// Full mode is set before Backup and standard after it, so the final check passes only if
		// Restore writes the saved mode back.
		SwingUtilities.invokeAndWait(() -> panel.fanModePanel.jFullRadioButton.setSelected(true));
		panel.fanModePanel.update();
		transfer(panel.bmcManage20.backupButton, file, file + " saved");
		assertTrue(file.length() > 0);
		SwingUtilities.invokeAndWait(() -> panel.fanModePanel.jStandardRadioButton.setSelected(true));
		panel.fanModePanel.update();
		transfer(panel.bmcManage20.restoreButton, file, file + " restored");

		// Reads the mode over a session of its own rather than through the panel, so it sees what
		// the board holds after Restore.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("main-pw");
		IPMIOEMCommand oem = new IPMIOEMCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, oem);
		try {
			// 1 is the mode saved by Backup; setting 0 in the same session leaves the shared board
			// in a known mode for the other test that uses it.
			assertEquals(1, oem.getFANSpeedMode());
			oem.setFANSpeedMode((byte) 0);
		} finally {
			sc.closeSession();
		}
	}

	/** An AMI board's embedded viewer: Logout ends its session, so that the next login shows the screen again. */
	@Test
	public void logoutEndsTheEmbeddedViewerSession() throws Exception {
		final String ip = "127.0.0.27";
		BMCStandIn ami = BMCStandIn.start(ip, "ami", "ADMIN", "main-pw");
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final ViewerStandIn viewer = new ViewerStandIn(ip, new PrintStream(log, true));
		Thread serve = new Thread(() -> viewer.serve());
		serve.setDaemon(true);
		serve.start();
		try {
			final BMCSessionPanel panel = openAndLogin(EvriVex_2.getInstance(), "ami-1", ip);
			// For this board the console tab is the first tab added, so Swing selects it during
			// showTabs and showKVM starts the viewer's login without a click.
			waitFor(() -> log.toString().contains("login with the right token"));
			SwingUtilities.invokeAndWait(() -> panel.jLogoutButton.doClick());
			// Logout calls closeKVM, which stops and closes the AMI viewer.
			waitFor(() -> log.toString().contains("session closed"));
			login(panel);
			// Three parts mean the phrase was logged twice, once for each login, with text
			// following the second.
			waitFor(() -> log.toString().split("login with the right token").length == 3);
		} finally {
			ami.stop();
		}
	}

	/** Clicks Backup or Restore, picks the file and answers the outcome, which must start with that text. */
	static void transfer(final JButton button, final File file, String outcome) throws Exception {
		SwingUtilities.invokeAndWait(() -> button.doClick());
		// The chooser is found by polling the open dialogs, since invokeAndWait returned before it
		// appeared.
		final JFileChooser chooser = inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		final JOptionPane message = inDialog(JOptionPane.class);
		assertTrue(String.valueOf(message.getMessage()), String.valueOf(message.getMessage()).startsWith(outcome));
		// Setting the value closes the option pane's dialog, as pressing OK would.
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
	}
}
