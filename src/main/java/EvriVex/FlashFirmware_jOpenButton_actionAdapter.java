/*
 * Forwards every action event it receives to jOpenButton_actionPerformed on the FlashFirmware
 * instance passed to its constructor, unchanged.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlashFirmware_jOpenButton_actionAdapter implements ActionListener
{
	private FlashFirmware adaptee;
	FlashFirmware_jOpenButton_actionAdapter(FlashFirmware adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jOpenButton_actionPerformed(e);
	}
}
