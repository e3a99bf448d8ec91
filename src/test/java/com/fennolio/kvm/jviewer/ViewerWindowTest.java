/*
 * Runs the viewer application in window mode against a BMCStandIn and a ViewerStandIn at one
 * loopback address. It checks the device's log for what reached it: the login, keyboard reports
 * from a key typed on the view and from the soft keyboard, and video pause and resume. Each step
 * polls that shared log instead of waiting on the viewer's threads.
 */
package com.fennolio.kvm.jviewer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.fennolio.kvm.jviewer.gui.JViewerApp;
import com.fennolio.kvm.jviewer.gui.JViewerView;
import com.velvera.softkeyboard.Key;
import com.velvera.softkeyboard.KeyButton;
import com.velvera.softkeyboard.SoftKeyboard;
import com.velvera.softkeyboard.SoftKeyboardDialog;

import standin.BMCStandIn;
import standin.viewer.ViewerStandIn;

/** The viewer in window mode against the BMC and viewer stand-ins (needs a display). */
public class ViewerWindowTest {
	static final String IP = "127.0.0.29";

	/**
	 * Returns false after about 10 seconds instead of failing, so the caller's assertion can print
	 * the whole log.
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

	static SoftKeyboard find(Container in) {
		for (Component c : in.getComponents()) {
			SoftKeyboard k = c instanceof SoftKeyboard ? (SoftKeyboard) c
					: c instanceof Container ? find((Container) c) : null;
			if (k != null) {
				return k;
			}
		}
		return null;
	}

	/** presses the soft key with the Java key code (left one), holds it for the time, lets go */
	static void press(SoftKeyboard kbd, int keyCode, long holdMillis) throws Exception {
		for (Component c : kbd.getComponents()) {
			Key key = ((KeyButton) c).getKey();
			// Every child of the keyboard is cast to KeyButton. Location 3 is
			// KeyEvent.KEY_LOCATION_RIGHT, so for a doubled key such as Ctrl the left one is
			// pressed.
			if (key.getJavaVirtualKey() == keyCode && key.getKeyLocation() != 3) {
				// Press and release are sent straight to the button as mouse events on the event
				// thread, and the sleep between them is the hold time.
				SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
				Thread.sleep(holdMillis);
				SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
				return;
			}
		}
		fail("no soft key " + keyCode);
	}

	@Test
	public void windowShowsTheScreenAndSendsKeys() throws Exception {
		BMCStandIn bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "jv-pw");
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final ViewerStandIn device = new ViewerStandIn(IP, new PrintStream(log, true));
		Thread serve = new Thread(() -> device.serve());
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
			// Waits up to about 10 seconds for the first redirected image, then one second more. A
			// timeout here does not fail the test, so a missing image shows up only in the key
			// check below.
			for (int i = 0; i < 100 && view.GetRedirImage() == null; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(1000);
			// straight to the view's listeners: the window of a test run need not have the focus
			for (KeyListener l : view.getKeyListeners()) {
				l.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_B, 'b', KeyEvent.KEY_LOCATION_STANDARD));
				l.keyReleased(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_B, 'b', KeyEvent.KEY_LOCATION_STANDARD));
			}
			assertTrue(log.toString(), waitForLog(log, "keyboard report [00 00 05"));
			// soft keyboard, combination mode: Ctrl toggled, then C held past the 500 ms repeat
			// delay; the repeats keep Ctrl until C is let go
			app.OnSoftKeyboard();
			SoftKeyboard kbd = null;
			// If no soft keyboard dialog is visible, kbd stays null and press throws on it.
			for (Window w : Window.getWindows()) {
				if (w instanceof SoftKeyboardDialog && w.isVisible()) {
					kbd = find((Container) w);
				}
			}
			press(kbd, KeyEvent.VK_CONTROL, 0);
			press(kbd, KeyEvent.VK_C, 800);
			app.OnCloseSoftKeyboard();
			// A limit of -1 keeps trailing empty strings, so more than two parts means the report
			// occurs at least twice.
			assertTrue(log.toString(), log.toString().split("keyboard report \\[01 00 06", -1).length > 2);
			app.OnVideoPause();
			assertTrue(waitForLog(log, "video: pause"));
			app.OnVideoResume();
			assertTrue(waitForLog(log, "video: resume"));
		} finally {
			// Only the BMC is stopped; the serve thread is a daemon and ends with the JVM.
			bmc.stop();
		}
	}
}
