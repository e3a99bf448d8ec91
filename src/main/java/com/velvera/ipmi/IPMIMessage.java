package com.velvera.ipmi;

/**
 * One IPMI request or reply. A request holds netFn&lt;&lt;2|lun, the command and its data; a reply holds
 * the completion code and the data that follows it.
 */
public class IPMIMessage {
	public byte netFnLun;
	public byte command;
	public byte completionCode;
	public byte[] data = new byte[0];

	public void setCommandAndData(byte netFnLun, byte command, byte[] data) {
		this.netFnLun = netFnLun;
		this.command = command;
		// null is stored as an empty array, so data.length never throws.
		this.data = data == null ? new byte[0] : data;
	}

	public String toString() {
		// Masking before the shift keeps a negative byte from sign-extending into the netFn; 0xB0
		// shows as 0x2C.
		return "netFn=" + ByteUtility.byteToHex((byte) ((netFnLun & 0xFF) >> 2)) + " cmd=" + ByteUtility.byteToHex(command)
				+ " cc=" + ByteUtility.byteToHex(completionCode) + " data=" + ByteUtility.bytesToHex(data).trim();
	}
}
