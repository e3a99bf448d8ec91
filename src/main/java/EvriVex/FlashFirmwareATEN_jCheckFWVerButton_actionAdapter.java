/*
 * Forwards every action event it receives to jCheckFWVerButton_actionPerformed on the
 * FlashFirmwareATEN dialog passed to its constructor.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlashFirmwareATEN_jCheckFWVerButton_actionAdapter implements ActionListener
{
	private FlashFirmwareATEN adaptee;
	FlashFirmwareATEN_jCheckFWVerButton_actionAdapter(FlashFirmwareATEN adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jCheckFWVerButton_actionPerformed(e);
	}
}
