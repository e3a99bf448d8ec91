package com.velvera.ipmi;

/**
 * OEM requests of AMI-based boards that the KVM viewer and virtual media need: the KVM session
 * token and the USB mouse mode. The code names no numbers for them, so they are chosen here once
 * (netFn 0x30); the BMC stand-in answers through these constants.
 * <ul>
 * <li>Get KVM session token: no data; reply data = the token's ASCII bytes, zero padded.</li>
 * <li>Get mouse mode: no data; reply data = one byte, 1 relative, 2 absolute.</li>
 * <li>Set mouse mode: one byte (1 or 2); no reply data.</li>
 * </ul>
 */
public class IPMIAMIOEMCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_GET_KVM_SESSION_TOKEN = (byte) 0xE0;
	public static final byte CMD_GET_MOUSE_MODE = (byte) 0xE1;
	public static final byte CMD_SET_MOUSE_MODE = (byte) 0xE2;

	public IPMIAMIOEMCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public String getKVMSessionToken() throws IPMIException {
		byte[] data = request(CMD_GET_KVM_SESSION_TOKEN, new byte[0], "get KVM session token");
		// The token ends at the first zero byte of the padding; with no zero the whole reply is
		// the token.
		int len = 0;
		while (len < data.length && data[len] != 0)
			len++;
		return new String(data, 0, len, java.nio.charset.StandardCharsets.US_ASCII);
	}

	public byte getMouseMode() throws IPMIException {
		byte[] data = request(CMD_GET_MOUSE_MODE, new byte[0], "get mouse mode");
		// A successful reply with no data is still an error here.
		if (data.length < 1)
			throw new IPMIException("Get mouse mode: short reply");
		return data[0];
	}

	public void setMouseMode(byte mouseMode) throws IPMIException {
		request(CMD_SET_MOUSE_MODE, new byte[] { mouseMode }, "set mouse mode");
	}

	/**
	 * Every request goes through here and throws on no session, no reply or a nonzero completion
	 * code. Callers therefore only see data from a successful reply.
	 */
	private byte[] request(byte cmd, byte[] data, String what) throws IPMIException {
		if (ipmiInterface == null)
			throw new IPMIException("No IPMI session for " + what);
		IPMIMessage request = new IPMIMessage();
		// netFn goes in the upper 6 bits; LUN is 0.
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null)
			throw new IPMIException("No reply to " + what);
		if (reply.completionCode != 0)
			throw new IPMIException("Cannot " + what + ": completion code " + ByteUtility.byteToHex(reply.completionCode), reply);
		return reply.data;
	}
}
