package com.fennolio.iusb.protocol;

import com.fennolio.iusb.RedirProtocolException;

import java.nio.ByteBuffer;

/**
 * Reads the packets a device sends on one redirection connection (CDROMProtocol, FloppyProtocol).
 * Both methods start at the buffer's position, at an IUSB header.
 */
public abstract class RedirProtocol {

	/** @return the data length the header announces, or -1 when the buffer holds no whole header */
	public abstract int getDataLen(ByteBuffer buffer) throws RedirProtocolException;

	/** @return the whole packet (header and data), or null when the buffer holds less */
	public abstract RedirPacket getPacket(ByteBuffer buffer) throws RedirProtocolException;
}
