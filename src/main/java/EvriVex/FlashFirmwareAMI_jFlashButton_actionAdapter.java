/*
 * Forwards every action event it receives to jFlashButton_actionPerformed on the FlashFirmwareAMI
 * instance passed to its constructor, unchanged.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlashFirmwareAMI_jFlashButton_actionAdapter implements ActionListener
{
	private FlashFirmwareAMI adaptee;
	FlashFirmwareAMI_jFlashButton_actionAdapter(FlashFirmwareAMI adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jFlashButton_actionPerformed(e);
	}
}
