/*
 * Builds the rear-view module labels at fixed pixel positions and refreshes them from each
 * BladeSystemEntity poll. build() discards and recreates every label array, sized by switchBays,
 * so labels taken earlier are no longer shown after setZTECustomization(). update() first passes
 * the notification to each Label10GSwitch on the calling thread, then updates the CMM, gigabit
 * switch and power supply labels on the Swing event thread.
 */
package EvriVex.blade;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Chassis rear view: two CMM slots, the switch bays (each a gigabit switch label and a
 * Label10GSwitch at the same place; the poll shows the one that is present) and four power
 * supplies, placed absolutely. setZTECustomization() gives four gigabit switch bays. An Observer of
 * BladeSystemEntity.
 */
public class LabelBladeSystemRearView extends JPanel implements Observer {
	public LabelRearModule[] labelCMMs;
	public LabelRearModule[] labelGigabitSwitches;
	public Label10GSwitch[] label10GSwitches;
	public LabelRearModule[] labelPowerSupplies;

	/**
	 * Sets the length of both switch arrays; build() reads it, so it must be set before build()
	 * runs.
	 */
	int switchBays = 2;

	public LabelBladeSystemRearView() {
		build();
	}

	/** four gigabit switch bays */
	public void setZTECustomization() {
		switchBays = 4;
		// The new labels have no group or mouse listeners yet;
		// LabelBladeSystem.addGBToLabelBladeGroup() must run again afterwards.
		build();
	}

	private void build() {
		removeAll();
		setLayout(null);
		setBackground(new Color(80, 80, 80));
		labelCMMs = new LabelRearModule[2];
		for (int i = 0; i < 2; i++) {
			// CMM slots stack 38 px apart: slot 1 at y=2, slot 2 at y=40, each 34 px tall, leaving
			// a 4 px gap.
			labelCMMs[i] = new LabelRearModule("CMM", "CMM", i + 1, 42, 34, new Color(40, 90, 40));
			labelCMMs[i].setLocation(2, 2 + i * 38);
			add(labelCMMs[i]);
		}
		labelGigabitSwitches = new LabelRearModule[switchBays];
		label10GSwitches = new Label10GSwitch[switchBays];
		for (int i = 0; i < switchBays; i++) {
			labelGigabitSwitches[i] = new LabelRearModule("GbE Switch", "GbE", i + 1, 21, 144, new Color(60, 60, 120));
			// Bays step 26 px from x=50; with four bays the last one spans x=128..149, which stays
			// left of the power supplies at x=160.
			labelGigabitSwitches[i].setLocation(50 + i * 26, 2);
			labelGigabitSwitches[i].setVisible(false);
			add(labelGigabitSwitches[i]);
			label10GSwitches[i] = new Label10GSwitch();
			label10GSwitches[i].setNumber(i + 1);
			label10GSwitches[i].setLocation(50 + i * 26, 2);
			label10GSwitches[i].setVisible(false);
			add(label10GSwitches[i]);
		}
		labelPowerSupplies = new LabelRearModule[4];
		for (int i = 0; i < 4; i++) {
			labelPowerSupplies[i] = new LabelRearModule("Power Supply", "PS", i + 1, 30, 70, new Color(110, 80, 40));
			// A 2x2 grid: PS1 (160,2), PS2 (194,2), PS3 (160,76), PS4 (194,76).
			labelPowerSupplies[i].setLocation(160 + (i % 2) * 34, 2 + (i / 2) * 74);
			labelPowerSupplies[i].setVisible(false);
			add(labelPowerSupplies[i]);
		}
		setPreferredSize(new Dimension(232, 148));
		revalidate();
		repaint();
	}

	/** every module label, for the label group and the mouse adapters */
	public List<LabelBladeComponent> getModules() {
		List<LabelBladeComponent> l = new ArrayList<LabelBladeComponent>();
		for (LabelRearModule m : labelCMMs)
			l.add(m);
		// Both labels of every bay are listed, hidden or not, so whichever one the poll shows
		// already has the group and listeners.
		for (int i = 0; i < switchBays; i++) {
			l.add(labelGigabitSwitches[i]);
			l.add(label10GSwitches[i]);
		}
		for (LabelRearModule m : labelPowerSupplies)
			l.add(m);
		return l;
	}

	public void addMouseAdaptorForAllModule(MouseListener m) {
		for (LabelBladeComponent c : getModules())
			c.addMouseListener(m);
	}

	public void update(final Observable o, Object obj) {
		for (Label10GSwitch s : label10GSwitches)
			s.update(o, obj);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The observed object must be a BladeSystemEntity, or this cast throws on the
				// event thread.
				BladeSystemEntity e = (BladeSystemEntity) o;
				CMMModuleEntity[] cmms = e.getCmmModules();
				// Bounded by both lengths; CMM labels without a matching record keep their last
				// state.
				for (int i = 0; i < labelCMMs.length && i < cmms.length; i++)
					labelCMMs[i].showCMM(cmms[i]);
				TenGSwitchEntity[] bays = e.getGigabitSwitchs();
				for (int i = 0; i < labelGigabitSwitches.length; i++) {
					// Bays the entity does not report are hidden: with four bays and two records,
					// bays 3 and 4 disappear.
					if (i < bays.length)
						labelGigabitSwitches[i].showGigabitSwitch(bays[i]);
					else
						labelGigabitSwitches[i].setVisible(false);
				}
				PowerSupplyEntity[] ps = e.getPowerSupplies();
				for (int i = 0; i < labelPowerSupplies.length; i++) {
					if (i < ps.length)
						labelPowerSupplies[i].showPowerSupply(ps[i]);
					else
						labelPowerSupplies[i].setVisible(false);
				}
			}
		});
	}
}
