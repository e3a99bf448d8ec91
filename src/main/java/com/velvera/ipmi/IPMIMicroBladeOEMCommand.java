package com.velvera.ipmi;

import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * OEM requests to a micro-blade CMM (netFn 0x30). Blades are 0-27 (A1-A14, B1-B14), nodes 0-3,
 * power supplies 1-8, switches 1-4 (A1, A2, B1, B2). Numbers of two bytes are least significant
 * byte first, addresses are 4 bytes as written, text is NUL padded.
 * <pre>
 * CMD_GET_BLADE_INFO                         -> 28 x [present 0/1, node count 0-4]
 * CMD_GET_NODE_INFO   blade node             -> node record (NodeSensorInfo.RECORD_LENGTH bytes):
 *     0 status (bit 0: the node's BMC answers), 1 power (0 off, 1 on, 2 failure),
 *     2 UID (0 off, 2 on), 3 error (0 none), 4-7 BMC IP, 8-11 mask, 12-15 gateway, 16-21 MAC,
 *     22 IP source (1 static, 2 DHCP), 23-24 power draw W, 25 CPU temp, 26 system temp (C, 0 none),
 *     27-42 server name (16), 43-58 BMC user name, 59-74 password (16 each, encrypted as
 *     NodeSensorInfo describes)
 * CMD_SET_NODE        blade node param value -> []; param NODE_NAME text (16 at most),
 *     NODE_IP / NODE_MASK / NODE_GATEWAY [4], NODE_MAC [6], NODE_IP_SOURCE [1 static, 2 DHCP],
 *     NODE_POWER [chassis control: 0 down, 1 up, 2 cycle, 3 reset, 5 soft shutdown], NODE_UID [0/1]
 * CMD_GET_PSU_INFO    psu                    -> PSU record (PowerSupplyInfo.RECORD_LENGTH bytes):
 *     0 present, 1 power (0 off, 1 on, 2 failure), 2 error, 3 temp, 4 temp high limit (C),
 *     5-6 fan 1 rpm, 7-8 fan 1 low limit, 9-10 fan 2 rpm, 11-12 fan 2 low limit, 13-14 output W,
 *     15-16 AC RMS current (0.01 A), 17-18 DC output current (0.1 A), 19-20 firmware major, minor,
 *     21 FRU version
 * CMD_SET_PSU_POWER   psu 0/1                -> []  (off / on)
 * CMD_GET_SWITCH_INFO switch                 -> switch record (SwitchInfo.RECORD_LENGTH bytes):
 *     0 present, 1 power 0/1, 2 UID 0/1, 3 error, 4 IP source (1 static, 2 DHCP), 5-8 IP,
 *     9-12 mask, 13-16 gateway, 17-32 user name (16), 33-51 clock "yyyy-MM-dd HH:mm:ss"
 * CMD_SET_SWITCH      switch param value     -> []; param SWITCH_IP_SOURCE [1/2], SWITCH_IP /
 *     SWITCH_MASK / SWITCH_GATEWAY [4], SWITCH_USERNAME / SWITCH_PASSWORD text (16 at most),
 *     SWITCH_POWER [0 off, 1 on, 2 reset], SWITCH_UID [0/1]
 * CMD_GET_MISC_INFO                          -> [fan mode 0 auto / 1 manual, user fan speed 0-9]
 * CMD_SET_FAN         FAN_SET_MODE 0/1       -> []  (auto / manual)
 *                     FAN_SET_SPEED 0-9      -> []  (level 1-10)
 * </pre>
 * Completion codes: C9 index out of range, CB module not present, CC bad value.
 * <p>
 * Getters throw IPMIException when nothing answers or the CMM refuses. The boolean setters give
 * false for a value they cannot send (no request goes out) or that the CMM refuses, and throw when
 * nothing answers; setNodeName and setSwitchPassword give false then too. The void setters throw on
 * every failure.
 */
public class IPMIMicroBladeOEMCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_GET_BLADE_INFO = (byte) 0x90;
	public static final byte CMD_GET_NODE_INFO = (byte) 0x91;
	public static final byte CMD_SET_NODE = (byte) 0x92;
	public static final byte CMD_GET_PSU_INFO = (byte) 0x93;
	public static final byte CMD_SET_PSU_POWER = (byte) 0x94;
	public static final byte CMD_GET_SWITCH_INFO = (byte) 0x95;
	public static final byte CMD_SET_SWITCH = (byte) 0x96;
	public static final byte CMD_GET_MISC_INFO = (byte) 0x97;
	public static final byte CMD_SET_FAN = (byte) 0x98;

	public static final byte NODE_NAME = 0;
	public static final byte NODE_IP = 1;
	public static final byte NODE_MASK = 2;
	public static final byte NODE_GATEWAY = 3;
	public static final byte NODE_MAC = 4;
	public static final byte NODE_IP_SOURCE = 5;
	public static final byte NODE_POWER = 6;
	public static final byte NODE_UID = 7;

	public static final byte SWITCH_IP_SOURCE = 0;
	public static final byte SWITCH_IP = 1;
	public static final byte SWITCH_MASK = 2;
	public static final byte SWITCH_GATEWAY = 3;
	public static final byte SWITCH_USERNAME = 4;
	public static final byte SWITCH_PASSWORD = 5;
	public static final byte SWITCH_POWER = 6;
	public static final byte SWITCH_UID = 7;

	public static final byte FAN_SET_MODE = 0;
	public static final byte FAN_SET_SPEED = 1;

	/**
	 * A1-A14 and B1-B14; the blade info reply holds 2 bytes per blade, 56 in all.
	 */
	public static final int BLADES = 28;
	/**
	 * The field width for names, user names and passwords; text() rejects anything longer.
	 */
	public static final int TEXT_LENGTH = 16;

	public IPMIMicroBladeOEMCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/* ---------------------------------------------------------------- records */

	public byte[] getBladeRecords() throws IPMIException {
		// Each pair of bytes is [present, node count], in blade order.
		return check(send(CMD_GET_BLADE_INFO, new byte[0]), BLADES * 2, "blade info");
	}

	public byte[] getNodeRecord(int blade, int node) throws IPMIException {
		// The casts keep only the low 8 bits and nothing checks the range here; an out-of-range
		// index comes back as C9 and throws.
		return check(send(CMD_GET_NODE_INFO, new byte[] { (byte) blade, (byte) node }), NodeSensorInfo.RECORD_LENGTH,
				"node info");
	}

	public byte[] getPowerSupplyRecord(int psu) throws IPMIException {
		return check(send(CMD_GET_PSU_INFO, new byte[] { (byte) psu }), PowerSupplyInfo.RECORD_LENGTH,
				"power supply info");
	}

	public byte[] getSwitchRecord(int sw) throws IPMIException {
		return check(send(CMD_GET_SWITCH_INFO, new byte[] { (byte) sw }), SwitchInfo.RECORD_LENGTH, "switch info");
	}

	public byte[] getSystemMiscRecord() throws IPMIException {
		return check(send(CMD_GET_MISC_INFO, new byte[0]), 2, "misc info");
	}

	/* ---------------------------------------------------------------- nodes */

	private NodeSensorInfo node(int blade, int node) throws IPMIException {
		// Built fresh for each call, so every node getter sends its own Get Node Info; reading
		// five fields costs five requests.
		NodeSensorInfo n = new NodeSensorInfo(blade, node);
		n.fromRaw(getNodeRecord(blade, node));
		return n;
	}

	public String getNodeName(int blade, int node) throws IPMIException {
		return node(blade, node).getServerName();
	}

	public String getNodeLanIP(int blade, int node) throws IPMIException {
		return node(blade, node).getBMCIP();
	}

	public String getNodeLanSubnetMask(int blade, int node) throws IPMIException {
		return node(blade, node).getBMCMask();
	}

	public String getNodeLanGateway(int blade, int node) throws IPMIException {
		return node(blade, node).getBMCGateway();
	}

	public String getNodeLanMAC(int blade, int node) throws IPMIException {
		return node(blade, node).getBMCMAC();
	}

	/** "Static" or "DHCP". */
	public String getNodeLanDHCP(int blade, int node) throws IPMIException {
		// Any source other than 2, including 0, reads as "Static".
		return node(blade, node).getIPSource() == 2 ? "DHCP" : "Static";
	}

	/** 0 off, 1 on, 2 failure. */
	public byte getNodeStatus(int blade, int node) throws IPMIException {
		return (byte) node(blade, node).getPowerStatus();
	}

	/** 0 off, 1 on. */
	public byte getNodeUIDLED(int blade, int node) throws IPMIException {
		// The record uses 0 off and 2 on; any nonzero value gives 1.
		return (byte) (node(blade, node).getUid() == 0 ? 0 : 1);
	}

	public boolean setNodeName(int blade, int node, String name) {
		// Checked before anything is sent. Bad text, a refusal and a missing reply all give false,
		// so the caller cannot tell them apart.
		byte[] b = text(name);
		if (b == null) {
			return false;
		}
		try {
			return setNode(blade, node, NODE_NAME, b);
		} catch (IPMIException e) {
			return false;
		}
	}

	public boolean setNodeLanIP(int blade, int node, String ip) throws IPMIException {
		// A bad address makes ip() null, so setNode gives false and sends nothing.
		return setNode(blade, node, NODE_IP, ip(ip));
	}

	public boolean setNodeLanSubnetMask(int blade, int node, String mask) throws IPMIException {
		return setNode(blade, node, NODE_MASK, ip(mask));
	}

	public boolean setNodeLanGateway(int blade, int node, String gateway) throws IPMIException {
		return setNode(blade, node, NODE_GATEWAY, ip(gateway));
	}

	public boolean setNodeLanMAC(int blade, int node, String mac) throws IPMIException {
		return setNode(blade, node, NODE_MAC, mac(mac));
	}

	/** source 1 static, 2 DHCP. */
	public boolean setNodeLanDHCP(int blade, int node, int source) throws IPMIException {
		if (source != 1 && source != 2) {
			return false;
		}
		return setNode(blade, node, NODE_IP_SOURCE, new byte[] { (byte) source });
	}

	/** action as in Chassis Control: 0 down, 1 up, 2 cycle, 3 reset, 5 soft shutdown. */
	public boolean setNodeStatus(int blade, int node, int action) throws IPMIException {
		// action is not checked here; the CMM refuses other values with CC.
		return setNode(blade, node, NODE_POWER, new byte[] { (byte) action });
	}

	/** on 1, off 0. */
	public boolean setNodeUIDLED(int blade, int node, byte on) throws IPMIException {
		// Any nonzero value sends 1.
		return setNode(blade, node, NODE_UID, new byte[] { (byte) (on == 0 ? 0 : 1) });
	}

	private boolean setNode(int blade, int node, byte param, byte[] value) throws IPMIException {
		// null means the value failed its check; nothing is sent.
		if (value == null) {
			return false;
		}
		byte[] data = new byte[3 + value.length];
		data[0] = (byte) blade;
		data[1] = (byte) node;
		data[2] = param;
		System.arraycopy(value, 0, data, 3, value.length);
		return sendSet(CMD_SET_NODE, data);
	}

	/* ---------------------------------------------------------------- power supplies and fans */

	public void setPowerStatus(int psu, boolean on) throws IPMIException {
		// The reply data is ignored; send throws on no reply or any nonzero code, so returning
		// means the CMM accepted it.
		send(CMD_SET_PSU_POWER, new byte[] { (byte) psu, (byte) (on ? 1 : 0) });
	}

	/** 0 auto, 1 manual. */
	public byte getFanMode() throws IPMIException {
		// Index 0 always exists because check guarantees 2 bytes.
		return getSystemMiscRecord()[0];
	}

	public void setFanMode(boolean isAuto) throws IPMIException {
		// The wire value is the inverse of the flag: auto sends 0.
		send(CMD_SET_FAN, new byte[] { FAN_SET_MODE, (byte) (isAuto ? 0 : 1) });
	}

	/** index 0-9 for level 1-10. */
	public void setFanSpeed(int index) throws IPMIException {
		// index is not checked; 0-9 select levels 1-10.
		send(CMD_SET_FAN, new byte[] { FAN_SET_SPEED, (byte) index });
	}

	/* ---------------------------------------------------------------- switches */

	private SwitchInfo switchInfo(int sw) throws IPMIException {
		// The request and message use the 1-based sw, SwitchInfo gets sw - 1. An absent switch
		// throws even after a successful reply.
		SwitchInfo s = new SwitchInfo(sw - 1);
		s.fromRaw(getSwitchRecord(sw));
		if (!s.isPresent()) {
			throw new IPMIException("Switch " + sw + " is not present");
		}
		return s;
	}

	public String getSwitchIP(int sw) throws IPMIException {
		return switchInfo(sw).getIPAddr();
	}

	public String getSwitchMask(int sw) throws IPMIException {
		return switchInfo(sw).getNetMask();
	}

	public String getSwitchUsername(int sw) throws IPMIException {
		return switchInfo(sw).getUserName();
	}

	public String getSwitchTime(int sw) throws IPMIException {
		return switchInfo(sw).getDateTime();
	}

	/** 0 off, 1 on. */
	public byte getSwitchPowerStatus(int sw) throws IPMIException {
		// getPowerStatus is a boolean, mapped to 0/1.
		return (byte) (switchInfo(sw).getPowerStatus() ? 1 : 0);
	}

	/** source 1 static, 2 DHCP. */
	public boolean setSwitchDHCPStatus(int sw, int source) throws IPMIException {
		if (source != 1 && source != 2) {
			return false;
		}
		return setSwitch(sw, SWITCH_IP_SOURCE, new byte[] { (byte) source });
	}

	public boolean setSwitchIP(int sw, String ip) throws IPMIException {
		return setSwitch(sw, SWITCH_IP, ip(ip));
	}

	public boolean setSwitchMask(int sw, String mask) throws IPMIException {
		return setSwitch(sw, SWITCH_MASK, ip(mask));
	}

	public boolean setSwitchGateway(int sw, String gateway) throws IPMIException {
		return setSwitch(sw, SWITCH_GATEWAY, ip(gateway));
	}

	public boolean setSwitchUsername(int sw, String name) throws IPMIException {
		// An invalid name gives false with nothing sent; a missing reply throws.
		return setSwitch(sw, SWITCH_USERNAME, text(name));
	}

	public boolean setSwitchPassword(int sw, String password) {
		try {
			// Unlike setSwitchUsername, a missing reply also gives false here.
			return setSwitch(sw, SWITCH_PASSWORD, text(password));
		} catch (IPMIException e) {
			return false;
		}
	}

	/** status 1 on, 0 off. */
	public void setSwitchPowerStatus(int sw, byte status) throws IPMIException {
		// Sent through send rather than setSwitch, so a refusal throws instead of giving false.
		send(CMD_SET_SWITCH, new byte[] { (byte) sw, SWITCH_POWER, (byte) (status == 0 ? 0 : 1) });
	}

	public void setSwitchPowerReset(int sw) throws IPMIException {
		// Value 2 of SWITCH_POWER is reset.
		send(CMD_SET_SWITCH, new byte[] { (byte) sw, SWITCH_POWER, 2 });
	}

	/** on 1, off 0. */
	public boolean setSwitchUID(int sw, int on) throws IPMIException {
		return setSwitch(sw, SWITCH_UID, new byte[] { (byte) (on == 0 ? 0 : 1) });
	}

	private boolean setSwitch(int sw, byte param, byte[] value) throws IPMIException {
		if (value == null) {
			return false;
		}
		// Layout is switch, param, value; unlike setNode there is no node byte.
		byte[] data = new byte[2 + value.length];
		data[0] = (byte) sw;
		data[1] = param;
		System.arraycopy(value, 0, data, 2, value.length);
		return sendSet(CMD_SET_SWITCH, data);
	}

	/* ---------------------------------------------------------------- helpers */

	/** The address as 4 bytes, or null when it is not a dotted IPv4 address. */
	private static byte[] ip(String ip) {
		if (ip == null) {
			return null;
		}
		try {
			return ByteUtility.ipToBytes(ip);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "0C:C4:7A:10:A1:01" (or with '-') as 6 bytes, or null. */
	private static byte[] mac(String mac) {
		// Exactly six two-digit hex groups; ':' and '-' may even be mixed. Surrounding spaces are
		// trimmed for both the match and the split.
		if (mac == null || !mac.trim().matches("[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}")) {
			return null;
		}
		String[] parts = mac.trim().split("[:-]");
		byte[] b = new byte[6];
		for (int i = 0; i < 6; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	/** Printable text of 1-16 bytes, or null. */
	private static byte[] text(String s) {
		if (s == null) {
			return null;
		}
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		// Empty text and more than 16 bytes are rejected. The pattern admits printable ASCII only,
		// so characters that Latin-1 turns into '?' are still refused.
		if (b.length == 0 || b.length > TEXT_LENGTH || !s.matches("[\\x20-\\x7E]+")) {
			return null;
		}
		return b;
	}

	private static byte[] check(byte[] data, int length, String what) throws IPMIException {
		// A short reply throws. A longer one is cut to length, so callers always get exactly
		// length bytes.
		if (data.length < length) {
			throw new IPMIException("Short reply to get " + what + " (" + data.length + " of " + length + " bytes)");
		}
		return Arrays.copyOf(data, length);
	}

	/** Sends a set: true when done, false when the CMM refused it; throws when nothing answers. */
	private boolean sendSet(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage reply = exchange(cmd, data);
		// exchange has already thrown on a missing reply, so only the completion code decides.
		return reply.completionCode == 0;
	}

	/** Sends one request; returns the reply data, or throws on no reply or an error code. */
	private byte[] send(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage reply = exchange(cmd, data);
		// Any nonzero code throws with its text, such as C9, CB or CC.
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}

	private IPMIMessage exchange(byte cmd, byte[] data) throws IPMIException {
		// Throws rather than returning null, so even the boolean setters throw without a session,
		// except setNodeName and setSwitchPassword.
		if (ipmiInterface == null) {
			throw new IPMIException("No session (micro-blade OEM " + ByteUtility.byteToHex(cmd) + ")");
		}
		IPMIMessage request = new IPMIMessage();
		// 0x30 << 2 = 0xC0 with LUN 0; the cast narrows the int to a byte.
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (micro-blade OEM " + ByteUtility.byteToHex(cmd) + ")");
		}
		return reply;
	}
}
