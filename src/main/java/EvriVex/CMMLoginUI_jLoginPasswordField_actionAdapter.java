/*
 * Passes each ActionEvent straight to jLoginPasswordField_actionPerformed of the CMMLoginUI
 * supplied at construction, adding no handling of its own.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMLoginUI_jLoginPasswordField_actionAdapter
	implements ActionListener
{
	private CMMLoginUI adaptee;

	CMMLoginUI_jLoginPasswordField_actionAdapter(CMMLoginUI adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jLoginPasswordField_actionPerformed(e);
	}
}
