package com.fennolio.kvm.jviewer.kvmpkts;

import java.nio.ByteBuffer;

/**
 * One keyboard report: set() converts a Java key code with the shared USBKeyProcessor (whose layout
 * the soft keyboard switches), report() wraps the 8 bytes in an IVTP header of type 0x04. A key
 * with no USB code gives an empty report.
 */
public class USBKeyboardRep implements USBMessage {
	private byte[] m_report;

	public USBKeyboardRep() {
	}

	public void set(int keyCode, int location, boolean pressed) {
		m_report = USBKeyProcessor.getInstance().convertKeyCode(keyCode, location, pressed);
	}

	public byte getModifiers() {
		return USBKeyProcessor.getInstance().getModifiers();
	}

	public byte[] report() {
		if (m_report == null)
			return new byte[0];
		IVTPPktHdr hdr = new IVTPPktHdr(IVTPPktHdr.ADVISER_HID_PKT, m_report.length, (short) 0);
		ByteBuffer buf = ByteBuffer.allocate(hdr.size() + m_report.length);
		buf.put(hdr.array());
		buf.put(m_report);
		return buf.array();
	}
}
