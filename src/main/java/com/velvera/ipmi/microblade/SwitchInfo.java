package com.velvera.ipmi.microblade;

/**
 * One switch module of a micro-blade chassis (switch record of
 * IPMIMicroBladeOEMCommand.CMD_GET_SWITCH_INFO). Switches are A1, A2, B1, B2 = index 0-3; the OEM
 * requests number them 1-4.
 */
public class SwitchInfo {
	/**
	 * fromRaw reads up to byte 51. The date text runs from 33 for 19 bytes, ending at 52.
	 */
	public static final int RECORD_LENGTH = 52;
	/**
	 * The order sets the index: NAMES[i] is switch i, which the OEM requests call number i + 1.
	 */
	static final String[] NAMES = { "A1", "A2", "B1", "B2" };

	private final int index;
	private boolean present;
	private boolean powerStatus;
	private boolean uid;
	public int error;
	private int ipSource;
	private String ipAddr = "";
	private String netMask = "";
	private String gateway = "";
	private String userName = "";
	private String dateTime = "";

	/** index 0-3 */
	public SwitchInfo(int index) {
		this.index = index;
	}

	public void fromRaw(byte[] r) {
		present = r[0] != 0;
		powerStatus = r[1] != 0;
		uid = r[2] != 0;
		error = r[3] & 0xFF;
		ipSource = r[4] & 0xFF;
		ipAddr = NodeSensorInfo.ip(r, 5);
		netMask = NodeSensorInfo.ip(r, 9);
		gateway = NodeSensorInfo.ip(r, 13);
		userName = NodeSensorInfo.text(r, 17, 16);
		// 19 bytes hold "yyyy-MM-dd HH:mm:ss" exactly, so no NUL is needed after it.
		dateTime = NodeSensorInfo.text(r, 33, 19);
	}

	/** "A1", "A2", "B1", "B2" (any case) -> 0-3, else -1. */
	public static int getIndex(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			// equalsIgnoreCase returns false for null, so a null name gives -1.
			if (NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** 0-3 */
	public int getIndex() {
		return index;
	}

	public boolean isPresent() {
		return present;
	}

	/** true when on */
	public boolean getPowerStatus() {
		return powerStatus;
	}

	/** true when the UID LED is on */
	public boolean getUid() {
		return uid;
	}

	/** 1 static, 2 DHCP */
	public int getIPSRC() {
		return ipSource;
	}

	public String getIPAddr() {
		return ipAddr;
	}

	public String getNetMask() {
		return netMask;
	}

	public String getGateway() {
		return gateway;
	}

	public String getUserName() {
		return userName;
	}

	/** the switch's clock, "yyyy-MM-dd HH:mm:ss" */
	public String getDateTime() {
		return dateTime;
	}

	/**
	 * Eight lines "name | value" (the switch panel reads them by position: line 5 holds Enabled or
	 * Disabled, line 6 Normal or an error).
	 */
	public String toFormatedString() {
		StringBuilder sb = new StringBuilder();
		// An index outside 0 to 3 prints its 1-based number instead of a name.
		line(sb, "Switch", index >= 0 && index < NAMES.length ? NAMES[index] : "" + (index + 1));
		line(sb, "Present", present ? "Yes" : "No");
		line(sb, "Power", powerStatus ? "On" : "Off");
		// Any source other than 1 or 2 prints Unknown.
		line(sb, "IP Source", ipSource == 2 ? "DHCP" : ipSource == 1 ? "Static" : "Unknown");
		line(sb, "IP Address", ipAddr);
		line(sb, "UID LED", uid ? "Enabled" : "Disabled");
		// For example, error 26 prints as "Switch error (0x1A)".
		line(sb, "Status", error == 0 ? "Normal" : "Switch error (0x" + Integer.toHexString(error).toUpperCase() + ")");
		line(sb, "Date Time", dateTime);
		return sb.toString();
	}

	private static void line(StringBuilder sb, String name, String value) {
		// Empty values print N/A. That covers a switch whose record was never read.
		sb.append(name).append(" | ").append(value.length() == 0 ? "N/A" : value).append('\n');
	}
}
