/*
 * Holds one CMMSessionPanel, fixed at construction, and passes each change event unchanged to its
 * jTabbedPane_stateChanged.
 */
package EvriVex;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards tab changes to the owning CMMSessionPanel's handler.
 */
class CMMSessionPanel_jTabbedPane_changeAdapter implements ChangeListener {
	private CMMSessionPanel adaptee;

	CMMSessionPanel_jTabbedPane_changeAdapter(CMMSessionPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void stateChanged(ChangeEvent e) {
		adaptee.jTabbedPane_stateChanged(e);
	}
}
