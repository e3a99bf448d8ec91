package com.fennolio.kvm.jviewer.hid;

import java.awt.event.KeyEvent;

public class USBEncode extends KMEncode {

    public USBEncode() {	
    }

    /**
     * Produces no bytes: always returns 0 and leaves pkt untouched.
     */
    public int encodeKey(KeyEvent evt, byte[] pkt) {
	return 0;
    }

}
