/*
 * Drives the main window against two BMCStandIn CMMs started once for the class. open adds a
 * device and waits for its CMMSessionPanel tab, login fills the login tab and waits until the
 * privilege or a failure message shows, and close logs out through the window's Close button.
 * Every wait goes through waitFor, which polls a Check from the test thread, while reads and
 * clicks on Swing components run inside invokeAndWait. The tests share the window singleton and
 * the CMM state, so each closes its session in finally and sets back any CMM value it changed.
 */
package EvriVex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import EvriVex.blade.LabelBlade;
import EvriVex.blade.LabelBladeComponent;
import EvriVex.blade.LabelBladeSystem;
import EvriVex.blade.LabelBladeSystemRearView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BMCStandIn;
import standin.HandlerTable;

/**
 * A blade-chassis CMM opened from the main window's device list: login tab, the tabs the privilege
 * gives, the blade system view, the reduced-power bar, the text console, logout and the disconnect
 * banner, against the BMC stand-in as a CMM (cmm-normal). Needs a display.
 */
public class CMMSessionPanelTest {
	static final String IP = "127.0.0.40";
	/** a CMM of its own for the disconnect test, which stops it */
	static final String LOST_IP = "127.0.0.41";
	static BMCStandIn cmm;
	static BMCStandIn lost;
	/** the devices this test added to the device list */
	static final Set<String> added = new LinkedHashSet<String>();

	/**
	 * Both CMMs start from the cmm-normal profile with the ADMIN account; only the shared one gets
	 * the operator account that the wrong-password test logs in with afterwards.
	 */
	@BeforeClass
	public static void startCMM() throws Exception {
		cmm = BMCStandIn.start(IP, "cmm-normal", "ADMIN", "cmm-pw");
		cmm.getState().addUser("oper", "oper-pw", HandlerTable.OPERATOR);
		lost = BMCStandIn.start(LOST_IP, "cmm-normal", "ADMIN", "cmm-pw");
	}

