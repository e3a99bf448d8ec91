package com.fennolio.kvm.jviewer.kvmpkts;

/**
 * A keyboard or mouse report as sent on the keyboard/mouse socket.
 */
public interface USBMessage {
	/** @return the whole packet (IVTP header and body); empty when there is nothing to send */
	byte[] report();
}
