package nn.pp.rc;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BMCStandIn;

/** The KVM keyboard/mouse settings of a blade-chassis CMM, read and written through the panel. */
public class KeyboardMouseSettingPanelTest {
	static final String IP = "127.0.0.47";
	static BMCStandIn cmm;

	@BeforeClass
	public static void startCMM() throws Exception {
		// The cmm-normal profile supplies the seeded settings that the first assertions check.
		cmm = BMCStandIn.start(IP, "cmm-normal", "ADMIN", "kbm-pw");
	}

	@AfterClass
	public static void stopCMM() {
		cmm.stop();
	}

	@Test
	public void settingsAreReadChangedWrittenAndReadBack() throws Exception {
		final KeyboardMouseSettingPanel panel = new KeyboardMouseSettingPanel(IP, "ADMIN", "kbm-pw");
		assertTrue(panel.getData());
		// the seed: 104-key PC, release timeout on after 50 ms, other OS mouse, fixed scaling 1 : 1.00
		assertEquals(0, panel.jKeyboardModelComboBox.getSelectedIndex());
		assertTrue(panel.jEnabledCheckBox.isSelected());
		assertEquals("50", panel.jtimeoutComboBox.getSelectedItem());
		assertEquals(1, panel.jUsbMouseTypeComboBox.getSelectedIndex());
		assertTrue(panel.jFixedScalingRadioButton.isSelected());
		assertEquals("1.00", panel.jScalingComboBox.getSelectedItem());
		assertFalse(panel.isWindowUSBMouseType());

		SwingUtilities.invokeAndWait(() -> {
			panel.jKeyboardModelComboBox.setSelectedIndex(2);
			panel.jtimeoutComboBox.setSelectedItem("200");
			panel.jUsbMouseTypeComboBox.setSelectedIndex(0);
			panel.jAutoRadioButton.setSelected(true);
			panel.jScalingComboBox.setSelectedItem("4.00");
		});
		assertTrue(panel.setData());
		// Stored values are trimmed before comparing. The scale chosen as "4.00" is stored as 4
		// and shown as "4.00" again when read back.
		assertEquals("2", cmm.getState().get("keyboard mouse", "model").trim());
		assertEquals("200", cmm.getState().get("keyboard mouse", "timeout").trim());
		assertEquals("0", cmm.getState().get("keyboard mouse", "mouse.mode").trim());
		assertEquals("4", cmm.getState().get("keyboard mouse", "mouse.scale").trim());

		KeyboardMouseSettingPanel again = new KeyboardMouseSettingPanel(IP, "ADMIN", "kbm-pw");
		assertTrue(again.getData());
		assertEquals(2, again.jKeyboardModelComboBox.getSelectedIndex());
		assertEquals("200", again.jtimeoutComboBox.getSelectedItem());
		assertEquals(0, again.jUsbMouseTypeComboBox.getSelectedIndex());
		assertTrue(again.jAutoRadioButton.isSelected());
		assertEquals("4.00", again.jScalingComboBox.getSelectedItem());
		// With mouse type index 0 written, isWindowUSBMouseType reads true, where the seeded index
		// 1 gave false.
		assertTrue(again.isWindowUSBMouseType());
	}
}
