package EvriVex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the device list to the main window's handler.
 */
class EvriVex_jDeviceList_mouseAdapter extends MouseAdapter {
	private EvriVex adaptee;

	EvriVex_jDeviceList_mouseAdapter(EvriVex adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * Every click is passed on; EvriVex opens the device only on a double click.
	 */
	public void mouseClicked(MouseEvent e) {
		adaptee.jDeviceList_mouseClicked(e);
	}
}
