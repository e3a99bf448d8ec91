package nn.pp.rc;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.kvm.KvmConsoleStandIn;

/** The console window and the video test against the console stand-in (needs a display). */
public class RemoteConsoleTest {
	static final String IP = "127.0.0.24";
	static KvmConsoleStandIn device;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new KvmConsoleStandIn(IP, 443, "ADMIN", "rc-pw");
		device.start();
	}

	@AfterClass
	public static void stopDevice() {
		device.stop();
	}

	static boolean waitForLog(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String line : device.getLog()) {
				if (line.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}


	static boolean waitForPicture(RCCanvasPanel console) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			java.awt.image.BufferedImage img = console.rdr == null ? null : console.rdr.vimg;
			if (img != null && img.getWidth() == KvmConsoleStandIn.WIDTH) {
				for (int x = 0; x < img.getWidth(); x += 7) {
					if ((img.getRGB(x, img.getHeight() / 2) & 0xFFFFFF) != 0) {
						return true;
					}
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void consoleShowsThePictureAndSendsTypedKeys() throws Exception {
		String[] p = { "/host", IP, "/port", "443", "/username", "ADMIN", "/password", "rc-pw",
				"/protocol_version", "01.16", "/DRIVE_REDIRECTION", "no", "/HOTKEY_0", "confirm Ctrl+Alt+Del",
				"/HOTKEYCODE_0", "36 f0 37 f0 4e", "/HOTKEYNAME_0", "" };
		RemoteConsoleApplication app = new RemoteConsoleApplication(p);
		RemoteConsoleLoader loader = (RemoteConsoleLoader) app.getRemoteConsole();
		app.runRemoteConsole(true, true);
		try {
			assertTrue(waitForLog("LOGIN ADMIN accepted"));
			RCCanvasPanel console = loader.scpanel.getConsole();
			assertTrue(waitForPicture(console));
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
			assertTrue(waitForLog("KEY down 30 "));
			assertTrue(waitForLog("KEY up 30 "));
		} finally {
			// The finally closes the console window even when an assertion fails.
			loader.scframe.close();
		}
	}

	@Test
	public void videoTestReportsAPassingResult() throws Exception {
		KvmConsoleStandIn factoryDevice = new KvmConsoleStandIn("127.0.0.25", 443, "ADMIN", "ADMIN");
		factoryDevice.start();
		SIMTestApplication app = new SIMTestApplication(new String[] { "/host", "127.0.0.25", "/port", "443",
				"/username", "ADMIN", "/password", "ADMIN", "/protocol_version", "01.16", "/DRIVE_REDIRECTION", "no" });
		app.getRemoteConsole();
		// Jim.isCMTest is static, so it is reset in finally to keep it from carrying into later
		// tests in the same JVM.
		Jim.isCMTest = true;
		try {
			app.runRemoteConsole(true, true);
			assertEquals(0, app.getTestVideoResult());
			app.sendDVOString();
			app.close();
		} finally {
			Jim.isCMTest = false;
			factoryDevice.stop();
		}
	}
}
