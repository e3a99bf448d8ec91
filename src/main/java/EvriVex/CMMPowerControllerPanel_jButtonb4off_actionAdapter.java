/*
 * Relays every ActionEvent, unchanged, to jButtonb4off_actionPerformed on the
 * CMMPowerControllerPanel given at construction; that panel reference is its only state.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMPowerControllerPanel_jButtonb4off_actionAdapter
	implements ActionListener
{
	private CMMPowerControllerPanel adaptee;
	CMMPowerControllerPanel_jButtonb4off_actionAdapter(
		CMMPowerControllerPanel adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonb4off_actionPerformed(e);
	}
}
