/*
 * Forwards every action event it receives to jFlashButton_actionPerformed on the FlashFirmwareATEN
 * dialog passed to its constructor, unchanged.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlashFirmwareATEN_jFlashButton_actionAdapter implements ActionListener
{
	private FlashFirmwareATEN adaptee;
	FlashFirmwareATEN_jFlashButton_actionAdapter(FlashFirmwareATEN adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jFlashButton_actionPerformed(e);
	}
}
