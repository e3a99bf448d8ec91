package smc.ext;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nn.pp.rc.RCCanvasPanel;
import nn.pp.rc.RemoteConsoleApplication;
import nn.pp.rc.RemoteConsoleLoader;
import standin.kvm.KvmDeviceStandIn;

/**
 * Blade KVM hotkeys typed into the console of a blade chassis' CMM (BMC and console stand-ins on
 * one address, cmm-normal: blades 1, 2, 3, 5 and 8 present, blade 1 holds the KVM): the CMM moves
 * the KVM and the console shows the outcome on screen (needs a display).
 */
public class BladeHotkeysTest {
	static final String IP = "127.0.0.51";
	static KvmDeviceStandIn device;
	static RemoteConsoleLoader loader;
	static RCCanvasPanel console;
	static KeyboardHook hook;

	@BeforeClass
	public static void openConsole() throws Exception {
		device = KvmDeviceStandIn.start(IP, "cmm-normal", "ADMIN", "blade-pw", 443);
		RemoteConsoleApplication app = new RemoteConsoleApplication(new String[] { "/host", IP, "/port", "443",
				"/username", "ADMIN", "/password", "blade-pw", "/protocol_version", "01.16", "/DRIVE_REDIRECTION", "no" });
		loader = (RemoteConsoleLoader) app.getRemoteConsole();
		app.runRemoteConsole(true, true);
		console = loader.scpanel.getConsole();
		// the console's own hook (private to the canvas): its messages are what the canvas paints
		Field f = RCCanvasPanel.class.getDeclaredField("keyboardHook");
		f.setAccessible(true);
		hook = (KeyboardHook) f.get(console);
		waitFor(() -> device.kvm.getLog().toString().contains("ENCODINGS"));
	}

	@AfterClass
	public static void closeConsole() throws Exception {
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
	 * Up to 200 checks 25 ms apart (about 5 s), then fails with "timed out".
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Ctrl held, key pressed and released, Ctrl released, as the keyboard sends them. */
	static void ctrlKey(final int vk) throws Exception {
		// a hotkey that comes while a switch is still running is dropped: wait for the last one
		waitFor(() -> !hook.isSwitchingBladeKVM);
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			int ctrl = InputEvent.CTRL_DOWN_MASK;
			// Ctrl carries CTRL_DOWN_MASK while held and is left-located. Its release has no
			// modifiers.
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_PRESSED, t, ctrl, KeyEvent.VK_CONTROL,
					KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT));
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_PRESSED, t, ctrl, vk, KeyEvent.CHAR_UNDEFINED));
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_RELEASED, t, ctrl, vk, KeyEvent.CHAR_UNDEFINED));
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_RELEASED, t, 0, KeyEvent.VK_CONTROL,
					KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT));
		});
	}

	static boolean shows(String text) {
		// Iterates over a copy, so the list can change meanwhile without disturbing the loop.
		for (OSDMessage m : hook.getOsdManager().osdMessages.toArray(new OSDMessage[0])) {
			if (m.message.equals(text)) {
				return true;
			}
		}
		return false;
	}

	static void waitForMessage(final String text) throws Exception {
		try {
			waitFor(() -> shows(text));
		} catch (AssertionError e) {
			fail("no on-screen \"" + text + "\"");
		}
	}

	/**
	 * "1" when the BMC state gives that blade the KVM and "0" otherwise, as the assertions below
	 * read it.
	 */
	static String kvm(int blade) {
		return device.bmc.getState().get("blade " + blade, "kvm");
	}

	@Test
	public void hotkeysMoveTheKvmBetweenBladesAndSayWhere() throws Exception {
		assertEquals("1", kvm(1));

		ctrlKey(KeyEvent.VK_F3);
		waitForMessage("Blade 3");
		assertEquals("1", kvm(3));
		// The switch takes the KVM from blade 1 as well as giving it to blade 3.
		assertEquals("0", kvm(1));

		// slot 4 is empty: nothing is requested
		ctrlKey(KeyEvent.VK_F4);
		waitForMessage("N/A");
		assertEquals("1", kvm(3));

		// next and previous present blade, the empty slot 4 skipped
		ctrlKey(KeyEvent.VK_RIGHT);
		waitForMessage("Blade 5");
		assertEquals("1", kvm(5));
		ctrlKey(KeyEvent.VK_LEFT);
		waitForMessage("Blade 3");
		assertEquals("1", kvm(3));

		// the status table of the chassis, and clearing the screen
		ctrlKey(KeyEvent.VK_UP);
		waitFor(() -> {
			for (OSDMessage m : hook.getOsdManager().osdMessages.toArray(new OSDMessage[0])) {
				if (m instanceof OSDBladeKVMStatusMessage) {
					OSDBladeKVMStatusMessage table = (OSDBladeKVMStatusMessage) m;
					// getBlades() counts from 0, so index 2 is blade 3 (holding the KVM) and index
					// 3 is the empty slot 4.
					return IP.equals(table.cmmIP) && table.bladeSystemEntity.getBlades()[2].getKvmEnable() == 1
							&& table.bladeSystemEntity.getBlades()[3].getPresent() == 0;
				}
			}
			return false;
		});
		ctrlKey(KeyEvent.VK_DOWN);
		// Ctrl+Down leaves no on-screen message at all.
		waitFor(() -> hook.getOsdManager().osdMessages.isEmpty());
	}
}
