package com.velvera.ipmi;

import java.util.ArrayList;

/**
 * Sensor data records and sensor readings: Get SDR Repository Info (0A/20), Reserve SDR Repository
 * (0A/22), Get SDR (0A/23) and Get Sensor Reading (04/2D).
 * <p>
 * Records are read in parts of PART bytes under one reservation: first the 5-byte header (which
 * gives the record's length and, with the reply, the next record ID), then the rest. A reservation
 * the BMC has cancelled (completion code C5) is renewed and the record read again.
 */
public class IPMISDRCommand extends IPMICommand {
	public static final byte NETFN_SENSOR = 0x04;
	public static final byte NETFN_STORAGE = 0x0A;
	public static final byte GET_SENSOR_READING = 0x2D;
	public static final byte GET_SDR_REPOSITORY_INFO = 0x20;
	public static final byte RESERVE_SDR_REPOSITORY = 0x22;
	public static final byte GET_SDR = 0x23;
	static final int PART = 16;
	static final int LAST_RECORD = 0xFFFF;
	static final byte CC_RESERVATION_CANCELLED = (byte) 0xC5;

	public IPMISDRCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** @return the repository info, or null on no reply or an error */
	public SDRInfo getSDRRepositoryInfoModal() {
		try {
			byte[] data = send(NETFN_STORAGE, GET_SDR_REPOSITORY_INFO, new byte[0]);
			return data.length < 3 ? null : new SDRInfo(data);
		} catch (IPMIException e) {
			return null;
		}
	}

	/**
	 * Reads the repository from its first record, at most count records, and keeps the sensor records
	 * (full and compact); other record types are skipped.
	 */
	public ArrayList<SDRRecord> getSDRsEx(int count) throws IPMIException {
		ArrayList<SDRRecord> list = new ArrayList<SDRRecord>();
		// One reservation serves the whole read. It is renewed only when the BMC cancels it.
		int reservation = reserve();
		// Record ID 0 asks for the first record.
		int id = 0;
		for (int n = 0; n < count && id != LAST_RECORD; n++) {
			byte[] record = null;
			int next = LAST_RECORD;
			// Attempts 0 to 2: a third cancelled reservation, or any other error, is thrown to the
			// caller.
			for (int attempt = 0; record == null; attempt++) {
				try {
					// The reply is the next ID (2 bytes) plus the 5-byte header, so part[6] is
					// header byte 4, the length after the header. Length 0x2B gives a 48-byte
					// record.
					byte[] part = getSDR(reservation, id, 0, 5);
					// The next ID comes from the first reply only; later parts repeat it.
					next = ByteUtility.twoBytesToIntLSB(part, 0);
					record = new byte[5 + (part[6] & 0xFF)];
					System.arraycopy(part, 2, record, 0, 5);
					// The remaining 43 bytes are read as 16, 16 and 11 bytes at offsets 5, 21 and
					// 37. The last offset is at most 245, so it fits the offset byte.
					for (int offset = 5; offset < record.length; offset += PART) {
						int length = Math.min(PART, record.length - offset);
						part = getSDR(reservation, id, offset, length);
						System.arraycopy(part, 2, record, offset, length);
					}
				} catch (IPMIException e) {
					IPMIMessage reply = e.getIPMIMessage();
					if (attempt >= 2 || reply == null || reply.completionCode != CC_RESERVATION_CANCELLED) {
						throw e;
					}
					// The record array exists before a part fails, so it must be reset or the loop
					// would end with a half-read record.
					record = null;
					reservation = reserve();
				}
			}
			// record[3] is the record type. The length minimums keep SDRRecord from reading past
			// the end; shorter sensor records are skipped silently.
			if ((record[3] == SDRRecord.FULL_SENSOR_RECORD && record.length >= 48)
					|| (record[3] == SDRRecord.COMPACT_SENSOR_RECORD && record.length >= 32)) {
				list.add(new SDRRecord(record));
			}
			// The loop stops when next is FFFF or after count records. A count of 0 still makes a
			// reservation.
			id = next;
		}
		return list;
	}

	/** Reads the sensor records as getSDRsEx does and puts them in SDRRecord's static maps. */
	public void getSDRs(int count) throws IPMIException {
		ArrayList<SDRRecord> list = getSDRsEx(count);
		// The maps are cleared only after the read succeeded; on an exception they keep their old
		// contents.
		SDRRecord.sensorNumberToSensorName.clear();
		SDRRecord.sensorNumberToSDRRecord.clear();
		for (SDRRecord r : list) {
			// Keys are unsigned decimal: sensor 0x81 is stored as "129".
			String key = "" + (r.getSensorNumber() & 0xFF);
			SDRRecord.sensorNumberToSensorName.put(key, r.getSensorName());
			SDRRecord.sensorNumberToSDRRecord.put(key, r);
		}
	}

	/**
	 * The raw reading byte; 0xFF when there is none: no reply, an error, the reading unavailable
	 * (bit 5 of the second byte) or scanning disabled (bit 6 clear).
	 */
	public byte getSensorReading(byte sensorNumber) {
		byte[] data = getFullSensorValue(sensorNumber);
		// A real reading of 0xFF cannot be told from "no reading".
		if (data == null || (data[1] & 0x20) != 0 || (data[1] & 0x40) == 0) {
			return (byte) 0xFF;
		}
		return data[0];
	}

	/**
	 * The Get Sensor Reading reply: [0] reading, [1] flags (bit 5 unavailable, bit 6 scanning
	 * enabled), [2] state bits 0-7, [3] (when sent) state bits 8-14; null on no reply, an error or a
	 * reply shorter than 3 bytes.
	 */
	public byte[] getFullSensorValue(byte sensorNumber) {
		try {
			byte[] data = send(NETFN_SENSOR, GET_SENSOR_READING, new byte[] { sensorNumber });
			return data.length < 3 ? null : data;
		} catch (IPMIException e) {
			return null;
		}
	}

	private int reserve() throws IPMIException {
		byte[] data = send(NETFN_STORAGE, RESERVE_SDR_REPOSITORY, new byte[0]);
		if (data.length < 2) {
			throw new IPMIException("Reserve SDR Repository: short reply");
		}
		return ByteUtility.twoBytesToIntLSB(data, 0);
	}

	/** Get SDR; the reply data is the next record ID (2) followed by length bytes of the record. */
	private byte[] getSDR(int reservation, int id, int offset, int length) throws IPMIException {
		byte[] request = new byte[6];
		ByteUtility.intTo2Bytes(request, 0, reservation);
		ByteUtility.intTo2Bytes(request, 2, id);
		request[4] = (byte) offset;
		request[5] = (byte) length;
		byte[] data = send(NETFN_STORAGE, GET_SDR, request);
		// This check keeps the copies from index 2 for length bytes inside the reply.
		if (data.length < 2 + length) {
			throw new IPMIException("Get SDR " + id + ": short reply");
		}
		return data;
	}

	/** Sends one request; returns the reply data, or throws on no reply or an error code. */
	private byte[] send(byte netFn, byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (netFn << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (netFn " + ByteUtility.byteToHex(netFn) + " cmd " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
