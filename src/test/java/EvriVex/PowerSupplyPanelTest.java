/*
 * Logs in once for the class to a BMCStandIn X10 board through a BMCSessionPanel and waits for its
 * Power Supply tab. The tests then read the tables of JPSUPanel's three JPMBusPanel parts and
 * drive the battery unit's discharge dialog. Cells are read through findRow and the model ts,
 * components through a depth-first search of a container, and the dialog opens from a mouse
 * release on the battery unit's column title.
 */
package EvriVex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.IPMIMessagingCommand;

import standin.BMCStandIn;

/**
 * The server-board device view's Power Supply tab (JPSUPanel) and the battery discharge dialog,
 * against the stand-in's X10 board with its PMBus supplies, FRU-only supply and battery backup unit
 * (needs a display).
 */
public class PowerSupplyPanelTest {
	static final String IP = "127.0.0.64";
	static BMCStandIn bmc;
	static BMCSessionPanel view;
	static JPSUPanel psu;

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 50 ms up to 150 times, 7.5 s in all, then fails the test.
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	@BeforeClass
	public static void openTheBoard() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "psu-pw");
		// The panel's constructor takes the board's system GUID, so it is read by IP first.
		final byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(IP);
		SwingUtilities.invokeAndWait(() -> {
			view = new BMCSessionPanel("psu-board", IP, "", guid, new JLabel());
			view.jLoginIDTextField.setText("ADMIN");
			view.jLoginPasswordField.setText("psu-pw");
			view.jLoginButton.doClick();
		});
		// Tabs appear only after the login completes; the battery table is then waited on until
		// its model exists and holds the Battery Status row.
		waitFor(() -> view.jTabbedPane.indexOfTab("Power Supply") >= 0);
		psu = (JPSUPanel) view.jTabbedPane.getComponentAt(view.jTabbedPane.indexOfTab("Power Supply"));
		waitFor(() -> psu.bbpPanel.ts != null && psu.bbpPanel.findRow("Battery Status") >= 0);
	}

	@AfterClass
	public static void close() throws Exception {
		// Dialogs still open, such as the discharge dialog, are disposed before the board stops.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog) {
					w.dispose();
				}
			}
		});
		bmc.stop();
	}

	static Object cell(JPMBusPanel panel, String row, int column) {
		// A missing row fails the test with its name instead of handing -1 to the model.
		int r = panel.findRow(row);
		assertTrue("no row " + row, r >= 0);
		return panel.ts.getValueAt(r, column);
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

	@Test
	public void tablesShowTheSuppliesAndTheBatteryUnit() {
		JPMBusPanel pmbus = psu.pmbusPanel;
		// The two PMBus supplies are columns 1 and 2, so a count of 3 leaves column 0 apart from
		// them.
		assertEquals(3, pmbus.ts.getColumnCount());
		assertEquals("PS1", pmbus.ts.getColumnName(1));
		assertEquals("PS2", pmbus.ts.getColumnName(2));
		assertSame(pmbus.greenIcon, cell(pmbus, "Status", 1));
		// Status cells hold the panel's own icon objects, so assertSame checks identity: PS2 shows
		// the red icon.
		assertSame(pmbus.xRedIcon, cell(pmbus, "Status", 2));
		assertEquals("229.5 V", cell(pmbus, "Input Voltage", 1));
		assertEquals("12.06 V", cell(pmbus, "Main Output Voltage", 1));
		assertEquals("5632 RPM", cell(pmbus, "Fan 1", 1));
		assertEquals("1.2 / 1.2", cell(pmbus, "PMBus Revision", 1));
		assertEquals("P1600T12A0042817", cell(pmbus, "PWS Serial", 1));
		assertEquals("VLV-1200A-1R", cell(pmbus, "PWS Module", 2));
		assertEquals("B2h", cell(pmbus, "Slave Addr", 2));

		JPMBusPanel fru = psu.fruPanel;
		assertEquals(2, fru.ts.getColumnCount());
		assertEquals("PS3", fru.ts.getColumnName(1));
		assertSame(fru.greenIcon, cell(fru, "Status", 1));
		assertEquals("31 C", cell(fru, "Temperature", 1));
		assertEquals("3600 RPM", cell(fru, "Fan", 1));

		JPMBusPanel bbp = psu.bbpPanel;
		assertEquals("BBP1 (Click Setting)", bbp.ts.getColumnName(1));
		assertEquals("VLV-BBP-2U", cell(bbp, "Model Name", 1));
		assertEquals("2.01.07", cell(bbp, "Firmware version", 1));
		assertEquals("25.60 V", cell(bbp, "Battery Voltage", 1));
		assertEquals("33 C", cell(bbp, "Board Temp", 1));
		assertEquals("100 %", cell(bbp, "Remaining Energy", 1));
		assertEquals("Auto, every 30 days", cell(bbp, "Discharge Setting", 1));
		assertEquals("17 days", cell(bbp, "Discharge Remaining Days", 1));
		assertEquals("Initialized, Fully charged", cell(bbp, "Battery Status", 1));
	}

	/** Releases the mouse over the battery unit's column title, as a click on it does. */
	static BBPDischargeSettingDialog openDischargeDialog(final JPMBusPanel bbp) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The release lands halfway across column 1's title and 2 pixels below its top, with
			// button 1 and one click, and reaches the header's listeners through dispatchEvent.
			JTableHeader header = bbp.jTable.getTableHeader();
			Rectangle r = header.getHeaderRect(1);
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					r.x + r.width / 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		waitFor(() -> bbp.bbpDischargeSettingDialog.isVisible());
		return bbp.bbpDischargeSettingDialog;
	}

	static void update(BBPDischargeSettingDialog dialog, final String button, final String days) throws Exception {
		// The radio button is found by its text, the days field as the first text field and the
		// button by Update; days null leaves the field as it is.
		final JRadioButton radio = find(dialog.getContentPane(), JRadioButton.class, b -> b.getText().equals(button));
		final JTextField field = find(dialog.getContentPane(), JTextField.class, f -> true);
		final JButton update = find(dialog.getContentPane(), JButton.class, b -> b.getText().equals("Update"));
		SwingUtilities.invokeAndWait(() -> {
			radio.setSelected(true);
			if (days != null) {
				field.setText(days);
			}
			update.doClick();
		});
	}

	static boolean selected(BBPDischargeSettingDialog dialog, String button) {
		return find(dialog.getContentPane(), JRadioButton.class, b -> b.getText().equals(button)).isSelected();
	}

	static String days(BBPDischargeSettingDialog dialog) {
		return find(dialog.getContentPane(), JTextField.class, f -> true).getText();
	}

	/** The message dialog on top of the discharge dialog: its text, after pressing its OK. */
	static String answerMessage(final BBPDischargeSettingDialog owner) throws Exception {
		// Every showing dialog except the discharge dialog is searched for an option pane; its
		// first button, OK on a message pane, is clicked and the message read afterwards.
		final JOptionPane[] pane = { null };
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w != owner && w instanceof JDialog && w.isShowing()) {
					pane[0] = find(((JDialog) w).getContentPane(), JOptionPane.class, p -> true);
					if (pane[0] != null) {
						return true;
					}
				}
			}
			return false;
		});
		final JButton ok = find(pane[0], JButton.class, b -> true);
		SwingUtilities.invokeAndWait(() -> ok.doClick());
		return String.valueOf(pane[0].getMessage());
	}

	@Test
	public void dischargeDialogWritesAutoDaysAndDischargeNowAndRefusesDaysOutOfRange() throws Exception {
		final JPMBusPanel bbp = psu.bbpPanel;
		final JTableHeader header = bbp.jTable.getTableHeader();
		// The header's listener count after two reloads must equal the count before, so reloading
		// adds no header listener.
		int listeners = header.getMouseListeners().length;
		bbp.reloadBBP();
		bbp.reloadBBP();
		assertEquals("each reload adds a header listener", listeners, header.getMouseListeners().length);

		BBPDischargeSettingDialog dialog = openDischargeDialog(bbp);
		assertTrue(selected(dialog, "Auto"));
		assertEquals("30", days(dialog));

		update(dialog, "Auto", "45");
		// A valid update closes the dialog, and the table shows the new period and 45 remaining
		// days.
		waitFor(() -> !bbp.bbpDischargeSettingDialog.isVisible());
		assertEquals("Auto, every 45 days", cell(bbp, "Discharge Setting", 1));
		assertEquals("45 days", cell(bbp, "Discharge Remaining Days", 1));

		dialog = openDischargeDialog(bbp);
		assertTrue(selected(dialog, "Auto"));
		assertEquals("45", days(dialog));
		// 64 days is refused with a message and the dialog stays open; a reload then shows the
		// board still at 45.
		update(dialog, "Auto", "64");
		assertEquals("Day out of range", answerMessage(dialog));
		assertTrue(dialog.isVisible());
		bbp.reloadBBP();
		assertEquals("Auto, every 45 days", cell(bbp, "Discharge Setting", 1));

		// User with the days field untouched closes the dialog and starts a discharge; reopening
		// shows User chosen and 45 still in the field.
		update(dialog, "User", null);
		waitFor(() -> !bbp.bbpDischargeSettingDialog.isVisible());
		assertEquals("User", cell(bbp, "Discharge Setting", 1));
		assertEquals("Discharging", cell(bbp, "Discharge Status", 1));
		dialog = openDischargeDialog(bbp);
		assertTrue(selected(dialog, "User"));
		assertEquals("45", days(dialog));
		final BBPDischargeSettingDialog open = dialog;
		SwingUtilities.invokeAndWait(() -> open.dispose());
	}
}
