/*
 * Relays every ChangeEvent it receives, unchanged, to jTabbedPane1_stateChanged on the
 * SingleBladePanel passed to its constructor.
 */
package EvriVex.blade;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SingleBladePanel_jTabbedPane1_changeAdapter implements ChangeListener {
	private SingleBladePanel adaptee;

	SingleBladePanel_jTabbedPane1_changeAdapter(SingleBladePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void stateChanged(ChangeEvent e) {
		adaptee.jTabbedPane1_stateChanged(e);
	}
}
