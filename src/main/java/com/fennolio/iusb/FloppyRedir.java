package com.fennolio.iusb;

import com.fennolio.iusb.protocol.FloppyProtocol;
import com.fennolio.kvm.jviewer.gui.JViewerApp;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * Floppy (or USB key) redirection of one device (tcp/5123): a floppy image, or a drive path read as
 * a file. 512-byte blocks, written back when the file is writable. Also reads the local keyboard
 * LEDs the viewer syncs to the host.
 */
public class FloppyRedir extends MediaRedir {

	/** @param dummy true for a throw-away instance (drive list, LEDs); it changes nothing */
	public FloppyRedir(boolean dummy, JViewerApp app) {
		super(app, new FloppyProtocol(), 512, false, "floppy");
	}

	/** @return the local floppy drives (/dev/fdN), maybe none */
	public String[] getFloppyList() {
		return drives("fd[0-9]+");
	}

	@Override
	protected void reportAbnormal() {
		app.reportFloppyAbnormal();
	}

	/** @return the local lock keys: bit 0 Num Lock, bit 1 Caps Lock, bit 2 Scroll Lock */
	public int ReadKeybdLEDStatus() {
		// E.g. Num Lock and Scroll Lock on give 0x05.
		return led(KeyEvent.VK_NUM_LOCK, 0x01) | led(KeyEvent.VK_CAPS_LOCK, 0x02) | led(KeyEvent.VK_SCROLL_LOCK, 0x04);
	}

	private static int led(int key, int bit) {
		try {
			return Toolkit.getDefaultToolkit().getLockingKeyState(key) ? bit : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
