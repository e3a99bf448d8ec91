/*
 * Parses CD-ROM redirection messages from a ByteBuffer as an IUSB header followed by a SCSI
 * payload; a buffer too short to finish a read yields -1 or null rather than an exception.
 */
package com.fennolio.iusb.protocol;

import com.fennolio.iusb.RedirProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CDROMProtocol extends RedirProtocol {

	@Override
	public int getDataLen(ByteBuffer buffer) throws RedirProtocolException {
		int report_len = 0;

		IUSBHeader msg = new IUSBHeader();

		try {
			msg.read(buffer);

		} catch (BufferUnderflowException e) {
			// -1 signals that even the header is incomplete.
			return -1;
		}

		report_len = (int) msg.dataPacketLen;

		return report_len;
	}

	@Override
	public RedirPacket getPacket(ByteBuffer buffer) throws RedirProtocolException {
		IUSBHeader header = new IUSBHeader();

		try {
			header.read(buffer);

			RedirPacket pkt = new IUSBSCSI(header);
			pkt.readData(buffer);

			return pkt;
		} catch (BufferUnderflowException e) {
			return null;
		}
	}
}
