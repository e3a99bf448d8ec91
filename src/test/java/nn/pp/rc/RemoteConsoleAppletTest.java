package nn.pp.rc;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.applet.AppletHost;
import standin.kvm.KvmConsoleStandIn;

/** The console applet in the applet host stand-in, opening the console in a frame of its own (needs a display). */
public class RemoteConsoleAppletTest {
	static final String IP = "127.0.0.56";
	static KvmConsoleStandIn device;
	static AppletHost host;
	/**
	 * Filled by showDocument and read by the test, with both sides locking on the list.
	 */
	static final List<String> documents = new ArrayList<String>();

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new KvmConsoleStandIn(IP, 443, "ADMIN", "rca-pw");
		device.start();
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

	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static boolean logged(String text) {
		for (String line : device.getLog()) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches depth-first and returns the first RCCanvasPanel found, or null.
	 */
	static RCCanvasPanel findConsole(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof RCCanvasPanel) {
				return (RCCanvasPanel) child;
			}
			if (child instanceof Container) {
				RCCanvasPanel found = findConsole((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void consoleOpensInAFrameAndClosingGoesToTheCloseUrl() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("InFrame", "yes");
		params.put("PORT", "443");
		params.put("USERNAME", "ADMIN");
		params.put("PASSWORD", "rca-pw");
		params.put("PROTOCOL_VERSION", "01.16");
		params.put("DRIVE_REDIRECTION", "no");
		params.put("OnCloseURL", "logout.html");
		params.put("OnCloseURLTarget", "_top");
		params.put("bgcolor", "#FFFFFF");
		// no HOST: the console's device is the host the applet came from
		host = new AppletHost(new RemoteConsoleApplet(), new URL("http://" + IP + "/"), params, "console applet", 400, 200) {
			// Records each navigation as "url target" so the test can compare it as one string.
			public void showDocument(URL url, String target) {
				synchronized (documents) {
					documents.add(url + " " + target);
				}
			}
		};
		SwingUtilities.invokeAndWait(() -> host.startApplet());

		final ServerConsoleFrame[] frame = new ServerConsoleFrame[1];
		// The frame is looked up right after startApplet returns, so it must already be showing
		// then. If several match, the last showing one is kept.
		for (Window w : Window.getWindows()) {
			if (w instanceof ServerConsoleFrame && w.isShowing()) {
				frame[0] = (ServerConsoleFrame) w;
			}
		}
		assertNotNull("console frame", frame[0]);
		assertEquals(IP + " Remote Console", frame[0].getTitle());
		final RCCanvasPanel console = findConsole(frame[0]);
		waitFor(() -> console.isConnected());
		assertTrue(logged("LOGIN ADMIN accepted"));

		// A WINDOW_CLOSING event on the event thread takes the same path as the frame's close box.
		SwingUtilities.invokeAndWait(() -> frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> logged("session closed"));
		assertFalse(frame[0].isDisplayable());
		synchronized (documents) {
			assertEquals("[http://" + IP + "/logout.html _top]", documents.toString());
		}
	}
}
