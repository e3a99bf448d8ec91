package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;

/**
 * OEM requests (netFn 0x30) for settings of an X10 board's web interface: Active Directory and the
 * virtual media ISO image mounted from a share host. The first data byte picks the operation:
 * <pre>
 * CMD_ACTIVE_DIRECTORY AD_GET sel [group]      -> [bytes of that setting]
 *                      AD_SET sel data...      -> []
 *     sel 0 [auth, ssl, port(2), timeout(2)], 1 domain, 2 three IPv4 addresses (12),
 *     3 [group, privilege], 4 [group, name], 5 [group, domain], 6 [group] deletes (set only);
 *     a get of sel 3-5 names the group (0-4) and answers without it
 * CMD_VIRTUAL_MEDIA    VM_SET_PARAMETER n text  -> []   n: 0 host, 1 path, 2 user, 3 password
 *                      VM_MOUNT device          -> []   0xCC: an image is mounted already
 *                      VM_UMOUNT                -> []
 *                      VM_GET_DEVICE_STATUS     -> [status of each device], 0x04 = mounted
 *                      VM_GET_SMB_STATUS        -> [0-6]
 * </pre>
 * Numbers are least significant byte first. The BMC answers 0xD5 when its node product key is not
 * activated.
 */
public class IPMIOEMWebSettingCommand extends IPMICommand {
	/**
	 * Sent as 0x30 << 2 = 0xC0: the netFn goes in bits 7..2 of the netFn/LUN byte, with LUN 0.
	 */
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_ACTIVE_DIRECTORY = (byte) 0xC6;
	public static final byte AD_GET = 0x00;
	public static final byte AD_SET = 0x01;
	public static final byte CMD_VIRTUAL_MEDIA = (byte) 0xC7;
	public static final byte VM_SET_PARAMETER = 0x00;
	public static final byte VM_MOUNT = 0x01;
	public static final byte VM_UMOUNT = 0x02;
	public static final byte VM_GET_DEVICE_STATUS = 0x03;
	public static final byte VM_GET_SMB_STATUS = 0x04;

	public IPMIOEMWebSettingCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** AD server setting sel (0-2). */
	public byte[] getADServer(byte sel) throws IPMIException {
		return send(CMD_ACTIVE_DIRECTORY, new byte[] { AD_GET, sel });
	}

	/** Setting sel (3-5) of role group index (0-4). */
	public byte[] getADRoleGroup(byte sel, byte index) throws IPMIException {
		return send(CMD_ACTIVE_DIRECTORY, new byte[] { AD_GET, sel, index });
	}

	/** @return false when the BMC refused or did not answer */
	public boolean setActiveDirectory(byte sel, byte[] data) {
		// A null data array throws NullPointerException here; the catch below handles only
		// IPMIException.
		byte[] rq = new byte[2 + data.length];
		rq[0] = AD_SET;
		rq[1] = sel;
		System.arraycopy(data, 0, rq, 2, data.length);
		try {
			send(CMD_ACTIVE_DIRECTORY, rq);
			return true;
		} catch (IPMIException e) {
			return false;
		}
	}

	public void setVMParameter(byte parameter, String value) throws IPMIException {
		// UTF-8, so a non-ASCII character takes more than one byte; no terminator or length limit
		// is added.
		byte[] text = value.getBytes(StandardCharsets.UTF_8);
		byte[] rq = new byte[2 + text.length];
		rq[0] = VM_SET_PARAMETER;
		rq[1] = parameter;
		System.arraycopy(text, 0, rq, 2, text.length);
		send(CMD_VIRTUAL_MEDIA, rq);
	}

	public void mountISO(byte device) throws IPMIException {
		// If an image is mounted already, the BMC answers 0xCC; the thrown exception carries that
		// reply.
		send(CMD_VIRTUAL_MEDIA, new byte[] { VM_MOUNT, device });
	}

	public void umountISO() throws IPMIException {
		send(CMD_VIRTUAL_MEDIA, new byte[] { VM_UMOUNT });
	}

	public byte[] getVMDeviceStatus() throws IPMIException {
		byte[] status = send(CMD_VIRTUAL_MEDIA, new byte[] { VM_GET_DEVICE_STATUS });
		// Fewer than three bytes are refused, so indexes 0 to 2 are always present in the returned
		// array.
		if (status.length < 3) {
			throw new IPMIException("Short reply to get virtual media device status");
		}
		return status;
	}

	public byte getSMBStatus() throws IPMIException {
		byte[] status = send(CMD_VIRTUAL_MEDIA, new byte[] { VM_GET_SMB_STATUS });
		if (status.length < 1) {
			throw new IPMIException("Short reply to get SMB status");
		}
		return status[0];
	}

	/**
	 * Sends one request; returns the reply data. Throws with the reply on an error code, and with a
	 * reply of code 0xFF when none came (or no session is open), so callers can always read the code.
	 */
	private byte[] send(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		// A missing interface is handled like a missing reply.
		IPMIMessage reply = ipmiInterface == null ? null : ipmiInterface.send(request);
		if (reply == null) {
			// A made-up reply with code 0xFF, so getIPMIMessage() on this exception is never null
			// and callers can compare codes in one way.
			reply = new IPMIMessage();
			reply.completionCode = (byte) 0xFF;
			throw new IPMIException("No reply (OEM " + ByteUtility.byteToHex(cmd) + ")", reply);
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
