package com.velvera.ipmi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * An IPMI v1.5 LAN session with a BMC over RMCP/UDP port 623 of the config's ip, with MD5
 * authentication.
 * <p>
 * Packet: RMCP header <code>06 00 FF 07</code>; session header: auth type (00 none, 02 MD5),
 * session sequence number (4 bytes, LSB first), session ID (4 bytes as the BMC gave them),
 * 16-byte auth code (only when the auth type is not none), message length (1 byte); then the IPMI
 * message <code>20, netFn&lt;&lt;2|lun, checksum, 81, rqSeq&lt;&lt;2, cmd, data.., checksum</code>.
 * The reply message is <code>81, (netFn+1)&lt;&lt;2|lun, checksum, 20, rqSeq&lt;&lt;2, cmd,
 * completion code, data.., checksum</code>. A checksum makes the bytes it covers add up to 0.
 * The MD5 auth code is MD5(password padded to 16 | session ID | IPMI message | session sequence
 * number | password padded to 16); replies with a wrong MD5 auth code are dropped.
 * <p>
 * {@link #open()} logs in: Get Channel Authentication Capabilities (06/38) and Get Session
 * Challenge (06/39, MD5, user name padded to 16) without a session, Activate Session (06/3A: MD5,
 * maximum privilege = the config's privilege, challenge, initial outbound sequence number; sent
 * with the temporary session ID and session sequence 0), then Set Session Privilege Level (06/3B).
 * Session messages then start at the initial inbound sequence number the BMC gave.
 * {@link #close()} sends Close Session (06/3C). {@link #sendSessionless(IPMIMessage)} sends with
 * auth type none, session ID 0 and sequence 0 (Get System GUID works that way).
 * <p>
 * A request is sent 1 + retry times, each time waiting timeout seconds (from the config). A reply
 * counts only when its netFn, rqSeq and command match the request, so late replies are dropped.
 */
public class IPMINetworkInterface implements IPMIInterface {
	public static final int PORT = 623;

	static final byte AUTH_NONE = 0;
	static final byte AUTH_MD5 = 2;
	static final byte BMC_ADDRESS = 0x20;
	static final byte REQUESTER_ADDRESS = (byte) 0x81;

	private IPMIInterfaceConfig config;
	private DatagramSocket socket;
	private InetAddress address;
	private byte[] password16;
	private byte[] sessionId = new byte[4];
	private int sessionSeq = 0;
	private int rqSeq = 0;
	private boolean active = false;
	private boolean privilegeRefused = false;

	public IPMINetworkInterface(IPMIInterfaceConfig config) {
		this.config = config;
		// The password is padded to 16 bytes once, here, and every MD5 auth code afterwards uses
		// this copy.
		this.password16 = pad16(config.getPassword());
	}

	/**
	 * Logs in with the config's user, password and privilege.
	 *
	 * @return true when the session is open
	 */
	public synchronized boolean open() {
		// This is cleared before the early return, so an already open session never reports a
		// refused privilege.
		privilegeRefused = false;
		if (active) {
			return true;
		}
		if (!openSocket()) {
			return false;
		}
		byte privilege = config.getPrivilege();

		// Channel 0x0E means the channel this request arrives on. Bit 2 of the auth type support
		// byte says MD5 is offered, and without it login stops.
		IPMIMessage rsp = exchange(0x38, new byte[] { 0x0E, privilege }, false);
		if (rsp == null || rsp.completionCode != 0 || rsp.data.length < 2 || (rsp.data[1] & 0x04) == 0) {
			closeSocket();
			return false;
		}

		byte[] data = new byte[17];
		data[0] = AUTH_MD5;
		System.arraycopy(pad16(config.getUserName()), 0, data, 1, 16);
		rsp = exchange(0x39, data, false);
		// Twenty bytes are needed: a 4-byte temporary session ID, then the 16-byte challenge.
		if (rsp == null || rsp.completionCode != 0 || rsp.data.length < 20) {
			closeSocket();
			return false;
		}
		sessionId = ByteUtility.getBytes(rsp.data, 0, 4);
		byte[] challenge = ByteUtility.getBytes(rsp.data, 4, 16);

		data = new byte[22];
		data[0] = AUTH_MD5;
		data[1] = privilege;
		System.arraycopy(challenge, 0, data, 2, 16);
		// The initial outbound sequence number is random in 1..0x7FFFFFFF, so it is never 0.
		ByteUtility.longTo4Bytes(data, 18, new SecureRandom().nextInt(0x7FFFFFFF) + 1);
		// The session is not active yet, so buildPacket sends MD5 with the temporary session ID
		// and session sequence 0.
		rsp = exchange(0x3A, data, true);
		// The reply holds the auth type, the session ID in bytes 1-4 and the initial inbound
		// sequence number in bytes 5-8.
		if (rsp == null || rsp.completionCode != 0 || rsp.data.length < 9) {
			// Only these two completion codes mark a privilege refusal. No reply or any other code
			// leaves it false.
			privilegeRefused = rsp != null && (rsp.completionCode == (byte) 0x83 || rsp.completionCode == (byte) 0x86);
			closeSocket();
			return false;
		}
		sessionId = ByteUtility.getBytes(rsp.data, 1, 4);
		sessionSeq = (int) ByteUtility.fourBytesToLongByLSBFirst(ByteUtility.getBytes(rsp.data, 5, 4));
		// Sequence 0 is what buildPacket sends before activation, and its wrap skips 0 too.
		if (sessionSeq == 0) {
			sessionSeq = 1;
		}
		// This must be set before Set Session Privilege Level, so that packet takes and advances
		// the session sequence, and so close() sends Close Session on failure.
		active = true;

		rsp = exchange(0x3B, new byte[] { privilege }, true);
		if (rsp == null || rsp.completionCode != 0) {
			// Any error code counts as a refusal here, but a missing reply does not.
			privilegeRefused = rsp != null;
			close();
			return false;
		}
		return true;
	}

	/** True when the last {@link #open()} failed because the BMC refused the privilege level. */
	boolean isPrivilegeRefused() {
		return privilegeRefused;
	}

	/** @return the reply in the open session, or null when none came or no session is open */
	public synchronized IPMIMessage send(IPMIMessage request) {
		if (!active || request == null) {
			return null;
		}
		return transact(request.netFnLun, request.command, request.data, true);
	}

	/** Sends one request outside any session (auth type none, session ID 0). */
	public synchronized IPMIMessage sendSessionless(IPMIMessage request) {
		if (request == null || !openSocket()) {
			return null;
		}
		return transact(request.netFnLun, request.command, request.data, false);
	}

	/**
	 * Sends Close Session when a session is open, then frees the socket.
	 *
	 * @return true when the BMC confirmed the close
	 */
	public synchronized boolean close() {
		boolean closed = false;
		if (active) {
			IPMIMessage rsp = exchange(0x3C, sessionId.clone(), true);
			closed = rsp != null && rsp.completionCode == 0;
			// The session is dropped even without a confirmed close, so the next open() logs in
			// anew.
			active = false;
		}
		closeSocket();
		return closed;
	}

	/** An App (netFn 06) request of the login sequence. */
	private IPMIMessage exchange(int cmd, byte[] data, boolean withSession) {
		return transact((byte) (0x06 << 2), (byte) cmd, data, withSession);
	}

	private IPMIMessage transact(byte netFnLun, byte cmd, byte[] data, boolean withSession) {
		int seq = rqSeq;
		// rqSeq is 6 bits wide and wraps 63 -> 0. One value serves all retries of a request.
		rqSeq = (rqSeq + 1) & 0x3F;
		byte[] message = buildMessage(netFnLun, cmd, data, seq);
		// A negative retry still gives one try, and a timeout below 1 counts as 1 second. With
		// retry 2 and timeout 3, up to 3 sends and 9 seconds.
		int tries = 1 + Math.max(0, config.getRetry());
		long wait = 1000L * Math.max(1, config.getTimeout());
		byte[] buffer = new byte[1024];
		try {
			for (int t = 0; t < tries; t++) {
				// The packet is rebuilt on each try, because every session packet takes the next
				// session sequence and a fresh MD5 auth code.
				byte[] packet = buildPacket(message, withSession);
				socket.send(new DatagramPacket(packet, packet.length, address, PORT));
				long deadline = System.currentTimeMillis() + wait;
				while (true) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					// The receive timeout is the time left, so stray packets never stretch a try
					// past its deadline.
					socket.setSoTimeout((int) left);
					DatagramPacket in = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(in);
					} catch (SocketTimeoutException e) {
						break;
					}
					// Packets from any other host or port are ignored.
					if (!address.equals(in.getAddress()) || in.getPort() != PORT) {
						continue;
					}
					IPMIMessage reply = parseReply(in.getData(), in.getLength(), netFnLun, cmd, seq);
					if (reply != null) {
						return reply;
					}
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	private static byte[] buildMessage(byte netFnLun, byte cmd, byte[] data, int seq) {
		if (data == null) {
			data = new byte[0];
		}
		byte[] msg = new byte[7 + data.length];
		msg[0] = BMC_ADDRESS;
		msg[1] = netFnLun;
		msg[2] = checksum(msg, 0, 2);
		msg[3] = REQUESTER_ADDRESS;
		msg[4] = (byte) (seq << 2);
		msg[5] = cmd;
		System.arraycopy(data, 0, msg, 6, data.length);
		// The second checksum covers the requester address through the last data byte. With no
		// data, msg is 7 bytes and it covers bytes 3-5.
		msg[msg.length - 1] = checksum(msg, 3, msg.length - 4);
		return msg;
	}

	private byte[] buildPacket(byte[] message, boolean withSession) {
		byte authType = withSession ? AUTH_MD5 : AUTH_NONE;
		byte[] sid = withSession ? sessionId : new byte[4];
		byte[] seq = new byte[4];
		// Sessionless packets and Activate Session carry session sequence 0 and leave sessionSeq
		// unchanged.
		if (withSession && active) {
			ByteUtility.longTo4Bytes(seq, 0, sessionSeq);
			sessionSeq++;
			// Counting on past -1 wraps to 0, which is skipped.
			if (sessionSeq == 0) {
				sessionSeq = 1;
			}
		}
		int authLength = authType == AUTH_NONE ? 0 : 16;
		// For example, MD5 with a 7-byte message gives 4 + 1 + 4 + 4 + 16 + 1 + 7 = 37 bytes.
		byte[] packet = new byte[4 + 1 + 4 + 4 + authLength + 1 + message.length];
		packet[0] = 0x06;
		packet[1] = 0x00;
		packet[2] = (byte) 0xFF;
		packet[3] = 0x07;
		packet[4] = authType;
		System.arraycopy(seq, 0, packet, 5, 4);
		System.arraycopy(sid, 0, packet, 9, 4);
		int pos = 13;
		if (authLength > 0) {
			System.arraycopy(authCode(sid, message, seq), 0, packet, pos, 16);
			pos += 16;
		}
		packet[pos++] = (byte) message.length;
		System.arraycopy(message, 0, packet, pos, message.length);
		return packet;
	}

	/** @return the reply when the packet answers the request, otherwise null */
	private IPMIMessage parseReply(byte[] p, int length, byte netFnLun, byte cmd, int seq) {
		// Fourteen bytes is the smallest header: RMCP 4, auth type 1, sequence 4, session ID 4,
		// message length 1.
		if (length < 14 || p[0] != 0x06 || p[3] != 0x07) {
			return null;
		}
		byte authType = p[4];
		int pos = 13;
		if (authType != AUTH_NONE) {
			// Auth types other than none and MD5 are dropped, and MD5 needs 16 more header bytes.
			if (authType != AUTH_MD5 || length < 30) {
				return null;
			}
			pos += 16;
		}
		int msgLength = p[pos++] & 0xFF;
		// Eight bytes is the smallest reply message: six header bytes, the completion code and the
		// final checksum.
		if (msgLength < 8 || pos + msgLength > length) {
			return null;
		}
		byte[] msg = ByteUtility.getBytes(p, pos, msgLength);
		if (authType == AUTH_MD5) {
			// The code is checked against the session ID and sequence the packet itself carries.
			byte[] expected = authCode(ByteUtility.getBytes(p, 9, 4), msg, ByteUtility.getBytes(p, 5, 4));
			if (!Arrays.equals(expected, ByteUtility.getBytes(p, 13, 16))) {
				return null;
			}
		}
		// A range summed together with its own checksum byte comes to 0 when intact.
		if (checksum(msg, 0, 3) != 0 || checksum(msg, 3, msgLength - 3) != 0) {
			return null;
		}
		int replyNetFn = (msg[1] & 0xFF) >> 2;
		int requestNetFn = (netFnLun & 0xFF) >> 2;
		// The reply netFn is the request netFn with bit 0 set, so 0x06 is answered by 0x07 and
		// 0x30 by 0x31.
		if (replyNetFn != (requestNetFn | 1) || ((msg[4] & 0xFF) >> 2) != seq || msg[5] != cmd) {
			return null;
		}
		IPMIMessage reply = new IPMIMessage();
		reply.netFnLun = msg[1];
		reply.command = msg[5];
		reply.completionCode = msg[6];
		// The data excludes the completion code and the trailing checksum.
		reply.data = ByteUtility.getBytes(msg, 7, msgLength - 8);
		return reply;
	}

	private byte[] authCode(byte[] sid, byte[] message, byte[] seq) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(password16);
			md5.update(sid);
			md5.update(message);
			md5.update(seq);
			md5.update(password16);
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	/** The byte that makes the given bytes add up to 0. */
	static byte checksum(byte[] b, int offset, int length) {
		int sum = 0;
		for (int i = offset; i < offset + length; i++) {
			sum += b[i];
		}
		// For example, 0x20 + 0x18 = 0x38 gives 0xC8, and 0x38 + 0xC8 wraps to 0x00.
		return (byte) -sum;
	}

	/** Text as 16 bytes, cut or padded with zeros. */
	static byte[] pad16(String s) {
		byte[] out = new byte[16];
		if (s != null) {
			// ISO-8859-1 maps each char to one byte. Text longer than 16 bytes is cut and null
			// gives 16 zeros.
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(b, 0, out, 0, Math.min(16, b.length));
		}
		return out;
	}

	private boolean openSocket() {
		if (socket != null) {
			return true;
		}
		if (config.getIp() == null || config.getIp().trim().length() == 0) {
			return false;
		}
		try {
			address = InetAddress.getByName(config.getIp().trim());
			socket = new DatagramSocket();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void closeSocket() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
