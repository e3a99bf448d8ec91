package EvriVex.micro;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import EvriVex.CMMSessionPanel;
import EvriVex.EvriVex;
import EvriVex.L;

import com.velvera.ipmi.microblade.MicroBladeEntity;

import standin.BMCStandIn;

/**
 * The micro-blade chassis panels after a login on the CMM's login tab, against the stand-in as a
 * micro-blade CMM (needs a display). Node power goes to the node's own BMC at the address the seed
 * names (127.0.0.18), outside this test's addresses, so it is not tried here.
 */
public class MicroBladePanelsTest {
	static final String IP = "127.0.0.65";
	/** The title JOptionPane.showMessageDialog gives its dialog. */
	static final String MESSAGE = UIManager.getString("OptionPane.messageDialogTitle");
	static BMCStandIn cmm;
	static CMMSessionPanel session;
	static NodeStatusPanel status;

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * 200 polls of 50 ms, a 10 s limit; it fails without naming what was awaited.
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	@BeforeClass
	public static void logIn() throws Exception {
		cmm = BMCStandIn.start(IP, "microblade-cmm", "ADMIN", "mb-gui-pw");
		// Creates the application instance on the test thread before the event-thread task reads
		// its device file.
		EvriVex.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			session = new CMMSessionPanel("micro-cmm", IP, "test chassis", new JLabel(), EvriVex.getInstance().xDeviceFile);
			Container login = session.cmmLoginPanel.cmmLoginUI;
			// JPasswordField is itself a JTextField, so it is excluded to reach the user name
			// field.
			find(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText("ADMIN");
			find(login, JPasswordField.class, f -> true).setText("mb-gui-pw");
			find(login, JButton.class, b -> b.getText().equals(L.t("cmm.login.login"))).doClick();
		});
		// The login completes asynchronously; these three fields must all be set before any test
		// reads them.
		waitFor(() -> session.nodestatusPanel != null && session.nodestatusPanel.cardPanel_first != null
				&& session.nodestatusPanel.switchconfigurelistPanel[0] != null);
		status = session.nodestatusPanel;
	}

	@AfterClass
	public static void logOut() throws Exception {
		session.cmmLoginPanel.cmmLoginUI.closeLoginUI();
		waitFor(() -> session.microbladeEntity == null);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog) {
					w.dispose();
				}
			}
		});
		cmm.stop();
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test((T) child)) {
				return (T) child;
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The option pane of the dialog with this title once it shows. */
	static JOptionPane dialog(final String title) throws Exception {
		final JOptionPane[] pane = { null };
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					pane[0] = find(((JDialog) w).getContentPane(), JOptionPane.class, p -> true);
					return pane[0] != null;
				}
			}
			return false;
		});
		return pane[0];
	}

	/** Answers the dialog as its button (or OK) would; returns its message. */
	static String answer(final JOptionPane pane, final Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		return String.valueOf(pane.getMessage());
	}

	/** The text of the message the panel shows next, after its OK. */
	static String message(String title) throws Exception {
		return answer(dialog(title), JOptionPane.OK_OPTION);
	}

	static void click(final javax.swing.AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	/** Polls the CMM as the panels' poll does until the entity shows what the panel set. */
	static void reloadUntil(Check check) throws Exception {
		final MicroBladeEntity entity = session.microbladeEntity;
		waitFor(() -> {
			entity.getData();
			return check.ok();
		});
	}

	/**
	 * Checked exceptions from the read are wrapped, and invokeAndWait then rethrows them as
	 * InvocationTargetException.
	 */
	static String onEDT(java.util.concurrent.Callable<String> read) throws Exception {
		final String[] s = { null };
		SwingUtilities.invokeAndWait(() -> {
			try {
				s[0] = read.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return s[0];
	}

	@Test
	public void nodeGridAndGlobalSummaryShowTheChassis() throws Exception {
		GlobalSummaryPanel summary = status.cardPanel_first;
		// The node grid has four tiles per blade slot, 28 slots and 112 tiles, so slot s node n
		// sits at index s*4 + n-1: A7 node 4 is 27, A3 node 1 is 8, and B1 node 2 is 57.
		assertEquals("14 / 112", summary.cont_node.getText().trim());
		assertEquals("6 / 8", summary.cont_power.getText().trim());
		assertEquals("3 / 4", summary.cont_switch.getText().trim());
		// The product label is polled for, while the counts above are asserted at once.
		waitFor(() -> summary.lbl_pro6String.getText().length() > 0);
		assertEquals("MBM-MP6U-A", summary.lbl_board3String.getText());
		assertEquals("MP6U15240317", summary.lbl_board4String.getText());
		assertEquals("English", summary.lbl_board6String.getText());
		// Only the start and the bytes in parentheses at the end are compared, leaving the rest of
		// the time open.
		assertTrue(summary.lbl_board1String.getText(), summary.lbl_board1String.getText().startsWith("2015/06/15 0"));
		assertTrue(summary.lbl_board1String.getText().endsWith("(DA 1F 9C)"));
		assertEquals("MicroBlade 6U", summary.lbl_pro2String.getText());
		assertEquals("RACK-07-U12", summary.lbl_pro6String.getText());

		final LabelMicroBladeNode[] tiles = status.nodeselectPanel.node;
		assertTrue(tiles[0].isExist);
		assertEquals(1, tiles[0].powerStatus);
		assertFalse("A7 node 4 does not answer the CMM", tiles[6 * 4 + 3].isExist);
		assertFalse("blade A3 is empty", tiles[2 * 4].isExist);
		assertTrue(tiles[14 * 4 + 1].isExist);
		assertEquals("B1 node 2 is off", 0, tiles[14 * 4 + 1].powerStatus);

		// A left-button release at (5,5) with one click, dispatched to tile 57, makes the status
		// panel show that node's card.
		SwingUtilities.invokeAndWait(() -> tiles[57].dispatchEvent(new MouseEvent(tiles[57], MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(status.cardPanel_node[57].isVisible());
		assertEquals("b1-n2", status.nodecontrolPanel[57].re_name.getText());
		assertEquals("Off", status.nodecontrolPanel[57].re_powerStatus.getText());
	}

	@Test
	public void nodeControlSetsNameUidAndBmcLan() throws Exception {
		final NodeControlPanel node = status.nodecontrolPanel[0];
		assertEquals("web-front-01", node.re_name.getText());
		assertEquals("Off", node.re_uid.getText());

		// The name button shows a "Server Name" dialog; the field is filled while it shows, and
		// "Update" answers it.
		click(node.btn_name);
		JOptionPane name = dialog("Server Name");
		SwingUtilities.invokeAndWait(() -> node.tf_name.setText("web-front-02"));
		answer(name, "Update");
		assertEquals("Update Server Name Successfully.", message(MESSAGE));

		click(node.btn_uid);
		assertEquals("Set UID LED Successfully.", message(MESSAGE));

		// The LAN dialog is opened with invokeLater so this thread can find and answer it; the
		// form is already filled with the node's current LAN when it shows.
		SwingUtilities.invokeLater(() -> node.btn_setting.doClick());
		JOptionPane lan = dialog("BMC LAN Setting");
		assertTrue(node.rb_static.isSelected());
		assertEquals("127.0.0.18", node.tf_ip.getText());
		SwingUtilities.invokeAndWait(() -> {
			node.tf_mask.setText("255.255.0.0");
			node.tf_gateway.setText("127.0.0.254");
		});
		answer(lan, "Update");
		assertEquals("Update LAN Configuration Successfully.", message(MESSAGE));

		// Once the server name is read back, the mask and gateway must be the new ones, with the
		// BMC IP unchanged.
		reloadUntil(() -> "web-front-02".equals(node.nodesensorInfo.getServerName().trim()));
		assertEquals("255.255.0.0", node.nodesensorInfo.getBMCMask());
		assertEquals("127.0.0.254", node.nodesensorInfo.getBMCGateway());
		assertEquals("127.0.0.18", node.nodesensorInfo.getBMCIP());
		// UID was Off before the toggle, so it now reads On and its button offers Disable.
		waitFor(() -> "web-front-02".equals(onEDT(() -> node.re_name.getText())));
		assertEquals("On", onEDT(() -> node.re_uid.getText()));
		assertEquals("Disable", onEDT(() -> node.btn_uid.getText()));
	}

	@Test
	public void powerSupplySetsFanModeLevelAndPower() throws Exception {
		final PowerSupplyStatusPanel ps1 = status.powersupplystatusPanel[0];
		assertEquals("On", ps1.jPowerStatusLabel.getText());
		assertEquals("433", ps1.jWattsLabel.getText());
		assertEquals("Normal", ps1.jFan1StatusLabel.getText());
		assertEquals("Abnormal", status.powersupplystatusPanel[3].jFan2StatusLabel.getText());
		assertEquals("Failure", status.powersupplystatusPanel[5].jPowerStatusLabel.getText());
		assertTrue(ps1.jFanAutomaticRadioButton.isSelected());
		assertFalse(ps1.cb_fanSpeed.isEnabled());

		// Manual mode enables the speed box; index 7 is the eighth item, shown as "8", and the CMM
		// stores the index 7 as userFanSpeed.
		click(ps1.jFanManualRadioButton);
		reloadUntil(() -> session.microbladeEntity.getSystemMiscInfo().fanMode == 1);
		SwingUtilities.invokeAndWait(() -> ps1.cb_fanSpeed.setSelectedIndex(7));
		reloadUntil(() -> session.microbladeEntity.getSystemMiscInfo().userFanSpeed == 7);
		waitFor(() -> "Manual 8".equals(onEDT(() -> (ps1.jFanManualRadioButton.isSelected() ? "Manual " : "Auto ")
				+ ps1.cb_fanSpeed.getSelectedItem())));
		assertTrue(ps1.cb_fanSpeed.isEnabled());

		click(ps1.jPowerOffButton);
		// Each power button is confirmed in a "Confirmation" dialog answered YES; powerStatus goes
		// to 0, then back to 1.
		answer(dialog("Confirmation"), JOptionPane.YES_OPTION);
		reloadUntil(() -> session.microbladeEntity.getPowerSupplyInfos()[0].powerStatus == 0);
		waitFor(() -> "Off".equals(onEDT(() -> ps1.jPowerStatusLabel.getText())));
		click(ps1.jPowerOnButton);
		answer(dialog("Confirmation"), JOptionPane.YES_OPTION);
		reloadUntil(() -> session.microbladeEntity.getPowerSupplyInfos()[0].powerStatus == 1);
		waitFor(() -> "On".equals(onEDT(() -> ps1.jPowerStatusLabel.getText())));

		// Sets the fan mode back to automatic, fanMode 0.
		click(ps1.jFanAutomaticRadioButton);
		reloadUntil(() -> session.microbladeEntity.getSystemMiscInfo().fanMode == 0);
	}

	@Test
	public void switchListSetsLanDhcpPasswordPowerAndUid() throws Exception {
		final SwitchConfigureListPanel a1 = status.switchconfigurelistPanel[0];
		// Table rows read: 0 the name, 2 power, 3 IP source, 4 IP address, 5 UID; column 2 holds
		// the text, column 1 the UID icon.
		assertEquals("A1", a1.tableModel.getValueAt(0, 2));
		assertEquals("On", a1.tableModel.getValueAt(2, 2));
		assertEquals("Disabled", a1.tableModel.getValueAt(5, 2));
		assertTrue(a1.rb_static.isSelected());

		SwingUtilities.invokeAndWait(() -> {
			a1.tf_wss.setText("10.1.7.31");
			a1.tf_netmask.setText("255.255.0.0");
			a1.tf_gateway.setText("10.1.0.1");
		});
		click(a1.btn_update);
		assertEquals("Update LAN configuration Successfully.", message(MESSAGE));

		// The username dialog is opened with invokeLater so this thread can answer it; both
		// password fields get the same value.
		SwingUtilities.invokeLater(() -> a1.btn_setting.doClick());
		JOptionPane user = dialog("Username setting");
		assertEquals("ADMIN", a1.lbl_user_string.getText());
		SwingUtilities.invokeAndWait(() -> {
			a1.tf_pass.setText("sw-new-pw");
			a1.tf_confirm.setText("sw-new-pw");
		});
		answer(user, "Update");
		assertEquals("Update Successfully.", message(MESSAGE));
		assertTrue(cmm.getState().get("switch A1", "password").contains("sw-new-pw"));

		// Power off is sent first; UID on then reports its own message, and the reload waits for
		// both.
		click(a1.btn_powerOff);
		click(a1.btn_uidOn);
		assertEquals("Set UID LED Successfully.", message(MESSAGE));
		reloadUntil(() -> !session.microbladeEntity.getSwitchInfos()[0].getPowerStatus()
				&& session.microbladeEntity.getSwitchInfos()[0].getUid());
		assertEquals("255.255.0.0", session.microbladeEntity.getSwitchInfos()[0].getNetMask());
		assertEquals("10.1.0.1", session.microbladeEntity.getSwitchInfos()[0].getGateway());
		// The three cells are read in one event-thread task so they come from the same table
		// state.
		waitFor(() -> "Off Enabled 10.1.7.31".equals(onEDT(() -> a1.tableModel.getValueAt(2, 2) + " "
				+ a1.tableModel.getValueAt(5, 2) + " " + a1.tableModel.getValueAt(4, 2))));
		assertSame(a1.uidLEDOnIcon, a1.tableModel.getValueAt(5, 1));

		// DHCP disables the static IP field; the update then sets IPSRC to 2.
		SwingUtilities.invokeAndWait(() -> a1.rb_dhcp.doClick());
		assertFalse(a1.tf_wss.isEnabled());
		click(a1.btn_update);
		reloadUntil(() -> session.microbladeEntity.getSwitchInfos()[0].getIPSRC() == 2);
		waitFor(() -> "DHCP".equals(onEDT(() -> String.valueOf(a1.tableModel.getValueAt(3, 2)))));
		click(a1.btn_powerOn);
		reloadUntil(() -> session.microbladeEntity.getSwitchInfos()[0].getPowerStatus());
	}
}
