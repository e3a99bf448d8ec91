/*
 * Forwards action events from the panel's button to QuickTrapPanel.jButton1_actionPerformed.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class QuickTrapPanel_jButton1_actionAdapter implements ActionListener {
	private QuickTrapPanel adaptee;

	QuickTrapPanel_jButton1_actionAdapter(QuickTrapPanel adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}
