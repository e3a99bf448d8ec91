/*
 * Relays every ActionEvent, unchanged, to jButtonp1off_actionPerformed on the
 * CMMPowerControllerPanel given at construction; that panel reference is its only state.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMPowerControllerPanel_jButtonp1off_actionAdapter
	implements ActionListener
{
	private CMMPowerControllerPanel adaptee;
	CMMPowerControllerPanel_jButtonp1off_actionAdapter(
		CMMPowerControllerPanel adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonp1off_actionPerformed(e);
	}
}
