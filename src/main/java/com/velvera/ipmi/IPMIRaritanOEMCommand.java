package com.velvera.ipmi;

/**
 * OEM requests (netFn 0x30) to the BMC of a board with the remote console of the PEPPERCON_SIM_IPMI
 * kind. Virtual media (drive redirection), drive 1 or 2:
 * <pre>
 * CMD_GET_VIRTUAL_MEDIA_STATUS   [drive] -&gt; [status: 0 not in use, 1 a redirection session uses it]
 * CMD_CLOSE_VIRTUAL_MEDIA_SESSION [drive] -&gt; []   ends the session on that drive (none: also [])
 * </pre>
 * A drive other than 1 or 2 gets completion code 0xC9.
 * <p>
 * Firmware of the device (a blade-chassis CMM too):
 * <pre>
 * CMD_GET_FIRMWARE_VERSION [1 version | 2 tag] -&gt; ASCII text
 * </pre>
 */
public class IPMIRaritanOEMCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_GET_VIRTUAL_MEDIA_STATUS = (byte) 0xD8;
	public static final byte CMD_CLOSE_VIRTUAL_MEDIA_SESSION = (byte) 0xD9;
	public static final byte CMD_GET_FIRMWARE_VERSION = (byte) 0xDA;

	public IPMIRaritanOEMCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** The state of a drive (1 or 2); null without a session, on no reply or on an error code. */
	public VirtualMediaInfo getVirtualMediaStatus(byte drive) {
		try {
			byte[] data = sendOEM(CMD_GET_VIRTUAL_MEDIA_STATUS, new byte[] { drive });
			// Empty reply data counts as no answer instead of failing on data[0].
			if (data.length < 1) {
				return null;
			}
			// The & 0xFF keeps a status byte above 0x7F positive.
			return new VirtualMediaInfo(data[0] & 0xFF);
		} catch (IPMIException e) {
			return null;
		}
	}

	/** Ends the drive redirection session on a drive (1 or 2); false when the BMC did not do it. */
	public boolean closeVirtualMediaSession(byte drive) {
		try {
			// The reply data is ignored. Closing a drive that has no session also answers with no
			// data, so it counts as done.
			sendOEM(CMD_CLOSE_VIRTUAL_MEDIA_SESSION, new byte[] { drive });
			return true;
		} catch (IPMIException e) {
			return false;
		}
	}

	/** 1 = firmware version, 2 = firmware tag; null without a session, on no reply or on an error code. */
	public String getFirmwareVersionFromIPMI(int which) {
		try {
			// Only the low 8 bits are sent: which = 257 asks for 1.
			byte[] data = sendOEM(CMD_GET_FIRMWARE_VERSION, new byte[] { (byte) which });
			// ISO-8859-1 maps each byte to one character, so no byte fails to decode. trim() also
			// removes trailing zero bytes.
			return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		} catch (IPMIException e) {
			return null;
		}
	}

	/** Sends one OEM request; returns the reply data, or throws on no session, no reply or an error code. */
	byte[] sendOEM(byte cmd, byte[] data) throws IPMIException {
		if (ipmiInterface == null) {
			throw new IPMIException("No session");
		}
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			// This exception carries no reply message; only the error-code case below attaches
			// one.
			throw new IPMIException("No reply (OEM " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
