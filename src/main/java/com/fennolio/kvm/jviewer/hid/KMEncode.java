package com.fennolio.kvm.jviewer.hid;

import java.awt.event.KeyEvent;

/**
 * Turns a key event into the bytes of a keyboard packet.
 */
public abstract class KMEncode {
    public abstract int encodeKey(KeyEvent evt, byte[] pkt);
}
