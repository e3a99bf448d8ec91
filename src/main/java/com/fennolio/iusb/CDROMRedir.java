package com.fennolio.iusb;

import com.fennolio.iusb.protocol.CDROMProtocol;
import com.fennolio.kvm.jviewer.gui.JViewerApp;

/**
 * CD/DVD redirection of one device (tcp/5120): an ISO image, or a drive path read as a file
 * (reading physical drives wanted a native library that is not here). 2048-byte blocks, read only.
 */
public class CDROMRedir extends MediaRedir {

	/**
	 * @param dummy true for a throw-away instance that only lists the drives; it changes nothing
	 * @throws RedirectionException never here (no native library to load)
	 */
	public CDROMRedir(boolean dummy, JViewerApp app) throws RedirectionException {
		// dummy is not used: every instance is alike, and nothing connects before start.
		super(app, new CDROMProtocol(), 2048, true, "CD-ROM");
	}

	/** @return the local CD/DVD drives (/dev/cdrom, /dev/srN), maybe none */
	public String[] getCDROMList() {
		// The whole name must match: cdrom, sr0 and sr12 match; sr and sra do not.
		return drives("cdrom|sr[0-9]+");
	}

	@Override
	protected void reportAbnormal() {
		app.reportCDROMAbnormal();
	}
}
