/*
 * Each tab switch reaches BMCSessionPanel this way; selecting the console tab starts a thread that
 * builds the embedded KVM view.
 */
package EvriVex;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards tab changes to the owning BMCSessionPanel's handler.
 */
class BMCSessionPanel_jTabbedPane_changeAdapter implements ChangeListener {
	private BMCSessionPanel adaptee;

	BMCSessionPanel_jTabbedPane_changeAdapter(BMCSessionPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void stateChanged(ChangeEvent e) {
		adaptee.jTabbedPane_stateChanged(e);
	}
}
