package EvriVex.blade;

import EvriVex.CMMBladeSystemPanel;

import com.velvera.ipmi.blade.BladeSystemEntity;

/**
 * Makes the module cards of a blade system tab for the chassis the session read: one per blade,
 * CMM, switch bay (a GbE and a 10G card, the poll tells which is present) and power supply. Each
 * card goes into the tab's jSinglePanel under its card name and into the tab's card arrays, and is
 * registered as an Observer of the BladeSystemEntity.
 */
public class SingleModuleCards {

	public static void addAll(CMMBladeSystemPanel p, BladeSystemEntity e) {
		// The card arrays are sized from the counts of this poll. CMM cards go into no array.
		int blades = e.getBlades().length;
		p.singleBladePanels = new CMMBladeSystemPanel.SingleModulePanel[blades];
		for (int i = 0; i < blades; i++)
			p.singleBladePanels[i] = add(p, e, new SingleBladePanel(p, i + 1));
		for (int i = 0; i < e.getCmmModules().length; i++)
			add(p, e, new SingleCMMPanel(p, i + 1));
		int bays = e.getGigabitSwitchs().length;
		p.singleGigabitSwitchPanels = new CMMBladeSystemPanel.SingleModulePanel[bays];
		p.single10GigabitSwitchPanels = new CMMBladeSystemPanel.SingleModulePanel[bays];
		// Each bay gets both a GbE and a 10G card under the same number. Their card names differ
		// only by module name, e.g. "GbE Switch1" and "10G Switch1".
		for (int i = 0; i < bays; i++) {
			p.singleGigabitSwitchPanels[i] = add(p, e, new SingleGigabitSwitchPanel(p, "GbE Switch", i + 1));
			p.single10GigabitSwitchPanels[i] = add(p, e, new SingleGigabitSwitchPanel(p, "10G Switch", i + 1));
		}
		int supplies = e.getPowerSupplies().length;
		p.singlePowerSupplyPanels = new CMMBladeSystemPanel.SingleModulePanel[supplies];
		for (int i = 0; i < supplies; i++)
			p.singlePowerSupplyPanels[i] = add(p, e, new SinglePowerSupplyPanel(p, i + 1));
	}

	static SingleModuleCard add(CMMBladeSystemPanel p, BladeSystemEntity e, SingleModuleCard card) {
		p.jSinglePanel.add(card, card.getName());
		e.addObserver(card);
		// The card shows the current poll at once, on the calling thread, rather than waiting for
		// the next notification.
		card.showStatus(e);
		return card;
	}
}
