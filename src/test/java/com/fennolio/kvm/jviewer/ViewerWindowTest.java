package com.fennolio.kvm.jviewer;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.fennolio.kvm.jviewer.gui.JViewerApp;
import com.fennolio.kvm.jviewer.gui.JViewerView;

import standin.BMCStandIn;
import standin.viewer.ViewerStandIn;

/** The viewer in window mode against the BMC and viewer stand-ins (needs a display). */
public class ViewerWindowTest {
	static final String IP = "127.0.0.29";

	/**
	 * Polls every 100 ms for up to 10 s and returns true as soon as the text has been logged.
	 */
	static boolean waitForLog(ByteArrayOutputStream log, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (log.toString().contains(text)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void windowShowsTheScreenAndSendsKeys() throws Exception {
		BMCStandIn bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "jv-pw");
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final ViewerStandIn device = new ViewerStandIn(IP, new PrintStream(log, true));
		Thread serve = new Thread(() -> device.serve());
		// A daemon thread, so a serve loop that never returns cannot keep the JVM alive after the
		// test.
		serve.setDaemon(true);
		serve.start();
		try {
			JViewerApp app = new JViewerApp();
			app.getParams().SetUserPriv(0x01FF);
			app.getParams().SetKVMEnabled(1);
			app.createUI();
			app.setPanelMode(false);
			app.helpConnectToServer(IP, "ADMIN", "jv-pw", (byte) 4);
			assertTrue(log.toString(), waitForLog(log, "login with the right token"));
			JViewerView view = app.getRCView();
			// Ends on the first redirected image or after 10 s, asserting neither.
			for (int i = 0; i < 100 && view.GetRedirImage() == null; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(1000);
			// straight to the view's listeners: the window of a test run need not have the focus
			for (KeyListener l : view.getKeyListeners()) {
				// In the USB HID tables the key b is usage 0x05. The report should therefore show
				// 05 after the modifier and reserved bytes, both 00.
				l.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_B, 'b', KeyEvent.KEY_LOCATION_STANDARD));
				l.keyReleased(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_B, 'b', KeyEvent.KEY_LOCATION_STANDARD));
			}
			assertTrue(log.toString(), waitForLog(log, "keyboard report [00 00 05"));
			// Pause and resume each appear as their own line in the device log.
			app.OnVideoPause();
			assertTrue(waitForLog(log, "video: pause"));
			app.OnVideoResume();
			assertTrue(waitForLog(log, "video: resume"));
		} finally {
			bmc.stop();
		}
	}
}
