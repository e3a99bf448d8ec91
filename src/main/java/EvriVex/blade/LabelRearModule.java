package EvriVex.blade;

import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.SwingConstants;

/**
 * A module at the rear of the blade chassis drawn without artwork: a coloured box with a short
 * name, carrying LabelBladeComponent's power, alert and selection marks. show...() takes the
 * module's record from the blade system poll.
 */
public class LabelRearModule extends LabelBladeComponent {
	Color boxColor;

	public LabelRearModule(String moduleName, String shortName, int number, int width, int height, Color boxColor) {
		this.boxColor = boxColor;
		setModuleName(moduleName);
		setNumber(number);
		setText(shortName);
		setFont(new Font("Dialog", Font.PLAIN, 9));
		setForeground(Color.white);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.BOTTOM);
		setSize(width, height);
		// The marks sit at the box's upper left, with power above alert.
		this.powerIconX = 3;
		this.powerIconY = 14;
		this.alertIconX = 3;
		this.alertIconY = 24;
		// Each box starts with the power mark showing off until the first poll.
		setPowerStatus(POWER_OFF_STATUS);
		setPowerVisible(true);
	}

	public void paintComponent(Graphics g) {
		Color backup = g.getColor();
		g.setColor(boxColor);
		// The box is filled first, so that super paints the text and marks on top of it.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(backup);
		super.paintComponent(g);
	}

	/** a CMM slot: power when connected, "M"/"S" for master or slave */
	public void showCMM(CMMModuleEntity cmm) {
		setPowerStatus(cmm.isConnected() ? POWER_ON_STATUS : POWER_OFF_STATUS);
		// A getMasterSlave() of 0 means master and any other value slave; a slot that isn't
		// connected shows just "CMM".
		setText(cmm.isConnected() ? (cmm.getMasterSlave() == 0 ? "CMM M" : "CMM S") : "CMM");
		setAlertVisible(false);
	}

	/** a switch bay shown as gigabit switch: only when a gigabit switch is present */
	public void showGigabitSwitch(TenGSwitchEntity s) {
		// When the bay holds a 10G switch, this label stays hidden and its Label10GSwitch shows
		// the bay instead.
		boolean present = s.getPresent() != 0 && !s.is10GSwitch();
		setVisibleInGroup(present);
		setPowerStatus(s.isPowerOnCheckedByVoltage() ? POWER_ON_STATUS : POWER_OFF_STATUS);
		// The alert shows only on a visible, powered switch that reports an error.
		setAlertVisible(present && s.isPowerOnCheckedByVoltage() && s.isError());
	}

	/** a power supply bay: status 0 off, 1 on, 2 failure */
	public void showPowerSupply(PowerSupplyEntity p) {
		boolean present = p.getPresent() != 0;
		setVisibleInGroup(present);
		switch (p.getStatus()) {
		case 1:
			setPowerStatus(POWER_ON_STATUS);
			break;
		case 2:
			setPowerStatus(POWER_FAILURE_STATUS);
			break;
		// Any status other than 1 or 2 counts as off.
		default:
			setPowerStatus(POWER_OFF_STATUS);
		}
		setAlertVisible(present && p.getStatus() == 2);
	}

	private void setVisibleInGroup(boolean visible) {
		setVisible(visible);
		// Drops the group's indicator if it was on this label, so that no hidden label stays
		// marked.
		if (!visible && labelBladeGroup != null && labelBladeGroup.labelBladeComponentIndicatorOn == this)
			labelBladeGroup.labelBladeComponentIndicatorOn = null;
	}
}
