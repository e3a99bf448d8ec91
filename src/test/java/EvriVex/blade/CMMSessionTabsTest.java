package EvriVex.blade;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIUserCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import EvriVex.CMMSessionPanel;
import EvriVex.DeviceNameAccount;
import EvriVex.EvriVex;
import EvriVex.L;
import EvriVex.PasswdDialog;
import standin.BMCStandIn;
import standin.HandlerTable;

/**
 * The tabs of a blade-chassis CMM session after an administrator login (CMM setting, event log,
 * logon management, a blade's card in the blade system view), against the BMC stand-in as a CMM
 * (cmm-normal). The session logs in as the user does with a saved login: the login tab is filled
 * from DeviceNameAccount and Login is pressed. Needs a display.
 */
public class CMMSessionTabsTest {
	static final String IP = "127.0.0.42";
	static final String HOST = "ta-cmm-tabs";
	static BMCStandIn cmm;
	static CMMSessionPanel session;
	/**
	 * Shared with the session as its status line; tests compare it with localized messages, and
	 * waitFor puts its text in the timeout failure.
	 */
	static JLabel status = new JLabel(" ");
	static JFrame window;

	@BeforeClass
	public static void login() throws Exception {
		cmm = BMCStandIn.start(IP, "cmm-normal", "ADMIN", "tabs-pw");
		EvriVex.getInstance().socketTimeout = 1;
		EvriVex.getInstance().retryTime = 0;
		DeviceNameAccount.save(HOST, "ADMIN", "tabs-pw");
		SwingUtilities.invokeAndWait(() -> {
			session = new CMMSessionPanel(HOST, IP, "blade chassis", status, null);
			window = new JFrame(HOST);
			window.getContentPane().add(session);
			window.setSize(1000, 760);
		});
		// Called directly from the test thread with a null event; the login's effect is polled for
		// below rather than assumed.
		session.cmmLoginPanel.cmmLoginUI.jRegisterButton_actionPerformed(null);
		// the last tab preset at login is the CMM setting's
		waitFor("login", () -> session.cmmConfigPanel != null && session.cmmConfigPanel.cmmSessionPanel == session);
	}

