package com.velvera.ipmi;

/**
 * What Get SEL Info (0A/40) tells: the number of entries in the system event log.
 */
public class SELInfo {
	private int logEntries;

	/** Reply data: SEL version, entries (2, least significant byte first), free space, ... */
	SELInfo(byte[] data) {
		// data[0] is the SEL version; for example, entry bytes 0x10 0x00 give 16.
		logEntries = ByteUtility.twoBytesToIntLSB(data, 1);
	}

	public int getLogEntries() {
		return logEntries;
	}
}
