package com.velvera.ipmi;

/**
 * What Get SDR Repository Info (0A/20) tells: the number of records in the repository.
 */
public class SDRInfo {
	private int recordCount;

	/** Reply data: SDR version, record count (2, least significant byte first), free space, ... */
	SDRInfo(byte[] data) {
		// data[0] is the SDR version; for example, count bytes 0x2A 0x01 give 298.
		recordCount = ByteUtility.twoBytesToIntLSB(data, 1);
	}

	public int getRecordCount() {
		return recordCount;
	}
}
