package com.velvera.ipmi;

/**
 * Intel Node Manager requests (netFn 0x2E), sent straight to the BMC. Every request and reply
 * starts with the Intel manufacturer id 57 01 00; the methods return what follows it.
 * CMD_GET_CUPS_DATA [selector 1-5] -> [data of that selector] (CUPS = compute usage per second).
 * CMD_GET_CUPS_SENSOR [CUPS_SENSOR_CORE/IO/MEMORY] -> [reading 0-255, ...].
 */
public class IPMINM20Command extends IPMICommand {
	public static final byte NETFN_NM = 0x2E;
	public static final byte CMD_GET_CUPS_DATA = 0x65;
	public static final byte CMD_GET_CUPS_SENSOR = 0x6A;
	public static final byte CUPS_SENSOR_CORE = 0x01;
	public static final byte CUPS_SENSOR_IO = 0x02;
	public static final byte CUPS_SENSOR_MEMORY = 0x03;
	public static final byte[] INTEL_ID = { 0x57, 0x01, 0x00 };

	public IPMINM20Command(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** Byte 0 is the core CUPS reading. */
	public byte[] getCoreCUPSSensor() throws IPMIException {
		return sendNM(CMD_GET_CUPS_SENSOR, new byte[] { CUPS_SENSOR_CORE });
	}

	/** Byte 0 is the IO CUPS reading. */
	public byte[] getIOCUPSSensor() throws IPMIException {
		return sendNM(CMD_GET_CUPS_SENSOR, new byte[] { CUPS_SENSOR_IO });
	}

	/** Byte 0 is the memory CUPS reading. */
	public byte[] getMemoryCUPSSensor() throws IPMIException {
		return sendNM(CMD_GET_CUPS_SENSOR, new byte[] { CUPS_SENSOR_MEMORY });
	}

	/**
	 * The selector goes out as given, and the whole reply after the id is kept in CUPSData.
	 */
	public CUPSData getCUPSData(byte selector) throws IPMIException {
		return new CUPSData(selector, sendNM(CMD_GET_CUPS_DATA, new byte[] { selector }));
	}

	/** Sends one Node Manager request; returns the reply data after the manufacturer id. */
	byte[] sendNM(byte cmd, byte[] body) throws IPMIException {
		byte[] data = new byte[INTEL_ID.length + body.length];
		System.arraycopy(INTEL_ID, 0, data, 0, INTEL_ID.length);
		System.arraycopy(body, 0, data, INTEL_ID.length, body.length);
		IPMIMessage request = new IPMIMessage();
		// The netFn goes in the upper six bits and the LUN stays 0, so 0x2E is sent as 0xB8.
		request.setCommandAndData((byte) (NETFN_NM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (Node Manager " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		// A reply of exactly the 3-byte manufacturer id counts as short, so callers always get at
		// least one byte after the id.
		if (reply.data.length <= INTEL_ID.length) {
			throw new IPMIException("Short reply (Node Manager " + ByteUtility.byteToHex(cmd) + ")", reply);
		}
		// Only the 3-byte id prefix is dropped. For example, reply data 57 01 00 05 returns [05].
		return ByteUtility.getBytes(reply.data, INTEL_ID.length, reply.data.length - INTEL_ID.length);
	}

	/** The data of one CUPS data selector. */
	public static class CUPSData {
		public byte selector;
		public byte[] data;

		public CUPSData(byte selector, byte[] data) {
			this.selector = selector;
			this.data = data;
		}

		public String toString() {
			return "CUPS data " + selector + ": " + ByteUtility.bytesToHex(data).trim();
		}
	}
}
