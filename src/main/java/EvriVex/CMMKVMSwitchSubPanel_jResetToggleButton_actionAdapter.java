/*
 * Relays every ActionEvent, unchanged, to jResetToggleButton_actionPerformed on the
 * CMMKVMSwitchSubPanel given at construction; that panel reference is its only state.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMKVMSwitchSubPanel_jResetToggleButton_actionAdapter
	implements ActionListener
{
	private CMMKVMSwitchSubPanel adaptee;
	CMMKVMSwitchSubPanel_jResetToggleButton_actionAdapter(
		CMMKVMSwitchSubPanel adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e)
	{
		adaptee.jResetToggleButton_actionPerformed(e);
	}
}
