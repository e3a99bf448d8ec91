package com.fennolio.iusb.protocol;

import java.nio.ByteBuffer;

/**
 * A packet of a redirection connection whose header has been read; readData reads the rest.
 */
public abstract class RedirPacket {

	/** Reads the data that follows the header; BufferUnderflowException when the buffer holds less. */
	public abstract void readData(ByteBuffer buffer);
}