	@AfterClass
	public static void logout() throws Exception {
		try {
			// closeCMM runs on the event thread; the session counts as closed once it drops its
			// blade system entity.
			SwingUtilities.invokeAndWait(() -> session.closeCMM());
			waitFor("logout", () -> session.bladeSystemEntity == null);
		} finally {
			cmm.stop();
			DeviceNameAccount.remove(HOST);
			SwingUtilities.invokeAndWait(() -> {
				// Disposes any dialog still open, such as an option pane a failed test never
				// answered.
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog) {
						w.dispose();
					}
				}
				window.dispose();
			});
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** polls every 50 ms for up to 10 s */
	static void waitFor(String what, Check check) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out: " + what + " (status line: " + status.getText() + ")");
	}

	static void onEventThread(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** the shown modal dialog of the type; null when there is none */
	static <T extends JDialog> T shownDialog(Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		onEventThread(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					found[0] = w;
				}
			}
		});
		return type.cast(found[0]);
	}

	/**
	 * Looks the dialog up a second time after the wait, so it returns null if the dialog closed
	 * between the two calls.
	 */
	static <T extends JDialog> T waitForDialog(Class<T> type) throws Exception {
		waitFor("a dialog", () -> shownDialog(type) != null);
		return shownDialog(type);
	}

	/** the first component of the type inside the container that passes the check (depth first) */
	static <T extends Component> T find(Container in, Class<T> type, java.util.function.Predicate<T> check) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && check.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, check);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** answers the shown option pane (confirmation or message); returns its message */
	static String answer(Object value) throws Exception {
		JDialog dialog = waitForDialog(JDialog.class);
		final JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		assertNotNull(pane);
		String message = String.valueOf(pane.getMessage());
		onEventThread(() -> pane.setValue(value));
		waitFor("dialog closed", () -> !dialog.isShowing());
		return message;
	}

	/** presses the button later on the event thread: for buttons whose handler opens a modal dialog */
	static void pressLater(AbstractButton button) {
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/**
	 * Returns once the handler has run; the checks right after a press rely on this unless a
	 * waitFor follows.
	 */
	static void press(AbstractButton button) throws Exception {
		onEventThread(() -> button.doClick());
	}

	/** a SEL time of the stand-in's seed (UTC) as the event log shows it */
	static String shown(String utc) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		in.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		Date d = in.parse(utc);
		return new SimpleDateFormat(SELPanel.DATE_FORMAT).format(d);
	}

	/**
	 * Opens its own IPMI session with USER privilege, apart from the GUI session; a null
	 * controller counts as a failed login, and a successful session is closed at once.
	 */
	static boolean canLogIn(String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName(user);
		config.setPassword(password);
		config.setPrivilege((byte) HandlerTable.USER);
		config.setTimeout(1);
		config.setRetry(0);
		IPMIUserCommand command = new IPMIUserCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, command);
		if (sc == null) {
			return false;
		}
		sc.closeSession();
		return true;
	}

	@Test
	public void cmmSettingIsReadWrittenAndReadBack() throws Exception {
		// The wait covers the asynchronous read: four destination rows, the firmware version and
		// the enterprise mode radio must all show before the fields are checked.
		final CMMConfigPanel p = session.cmmConfigPanel;
		waitFor("CMM setting read", () -> p.jTable.getRowCount() == 4 && "2.1.8".equals(p.jFirmwareVersionLabel.getText())
				&& p.jEnterpriseBladeRadioButton.isSelected());
		assertTrue(p.jStaticIPRadioButton.isSelected());
		assertEquals("127.0.0.31", p.jIPAddressTextField.getText());
		assertEquals("255.0.0.0", p.jSubnetMaskTextField.getText());
		assertEquals("127.0.0.1", p.jGatewayTextField.getText());
		assertEquals("CMM_2.1.8_build.0512", p.jFirmwareTagLabel.getText());
		assertEquals("public", p.jCommunityTextField.getText());
		// every destination the CMM counts, numbered from 1
		String[] destinations = { "10.0.0.5", "10.0.0.6", "0.0.0.0", "10.0.0.200" };
		for (int i = 0; i < 4; i++) {
			assertEquals("" + (i + 1), p.jTable.getValueAt(i, 0));
			assertEquals(destinations[i], p.jTable.getValueAt(i, 1));
		}

		onEventThread(() -> p.jCommunityTextField.setText("ta-community"));
		press(p.jUpdateCommunityButton);
		assertEquals("\"ta-community\"", cmm.getState().get("lan", "community").trim());
		assertEquals(L.t("cmm.config.update_comm_done"), status.getText());

		onEventThread(() -> p.jTable.setRowSelectionInterval(1, 1));
		assertEquals("10.0.0.6", p.jSelectedIPTextField.getText());
		onEventThread(() -> p.jSelectedIPTextField.setText("127.0.0.9"));
		press(p.jUpdateIPButton);
		waitFor("destination 2 written", () -> "127.0.0.9".equals(cmm.getState().get("destination 2", "ip").trim()));

		// The office radio writes blade.mode 1 before press returns.
		press(p.jOfficeBladeRadioButton);
		assertEquals("1", cmm.getState().get("chassis", "blade.mode").trim());

		// read back
		onEventThread(() -> p.jCommunityTextField.setText(""));
		press(p.jRefreshButton);
		waitFor("CMM setting read again", () -> "ta-community".equals(p.jCommunityTextField.getText())
				&& p.jTable.getRowCount() == 4 && p.jOfficeBladeRadioButton.isSelected());
		assertEquals("127.0.0.9", p.jTable.getValueAt(1, 1));
		assertEquals("10.0.0.200", p.jTable.getValueAt(3, 1));
	}

	@Test
	public void cmmSettingRefusesAnEmptyCommunityAndABadDestination() throws Exception {
		final CMMConfigPanel p = session.cmmConfigPanel;
		// Waits for a non-empty community so the value saved below comes from a completed read.
		waitFor("CMM setting read", () -> p.jTable.getRowCount() == 4 && p.jCommunityTextField.getText().length() > 0);
		final String community = cmm.getState().get("lan", "community");
		onEventThread(() -> p.jCommunityTextField.setText(""));
		// The handler shows a modal for an empty community; the state check after it shows nothing
		// was written.
		pressLater(p.jUpdateCommunityButton);
		assertEquals(L.t("cmm.config.comm_empty"), answer(JOptionPane.OK_OPTION));
		assertEquals(community, cmm.getState().get("lan", "community"));

		onEventThread(() -> {
			p.jTable.setRowSelectionInterval(0, 0);
			// 256 is out of range for an octet, so the panel refuses it and destination 1 keeps
			// its address.
			p.jSelectedIPTextField.setText("10.0.0.256");
		});
		pressLater(p.jUpdateIPButton);
		assertEquals(L.t("cmm.config.ip_error"), answer(JOptionPane.OK_OPTION));
		assertEquals("10.0.0.5", cmm.getState().get("destination 1", "ip").trim());
		onEventThread(() -> p.jCommunityTextField.setText(community.replace("\"", "")));

		// closing the reset confirmation with the window's close button resets nothing
		pressLater(p.jResetCMMButton);
		assertEquals(L.t("cmm.config.resetCMM"), answer(JOptionPane.CLOSED_OPTION));
		Thread.sleep(1000);
		assertEquals(0, cmm.getState().getInt("", "bmc.resets", 0));
	}

	@Test
	public void eventLogListsFiltersSavesAndDeletes() throws Exception {
		final SELPanel p = session.selPanel;
		waitFor("event log read", () -> p.jTable.getRowCount() == 6 && !p.loading);
		assertEquals(shown("2026-11-20 07:55:12"), p.jTable.getValueAt(0, 1));

		// from a date on: the entries of 4 December 00:00 (UTC) and later
		press(p.jFromRadioButton);
		final String from = shown("2026-12-04 00:00:00");
		onEventThread(() -> p.jFromTextField.setText(from));
		press(p.jGetSELButton);
		waitFor("entries from 4 December", () -> p.jTable.getRowCount() == 3 && !p.loading);
		assertEquals(shown("2026-12-04 08:30:00"), p.jTable.getValueAt(0, 1));

		// Of six entries, the last two are records 5 and 6; column 0 holds a number, so it is
		// compared with the int 5.
		press(p.jLastEventRadioButton);
		onEventThread(() -> p.jLastEventTextField.setText("2"));
		press(p.jGetSELButton);
		waitFor("last 2 entries", () -> p.jTable.getRowCount() == 2 && !p.loading);
		assertEquals(5, p.jTable.getValueAt(0, 0));
		assertEquals(shown("2026-12-11 10:05:00"), p.jTable.getValueAt(1, 1));

		// The chooser gets the temp file and approves it, which makes the panel save; the file
		// holds a tab-separated header plus the two listed rows, three lines in all, the last row
		// being record 6.
		File file = File.createTempFile("ta-sel", ".txt");
		file.deleteOnExit();
		pressLater(p.jSaveButton);
		JDialog dialog = waitForDialog(JDialog.class);
		final JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		onEventThread(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor("saved", () -> status.getText().startsWith(L.t("cmm.sel.saved")));
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith(L.t("cmm.sel.number") + "\t" + L.t("cmm.sel.time")));
		assertTrue(lines.get(2), lines.get(2).startsWith("6\t" + shown("2026-12-11 10:05:00")));

		pressLater(p.jDeleteButton);
		assertEquals(L.t("cmm.sel.delete_confirm"), answer(JOptionPane.YES_OPTION));
		waitFor("log cleared", () -> cmm.getState().list("sel").isEmpty());
		press(p.jAllRadioButton);
		press(p.jRefreshButton);
		waitFor("empty list", () -> p.jTable.getRowCount() == 0 && !p.loading);
	}

	/** the shown password fields of the dialog (new password and its confirmation) */
	static List<JPasswordField> passwordFields(Container in) {
		List<JPasswordField> all = new ArrayList<JPasswordField>();
		for (Component c : in.getComponents()) {
			if (c instanceof JPasswordField && c.isVisible()) {
				all.add((JPasswordField) c);
			} else if (c instanceof Container) {
				all.addAll(passwordFields((Container) c));
			}
		}
		return all;
	}

	/** fills the shown user dialog: the name (add only) and the two password fields, then presses OK */
	static PasswdDialog fillUserDialog(String name, String password) throws Exception {
		final PasswdDialog d = waitForDialog(PasswdDialog.class);
		onEventThread(() -> {
			if (name != null) {
				find(d, JTextField.class, f -> f.isVisible() && !(f instanceof JPasswordField)).setText(name);
			}
			for (JPasswordField f : passwordFields(d.getContentPane())) {
				f.setText(password);
			}
			find(d, AbstractButton.class, b -> L.t("password.OK").equals(b.getText())).doClick();
		});
		return d;
	}

	@Test
	public void usersAreAddedAndChangePasswordAndPrivilege() throws Exception {
		final UserManagementPanel p = session.userManagementPanel;
		waitFor("users read", () -> p.jTable.getRowCount() == 1 && !p.loading);
		assertEquals("ADMIN", p.jTable.getValueAt(0, 1));
		assertEquals(L.t("cmm.user.administrator"), p.jTable.getValueAt(0, 2));

		pressLater(p.jAddUserButton);
		// 21 characters: the dialog refuses it and stays open
		final PasswdDialog tooLong = fillUserDialog("ta-user", "abcdefghijklmnopqrstu");
		assertTrue(tooLong.isShowing());
		assertNotNull(find(tooLong, JLabel.class, l -> "Password cannot more than 20 characters".equals(l.getText())));
		fillUserDialog(null, "user-pw-1");
		waitFor("user added", () -> p.jTable.getRowCount() == 2 && !p.loading);
		assertEquals("ta-user", p.jTable.getValueAt(1, 1));
		assertEquals(L.t("cmm.user.user"), p.jTable.getValueAt(1, 2));
		assertTrue(canLogIn("ta-user", "user-pw-1"));

		onEventThread(() -> p.jTable.setRowSelectionInterval(1, 1));
		pressLater(p.jChangePasswordButton);
		fillUserDialog(null, "user-pw-2");
		// The status line reads the localized message, a space and the user's name.
		waitFor("password changed", () -> status.getText().equals(L.t("cmm.user.password_changed") + " ta-user"));
		assertTrue(canLogIn("ta-user", "user-pw-2"));

		onEventThread(() -> p.jTable.setRowSelectionInterval(1, 1));
		pressLater(p.jChangePrivilegeButton);
		// Changing privilege opens the same dialog class; its visible combo box picks the level.
		final PasswdDialog privilege = waitForDialog(PasswdDialog.class);
		onEventThread(() -> {
			find(privilege, JComboBox.class, c -> c.isVisible()).setSelectedItem(L.t("cmm.user.operator"));
			find(privilege, AbstractButton.class, b -> L.t("password.OK").equals(b.getText())).doClick();
		});
		waitFor("privilege changed", () -> L.t("cmm.user.operator").equals(p.jTable.getValueAt(1, 2)) && !p.loading);
		assertEquals(HandlerTable.OPERATOR, cmm.getState().user("ta-user").maxPrivilege);
	}

	@Test
	public void bladeCardReadsItsManagementCardLANOverIPMB() throws Exception {
		final SingleBladePanel card = (SingleBladePanel) session.cmmBladeSystemPanel.singleBladePanels[2];
		press(card.jRefreshSIMBLIPButton);
		waitFor("blade 3's SIMBL LAN", () -> "10.0.1.13".equals(card.jSIMBLIPLabel.getText())
				&& "255.255.255.0".equals(card.jSIMBLMaskLabel.getText()));
	}

	@Test
	public void bladeCardPowersTogglesUIDAndTakesTheKVM() throws Exception {
		final SingleBladePanel card = (SingleBladePanel) session.cmmBladeSystemPanel.singleBladePanels[2];
		// The front-view label of the same blade; its power, UID and KVM markers must follow the
		// card.
		final LabelBlade label = session.cmmBladeSystemPanel.labelBladeSystem.getBladeSystemFront().getLabelBlades()[2];
		waitFor("blade 3 off", () -> L.t("cmm.label.Power_Off").equals(card.jPowerLabel.getText()));

		// Powering on needs no confirmation, so a plain press is used; powering off opens a modal,
		// hence pressLater and a YES answer.
		press(card.jPowerButton);
		waitFor("blade 3 on", () -> "on".equals(cmm.getState().get("blade 3", "power").trim())
				&& L.t("cmm.label.Power_On").equals(card.jPowerLabel.getText())
				&& label.getPowerStatus() == LabelBladeComponent.POWER_ON_STATUS);
		// powering off asks first
		pressLater(card.jPowerButton);
		answer(JOptionPane.YES_OPTION);
		waitFor("blade 3 off again", () -> "off".equals(cmm.getState().get("blade 3", "power").trim())
				&& label.getPowerStatus() == LabelBladeComponent.POWER_OFF_STATUS);

		press(card.jUIDCheckBox);
		waitFor("UID on", () -> "1".equals(cmm.getState().get("blade 3", "uid", "0").trim()) && label.isUidVisible());
		press(card.jUIDCheckBox);
		waitFor("UID off", () -> "0".equals(cmm.getState().get("blade 3", "uid", "0").trim()) && !label.isUidVisible());

		// Taking the KVM for blade 3 must clear the first blade's marker as well as set blade 3's.
		final LabelBlade first = session.cmmBladeSystemPanel.labelBladeSystem.getBladeSystemFront().getLabelBlades()[0];
		press(card.jRequestKVMButton);
		waitFor("KVM on blade 3", () -> "1".equals(cmm.getState().get("blade 3", "kvm", "0").trim()) && label.getKVMVisible()
				&& !first.getKVMVisible());
		assertEquals(L.t("cmm.single.blade.KVM_this_blade"), card.jKVMLabel.getText());
	}
}
