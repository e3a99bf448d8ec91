/*
 * Builds and drives the card of one power supply. The constructor lays out a grid of state,
 * temperature, two fans and watts, plus a row of power and fan-speed controls; those controls go
 * into the inherited controls list, so setEnableControls switches them together. showStatus runs
 * once when SingleModuleCards adds the card and again on each Observer update. It refills the
 * labels from this supply's entry and enables only the power button that would change the state.
 * Power on and off ask first and send on a thread of their own, while fan speed goes through
 * sendInBackground; both paths end by reading the blade system again.
 */
package EvriVex.blade;

import EvriVex.CMMBladeSystemPanel;
import EvriVex.L;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Card of a power supply ("Power Supply" + number): status, temperature, fans (Normal/Abnormal
 * against their limits) and watts from the blade system poll; power on/off after asking, and the
 * fan speed Min..Max (0-3) (IPMICMMOEMCommand power supply test requests).
 */
public class SinglePowerSupplyPanel extends SingleModuleCard {
	/**
	 * Holds the power-state word that showStatus picks from the status code, and shows "-" until
	 * the first showStatus.
	 */
	JLabel jStatusLabel = new JLabel("-");
	JLabel jTemperatureLabel = new JLabel("-");
	JLabel jFan1Label = new JLabel("-");
	JLabel jFan2Label = new JLabel("-");
	JLabel jWattLabel = new JLabel("-");
	JButton jPowerOnButton = new JButton();
	JButton jPowerOffButton = new JButton();
	/**
	 * Range 0..3, starting at 0. The value goes out unchanged as the fan speed byte, and only the
	 * two ends get Min and Max labels.
	 */
	JSlider jFanSpeedSlider = new JSlider(0, 3, 0);
	JButton jFanSpeedButton = new JButton();

