package com.fennolio.iusb.protocol;

import java.nio.ByteBuffer;

/**
 * A SCSI request from the device (IUSB header type 3): the 16-byte CDB and the data to write, with
 * the fields of the commands a CD and a floppy answer, and the builder of its response (type 4).
 */
public class IUSBSCSI extends RedirPacket {
	public static final int CDB_SIZE = 16;

	public static final int TEST_UNIT_READY = 0x00;
	public static final int REQUEST_SENSE = 0x03;
	public static final int INQUIRY = 0x12;
	public static final int MODE_SENSE_6 = 0x1A;
	public static final int READ_CAPACITY = 0x25;
	public static final int READ_10 = 0x28;
	public static final int WRITE_10 = 0x2A;
	public static final int READ_TOC = 0x43;
	public static final int MODE_SENSE_10 = 0x5A;

	/** SCSI status of a response */
	public static final int GOOD = 0x00;
	public static final int CHECK_CONDITION = 0x02;

	public IUSBHeader header;
	public byte[] cdb = new byte[CDB_SIZE];
	/** the data to write; empty for every command but WRITE(10) */
	public byte[] data;

	public IUSBSCSI(IUSBHeader header) {
		this.header = header;
	}

	/** Reads dataPacketLen bytes: the CDB (fewer bytes only in a packet without one, e.g. close), then the data. */
	@Override
	public void readData(ByteBuffer buffer) {
		// A negative length is taken as 0. Example: dataPacketLen 16 + 2048 leaves one 2048-byte
		// WRITE(10) block in data.
		int cdbLen = Math.min(Math.max(header.dataPacketLen, 0), CDB_SIZE);
		buffer.get(cdb, 0, cdbLen);
		data = new byte[Math.max(header.dataPacketLen, 0) - cdbLen];
		buffer.get(data);
	}

	public int opCode() {
		return cdb[0] & 0xFF;
	}

	/** logical block address of READ(10)/WRITE(10): CDB bytes 2-5 */
	public long lba() {
		// The top byte is widened to long first, so an address of 0x80000000 or more stays
		// positive.
		return ((cdb[2] & 0xFFL) << 24) | ((cdb[3] & 0xFF) << 16) | ((cdb[4] & 0xFF) << 8) | (cdb[5] & 0xFF);
	}

	/** transfer length in blocks of READ(10)/WRITE(10), allocation length of READ TOC/MODE SENSE(10): bytes 7-8 */
	public int length10() {
		// Unsigned, 0 to 65535.
		return ((cdb[7] & 0xFF) << 8) | (cdb[8] & 0xFF);
	}

	/** allocation length of INQUIRY, REQUEST SENSE, MODE SENSE(6): byte 4 (at most 255) */
	public int length6() {
		return cdb[4] & 0xFF;
	}

	/** @return the response packet: header type 4 with this request's tag and the status, then the data */
	public byte[] response(int status, byte[] dataIn) {
		return new IUSBHeader(IUSBHeader.SCSI_RESPONSE, status, header.tag).packet(dataIn);
	}
}
