package com.velvera.ipmi;

/**
 * LAN configuration of channel 1 through the standard Get/Set LAN Configuration Parameters
 * requests (netFn 0x0C, cmd 0x02/0x01, IPMI v2.0 section 23.1-23.2): IP address source (param 4:
 * 1 static, 2 DHCP), IP address (3), subnet mask (6), default gateway (12), SNMP community string
 * (16, 18 bytes), number of alert destinations (17), destination type (18) and destination
 * address (19) of the PET trap destinations, VLAN ID (20). Getters give null (or 0) and setters
 * false when the request fails; only setVLANEnabled throws.
 */
public class IPMILanCommand extends IPMICommand {
	/**
	 * Sent as netFn << 2 with LUN 0, so the request carries 0x0C << 2 = 0x30.
	 */
	public static final byte NETFN_TRANSPORT = 0x0C;
	public static final byte SET_LAN_CONFIG = 0x01;
	public static final byte GET_LAN_CONFIG = 0x02;
	public static final byte CHANNEL = 0x01;

	public static final byte PARAM_IP = 3;
	public static final byte PARAM_IP_SOURCE = 4;
	public static final byte PARAM_SUBNET_MASK = 6;
	public static final byte PARAM_GATEWAY = 12;
	public static final byte PARAM_COMMUNITY = 16;
	public static final byte PARAM_DESTINATION_COUNT = 17;
	public static final byte PARAM_DESTINATION_TYPE = 18;
	public static final byte PARAM_DESTINATION_ADDRESS = 19;
	public static final byte PARAM_VLAN_ID = 20;

