/*
 * Shows one 10G switch module as an icon label on the chassis view, driven by the observed blade
 * system model. update() stores the model and queues helpUpdate() on the Swing event thread.
 * helpUpdate() reads the switch for slot this.number, hides the label when that switch is absent
 * or not a 10G switch, and sets the power and alert indicators from its voltage and error flags.
 */
package EvriVex.blade;

import EvriVex.CMMDebug;
import EvriVex.Logger;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class Label10GSwitch extends LabelBladeComponent {

	ImageIcon label10GigabitSwitchUp = new ImageIcon(
			getClass().getResource("/images/label10gSwitch-up.jpg"));
	ImageIcon label10GigabitSwitchDown = new ImageIcon(
			getClass().getResource("/images/label10gSwitch-down.jpg"));

	public Label10GSwitch() {

		setIcon(label10GigabitSwitchUp);
		setSize(21, 144);
		setPowerStatus(1);
		setPowerVisible(true);
		setModuleName("10G Switch");

	}

	BladeSystemEntity bladeSystemEntity = null;

	@Override
	public void update(Observable o, Object obj) {

		if (CMMDebug.notifyDebug)
			Logger.printLog("[Label10GSwitch] [Notify]");

		// Kept in a field because the queued helpUpdate() reads it later, on the event thread.
		bladeSystemEntity = (BladeSystemEntity) o;

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					helpUpdate();
				} catch (NullPointerException e) {

				}

			}
		});
	}

	private void helpUpdate() {
		
			// this.number is 1-based, so switch 1 reads array index 0.
			TenGSwitchEntity tenGSwitchEntity = bladeSystemEntity
					.getTenGSwitches()[this.number - 1];
			if (tenGSwitchEntity.getPresent() != 0
					&& tenGSwitchEntity.is10GSwitch()) {
				this.setVisible(true);

			} else {
				this.setVisible(false);
				// When the hidden label is the group's indicated component, the group's pointer is
				// cleared so it does not keep a hidden label.
				if (this.labelBladeGroup.labelBladeComponentIndicatorOn == this)
					this.labelBladeGroup.labelBladeComponentIndicatorOn = null;
			}

			// switch icon
			if (this.number == 1) {
				this.setIcon(this.label10GigabitSwitchUp);
			} else {
				this.setIcon(this.label10GigabitSwitchDown);
			}
		

		// power on
		if (tenGSwitchEntity.isPowerOnCheckedByVoltage()) {
			// A switch powered on by the voltage check gets status 0; any other switch gets status
			// 1.
			this.setPowerStatus(0);
		} else {
			this.setPowerStatus(1);
		}

		// alert
		if (tenGSwitchEntity.isPowerOnCheckedByVoltage()
				&& tenGSwitchEntity.isError()) {
			this.setAlertVisible(true);
		} else {
			this.setAlertVisible(false);
		}

	}

}
