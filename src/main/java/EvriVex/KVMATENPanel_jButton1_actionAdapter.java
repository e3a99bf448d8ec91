/*
 * Forwards each button click to KVMATENPanel.jButton1_actionPerformed on the panel it was built
 * with.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KVMATENPanel_jButton1_actionAdapter implements ActionListener
{
	private KVMATENPanel adaptee;

	KVMATENPanel_jButton1_actionAdapter( KVMATENPanel adaptee )
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButton1_actionPerformed(e);
	}
}
