package com.velvera.ipmi;

import java.util.ArrayList;

/**
 * The system event log: Get SEL Info (0A/40) and Get SEL Entry (0A/43). Entries are read whole
 * (offset 0, FF bytes, so no reservation is needed), from the first one along the next-record IDs
 * until FFFF. Reserve SEL (0A/42) and Clear SEL (0A/47) empty it. Get/Set SEL Time (0A/48, 0A/49)
 * read and set the device clock (seconds since 1970, least significant byte first).
 */
public class IPMISELCommand extends IPMICommand {
	public static final byte NETFN_STORAGE = 0x0A;
	public static final byte GET_SEL_INFO = 0x40;
	public static final byte GET_SEL_ENTRY = 0x43;
	public static final byte RESERVE_SEL = 0x42;
	public static final byte CLEAR_SEL = 0x47;
	public static final byte GET_SEL_TIME = 0x48;
	public static final byte SET_SEL_TIME = 0x49;
	static final int LAST_RECORD = 0xFFFF;

	public IPMISELCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public SELInfo getSELInfoModal() throws IPMIException {
		byte[] data = send(GET_SEL_INFO, new byte[0]);
		if (data.length < 3) {
			throw new IPMIException("Get SEL Info: short reply");
		}
		return new SELInfo(data);
	}

	/** At most count entries, oldest first. */
	public ArrayList<SELRecord> getSELEntries(int count) throws IPMIException {
		ArrayList<SELRecord> list = new ArrayList<SELRecord>();
		// Record ID 0 asks for the first entry.
		int id = 0;
		for (int n = 0; n < count && id != LAST_RECORD; n++) {
			// Bytes 0-1 hold reservation 0 and bytes 2-3 the record ID. Offset 0 with length FF
			// reads the whole entry, which needs no reservation.
			byte[] request = new byte[] { 0, 0, 0, 0, 0, (byte) 0xFF };
			ByteUtility.intTo2Bytes(request, 2, id);
			byte[] data = send(GET_SEL_ENTRY, request);
			// The reply is the next record ID (2 bytes) followed by the entry.
			if (data.length < 2 + SELRecord.LENGTH) {
				throw new IPMIException("Get SEL Entry " + id + ": short reply");
			}
			list.add(new SELRecord(ByteUtility.getBytes(data, 2, SELRecord.LENGTH)));
			// The next ID is read after the entry is kept; FFFF ends the loop.
			id = ByteUtility.twoBytesToIntLSB(data, 0);
		}
		return list;
	}

	/** Reserve SEL (0A/42): the reservation ID that Clear SEL needs. */
	public int reserveSEL() throws IPMIException {
		byte[] data = send(RESERVE_SEL, new byte[0]);
		if (data.length < 2) {
			throw new IPMIException("Reserve SEL: short reply");
		}
		return ByteUtility.twoBytesToIntLSB(data, 0);
	}

	/** Empties the log: Reserve SEL, then Clear SEL (0A/47, "CLR", initiate erase). */
	public void clearSEL() throws IPMIException {
		// Bytes 0-1 get the reservation below. "CLR" and 0xAA start the erase.
		byte[] request = new byte[] { 0, 0, 'C', 'L', 'R', (byte) 0xAA };
		// The reservation is taken just before the clear; another Reserve SEL in between would
		// cancel it and the clear would fail.
		ByteUtility.intTo2Bytes(request, 0, reserveSEL());
		send(CLEAR_SEL, request);
	}

	/** the device clock, seconds since 1970 (UTC) */
	public long getSELTime() throws IPMIException {
		byte[] data = send(GET_SEL_TIME, new byte[0]);
		if (data.length < 4) {
			throw new IPMIException("Get SEL Time: short reply");
		}
		// The first four bytes, least significant first.
		return ByteUtility.fourBytesToLongByLSBFirst(data);
	}

	/** sets the device clock, seconds since 1970 (UTC) */
	public void setSELTime(long seconds) throws IPMIException {
		byte[] data = new byte[4];
		// The same byte order that Get SEL Time returns.
		ByteUtility.longTo4Bytes(data, 0, seconds);
		send(SET_SEL_TIME, data);
	}

	/** Sends one storage request; returns the reply data, or throws on no reply or an error code. */
	private byte[] send(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_STORAGE << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (SEL " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
