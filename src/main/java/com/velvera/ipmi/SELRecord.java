package com.velvera.ipmi;

/**
 * One 16-byte SEL entry, read as a system event record (record type 02): record ID (2), record
 * type, time stamp (4, seconds since 1970, least significant byte first), generator ID (2), event
 * message format revision, sensor type, sensor number, event direction (bit 7, 1 = deassertion) and
 * event/reading type (bits 6..0), event data 1..3.
 */
public class SELRecord {
	static final int LENGTH = 16;

	private byte[] record;

	SELRecord(byte[] record) {
		// Keeps the caller's array itself, not a copy. The getters index up to 15, so it needs at
		// least LENGTH bytes.
		this.record = record;
	}

	public byte[] getTimeStamp() {
		// Bytes 3..6 are returned raw, least significant byte first.
		return ByteUtility.getBytes(record, 3, 4);
	}

	public byte getSensorType() {
		return record[10];
	}

	public byte getSensorNumber() {
		return record[11];
	}

	/** Event/reading type, bits 6..0 (01 threshold, 02..0C generic, 6F sensor-specific). */
	public byte getEventType() {
		// For example, byte 0x81 gives type 0x01 here and direction 0x80 in getEventDir.
		return (byte) (record[12] & 0x7F);
	}

	/** Event direction, bit 7 kept in place: 0x00 assertion, 0x80 deassertion. */
	public byte getEventDir() {
		return (byte) (record[12] & 0x80);
	}

	public byte getEventData1() {
		return record[13];
	}

	public byte getEventData2() {
		return record[14];
	}

	public byte getEventData3() {
		return record[15];
	}

	/** The fields in hex, then the raw bytes. */
	public String toString() {
		// Record ID and generator ID are stored least significant byte first, so the high byte is
		// printed first.
		return "Record ID " + ByteUtility.byteToHex(record[1]) + ByteUtility.byteToHex(record[0])
				+ ", record type " + ByteUtility.byteToHex(record[2])
				+ ", generator ID " + ByteUtility.byteToHex(record[8]) + ByteUtility.byteToHex(record[7])
				+ ", EvM rev " + ByteUtility.byteToHex(record[9])
				+ ", sensor type " + ByteUtility.byteToHex(record[10])
				+ ", sensor number " + ByteUtility.byteToHex(record[11])
				+ ", event dir/type " + ByteUtility.byteToHex(record[12])
				+ ", event data " + ByteUtility.bytesToHex(ByteUtility.getBytes(record, 13, 3)).trim()
				+ " [" + ByteUtility.bytesToHex(record).trim() + "]";
	}
}
