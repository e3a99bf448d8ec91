/*
 * Forwards each action event it receives to the panel's jButtonC3_actionPerformed method; jbInit
 * registers it on jButtonC3.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMAPITest2Panel_jButtonC3_actionAdapter implements ActionListener
{
	private CMMAPITest2Panel adaptee;

	CMMAPITest2Panel_jButtonC3_actionAdapter(CMMAPITest2Panel adaptee)
	{
		this.adaptee = adaptee;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButtonC3_actionPerformed(e);
	}
}
