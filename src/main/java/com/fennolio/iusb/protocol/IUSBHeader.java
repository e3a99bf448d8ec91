package com.fennolio.iusb.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The header of every packet on a virtual-media connection (tcp/5120 CD/ISO, tcp/5123 floppy).
 * The protocol is ours; the media stand-in (standin.media.MediaStandIn) speaks it too.
 * <pre>
 * offset size  field           little-endian, like the viewer's IVTP header
 * 0      1     type            1 login          client to device, data = the KVM session token (ASCII)
 *                              2 login reply    device to client, status 0 accepted, 1 wrong token, 2 in use
 *                              3 SCSI request   device to client, data = 16-byte CDB (zero padded), then the
 *                                               data to write (WRITE(10) only)
 *                              4 SCSI response  client to device, status = SCSI status (00 GOOD,
 *                                               02 CHECK CONDITION: the device asks REQUEST SENSE), data = data read
 *                              5 close          either side, no data: the redirection ends
 * 1      1     status
 * 2      2     tag             number of the request, copied into its response
 * 4      4     dataPacketLen   number of data bytes after the header (at most 16 + 1 MiB)
 * </pre>
 * After connecting, the client sends the login and waits for the reply; then the device sends SCSI
 * requests, one at a time, each answered before the next. SCSI fields inside the CDB and the data
 * are big-endian, as SCSI has them. Blocks: 2048 bytes for the CD, 512 for the floppy.
 */
public class IUSBHeader {
	/**
	 * Header length in bytes; dataPacketLen counts only the bytes that follow it.
	 */
	public static final int SIZE = 8;

	public static final byte LOGIN = 1;
	public static final byte LOGIN_REPLY = 2;
	public static final byte SCSI_REQUEST = 3;
	public static final byte SCSI_RESPONSE = 4;
	public static final byte CLOSE = 5;

	public byte type;
	public byte status;
	public short tag;
	public int dataPacketLen;

	public IUSBHeader() {
	}

	/**
	 * status is an int, so constants and SCSI status values pass without a cast; only the low 8
	 * bits are kept.
	 */
	public IUSBHeader(byte type, int status, short tag) {
		this.type = type;
		this.status = (byte) status;
		this.tag = tag;
	}

	/** Reads the 8 header bytes at the buffer's position (BufferUnderflowException if fewer). */
	public void read(ByteBuffer buffer) {
		byte[] b = new byte[SIZE];
		buffer.get(b);
		// A separate buffer, so the caller's buffer keeps its own byte order and only moves 8
		// bytes ahead.
		ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		type = h.get();
		status = h.get();
		tag = h.getShort();
		dataPacketLen = h.getInt();
	}

	/** @return this header, with dataPacketLen set to the data's length, followed by the data */
	public byte[] packet(byte[] data) {
		// This also overwrites the field on this object. Example: 2048 data bytes give a 2056-byte
		// packet whose length field is 00 08 00 00.
		dataPacketLen = data.length;
		ByteBuffer p = ByteBuffer.allocate(SIZE + data.length).order(ByteOrder.LITTLE_ENDIAN);
		p.put(type).put(status).putShort(tag).putInt(dataPacketLen).put(data);
		return p.array();
	}
}
