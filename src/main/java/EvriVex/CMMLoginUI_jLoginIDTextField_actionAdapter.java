/*
 * Passes each ActionEvent straight to jLoginIDTextField_actionPerformed of the CMMLoginUI supplied
 * at construction, adding no handling of its own.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMLoginUI_jLoginIDTextField_actionAdapter
	implements ActionListener
{
	private CMMLoginUI adaptee;

	CMMLoginUI_jLoginIDTextField_actionAdapter(CMMLoginUI adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jLoginIDTextField_actionPerformed(e);
	}
}
