/*
 * Relays every ActionEvent, unchanged, to jR8Button_actionPerformed on the CMMKVMSwitchSubPanel
 * given at construction; that panel reference is its only state.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMKVMSwitchSubPanel_jR8Button_actionAdapter
	implements ActionListener
{
	private CMMKVMSwitchSubPanel adaptee;
	CMMKVMSwitchSubPanel_jR8Button_actionAdapter(CMMKVMSwitchSubPanel adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e)
	{
		adaptee.jR8Button_actionPerformed(e);
	}
}