	public SinglePowerSupplyPanel(CMMBladeSystemPanel owner, int number) {
		// The card name becomes "Power Supply" plus the number, e.g. "Power Supply2", which
		// markInPicture compares with a picture label's module name and number.
		super(owner, "Power Supply", number);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Power Supply " + number));
		// Two columns with any number of rows: each caption is followed by its value label, so the
		// adds below must stay in pairs.
		JPanel info = new JPanel(new GridLayout(0, 2, 8, 4));
		info.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		info.add(new JLabel(L.t("cmm.single.blade.Power") + ":"));
		info.add(jStatusLabel);
		info.add(new JLabel(L.t("cmm.single.power.Temperature") + ":"));
		info.add(jTemperatureLabel);
		info.add(new JLabel(L.t("cmm.single.power.Fan1") + ":"));
		info.add(jFan1Label);
		info.add(new JLabel(L.t("cmm.single.power.Fan2") + ":"));
		info.add(jFan2Label);
		info.add(new JLabel("Watt:"));
		info.add(jWattLabel);
		jPowerOnButton.setText(L.t("cmm.label.Power_On"));
		jPowerOffButton.setText(L.t("cmm.label.Power_Off"));
		jPowerOnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power(true);
			}
		});
		jPowerOffButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power(false);
			}
		});
		jFanSpeedSlider.setMajorTickSpacing(1);
		jFanSpeedSlider.setPaintTicks(true);
		// setLabelTable takes a Dictionary keyed by slider value, hence the Hashtable.
		java.util.Hashtable<Integer, JLabel> labels = new java.util.Hashtable<Integer, JLabel>();
		labels.put(0, new JLabel(L.t("cmm.single.power.Min")));
		labels.put(3, new JLabel(L.t("cmm.single.power.Max")));
		jFanSpeedSlider.setLabelTable(labels);
		jFanSpeedSlider.setPaintLabels(true);
		jFanSpeedButton.setText(L.t("cmm.single.power.Set_fan_speed"));
		jFanSpeedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Read when the button is pressed, so moving the slider alone sends nothing.
				final int speed = jFanSpeedSlider.getValue();
				sendInBackground("Power Supply " + number + " " + L.t("cmm.single.power.Set_fan_speed") + " " + speed, new Request() {
					public IPMIMessage send(IPMICMMOEMCommand c) {
						// The casts keep the low eight bits, so supply 3 at speed 2 goes out as
						// bytes 3 and 2.
						return c.setPowerSupplyFanSpeedCommand((byte) SinglePowerSupplyPanel.this.number, (byte) speed);
					}
				});
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(jPowerOnButton);
		buttons.add(jPowerOffButton);
		buttons.add(jFanSpeedSlider);
		buttons.add(jFanSpeedButton);
		add(info, BorderLayout.NORTH);
		add(buttons, BorderLayout.CENTER);
		// Listed so setEnableControls reaches all four; showStatus then narrows the two power
		// buttons further.
		controls.add(jPowerOnButton);
		controls.add(jPowerOffButton);
		controls.add(jFanSpeedSlider);
		controls.add(jFanSpeedButton);
	}

	protected void showStatus(BladeSystemEntity e) {
		PowerSupplyEntity[] ps = e.getPowerSupplies();
		// A poll can report fewer supplies than this card's number; the labels then keep their
		// last text.
		if (number > ps.length)
			return;
		PowerSupplyEntity p = ps[number - 1];
		int status = p.getStatus();
		// Status 1 reads as on and 2 as failed; any other value, 0 included, shows as off.
		jStatusLabel.setText(L.t(status == 1 ? "cmm.label.Power_On" : status == 2 ? "cmm.label.Power_Fail" : "cmm.label.Power_Off"));
		// The byte is masked to 0..255, so a raw 0xC8 shows as 200 C rather than -56.
		jTemperatureLabel.setText((p.getTemperature() & 0xFF) + " C");
		jFan1Label.setText(fan(p, p.getFan1Speed(), p.getFan1SpeedLowLimit()));
		jFan2Label.setText(fan(p, p.getFan2Speed(), p.getFan2SpeedLowLimit()));
		// The cast drops any fraction, so a reading of 312.9 shows as 312.
		jWattLabel.setText("" + (int) p.getWatt());
		// A supply that is on offers only Power Off, and one that is off or failed offers only
		// Power On; with controls disabled, both stay off.
		jPowerOnButton.setEnabled(controlsEnabled && status != 1);
		jPowerOffButton.setEnabled(controlsEnabled && status == 1);
	}

	private String fan(PowerSupplyEntity p, byte speed, byte lowLimit) {
		// Both bytes compare unsigned, so a speed of 0xA0 (160) meets a limit of 0x90 (144); a
		// speed of zero is Abnormal even when the limit is zero.
		boolean ok = (speed & 0xFF) >= (lowLimit & 0xFF) && speed != 0;
		// The rpm figure comes from the entity's own conversion of the raw byte, cut to an int.
		return (int) p.fanRPMFormula(speed) + " rpm " + L.t(ok ? "cmm.single.power.Normal" : "cmm.single.power.Abnormal");
	}

	/**
	 * Unlike fan speed, this path skips sendInBackground: a failure opens a dialog, and a null
	 * reply (no config, no session or no answer) counts as a failure.
	 */
	void power(final boolean on) {
		if (!confirm(L.t(on ? "cmm.single.power.Are_you_sure_power_on" : "cmm.single.power.Are_you_sure_power_off")))
			return;
		new Thread("power supply " + number) {
			public void run() {
				IPMIMessage r = send(new Request() {
					public IPMIMessage send(IPMICMMOEMCommand c) {
						// The second byte is 1 for on and 0 for off.
						return c.enablePowerSupplyCommand((byte) number, (byte) (on ? 1 : 0));
					}
				});
				if (r == null || r.completionCode != 0)
					JOptionPane.showMessageDialog(SinglePowerSupplyPanel.this,
							L.t(on ? "cmm.single.power.Power_on_failed" : "cmm.single.power.Power_off_failed"));
				else
					message("Power Supply " + number + " " + L.t(on ? "cmm.label.Power_On" : "cmm.label.Power_Off") + ": " + L.t("cmm.single.Done"));
				// Runs whether or not the request went through, so the labels follow the supply's
				// state either way.
				if (entity() != null)
					entity().getData();
			}
		}.start();
	}
}
