package com.fennolio.kvm.jviewer.kvmpkts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One mouse report, in an IVTP header of type 0x04 with a 6-byte body: mode, buttons (bit 0 left,
 * bit 1 right, bit 2 middle), x and y as little-endian shorts. In absolute mode x and y are the
 * position scaled to 0..32767 across the view; a report at (0,0) (the view sends button presses
 * so) keeps the last position. In the other modes they are the signed movement.
 */
public class USBMouseRep implements USBMessage {
	/** Mode codes as the device and IPMI use them. */
	public static final byte RELATIVE_MOUSE_MODE = 1;
	public static final byte ABSOLUTE_MOUSE_MODE = 2;
	public static final byte OTHER_MOUSE_MODE = 3;
	public static final byte INVALID_MOUSE_MODE = -1;

	private static final int ABS_MAX = 32767;

	private byte m_mode;
	private byte m_buttons;
	private int m_x;
	private int m_y;
	private int m_absX;
	private int m_absY;

	public USBMouseRep() {
	}

	public void set(byte buttons, int x, int y, byte mode, int viewW, int viewH) {
		m_buttons = buttons;
		m_mode = mode;
		if (mode == ABSOLUTE_MOUSE_MODE) {
			if (x != 0 || y != 0) {
				m_absX = scale(x, viewW);
				m_absY = scale(y, viewH);
			}
			m_x = m_absX;
			m_y = m_absY;
		} else {
			m_x = x;
			m_y = y;
		}
	}

	private static int scale(int pos, int size) {
		if (size <= 1)
			return 0;
		return Math.max(0, Math.min(ABS_MAX, (int) ((long) pos * ABS_MAX / (size - 1))));
	}

	public byte[] report() {
		IVTPPktHdr hdr = new IVTPPktHdr(IVTPPktHdr.ADVISER_HID_PKT, 6, (short) 0);
		ByteBuffer buf = ByteBuffer.allocate(hdr.size() + 6);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(hdr.array());
		buf.put(m_mode);
		buf.put(m_buttons);
		buf.putShort((short) m_x);
		buf.putShort((short) m_y);
		return buf.array();
	}
}
