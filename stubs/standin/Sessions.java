// Stand-in for a BMC's IPMI v1.5 session manager: challenges, active sessions, idle expiry and the auth code algorithms.
package standin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sessions of the BMC stand-in. Get Session Challenge makes a pending challenge under a temporary
 * session ID; Activate Session, authenticated with that ID, turns it into a session with a new ID.
 * Sessions idle for longer than the timeout (and unused challenges) are dropped, since callers do not
 * always close what they open.
 */
public class Sessions {
	public static final int AUTH_NONE = 0;
	public static final int AUTH_MD2 = 1;
	public static final int AUTH_MD5 = 2;
	public static final int AUTH_PASSWORD = 4;
	public static final int AUTH_OEM = 5;
	/** The first byte of an IPMI v2.0 / RMCP+ session header: not supported. */
	public static final int AUTH_RMCP_PLUS = 6;

	public static final int MAX_SESSIONS = 64;

	static class Challenge {
		final int tempId;
		final int authType;
		final BMCState.User user;
		final byte[] challenge = new byte[16];
		final long created = System.currentTimeMillis();

		Challenge(int tempId, int authType, BMCState.User user) {
			this.tempId = tempId;
			this.authType = authType;
			this.user = user;
		}
	}

	private final Map<Integer, Session> active = new HashMap<Integer, Session>();
	private final Map<Integer, Challenge> pending = new HashMap<Integer, Challenge>();
	private final SecureRandom random = new SecureRandom();
	private long timeoutMillis;

	public Sessions(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public synchronized void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	synchronized Challenge challenge(int authType, BMCState.User user) {
		Challenge c = new Challenge(newId(), authType, user);
		random.nextBytes(c.challenge);
		pending.put(c.tempId, c);
		return c;
	}

	synchronized Challenge pending(int tempId) {
		return pending.get(tempId);
	}

	/** @return the new session, or null when every session slot is taken */
	synchronized Session activate(Challenge c, int authType, int maxPrivilege, int initialOutSeq) {
		pending.remove(c.tempId);
		if (active.size() >= MAX_SESSIONS) {
			return null;
		}
		int initialInSeq = random.nextInt() & 0x7FFFFFFF;
		if (initialInSeq == 0) {
			initialInSeq = 1;
		}
		Session s = new Session(newId(), authType, c.user, maxPrivilege, initialInSeq, initialOutSeq);
		active.put(s.id, s);
		return s;
	}

	public synchronized Session get(int id) {
		return active.get(id);
	}

	public synchronized boolean close(int id) {
		return active.remove(id) != null;
	}

	/** Drops every session and challenge (BMC cold reset). */
	public synchronized void clear() {
		active.clear();
		pending.clear();
	}

	public synchronized int count() {
		return active.size();
	}

	public synchronized List<Session> list() {
		return new ArrayList<Session>(active.values());
	}

	/** Drops sessions idle for longer than the timeout and challenges older than it. */
	synchronized List<Session> expire(long now) {
		List<Session> gone = new ArrayList<Session>();
		for (Session s : new ArrayList<Session>(active.values())) {
			if (now - s.lastUsed > timeoutMillis) {
				active.remove(s.id);
				gone.add(s);
			}
		}
		for (Challenge c : new ArrayList<Challenge>(pending.values())) {
			if (now - c.created > timeoutMillis) {
				pending.remove(c.tempId);
			}
		}
		return gone;
	}

	private int newId() {
		while (true) {
			int id = random.nextInt();
			if (id != 0 && !active.containsKey(id) && !pending.containsKey(id)) {
				return id;
			}
		}
	}

	/**
	 * The 16-byte auth code of a v1.5 session header. Straight password: the password itself. MD5:
	 * MD5(password | session ID | IPMI message | session sequence number | password), password padded
	 * with zeros to 16 bytes, ID and sequence number least significant byte first.
	 */
	public static byte[] authCode(int authType, byte[] password16, int sessionId, byte[] message, int sessionSeq) {
		if (authType == AUTH_PASSWORD) {
			return password16.clone();
		}
		if (authType != AUTH_MD5) {
			throw new IllegalArgumentException("authentication type " + authType + " not supported");
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] n = new byte[4];
			md5.update(password16);
			Bytes.putLe32(n, 0, sessionId);
			md5.update(n);
			md5.update(message);
			Bytes.putLe32(n, 0, sessionSeq);
			md5.update(n);
			md5.update(password16);
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isSupported(int authType) {
		return authType == AUTH_MD5 || authType == AUTH_PASSWORD;
	}
}
