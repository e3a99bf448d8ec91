package EvriVex;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import standin.BMCStandIn;

/** The main window opens a server board by its IP, logs in and shows its device view (needs a display). */
public class MainWindowTest {
	static final String IP = "127.0.0.26";
	static BMCStandIn bmc;

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "main-pw");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}

	@Test
	public void openLoginAndFanModeOfAServerBoard() throws Exception {
		final EvriVex frame = EvriVex_2.getInstance();
		assertSame(frame, EvriVex.getInstance());
		frame.socketTimeout = 1;
		frame.retryTime = 1;
		frame.xDeviceFile.addDevice("board-1", IP, "test board");
		SwingUtilities.invokeAndWait(() -> frame.openDevice("board-1"));
		waitFor(() -> frame.findDeviceTab("board-1") >= 0);
		final BMCSessionPanel panel = (BMCSessionPanel) frame.jSessionTabbedPane.getComponentAt(frame.findDeviceTab("board-1"));

		SwingUtilities.invokeAndWait(() -> {
			panel.jLoginIDTextField.setText("ADMIN");
			panel.jLoginPasswordField.setText("main-pw");
			panel.jLoginButton.doClick();
		});
		waitFor(() -> panel.fanModePanel != null && panel.fanModePanel.getIsLoaded());
		assertTrue(panel.fanModePanel.jStandardRadioButton.isSelected());
		assertEquals(1, frame.deviceStatus.get(IP).isOn ? 1 : 0);

		SwingUtilities.invokeAndWait(() -> panel.fanModePanel.jFullRadioButton.setSelected(true));
		panel.fanModePanel.update();
		panel.fanModePanel.load();
		assertTrue(panel.fanModePanel.jFullRadioButton.isSelected());
		SwingUtilities.invokeAndWait(() -> panel.fanModePanel.jStandardRadioButton.setSelected(true));
		panel.fanModePanel.update();
	}

	@Test
	public void aSilentDeviceShowsTheNoResponseMessage() throws Exception {
		final EvriVex frame = EvriVex.getInstance();
		frame.socketTimeout = 1;
		frame.retryTime = 0;
		frame.xDeviceFile.addDevice("ghost", "127.0.0.253", "");
		SwingUtilities.invokeAndWait(() -> frame.openDevice("ghost"));
		waitFor(() -> frame.statusJLabel.getText().contains("does not respond"));
		assertTrue(frame.statusJLabel.getText().contains("ghost (127.0.0.253)"));
		assertEquals(-1, frame.findDeviceTab("ghost"));
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog) {
				w.dispose();
			}
		}
	}

	@Test
	public void backupWritesTheSettingsAndRestoreBringsThemBack() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("main-pw");
		IPMIOEMCommand oem = new IPMIOEMCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, oem);
		try {
			oem.setFANSpeedMode((byte) 2);
			File file = File.createTempFile("bmc-backup", ".bin");
			file.deleteOnExit();
			assertTrue(oem.backupConfiguration(file, true));
			assertTrue(file.length() > 0);
			oem.setFANSpeedMode((byte) 1);
			assertTrue(oem.restoreConfiguration(file, true, (byte) 0));
		} finally {
			sc.closeSession();
		}
		sc = SessionControllerFactory.createSessionController(config, oem);
		try {
			assertEquals(2, oem.getFANSpeedMode());
			oem.setFANSpeedMode((byte) 0);
		} finally {
			sc.closeSession();
		}
	}
}
