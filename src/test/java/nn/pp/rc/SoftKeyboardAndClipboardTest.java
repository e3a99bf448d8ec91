package nn.pp.rc;

import static org.junit.Assert.*;

import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nn.pp.rcsoftkbd.SoftKbdImpl;
import standin.kvm.KvmDeviceStandIn;

/**
 * The console's soft keyboard (options menu) and its Type Clipboard button, against a CMM's
 * console stand-in, which logs the key numbers it receives (needs a display).
 */
public class SoftKeyboardAndClipboardTest {
	static final String IP = "127.0.0.50";
	static KvmDeviceStandIn device;
	static RemoteConsoleLoader loader;

	@BeforeClass
	public static void openConsole() throws Exception {
		device = KvmDeviceStandIn.start(IP, "cmm-normal", "ADMIN", "kbd-pw", 443);
		RemoteConsoleApplication app = new RemoteConsoleApplication(new String[] { "/host", IP, "/port", "443",
				"/username", "ADMIN", "/password", "kbd-pw", "/protocol_version", "01.16", "/DRIVE_REDIRECTION", "no" });
		loader = (RemoteConsoleLoader) app.getRemoteConsole();
		app.runRemoteConsole(true, true);
		// Every test needs a connected console. If it is not connected, waitFor fails the class
		// setup after about 5 s.
		waitFor(() -> loader.scpanel.console.isConnected());
	}

	@AfterClass
	public static void closeConsole() throws Exception {
		try {
			if (loader != null && loader.scframe != null) {
				// The frame is closed on the event thread, and the device is stopped in finally
				// even if closing throws.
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
	 * Checks up to 100 times, 50 ms apart (about 5 s), then fails with "timed out".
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

	/** The key lines the stand-in logged from position `from` on, e.g. "down 42". */
	static List<String> keysSince(int from) {
		List<String> log = device.kvm.getLog();
		List<String> keys = new ArrayList<String>();
		for (String line : log.subList(from, log.size())) {
			if (line.startsWith("KEY ")) {
				// A line "KEY down 42 (...)" gives "down 42". Every KEY line must contain " (" for
				// this cut to work.
				keys.add(line.substring(4, line.indexOf(" (")));
			}
		}
		return keys;
	}

	static void waitForKeys(final int from, final List<String> expected) throws Exception {
		try {
			// The >= lets extra keys arrive, and the assertion in finally then fails on them.
			// After a time-out, that assertion replaces "timed out" with the expected and actual
			// lists.
			waitFor(() -> keysSince(from).size() >= expected.size());
		} finally {
			assertEquals(expected, keysSince(from));
		}
	}

	/** Moves onto the key at grid position (x, y) (17 pixels a unit) and clicks it. */
	static void click(final SoftKbdImpl kbd, int gridX, int gridY) throws Exception {
		// Aims at the middle of the 17-pixel cell, so grid (5, 8) is pixel (93, 144).
		final int x = gridX * 17 + 8, y = gridY * 17 + 8;
		// Because of invokeAndWait, the move, press and release are handled in that order before
		// the next click starts.
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			kbd.dispatchEvent(new MouseEvent(kbd, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false));
			kbd.dispatchEvent(new MouseEvent(kbd, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
					false, MouseEvent.BUTTON1));
			kbd.dispatchEvent(new MouseEvent(kbd, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	public void softKeyboardClicksArriveAsKeyNumbers() throws Exception {
		// One-element arrays so the lambdas can hand back what they find.
		final MenuItem[] item = new MenuItem[1];
		ServerConsolePanelBase panel = loader.scpanel;
		for (int i = 0; i < panel.optionsMenu.getItemCount(); i++) {
			// The label must match exactly. If several match, the last one is used.
			if (panel.optionsMenu.getItem(i).getLabel().equals("Soft Keyboard")) {
				item[0] = panel.optionsMenu.getItem(i);
			}
		}
		assertNotNull("Soft Keyboard in the options menu", item[0]);
		SwingUtilities.invokeAndWait(() -> item[0].dispatchEvent(
				new ActionEvent(item[0], ActionEvent.ACTION_PERFORMED, item[0].getActionCommand())));
		final SoftKbdImpl[] kbd = new SoftKbdImpl[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// The soft keyboard window is recognized by a SoftKbdImpl as its first child.
				if (w.isVisible() && w.getComponentCount() > 0 && w.getComponent(0) instanceof SoftKbdImpl) {
					kbd[0] = (SoftKbdImpl) w.getComponent(0);
				}
			}
			return kbd[0] != null;
		});
		// let the window take the focus, if it gets it, before the clicks: the console drops
		// held keys when it loses the focus
		final Window kbdWindow = (Window) kbd[0].getParent();
		// Waits at most 40 times 25 ms (1 s), and the test goes on even if the window never gets
		// the focus.
		for (int i = 0; i < 40 && !kbdWindow.isFocused(); i++) {
			Thread.sleep(25);
		}
		// This empty task returns only once the events already queued, such as focus changes, have
		// been handled.
		SwingUtilities.invokeAndWait(() -> { });

		// Only keys logged after this position count.
		int from = device.kvm.getLog().size();
		click(kbd[0], 1, 10); // left Shift: held until the next key
		click(kbd[0], 5, 8); // a
		click(kbd[0], 38, 1); // page key: the keypad takes the navigation keys' place
		click(kbd[0], 32, 4); // Ins on the first page, Num Lock on the second
		// The page key adds no key line of its own. It only turns the next click into Num Lock.
		waitForKeys(from, Arrays.asList("down 42", "down 30", "up 30", "up 42", "down 85", "up 85"));
	}

	@Test
	public void clipboardButtonTypesTheClipboardText() throws Exception {
		// Five characters, so ten key lines, each key pressed and then released.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Hi 1\n"), null);
		// The clipboard button must be the last one in the button panel.
		Object last = loader.scpanel.buttonPanel.buttons.lastElement();
		assertTrue(last instanceof ButtonPanel.ClipBoardButton);
		final JButton button = (JButton) last;
		assertEquals("Type Clipboard", button.getText());

		int from = device.kvm.getLog().size();
		SwingUtilities.invokeAndWait(() -> button.doClick());
		// each character's key pressed and released in turn (no Shift for capitals)
		waitForKeys(from, Arrays.asList("down 35", "up 35", "down 23", "up 23", "down 56", "up 56", "down 2", "up 2",
				"down 41", "up 41"));
	}
}
