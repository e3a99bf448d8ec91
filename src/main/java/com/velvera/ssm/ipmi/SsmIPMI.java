package com.velvera.ssm.ipmi;

import com.velvera.ipmi.IPMICommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * Raw IPMI requests written as hex text, "netFn cmd data..." (netFn unshifted, e.g. "30 68 14 00 00 00 80"),
 * each sent in a session of its own: log in, send, log out.
 */
public class SsmIPMI {
	/** Longest request data one IPMI v1.5 LAN message carries (its length is one byte). */
	static final int MAX_DATA = 255 - 7;

	private final IPMIInterfaceConfig config = new IPMIInterfaceConfig();

	public SsmIPMI(String ip, String userName, String password) {
		config.setIp(ip);
		config.setUserName(userName);
		config.setPassword(password);
	}

	/** True when a session with the config's user and password can be opened. */
	public static boolean isLoginable(IPMIInterfaceConfig config) {
		// A null controller means the login failed. A session opened only for this check is closed
		// again at once.
		ISessionController sc = SessionControllerFactory.createSessionController(config, null);
		if (sc == null) {
			return false;
		}
		sc.closeSession();
		return true;
	}

	/**
	 * Sends one request. Never null: a failed login or a missing reply gives completion code 0xFF, data that
	 * does not fit in one message 0xC7, both with no data.
	 */
	public IPMIMessage sendOEMCommandEx(String command) {
		// Trimmed and split on runs of whitespace, so extra spaces do not matter. The first two
		// words are netFn and cmd; the rest are data.
		String[] words = command.trim().split("\\s+");
		byte[] data = new byte[words.length - 2];
		for (int i = 0; i < data.length; i++) {
			// Each word is read as hex, and the byte cast keeps only its low eight bits.
			data[i] = (byte) Integer.parseInt(words[i + 2], 16);
		}
		IPMIMessage request = new IPMIMessage();
		// netFn goes in the upper six bits with LUN 0: "30" becomes 0x30 << 2 = 0xC0.
		request.setCommandAndData((byte) (Integer.parseInt(words[0], 16) << 2), (byte) Integer.parseInt(words[1], 16), data);
		// Parse errors throw before this point. Oversized data returns before any session is
		// opened.
		if (data.length > MAX_DATA) {
			return failed((byte) 0xC7);
		}
		IPMICommand cmd = new IPMICommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, cmd);
		if (sc == null) {
			return failed((byte) 0xFF);
		}
		// The session is closed even when send throws.
		try {
			IPMIMessage reply = cmd.getIPMIInterface().send(request);
			return reply == null ? failed((byte) 0xFF) : reply;
		} finally {
			sc.closeSession();
		}
	}

	private static IPMIMessage failed(byte completionCode) {
		IPMIMessage m = new IPMIMessage();
		m.completionCode = completionCode;
		return m;
	}
}