	/**
	 * lost has already been stopped when the disconnect test ran. ta-cmm-admin is the account
	 * saved by the administrator test's login with save set, and every device that open added is
	 * taken out of the device list before dialogs and window are disposed on the event thread.
	 */
	@AfterClass
	public static void stopCMM() throws Exception {
		cmm.stop();
		lost.stop();
		DeviceNameAccount.remove("ta-cmm-admin");
		for (String name : added) {
			frame().xDeviceFile.removeDevice(name);
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog) {
					w.dispose();
				}
			}
			frame().dispose();
		});
	}

	/**
	 * A check may throw, so a lambda can call invokeAndWait or read the CMM state without its own
	 * try.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/** polls every 50 ms for up to 10 s */
	static void waitFor(String what, Check check) throws Exception {
		// On time-out the failure message carries the status line, where a failed login leaves its
		// reason.
		for (int i = 0; i < 200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out: " + what + " (status line: " + status() + ")");
	}

	/**
	 * Every helper reaches the window singleton through here, so socketTimeout 1 and retryTime 0
	 * are in place before any device is opened.
	 */
	static EvriVex frame() {
		EvriVex frame = EvriVex.getInstance();
		frame.socketTimeout = 1;
		frame.retryTime = 0;
		return frame;
	}

	/** adds the CMM to the device list and opens it: the main window gives it a CMM session tab */
	static CMMSessionPanel open(String hostname, String ip) throws Exception {
		final EvriVex frame = frame();
		// The description is free text; the hostname is the key that openDevice, findDeviceTab and
		// removeDevice use.
		frame.xDeviceFile.addDevice(hostname, ip, "blade chassis " + hostname);
		added.add(hostname);
		// openDevice runs on the event thread and the tab is polled for, as it may be added after
		// that call returns.
		SwingUtilities.invokeAndWait(() -> frame.openDevice(hostname));
		waitFor("session tab of " + hostname, () -> frame.findDeviceTab(hostname) >= 0);
		Component c = frame.jSessionTabbedPane.getComponentAt(frame.findDeviceTab(hostname));
		assertTrue(c.getClass().getName(), c instanceof CMMSessionPanel);
		return (CMMSessionPanel) c;
	}

	/** types ID and password into the login tab and presses Login; returns when the login has ended */
	static void login(CMMSessionPanel session, String user, String password, boolean save) throws Exception {
		final CMMLoginUI ui = session.cmmLoginPanel.cmmLoginUI;
		// Clearing the status line first keeps a failure message left by an earlier login in the
		// same test from ending the wait below at once.
		clearStatus();
		SwingUtilities.invokeAndWait(() -> {
			ui.jLoginIDTextField.setText(user);
			ui.jLoginPasswordField.setText(password);
			ui.jSaveIDandPasswordCheckBox.setSelected(save);
			ui.jRegisterButton.doClick();
		});
		// a login ends with the privilege shown, or with the status line's message and Login enabled again
		waitFor("end of the login", () -> ui.jRegisteredLabel.isVisible()
				|| (status().endsWith(L.t("cmm.login.failed")) || status().startsWith(L.t("cmm.login.cannot_comm")))
						&& ui.jRegisterButton.isEnabled());
	}

	static void clearStatus() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame().statusJLabel.setText(" "));
	}

	static List<String> tabs(CMMSessionPanel session) throws Exception {
		final List<String> titles = new ArrayList<String>();
		// Titles are read on the event thread in tab order, so a test can compare the whole list
		// with assertEquals.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < session.jTabbedPane.getTabCount(); i++) {
				titles.add(session.jTabbedPane.getTitleAt(i));
			}
		});
		return titles;
	}

	static String status() {
		return frame().statusJLabel.getText();
	}

	/** closes the session tab with the window's Close button (logs out) */
	static void close(CMMSessionPanel session) throws Exception {
		final EvriVex frame = frame();
		// The session's tab is selected first, so the Close handler, called here with a null
		// event, acts on it; nothing happens when the tab is already gone.
		SwingUtilities.invokeAndWait(() -> {
			int index = frame.jSessionTabbedPane.indexOfComponent(session);
			if (index >= 0) {
				frame.jSessionTabbedPane.setSelectedIndex(index);
				frame.jCloseButton_actionPerformed(null);
			}
		});
		// A logged-out session has a null bladeSystemEntity.
		waitFor("logout", () -> session.bladeSystemEntity == null);
	}

	/** waits for a shown option pane (confirmation or message) and answers it; returns its message */
	static String answer(Object value) throws Exception {
		final JOptionPane[] pane = new JOptionPane[1];
		waitFor("a dialog", () -> {
			// A showing JDialog counts only when its content pane's first component is a
			// JOptionPane; when several match, the last one scanned wins.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					}
				}
			});
			return pane[0] != null;
		});
		// The message is read before the value is set, since setting the value is what answers the
		// pane.
		String message = String.valueOf(pane[0].getMessage());
		SwingUtilities.invokeAndWait(() -> pane[0].setValue(value));
		return message;
	}

	static void release(Component c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Each mouse listener gets a release at (5, 5) with button 1 and one click, called
			// directly, with no press and no event queue.
			for (MouseListener l : c.getMouseListeners()) {
				l.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	static String shownCard(CMMBladeSystemPanel panel) {
		// Only the shown card is visible, so the first visible child's name is returned, or null
		// when none shows.
		for (Component c : panel.jSinglePanel.getComponents()) {
			if (c.isVisible()) {
				return c.getName();
			}
		}
		return null;
	}

	@Test
	public void administratorLoginShowsEveryTabAndTheChassis() throws Exception {
		CMMSessionPanel session = open("ta-cmm-admin", IP);
		try {
			// save is true, so the account is stored and filled in again when the device is
			// reopened below.
			login(session, "ADMIN", "cmm-pw", true);
			assertEquals("[Administrator]", session.cmmLoginPanel.cmmLoginUI.jRegisteredLabel.getText());
			assertEquals(Arrays.asList(L.t("cmm.session.authentication"), L.t("cmm.session.blade_system"),
					L.t("cmm.session.text_Console"), L.t("cmm.session.KVM_Console"), L.t("cmm.session.Event_Log"),
					L.t("cmm.session.Logon_Management"), L.t("cmm.session.Virtual_Media"),
					L.t("cmm.session.CMM_Setting")), tabs(session));

			// front view: blades in slots 1, 2, 3, 5 and 8; 3 is off, 2 has its UID on, 1 holds the KVM, 8 an error
			final LabelBladeSystem view = session.cmmBladeSystemPanel.labelBladeSystem;
			final LabelBlade[] blades = view.getBladeSystemFront().getLabelBlades();
			assertEquals(10, blades.length);
			// The view fills after the CMM is read, so this waits until slot 1 shows, empty slot 4
			// is hidden and slot 8 has its alert.
			waitFor("front view", () -> blades[0].isVisible() && !blades[3].isVisible() && blades[7].isAlertVisible());
			for (int i = 0; i < 10; i++) {
				// Index i is slot i + 1, so indexes 0, 1, 2, 4 and 7 are the five present blades.
				assertEquals("blade " + (i + 1), i == 0 || i == 1 || i == 2 || i == 4 || i == 7, blades[i].isVisible());
			}
			assertEquals(LabelBladeComponent.POWER_ON_STATUS, blades[0].getPowerStatus());
			assertEquals(LabelBladeComponent.POWER_OFF_STATUS, blades[2].getPowerStatus());
			assertTrue(blades[1].isUidVisible());
			assertFalse(blades[0].isUidVisible());
			assertTrue(blades[0].getKVMVisible());
			assertFalse(blades[1].getKVMVisible());
			// rear view: the master and slave CMM, the GbE switch, supplies 1-3 (3 off), bay 4 empty
			LabelBladeSystemRearView rear = view.getBladeSystemRear();
			assertEquals("CMM M", rear.labelCMMs[0].getText());
			assertEquals("CMM S", rear.labelCMMs[1].getText());
			assertTrue(rear.labelGigabitSwitches[0].isVisible());
			assertFalse(rear.labelGigabitSwitches[1].isVisible());
			assertEquals(LabelBladeComponent.POWER_ON_STATUS, rear.labelPowerSupplies[0].getPowerStatus());
			assertEquals(LabelBladeComponent.POWER_OFF_STATUS, rear.labelPowerSupplies[2].getPowerStatus());
			assertFalse(rear.labelPowerSupplies[3].isVisible());

			// a click on blade 3 shows its card
			release(blades[2]);
			// The release selects slot 3: the title label names it and the card named Blade3 is
			// the one shown.
			assertEquals("[ Blade 3 ]", session.cmmBladeSystemPanel.jSelectedModuleLabel.getText());
			assertEquals("Blade3", shownCard(session.cmmBladeSystemPanel));
		} finally {
			close(session);
		}
		// the saved login fills the login tab the next time
		assertEquals("ADMIN", DeviceNameAccount.getID("ta-cmm-admin"));
		// The same hostname opens a new session whose ID and password fields come from the saved
		// account.
		CMMSessionPanel again = open("ta-cmm-admin", IP);
		try {
			assertEquals("ADMIN", again.cmmLoginPanel.cmmLoginUI.jLoginIDTextField.getText());
			assertEquals("cmm-pw", new String(again.cmmLoginPanel.cmmLoginUI.jLoginPasswordField.getPassword()));
		} finally {
			close(again);
		}
	}

	@Test
	public void wrongPasswordFailsAndAnOperatorGetsFewerTabs() throws Exception {
		CMMSessionPanel session = open("ta-cmm-operator", IP);
		try {
			// A wrong password ends with the cannot_comm text followed by the hostname, leaves
			// only the login tab and enables Login again.
			login(session, "ADMIN", "not-it", false);
			assertEquals(L.t("cmm.login.cannot_comm") + "ta-cmm-operator", status());
			assertEquals(Arrays.asList(L.t("cmm.session.authentication")), tabs(session));
			assertTrue(session.cmmLoginPanel.cmmLoginUI.jRegisterButton.isEnabled());

			// The same panel then logs in as the operator added in startCMM, who gets five tabs:
			// no Logon Management, Virtual Media or CMM Setting.
			login(session, "oper", "oper-pw", false);
			assertEquals("[Operator]", session.cmmLoginPanel.cmmLoginUI.jRegisteredLabel.getText());
			assertEquals(Arrays.asList(L.t("cmm.session.authentication"), L.t("cmm.session.blade_system"),
					L.t("cmm.session.text_Console"), L.t("cmm.session.KVM_Console"), L.t("cmm.session.Event_Log")),
					tabs(session));
		} finally {
			close(session);
		}
	}

	@Test
	public void reducedPowerBarRestoresFullPower() throws Exception {
		final CMMSessionPanel session = open("ta-cmm-power", IP);
		try {
			login(session, "ADMIN", "cmm-pw", false);
			final CMMSessionMessageBarPanel bar = session.sessionMessageBarPanel;
			// blade 5 runs in reduced power: the next poll brings the bar (getData is what the poll runs)
			session.bladeSystemEntity.getData();
			waitFor("reduced-power bar", () -> bar.isVisible());
			assertEquals(L.t("cmm.session.reduced_mode"), bar.jMessageLabel.getText());
			assertTrue(bar.jLinkLabel.getText().contains(L.t("cmm.session.reduced_restore")));

			// invokeLater, not invokeAndWait: the click brings up the option pane that answer()
			// then waits for and answers from this thread.
			SwingUtilities.invokeLater(() -> {
				for (MouseListener l : bar.jLinkLabel.getMouseListeners()) {
					l.mouseClicked(new MouseEvent(bar.jLinkLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
				}
			});
			// OK on the pane showing reduced_solve sends the request for full power.
			assertEquals(L.t("cmm.session.reduced_solve"), answer(JOptionPane.OK_OPTION));
			// The CMM's own state shows the request arrived: blade 5's reduced value turns 0, and
			// getData then lets the bar see it and hide.
			waitFor("full power set", () -> cmm.getState().get("blade 5", "reduced").trim().equals("0"));
			session.bladeSystemEntity.getData();
			waitFor("bar gone", () -> !bar.isVisible());
		} finally {
			close(session);
			// Blade 5 goes back to reduced power for whichever test of this class runs next.
			cmm.getState().set("blade 5", "reduced", "1");
		}
	}

	@Test
	public void textConsoleAnswersALineTypedToTheChosenBlade() throws Exception {
		final EvriVex frame = frame();
		final CMMSessionPanel session = open("ta-cmm-console", IP);
		try {
			login(session, "ADMIN", "cmm-pw", false);
			// the console reads only while it is on screen
			SwingUtilities.invokeAndWait(() -> {
				frame.setSize(1000, 760);
				frame.setVisible(true);
				session.jTabbedPane.setSelectedIndex(session.jTabbedPane.indexOfTab(L.t("cmm.session.text_Console")));
			});
			final CMMSOLPanel sol = session.cmmSOLPanel;
			// blade 1 holds the KVM, so its console comes first
			waitFor("console of blade 1", () -> sol.jConsoleTextArea.getText().contains("blade1$ "));

			// Pressing B2 moves the KVM to blade 2: the console ends with that blade's prompt, the
			// label names blade 2, and the CMM's kvm flag moves from blade 1 to blade 2.
			SwingUtilities.invokeAndWait(() -> sol.cmmKVMSwitchSubPanel.jB2Button.doClick());
			waitFor("console of blade 2", () -> sol.jConsoleTextArea.getText().endsWith("blade2$ "));
			assertEquals(L.t("cmm.sol.blade") + " 2", sol.jBladeLabel.getText());
			assertEquals("1", cmm.getState().get("blade 2", "kvm").trim());
			assertEquals("0", cmm.getState().get("blade 1", "kvm").trim());

			SwingUtilities.invokeAndWait(() -> {
				for (char c : "uname -r\n".toCharArray()) {
					// Each character reaches the text area as a KEY_TYPED event with VK_UNDEFINED,
					// the form typed characters take; the newline ends the line.
					sol.jConsoleTextArea.dispatchEvent(new KeyEvent(sol.jConsoleTextArea, KeyEvent.KEY_TYPED,
							System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
				}
			});
			waitFor("the answer", () -> sol.jConsoleTextArea.getText().endsWith("uname -r\nYou typed: uname -r\nblade2$ "));
		} finally {
			close(session);
			// Blade 1 gets the KVM back, as the administrator test expects it to hold it, and the
			// window is hidden again.
			cmm.getState().set("blade 2", "kvm", "0");
			cmm.getState().set("blade 1", "kvm", "1");
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		}
	}

	@Test
	public void disconnectBannerWhenTheCMMStopsThenLogout() throws Exception {
		final CMMSessionPanel session = open("ta-cmm-lost", LOST_IP);
		final CMMLoginUI ui = session.cmmLoginPanel.cmmLoginUI;
		try {
			login(session, "ADMIN", "cmm-pw", false);
			assertFalse(session.jDisconnectPanel.isVisible());
			lost.stop();
			// the next poll finds no CMM
			waitFor("disconnect banner", () -> session.jDisconnectPanel.isVisible());
			assertEquals(L.t("cmm.session.unavailable"), session.jLabel1.getText());

			// Logout still works with the CMM gone: bladeSystemEntity becomes null, Login is
			// enabled, only the login tab is left, Logout is disabled and the privilege label
			// hidden.
			SwingUtilities.invokeAndWait(() -> ui.jUnregisterButton.doClick());
			waitFor("logout", () -> session.bladeSystemEntity == null && ui.jRegisterButton.isEnabled());
			// The tab count gets its own wait, as it may drop after the logout state is seen.
			waitFor("only the login tab", () -> tabs(session).size() == 1);
			assertFalse(ui.jUnregisterButton.isEnabled());
			assertFalse(ui.jRegisteredLabel.isVisible());
		} finally {
			close(session);
		}
	}
}
