package com.velvera.ipmi;

/**
 * The serial text console of a blade, carried by the blade-chassis CMM (netFn OEM 30). The CMM keeps
 * what the blade's serial port printed since the last read, and passes typed text to it:
 * <pre>
 * CMD_SOL_WRITE  [blade (1-based), text bytes (at most MAX_WRITE)]  -&gt; []
 * CMD_SOL_READ   [blade]                                             -&gt; [text bytes the blade printed, may be none]
 * </pre>
 * Completion code 0xCB: no blade in that slot.
 */
public class IPMICMMSOLCommand extends IPMICommand {
	/**
	 * OEM netFn 0x30; send() shifts it into the upper six bits of the netFn/LUN byte, giving 0xC0.
	 */
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_SOL_WRITE = (byte) 0xC8;
	public static final byte CMD_SOL_READ = (byte) 0xC9;
	public static final int MAX_WRITE = 64;

	public IPMICMMSOLCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** Sends typed text to the blade's serial port, MAX_WRITE bytes per request. */
	public void write(int blade, byte[] text) throws IPMIException {
		// Empty text sends no request at all. 150 bytes go out as 64, 64 and 22, and every request
		// repeats the blade byte in front.
		for (int off = 0; off < text.length; off += MAX_WRITE) {
			int n = Math.min(MAX_WRITE, text.length - off);
			byte[] req = new byte[n + 1];
			// Blade numbers start at 1 and are cut to one byte.
			req[0] = (byte) blade;
			System.arraycopy(text, off, req, 1, n);
			send(CMD_SOL_WRITE, req);
		}
	}

	/** What the blade printed since the last read; empty when nothing. */
	public byte[] read(int blade) throws IPMIException {
		return send(CMD_SOL_READ, new byte[] { (byte) blade });
	}

	private byte[] send(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (SOL " + ByteUtility.byteToHex(cmd) + ")");
		}
		// Any nonzero code, such as 0xCB for an empty slot, becomes an exception that carries the
		// reply.
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
