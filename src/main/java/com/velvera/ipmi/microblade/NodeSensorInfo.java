/*
 * Turns one 75-byte node record from the CMM into the fields of one micro-blade node and hands
 * them out through getters. MicroBladeEntity makes one per node, with blade and slot, and calls
 * fromRaw only for nodes its blade reports; until then strings are empty and numbers 0. SwitchInfo
 * also uses the static helpers ip and text on its records. User name and password stay as raw
 * bytes and are decrypted only when their getters are called.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One node of a micro-blade chassis as the CMM reports it (node record of
 * IPMIMicroBladeOEMCommand.CMD_GET_NODE_INFO). The node's BMC user name and password travel as 16
 * bytes each, NUL padded and encrypted with AES-128-CBC under CREDENTIAL_KEY and CREDENTIAL_IV.
 */
public class NodeSensorInfo {
	public static final int RECORD_LENGTH = 75;
	public static final byte[] CREDENTIAL_KEY = "VlvMicroBladeCMM".getBytes(StandardCharsets.ISO_8859_1);
	public static final byte[] CREDENTIAL_IV = "NodeBMCLoginInfo".getBytes(StandardCharsets.ISO_8859_1);

	private final int bladeIndex;
	private final int index;
	private int powerStatus;
	private int uid;
	private int error;
	private String bmcIP = "";
	private String bmcMask = "";
	private String bmcGateway = "";
	private String bmcMAC = "";
	private int ipSource;
	private int curPower;
	private int cpuTemp;
	private int systemTemp;
	private String serverName = "";
	private byte[] username = new byte[16];
	private byte[] password = new byte[16];

	/** blade 0-27 (A1-A14, B1-B14), node 0-3 */
	public NodeSensorInfo(int bladeIndex, int index) {
		this.bladeIndex = bladeIndex;
		this.index = index;
	}

	/**
	 * Reads fixed offsets up to index 74, so r needs at least RECORD_LENGTH bytes; byte 0 is
	 * skipped here because NodeStatusInfo reads it from the same record.
	 */
	public void fromRaw(byte[] r) {
		powerStatus = r[1] & 0xFF;
		uid = r[2] & 0xFF;
		error = r[3] & 0xFF;
		bmcIP = ip(r, 4);
		bmcMask = ip(r, 8);
		bmcGateway = ip(r, 12);
		// Bytes 16-21 become the MAC, with a colon before every pair but the first.
		StringBuilder mac = new StringBuilder();
		for (int i = 16; i < 22; i++) {
			mac.append(i > 16 ? ":" : "").append(ByteUtility.byteToHex(r[i]));
		}
		bmcMAC = mac.toString();
		ipSource = r[22] & 0xFF;
		curPower = ByteUtility.twoBytesToIntLSB(r, 23);
		cpuTemp = r[25] & 0xFF;
		systemTemp = r[26] & 0xFF;
		serverName = text(r, 27, 16);
		username = ByteUtility.getBytes(r, 43, 16);
		password = ByteUtility.getBytes(r, 59, 16);
	}

	static String ip(byte[] r, int o) {
		return (r[o] & 0xFF) + "." + (r[o + 1] & 0xFF) + "." + (r[o + 2] & 0xFF) + "." + (r[o + 3] & 0xFF);
	}

	/**
	 * Stops at the first NUL or after length bytes, so a 16-byte name with no NUL keeps all 16
	 * characters; ISO-8859-1 maps each byte to one char.
	 */
	static String text(byte[] r, int o, int length) {
		int end = o;
		while (end < o + length && r[end] != 0) {
			end++;
		}
		return new String(r, o, end - o, StandardCharsets.ISO_8859_1);
	}

	/** "A1".."A14" -> 0-13, "B1".."B14" -> 14-27 (any case), else -1. */
	public static int getBladeIndex(String name) {
		// One letter and one or two digits; "A01" passes and gives 0, while "A0" and "A15" fail
		// the range check below.
		if (name == null || !name.matches("[AaBb][0-9]{1,2}")) {
			return -1;
		}
		int n = Integer.parseInt(name.substring(1));
		if (n < 1 || n > 14) {
			return -1;
		}
		// For example "b3" gives 14 + 3 - 1 = 16.
		return (Character.toUpperCase(name.charAt(0)) == 'A' ? 0 : 14) + n - 1;
	}

	public int getBladeIndex() {
		return bladeIndex;
	}

	/** node 0-3 within its blade */
	public int getIndex() {
		return index;
	}

	/** 0 off, 1 on, 2 failure */
	public int getPowerStatus() {
		return powerStatus;
	}

	/** 0 off, 2 on */
	public int getUid() {
		return uid;
	}

	/** 0 when the node reports no error */
	public int error() {
		return error;
	}

	public String getBMCIP() {
		return bmcIP;
	}

	public String getBMCMask() {
		return bmcMask;
	}

	public String getBMCGateway() {
		return bmcGateway;
	}

	public String getBMCMAC() {
		return bmcMAC;
	}

	/** 1 static, 2 DHCP */
	public int getIPSource() {
		return ipSource;
	}

	/** W */
	public int getCurPower() {
		return curPower;
	}

	/** C, 0 = no reading */
	public int getCPUTemp() {
		return cpuTemp;
	}

	/** C, 0 = no reading */
	public int getSystemTemp() {
		return systemTemp;
	}

	public String getServerName() {
		return serverName;
	}

	public String getDecryptedUsername() {
		return decrypt(username);
	}

	public String getDecryptedPassword() {
		return decrypt(password);
	}

	private static String decrypt(byte[] b) {
		try {
			// NoPadding needs input in whole 16-byte blocks, which the 16-byte fields are; any
			// failure returns "", and text cuts the result at its first NUL.
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CREDENTIAL_KEY, "AES"), new IvParameterSpec(CREDENTIAL_IV));
			byte[] plain = c.doFinal(b);
			return text(plain, 0, plain.length);
		} catch (Exception e) {
			return "";
		}
	}
}
