// Stand-in for a server board's BMC, a blade-chassis CMM or a micro-blade CMM: answers IPMI v1.5 over LAN (RMCP, UDP port 623) from an in-memory device state seeded per family.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The BMC stand-in: one program for every IPMI device of this project, chosen with a family name
 * whose seed file (/standin/FAMILY.txt) fills the {@link BMCState}.
 * <pre>
 * java -cp CLASSPATH standin.BMCStandIn --ip 127.0.0.2 --family aten-x10 --user ADMIN --password ADMIN
 *      [--privilege 4] [--session-timeout 60] [--port 623] [--verbose]
 * </pre>
 * In-process (tests): {@code BMCStandIn bmc = BMCStandIn.start("127.0.0.5", "aten-x10", "ADMIN",
 * "ADMIN"); ... bmc.stop();}
 * <p>
 * Wire format, IPMI v1.5 LAN (IPMI v2.0 specification chapter 13), each UDP datagram:
 * <pre>
 * RMCP header      06 00 FF 07               version, reserved, sequence (no ack), class IPMI
 * session header   auth type (1)             00 none, 02 MD5, 04 straight password
 *                  session sequence (4)      least significant byte first
 *                  session ID (4)            least significant byte first, 0 outside a session
 *                  auth code (16)            only when auth type is not 00
 *                  message length (1)
 * message          request:  rsSA 20, netFn&lt;&lt;2|LUN, checksum, rqSA, rqSeq&lt;&lt;2|LUN, cmd, data, checksum
 *                  reply:    rqSA, (netFn|1)&lt;&lt;2|LUN, checksum, rsSA 20, rqSeq&lt;&lt;2|LUN, cmd, cc, data, checksum
 * </pre>
 * MD5 auth code = MD5(password | session ID | message | session sequence | password), the password
 * padded with zeros to 16 bytes. A request in a session must carry the session's auth type and a
 * valid auth code, else it is dropped silently (so is an Activate Session with a wrong password).
 * Replies in a session carry its auth code too, with the BMC's outbound sequence number (starting at
 * the initial outbound sequence number the console gave in Activate Session). The Activate Session
 * reply itself goes out under the temporary session ID with sequence number 0, authenticated with
 * the password; session-less replies use auth type 00, ID 0, sequence 0.
 * <p>
 * Session-less requests (ID 0, auth type 00) are answered only for Get Channel Authentication
 * Capabilities, Get Session Challenge and Get System GUID. Sessions idle for longer than the
 * session timeout are dropped; up to {@link Sessions#MAX_SESSIONS} run at once. RMCP+ (IPMI v2.0)
 * packets and ASF pings are ignored.
 * <p>
 * Extension point: every request goes through a {@link HandlerTable} keyed by (netFn, cmd); a
 * {@link Handler} gets a {@link Request} (data, state, session) and returns the completion code and
 * data. To add requests, write a class with {@code static void register(HandlerTable)} next to
 * {@link AppHandlers} and either call it in {@link #createHandlerTable()} (every family) or name it in
 * the seed's "handlers" value (that family only, e.g. {@code handlers = BladeCMMHandlers}). State
 * goes in the family's seed file and {@link BMCState}. Send Message (06/34) bridges through the same
 * table, see {@link AppHandlers}.
 */
public class BMCStandIn {
	public static final int IPMI_PORT = 623;
	/** The state of each device answering in this process, by its address. */
	private static final Map<String, BMCState> devices = new ConcurrentHashMap<String, BMCState>();

	private final InetAddress address;
	private final int port;
	private final BMCState state;
	private final Sessions sessions = new Sessions(60000);
	private final HandlerTable table;
	private DatagramSocket socket;
	private Thread thread;
	private volatile boolean running;
	private boolean verbose;
	private long lastExpiry;

	public BMCStandIn(String ip, int port, BMCState state) throws IOException {
		this.address = InetAddress.getByName(ip);
		this.port = port;
		this.state = state;
		this.table = createHandlerTable();
		addFamilyHandlers(table, state.get("", "handlers", ""));
	}

	/** Loads the family's seed, adds the user (administrator) and starts answering on ip:623. */
	public static BMCStandIn start(String ip, String family, String user, String password) throws IOException {
		BMCState state = BMCState.load(family);
		state.addUser(user, password, HandlerTable.ADMIN);
		BMCStandIn bmc = new BMCStandIn(ip, IPMI_PORT, state);
		bmc.start();
		return bmc;
	}

	/** The requests every family answers. */
	public static HandlerTable createHandlerTable() {
		HandlerTable t = new HandlerTable();
		SessionHandlers.register(t);
		AppHandlers.register(t);
		ChassisHandlers.register(t);
		NVMeHandler.register(t);
		AmiOemHandlers.register(t);
		FanNMHandlers.register(t);
		ConfigBackupHandlers.register(t);
		SensorHandlers.register(t);
		VirtualMediaHandlers.register(t);
		ProductKeyHandlers.register(t);
		EventLogUserHandlers.register(t);
		FlashHandlers.register(t);
		return t;
	}

	private static void addFamilyHandlers(HandlerTable t, String names) {
		for (String name : names.trim().split("[\\s,]+")) {
			if (name.length() == 0) {
				continue;
			}
			try {
				Class.forName("standin." + name).getMethod("register", HandlerTable.class).invoke(null, t);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("seed names handlers '" + name + "' that cannot be registered: " + e, e);
			}
		}
	}

	/** Binds the UDP port and starts the receiving thread. */
	public synchronized void start() throws SocketException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(address, port));
		socket.setSoTimeout(500);
		running = true;
		devices.put(address.getHostAddress(), state);
		thread = new Thread(this::run, "BMC stand-in " + address.getHostAddress());
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops answering and frees the port. */
	public synchronized void stop() {
		running = false;
		devices.remove(address.getHostAddress(), state);
		if (socket != null) {
			socket.close();
		}
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public BMCState getState() {
		return state;
	}

	/** The state of the device answering on that address in this process, or null. */
	public static BMCState device(String ip) {
		return devices.get(ip);
	}

	public Sessions sessions() {
		return sessions;
	}

	public HandlerTable getHandlerTable() {
		return table;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setSessionTimeout(int seconds) {
		sessions.setTimeoutMillis(seconds * 1000L);
	}

	void warn(String text) {
		System.err.println("BMC stand-in " + address.getHostAddress() + ": " + text);
	}

	private void run() {
		byte[] buffer = new byte[2048];
		while (running) {
			DatagramPacket p = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(p);
				receive(Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
			} catch (SocketTimeoutException e) {
				// only to expire idle sessions
			} catch (IOException e) {
				if (running) {
					warn("receive failed: " + e);
				}
			} catch (RuntimeException e) {
				warn("request failed: " + e);
				e.printStackTrace();
			}
			long now = System.currentTimeMillis();
			if (now - lastExpiry > 1000) {
				lastExpiry = now;
				for (Session s : sessions.expire(now)) {
					if (verbose) {
						warn("idle " + s + " expired");
					}
				}
			}
		}
	}

	/** Handles one datagram. */
	void receive(byte[] b, SocketAddress from) throws IOException {
		if (b.length < 14 || b[0] != 0x06 || (b[3] & 0x1F) != 0x07) {
			return;
		}
		int authType = b[4] & 0xFF;
		if (authType == Sessions.AUTH_RMCP_PLUS) {
			warn("IPMI v2.0 / RMCP+ packet ignored (only IPMI v1.5 LAN is served)");
			return;
		}
		int seq = Bytes.le32(b, 5);
		int sid = Bytes.le32(b, 9);
		int i = 13;
		byte[] authCode = null;
		if (authType != Sessions.AUTH_NONE) {
			if (b.length < 30) {
				return;
			}
			authCode = Arrays.copyOfRange(b, 13, 29);
			i = 29;
		}
		int length = b[i++] & 0xFF;
		if (i + length > b.length) {
			warn("message length " + length + " beyond the datagram (" + (b.length - i) + " bytes left), dropped");
			return;
		}
		byte[] message = Arrays.copyOfRange(b, i, i + length);
		Frame f = Frame.parse(message, 0, message.length);
		if (f == null) {
			warn("bad message (short or wrong checksum), dropped: " + Bytes.hex(message));
			return;
		}

		Session session = null;
		Sessions.Challenge challenge = null;
		if (sid == 0) {
			if (authType != Sessions.AUTH_NONE) {
				warn("session ID 0 with auth type " + authType + ", dropped");
				return;
			}
		} else {
			session = sessions.get(sid);
			if (session != null) {
				if (authType != session.authType || !Arrays.equals(authCode,
						Sessions.authCode(authType, session.user.password16, sid, message, seq))) {
					warn("bad auth type or auth code in " + session + ", dropped: " + f);
					return;
				}
				checkSequence(session, seq);
				session.lastUsed = System.currentTimeMillis();
			} else {
				challenge = sessions.pending(sid);
				if (challenge == null) {
					warn("unknown session ID " + Integer.toHexString(sid) + ", dropped: " + f);
					return;
				}
				if (f.netFn != HandlerTable.NETFN_APP || f.cmd != SessionHandlers.ACTIVATE_SESSION) {
					warn("only Activate Session may use the temporary session ID, dropped: " + f);
					return;
				}
				if (authType != challenge.authType || !Arrays.equals(authCode,
						Sessions.authCode(authType, challenge.user.password16, sid, message, seq))) {
					warn("Activate Session failed authentication (wrong password or auth type), dropped");
					return;
				}
			}
		}

		Request rq = new Request(this, state, session, -1, f.netFn, f.cmd, f.data);
		rq.authType = authType;
		rq.sessionId = sid;
		rq.sessionSeq = seq;
		rq.challenge = challenge;
		byte[] body = dispatch(rq, "");
		if (body == null) {
			return;
		}
		byte[] reply = f.reply(body);
		byte[] packet;
		if (session != null) {
			packet = packet(session.authType, session.nextOutSeq(), session.id, session.user.password16, reply);
		} else if (challenge != null) {
			packet = packet(authType, 0, sid, challenge.user.password16, reply);
		} else {
			packet = packet(Sessions.AUTH_NONE, 0, 0, null, reply);
		}
		socket.send(new DatagramPacket(packet, packet.length, from));
		for (Runnable r : rq.afterReply) {
			r.run();
		}
	}

	private void checkSequence(Session s, int seq) {
		int d = seq - s.inSeq;
		// Out-of-window numbers are only warned about, and the request is still answered. The IPMI
		// specification has a BMC discard them.
		if (seq == 0 || d <= 0 || d > 8) {
			warn(s + ": session sequence number " + Integer.toUnsignedString(seq) + " after "
					+ Integer.toUnsignedString(s.inSeq) + " (spec: counting up from the initial inbound sequence number)");
		}
		if (d > 0) {
			s.inSeq = seq;
		}
	}

	/**
	 * Runs one request through the handler table.
	 *
	 * @return completion code and data, or null when no reply is to be sent
	 */
	byte[] dispatch(Request rq, String logPrefix) {
		HandlerTable.Entry e = table.get(rq.netFn, rq.cmd);
		byte[] body;
		if (e == null) {
			body = Handler.error(Handler.CC_INVALID_COMMAND);
		} else if (rq.session == null && rq.challenge == null && e.privilege != HandlerTable.NO_SESSION) {
			warn("netFn " + Bytes.hex(rq.netFn) + " cmd " + Bytes.hex(rq.cmd) + " needs a session, dropped");
			return null;
		} else if (rq.session != null && rq.session.privilege < e.privilege) {
			body = Handler.error(Handler.CC_INSUFFICIENT_PRIVILEGE);
		} else {
			try {
				body = e.handler.handle(rq);
			} catch (ArrayIndexOutOfBoundsException ex) {
				body = Handler.error(Handler.CC_REQUEST_LENGTH);
			} catch (RuntimeException ex) {
				warn("handler of netFn " + Bytes.hex(rq.netFn) + " cmd " + Bytes.hex(rq.cmd) + " failed: " + ex);
				ex.printStackTrace();
				body = Handler.error(Handler.CC_UNSPECIFIED);
			}
		}
		if (verbose) {
			System.err.println(logPrefix + "rq netFn " + Bytes.hex(rq.netFn) + " cmd " + Bytes.hex(rq.cmd) + " ["
					+ Bytes.hex(rq.data) + "] -> " + (body == null ? "no reply" : "[" + Bytes.hex(body) + "]"));
		}
		return body;
	}

	/** RMCP header, v1.5 session header and message. */
	static byte[] packet(int authType, int seq, int sid, byte[] password16, byte[] message) {
		int codeLength = authType == Sessions.AUTH_NONE ? 0 : 16;
		byte[] b = new byte[4 + 9 + codeLength + 1 + message.length];
		b[0] = 0x06;
		b[1] = 0x00;
		b[2] = (byte) 0xFF;
		b[3] = 0x07;
		b[4] = (byte) authType;
		Bytes.putLe32(b, 5, seq);
		Bytes.putLe32(b, 9, sid);
		if (codeLength > 0) {
			System.arraycopy(Sessions.authCode(authType, password16, sid, message, seq), 0, b, 13, 16);
		}
		b[13 + codeLength] = (byte) message.length;
		System.arraycopy(message, 0, b, 14 + codeLength, message.length);
		return b;
	}

	public static void main(String[] args) {
		String ip = "127.0.0.2";
		String family = null;
		String user = "ADMIN";
		String password = "ADMIN";
		int privilege = HandlerTable.ADMIN;
		int timeout = 60;
		int port = IPMI_PORT;
		boolean verbose = false;
		try {
			for (int i = 0; i < args.length; i++) {
				String a = args[i];
				if (a.equals("--verbose") || a.equals("-v")) {
					verbose = true;
				} else if (a.equals("--help") || a.equals("-h")) {
					usage();
					return;
				} else if (i + 1 < args.length) {
					String v = args[++i];
					if (a.equals("--ip")) {
						ip = v;
					} else if (a.equals("--family")) {
						family = v;
					} else if (a.equals("--user")) {
						user = v;
					} else if (a.equals("--password")) {
						password = v;
					} else if (a.equals("--privilege")) {
						privilege = Integer.parseInt(v);
					} else if (a.equals("--session-timeout")) {
						timeout = Integer.parseInt(v);
					} else if (a.equals("--port")) {
						port = Integer.parseInt(v);
					} else {
						throw new IllegalArgumentException("unknown option " + a);
					}
				} else {
					throw new IllegalArgumentException("option " + a + " needs a value");
				}
			}
			if (family == null) {
				throw new IllegalArgumentException("--family is required");
			}
		} catch (IllegalArgumentException e) {
			System.err.println("BMC stand-in: " + e.getMessage());
			usage();
			System.exit(1);
		}
		BMCState state;
		try {
			state = BMCState.load(family);
		} catch (IOException e) {
			System.err.println("BMC stand-in: " + e.getMessage());
			System.exit(1);
			return;
		}
		state.addUser(user, password, privilege);
		try {
			BMCStandIn bmc = new BMCStandIn(ip, port, state);
			bmc.setVerbose(verbose);
			bmc.setSessionTimeout(timeout);
			bmc.start();
			System.out.println("BMC stand-in '" + family + "' answering IPMI v1.5 LAN on " + ip + ":" + port + " (user " + user
					+ ")");
			bmc.thread.join();
		} catch (IOException e) {
			System.err.println("BMC stand-in: cannot listen on " + ip + ":" + port + ": " + e.getMessage());
			System.exit(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void usage() {
		System.err.println("usage: java standin.BMCStandIn --family NAME [--ip 127.0.0.2] [--user ADMIN] [--password ADMIN]");
		System.err.println("       [--privilege 4] [--session-timeout 60] [--port 623] [--verbose]");
		System.err.println("  NAME picks the seed file /standin/NAME.txt (e.g. aten-x10)");
	}
}