	public IPMILanCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** true for a dotted IPv4 address of four parts 0..255 */
	public static boolean isIPAddress(String ip) {
		// This only checks the digit-and-dot shape; anything ipToBytes rejects with
		// NumberFormatException also gives false.
		if (ip == null || !ip.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		try {
			ByteUtility.ipToBytes(ip);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 1 static, 2 DHCP; 0 when the request fails */
	public byte getLanSettingType() {
		byte[] d = getParameter(PARAM_IP_SOURCE, (byte) 0, 1);
		// Only bits 0-3 hold the source; the high bits are masked off.
		return d == null ? 0 : (byte) (d[0] & 0x0F);
	}

	public boolean setLanSettingType(byte type) {
		return setParameter(PARAM_IP_SOURCE, new byte[] { type });
	}

	public String getIP() {
		return getAddress(PARAM_IP);
	}

	public boolean setIP(String ip) {
		return setAddress(PARAM_IP, ip);
	}

	public String getSubnetMask() {
		return getAddress(PARAM_SUBNET_MASK);
	}

	public boolean setSubnetMask(String mask) {
		return setAddress(PARAM_SUBNET_MASK, mask);
	}

	public String getGatewayIP() {
		return getAddress(PARAM_GATEWAY);
	}

	public boolean setGatewayIP(String gateway) {
		return setAddress(PARAM_GATEWAY, gateway);
	}

	public String getCommunityString() {
		byte[] d = getParameter(PARAM_COMMUNITY, (byte) 0, 18);
		if (d == null) {
			return null;
		}
		// The field is 18 bytes, NUL padded; the text ends at the first 0, or after 18 bytes when
		// there is none.
		int n = 0;
		while (n < 18 && d[n] != 0) {
			n++;
		}
		return new String(d, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** at most 18 characters are kept */
	public boolean setCommunityString(String community) {
		// Always sends exactly 18 bytes, zero padded. Longer text is cut at 18, and characters
		// outside Latin-1 become '?'.
		byte[] d = new byte[18];
		byte[] s = community.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		System.arraycopy(s, 0, d, 0, Math.min(s.length, 18));
		return setParameter(PARAM_COMMUNITY, d);
	}

	/** the number of alert destinations (selectors 1..N; 0 is the volatile one); 0 on failure */
	public int getNumberOfDestination() {
		byte[] d = getParameter(PARAM_DESTINATION_COUNT, (byte) 0, 1);
		// Only the low 4 bits hold the count, so it is at most 15.
		return d == null ? 0 : d[0] & 0x0F;
	}

	/** the IP of destination index, or null */
	public String getDestinationIP(byte index) {
		// set selector, address format, gateway selector, IP (4), MAC (6)
		byte[] d = getParameter(PARAM_DESTINATION_ADDRESS, index, 13);
		if (d == null) {
			return null;
		}
		// Bytes 0-2 are the selector, the format and the gateway selector, so the IP is at 3-6.
		return (d[3] & 0xFF) + "." + (d[4] & 0xFF) + "." + (d[5] & 0xFF) + "." + (d[6] & 0xFF);
	}

	/** mac as six hex parts separated by ':' or '-' */
	public boolean setDesitnationIPandMAC(byte index, String ip, String mac) {
		try {
			byte[] d = new byte[13];
			d[0] = index;
			d[1] = 0x00; // IPv4, IP and MAC follow
			d[2] = 0x00; // default gateway
			System.arraycopy(ByteUtility.ipToBytes(ip), 0, d, 3, 4);
			// A null mac, fewer than six parts or a non-hex part throws; the catch below turns
			// that into false.
			String[] parts = mac.split("[:-]");
			for (int i = 0; i < 6; i++) {
				d[7 + i] = (byte) Integer.parseInt(parts[i], 16);
			}
			return setParameter(PARAM_DESTINATION_ADDRESS, d);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** destination index becomes an unacknowledged PET trap destination (timeout 3 s, 3 retries) */
	public boolean setDefaultPEFDestinationType(byte index) {
		// After the selector come the type, the acknowledge timeout in seconds and the retries.
		return setParameter(PARAM_DESTINATION_TYPE, new byte[] { index, 0x00, 3, 3 });
	}

	/** VLAN ID 1..4094 with the enable bit */
	public boolean setVLANEnabled(boolean enabled, int vlanID) throws IPMIException {
		if (vlanID < 0 || vlanID > 4094) {
			throw new IPMIException("VLAN ID out of range: " + vlanID);
		}
		// 12-bit ID, low byte first, then the high 4 bits with bit 7 as enable. For example, 100
		// enabled gives {0x64, 0x80} and 4094 enabled gives {0xFE, 0x8F}.
		byte[] d = new byte[] { (byte) (vlanID & 0xFF), (byte) (((vlanID >> 8) & 0x0F) | (enabled ? 0x80 : 0)) };
		// Built here rather than through setParameter, so a refusal throws with its completion
		// code.
		IPMIMessage reply = send(SET_LAN_CONFIG, concat(new byte[] { CHANNEL, PARAM_VLAN_ID }, d));
		if (reply == null) {
			throw new IPMIException("No reply (set VLAN)");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return true;
	}

	private String getAddress(byte param) {
		byte[] d = getParameter(param, (byte) 0, 4);
		if (d == null) {
			return null;
		}
		return (d[0] & 0xFF) + "." + (d[1] & 0xFF) + "." + (d[2] & 0xFF) + "." + (d[3] & 0xFF);
	}

	private boolean setAddress(byte param, String ip) {
		try {
			return setParameter(param, ByteUtility.ipToBytes(ip));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** the parameter data (without the revision byte), or null when shorter than min or failed */
	byte[] getParameter(byte param, byte setSelector, int min) {
		IPMIMessage reply = send(GET_LAN_CONFIG, new byte[] { CHANNEL, param, setSelector, 0x00 });
		// data[0] is the parameter revision byte, so at least 1 + min bytes are needed; a shorter
		// reply counts as failure.
		if (reply == null || reply.completionCode != 0 || reply.data.length < 1 + min) {
			return null;
		}
		return ByteUtility.getBytes(reply.data, 1, reply.data.length - 1);
	}

	boolean setParameter(byte param, byte[] data) {
		// Data is channel, parameter, then the parameter bytes.
		IPMIMessage reply = send(SET_LAN_CONFIG, concat(new byte[] { CHANNEL, param }, data));
		return reply != null && reply.completionCode == 0;
	}

	private IPMIMessage send(byte cmd, byte[] data) {
		// Without an interface, getters give null or 0 and setters false; setVLANEnabled throws
		// "No reply".
		if (ipmiInterface == null) {
			return null;
		}
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_TRANSPORT << 2), cmd, data);
		return ipmiInterface.send(request);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
