/*
 * Passes each ActionEvent straight to jRegisterButton_actionPerformed of the CMMLoginUI supplied
 * at construction, adding no handling of its own.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMLoginUI_jRegisterButton_actionAdapter
	implements ActionListener
{
	private CMMLoginUI adaptee;

	CMMLoginUI_jRegisterButton_actionAdapter(CMMLoginUI adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jRegisterButton_actionPerformed(e);
	}
}
