/*
 * Forwards each button click to KVMAMIX9Panel.jButton1_actionPerformed on the panel it was built
 * with.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KVMAMIX9Panel_jButton1_actionAdapter implements ActionListener
{
	private KVMAMIX9Panel adaptee;

	KVMAMIX9Panel_jButton1_actionAdapter( KVMAMIX9Panel adaptee )
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButton1_actionPerformed(e);
	}
}
