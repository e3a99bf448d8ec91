// Stand-in for a BMC's IPMI v1.5 LAN login requests: Get Channel Authentication Capabilities, Get Session Challenge, Activate Session, Set Session Privilege Level, Close Session.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The session requests of the BMC stand-in (netFn 06, IPMI v2.0 specification chapter 22).
 */
public class SessionHandlers {
	public static final int GET_CHANNEL_AUTH_CAPABILITIES = 0x38;
	public static final int GET_SESSION_CHALLENGE = 0x39;
	public static final int ACTIVATE_SESSION = 0x3A;
	public static final int SET_SESSION_PRIVILEGE = 0x3B;
	public static final int CLOSE_SESSION = 0x3C;

	/** The LAN channel number reported when asked for "this channel" (0x0E). */
	public static final int LAN_CHANNEL = 1;

	public static void register(HandlerTable t) {
		int app = HandlerTable.NETFN_APP;
		t.register(app, GET_CHANNEL_AUTH_CAPABILITIES, HandlerTable.NO_SESSION, SessionHandlers::getChannelAuthCapabilities);
		t.register(app, GET_SESSION_CHALLENGE, HandlerTable.NO_SESSION, SessionHandlers::getSessionChallenge);
		t.register(app, ACTIVATE_SESSION, HandlerTable.NO_SESSION, SessionHandlers::activateSession);
		t.register(app, SET_SESSION_PRIVILEGE, HandlerTable.CALLBACK, SessionHandlers::setSessionPrivilege);
		t.register(app, CLOSE_SESSION, HandlerTable.CALLBACK, SessionHandlers::closeSession);
	}

	/**
	 * Request: channel (bits 3:0, 0E = this one; bit 7 = ask for IPMI v2.0 data), privilege level.
	 * Reply: channel, auth types (bit 4 straight password, bit 2 MD5; bit 7 = v2.0 data present),
	 * 04 (non-null user names, per-message and user-level authentication on), extended
	 * capabilities (01 = IPMI v1.5 connections only, when asked), OEM ID (3), OEM data.
	 */
	static byte[] getChannelAuthCapabilities(Request rq) {
		int channel = rq.u8(0) & 0x0F;
		boolean v20 = (rq.u8(0) & 0x80) != 0;
		int privilege = rq.u8(1) & 0x0F;
		if ((channel != 0x0E && channel != LAN_CHANNEL) || privilege < 1 || privilege > 5) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int types = (1 << Sessions.AUTH_MD5) | (1 << Sessions.AUTH_PASSWORD);
		return Handler.ok((byte) LAN_CHANNEL, (byte) (types | (v20 ? 0x80 : 0)), (byte) 0x04, (byte) (v20 ? 0x01 : 0x00),
				(byte) 0, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * Request: auth type, user name (16 bytes, zero padded). Reply: temporary session ID (4, LS byte
	 * first), challenge (16). 0x81 unknown user, 0x82 null user name, 0xCC auth type not offered.
	 */
	static byte[] getSessionChallenge(Request rq) {
		int authType = rq.u8(0) & 0x0F;
		if (rq.data.length < 17) {
			return Handler.error(Handler.CC_REQUEST_LENGTH);
		}
		if (!Sessions.isSupported(authType)) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int end = 1;
		while (end < 17 && rq.data[end] != 0) {
			end++;
		}
		String name = new String(rq.data, 1, end - 1, StandardCharsets.ISO_8859_1);
		if (name.length() == 0) {
			return Handler.error(0x82);
		}
		BMCState.User user = rq.state.user(name);
		if (user == null) {
			return Handler.error(0x81);
		}
		Sessions.Challenge c = rq.bmc.sessions().challenge(authType, user);
		byte[] reply = new byte[20];
		Bytes.putLe32(reply, 0, c.tempId);
		System.arraycopy(c.challenge, 0, reply, 4, 16);
		return Handler.ok(reply);
	}

	/**
	 * Sent with the temporary session ID and authenticated with the user's password (checked before
	 * this handler runs; a wrong password gets no reply at all). Request: auth type for the session,
	 * maximum privilege, challenge (16), initial outbound sequence number (4). Reply: auth type,
	 * session ID (4), initial inbound sequence number (4), maximum privilege. 0x81 no session slot,
	 * 0x86 privilege above the user's limit.
	 */
	static byte[] activateSession(Request rq) {
		Sessions.Challenge c = rq.challenge;
		if (c == null) {
			rq.bmc.warn("Activate Session outside a challenge (session ID " + Integer.toHexString(rq.sessionId) + "), dropped");
			return null;
		}
		if (rq.data.length < 22) {
			return Handler.error(Handler.CC_REQUEST_LENGTH);
		}
		int authType = rq.u8(0) & 0x0F;
		int maxPrivilege = rq.u8(1) & 0x0F;
		if (!Arrays.equals(Arrays.copyOfRange(rq.data, 2, 18), c.challenge)) {
			rq.bmc.warn("Activate Session with a challenge that Get Session Challenge did not give, dropped");
			return null;
		}
		int outSeq = Bytes.le32(rq.data, 18);
		if (!Sessions.isSupported(authType) || maxPrivilege < 1 || maxPrivilege > 5 || outSeq == 0) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		if (maxPrivilege > c.user.maxPrivilege) {
			return Handler.error(0x86);
		}
		if (rq.sessionSeq != 0) {
			rq.bmc.warn("Activate Session sent with session sequence number " + rq.sessionSeq + " (spec: 0)");
		}
		Session s = rq.bmc.sessions().activate(c, authType, maxPrivilege, outSeq);
		if (s == null) {
			return Handler.error(0x81);
		}
		byte[] reply = new byte[10];
		reply[0] = (byte) authType;
		Bytes.putLe32(reply, 1, s.id);
		Bytes.putLe32(reply, 5, s.inSeq + 1);
		reply[9] = (byte) maxPrivilege;
		return Handler.ok(reply);
	}

	/**
	 * Request: privilege level (0 = leave as is). Reply: the new level. 0x81 above the session's
	 * maximum, 0x80 not a level.
	 */
	static byte[] setSessionPrivilege(Request rq) {
		int level = rq.u8(0) & 0x0F;
		Session s = rq.session;
		if (level == 0) {
			return Handler.ok((byte) s.privilege);
		}
		if (level > 5) {
			return Handler.error(0x80);
		}
		if (level > s.maxPrivilege) {
			return Handler.error(0x81);
		}
		s.privilege = level;
		return Handler.ok((byte) level);
	}

	/**
	 * Request: session ID (4, LS byte first). The reply still travels in the session; the session is
	 * gone afterwards. 0x87 no such session.
	 */
	static byte[] closeSession(Request rq) {
		// Only the session ID is read. IPMI v2.0 takes an ID of 0 as "use the session handle in
		// byte 5", but here that finds no session and gets 0x87.
		final int id = Bytes.le32(rq.data, 0);
		if (rq.bmc.sessions().get(id) == null) {
			return Handler.error(0x87);
		}
		rq.afterReply(() -> rq.bmc.sessions().close(id));
		return Handler.ok();
	}
}
