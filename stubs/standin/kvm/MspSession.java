// Stand-in for the drive redirection (MSP) service of the KVM device: the part of the console
// stand-in (KvmConsoleStandIn) that answers connections opening with "e-RIC MSP P". It plays the
// device's side: takes the client's image or drive as drive 1 or 2, reads its sectors the way a
// host would, logs every read, write and medium change, and can end a session (BMC request).
package standin.kvm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * The MSP protocol as nn.pp.drvredir.MSPProto speaks it (big-endian), server side:
 * <pre>
 * C: "e-RIC MSP P" + zeros (19)      S: "e-RIC MSP 01.02\n"        C: its version line (16)
 * C: LOGIN 0,0,u16 ulen,u16 plen,user,password   or   SESSION_ID 6 -&gt;
 *    S: "MSP CHAL=" + 64-byte challenge, C: "MSP RESP=" + hex MD5(challenge | connect id)
 * S: 128,ack,reason (ack 1 reason 0 = accepted, else reason 5 auth failed)
 * C: RQ_CONNECTION 1,msIndex,0,readOnly,type,0,u16 sectorSize,u32 lastLBA
 * S: 128,1,0 | 128,0,2 drive already in use | 128,0,8 no such drive (msIndex 0 and 1 exist)
 * then the device side asks:
 *   S: RQ_DATA 129,0,u16 count,u32 start   C: SEND_DATA 2,code,u16 count,u16 size,u16 0,u32 0,data
 *   S: SEND_DATA 2,0,u16 count,u16 size,u16 0,u32 start,data   C: DATA_ACK 130,ack
 *   S: PING 4   C: PONG 5          S: QUIT 3,1 (device cancelled: see {@link #closeDrive})
 * and the client may send: RQ_CONNECTION again (medium change, type 255 = removed; no answer);
 * QUIT 3,reason; PING 4 -&gt; S: PONG 5.
 * </pre>
 * After the connection the stand-in reads sector 0, for a CD also the ISO 9660 volume descriptor
 * (sector 16) and the root directory, then the whole medium from the start in chunks of
 * {@link #CHUNK} sectors every {@link #PERIOD_MS} ms, and pings while it waits. It writes only when
 * asked ({@link #write}), and only to a drive connected writable.
 */
public class MspSession {
	public static final int DRIVES = 2;
	public static final int CHUNK = 16;
	public static final int PERIOD_MS = 2000;

	/** the sessions on drive 1 and 2 of each console stand-in */
	private static final Map<KvmConsoleStandIn, MspSession[]> drives = new IdentityHashMap<KvmConsoleStandIn, MspSession[]>();

	private final KvmConsoleStandIn kvm;
	private final String user;
	private final String password;
	private final Socket sock;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final String kind;
	private final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
	private volatile boolean open = true;
	private volatile boolean mediumChanged = false;

	private int msIndex = -1;
	private volatile int type;
	private volatile int sectorSize;
	private volatile long lastLba;
	private boolean readOnly;

	MspSession(KvmConsoleStandIn kvm, String user, String password, Socket sock, DataInputStream in,
			DataOutputStream out, String kind) {
		this.kvm = kvm;
		this.user = user;
		this.password = password;
		this.sock = sock;
		this.in = in;
		this.out = out;
		this.kind = kind;
	}

	/** True while a client's medium is connected to drive (1 or 2) of that console stand-in. */
	public static boolean isDriveInUse(KvmConsoleStandIn kvm, int drive) {
		return session(kvm, drive) != null;
	}

	/** Ends the session on a drive (1 or 2) with QUIT "device cancelled"; false when none was open. */
	public static boolean closeDrive(KvmConsoleStandIn kvm, int drive) {
		MspSession s = session(kvm, drive);
		if (s == null)
			return false;
		s.log("closed by the device (BMC request)");
		try {
			s.send(new byte[] { 3, 1 });
		} catch (IOException e) {
		}
		s.close();
		return true;
	}

	/** Reads sectors of the medium on a drive (1 or 2) as the device; null on no session or error. */
	public static byte[] read(KvmConsoleStandIn kvm, int drive, long start, int count) {
		MspSession s = session(kvm, drive);
		try {
			return s == null ? null : s.readSectors(start, count);
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes whole sectors to the medium on a drive (1 or 2); the client's ack (1 written, 0 refused), or -1. */
	public static int write(KvmConsoleStandIn kvm, int drive, long start, byte[] data) {
		MspSession s = session(kvm, drive);
		try {
			return s == null ? -1 : s.writeSectors(start, data);
		} catch (IOException e) {
			return -1;
		}
	}

	private static MspSession session(KvmConsoleStandIn kvm, int drive) {
		synchronized (drives) {
			MspSession[] d = drives.get(kvm);
			return d == null || drive < 1 || drive > DRIVES ? null : d[drive - 1];
		}
	}

	private void log(String s) {
		kvm.log("MSP " + (msIndex >= 0 ? "drive " + (msIndex + 1) + " " : "") + s);
	}

	void close() {
		open = false;
		try {
			sock.close();
		} catch (IOException e) {
		}
	}

	private void send(byte[] b) throws IOException {
		synchronized (out) {
			out.write(b);
			out.flush();
		}
	}

	private void response(int ack, int reason) throws IOException {
		send(new byte[] { (byte) 128, (byte) ack, (byte) reason });
	}

	/** Runs the session after the 19-byte opening has been read. */
	void run() throws Exception {
		send("e-RIC MSP 01.02\n".getBytes("ISO-8859-1"));
		byte[] cv = new byte[16];
		in.readFully(cv);
		String clientVersion = new String(cv, "ISO-8859-1").trim();
		int t = in.readUnsignedByte();
		boolean ok;
		String who;
		if (t == 0) {
			in.readUnsignedByte();
			byte[] u = new byte[in.readUnsignedShort()];
			byte[] p = new byte[in.readUnsignedShort()];
			in.readFully(u);
			in.readFully(p);
			who = new String(u, "UTF-8");
			ok = who.equals(user) && new String(p, "UTF-8").equals(password);
		} else if (t == 6) {
			byte[] challenge = new byte[64];
			new SecureRandom().nextBytes(challenge);
			synchronized (out) {
				out.write("MSP CHAL=".getBytes("ISO-8859-1"));
				out.write(challenge);
				out.flush();
			}
			byte[] resp = new byte[41];
			in.readFully(resp);
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(challenge))
				hex.append(String.format("%02x", b & 0xff));
			who = "(session id)";
			ok = new String(resp, 9, 32, "ISO-8859-1").equalsIgnoreCase(hex.toString());
		} else {
			log("bad login message " + t);
			return;
		}
		response(ok ? 1 : 0, ok ? 0 : 5);
		log("LOGIN " + who + " " + (ok ? "accepted" : "REJECTED") + " (" + kind + ", client " + clientVersion + ")");
		if (!ok)
			return;

		if (in.readUnsignedByte() != 1) {
			log("expected a connection request");
			return;
		}
		int index = in.readUnsignedByte();
		in.readUnsignedByte();
		readOnly = in.readUnsignedByte() != 0;
		int ty = in.readUnsignedByte();
		in.readUnsignedByte();
		int size = in.readUnsignedShort();
		long last = in.readInt() & 0xffffffffL;
		synchronized (drives) {
			MspSession[] d = drives.get(kvm);
			if (d == null)
				drives.put(kvm, d = new MspSession[DRIVES]);
			if (index >= DRIVES) {
				response(0, 8);
				log("connection to drive " + (index + 1) + " refused: no such drive");
				return;
			}
			if (d[index] != null) {
				response(0, 2);
				log("connection to drive " + (index + 1) + " refused: drive already in use");
				return;
			}
			d[index] = this;
			msIndex = index;
		}
		try {
			setMedium(ty, size, last);
			response(1, 0);
			log("CONNECTED " + describe() + (readOnly ? ", read-only" : ", writable"));
			Thread reader = new Thread(new Runnable() {
				public void run() {
					readLoop();
				}
			}, "kvm-standin-msp-reader");
			reader.setDaemon(true);
			reader.start();
			host();
		} finally {
			synchronized (drives) {
				MspSession[] d = drives.get(kvm);
				if (d != null && d[msIndex] == this)
					d[msIndex] = null;
			}
			open = false;
			log("session ended");
		}
	}

	private void setMedium(int ty, int size, long last) {
		type = ty;
		sectorSize = size;
		lastLba = last;
	}

	private String describe() {
		if (type == 255)
			return "no medium";
		String t = type == 0 ? "CD-ROM" : type == 1 ? "floppy" : type == 2 ? "removable disk" : type == 3 ? "solid disk" : "type " + type;
		return t + ", " + (lastLba + 1) + " sectors of " + sectorSize + " bytes";
	}

	/** The client's messages: replies go to the queue, the rest is handled here. */
	private void readLoop() {
		try {
			while (open) {
				int t = in.readUnsignedByte();
				switch (t) {
				case 2: {
					int code = in.readUnsignedByte();
					int n = in.readUnsignedShort();
					int size = in.readUnsignedShort();
					in.readUnsignedShort();
					in.readInt();
					byte[] data = new byte[n * size];
					in.readFully(data);
					replies.put(new Object[] { Integer.valueOf(code), data });
					break;
				}
				case 130:
					replies.put(new Object[] { Integer.valueOf(in.readUnsignedByte()), null });
					break;
				case 5:
					break;
				case 4:
					send(new byte[] { 5 });
					break;
				case 1: {
					in.readUnsignedByte();
					in.readUnsignedByte();
					in.readUnsignedByte();
					int ty = in.readUnsignedByte();
					in.readUnsignedByte();
					int size = in.readUnsignedShort();
					long last = in.readInt() & 0xffffffffL;
					setMedium(ty, size, last);
					mediumChanged = true;
					log(ty == 255 ? "MEDIUM removed" : "MEDIUM changed: " + describe());
					break;
				}
				case 3: {
					int reason = in.readUnsignedByte();
					log("QUIT from the client (" + (reason == 0 ? "user cancelled" : "reason " + reason) + ")");
					open = false;
					break;
				}
				default:
					throw new IOException("unknown client message " + t);
				}
			}
		} catch (Exception e) {
			if (open)
				log("connection lost (" + e.getClass().getSimpleName() + ")");
		} finally {
			open = false;
			try {
				replies.put(new Object[] { Integer.valueOf(-1), null });
			} catch (InterruptedException e) {
			}
			synchronized (this) {
				notifyAll();
			}
		}
	}

	private synchronized Object[] request(byte[] msg) throws IOException {
		replies.clear();
		send(msg);
		try {
			Object[] r = replies.poll(20, TimeUnit.SECONDS);
			if (r == null)
				throw new IOException("no answer from the client");
			if (((Integer) r[0]).intValue() < 0)
				throw new IOException("session ended");
			return r;
		} catch (InterruptedException e) {
			throw new IOException("interrupted");
		}
	}

	synchronized byte[] readSectors(long start, int count) throws IOException {
		byte[] msg = new byte[8];
		msg[0] = (byte) 129;
		msg[2] = (byte) (count >> 8);
		msg[3] = (byte) count;
		putInt(msg, 4, start);
		Object[] r = request(msg);
		int code = ((Integer) r[0]).intValue();
		byte[] data = (byte[]) r[1];
		if (code != 0) {
			log("READ sectors " + start + "-" + (start + count - 1) + ": error code " + code
					+ (code == 2 ? " (no medium)" : ""));
			return null;
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		log("READ sectors " + start + "-" + (start + count - 1) + " (" + data.length + " bytes) crc32 "
				+ String.format("%08x", crc.getValue()));
		return data;
	}

	synchronized int writeSectors(long start, byte[] data) throws IOException {
		int size = sectorSize;
		int count = data.length / size;
		byte[] msg = new byte[12 + count * size];
		msg[0] = 2;
		msg[2] = (byte) (count >> 8);
		msg[3] = (byte) count;
		msg[4] = (byte) (size >> 8);
		msg[5] = (byte) size;
		putInt(msg, 8, start);
		System.arraycopy(data, 0, msg, 12, count * size);
		int ack = ((Integer) request(msg)[0]).intValue();
		log("WRITE sectors " + start + "-" + (start + count - 1) + " (" + count * size + " bytes): "
				+ (ack != 0 ? "written" : "refused by the client"));
		return ack;
	}

	private static void putInt(byte[] b, int off, long v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	/** What the device's host does with the medium: look at it, then read it through. */
	private void host() throws IOException {
		long next = 0;
		boolean first = true;
		while (open) {
			if (first || mediumChanged) {
				mediumChanged = false;
				first = false;
				next = 0;
				if (type != 255)
					inspect();
			} else if (type != 255 && next <= lastLba) {
				int n = (int) Math.min(CHUNK, lastLba + 1 - next);
				if (readSectors(next, n) == null)
					next = lastLba + 1;
				else
					next += n;
				if (next > lastLba)
					log("read through to the last sector " + lastLba);
			} else {
				send(new byte[] { 4 });
			}
			synchronized (this) {
				if (open && !mediumChanged) {
					try {
						wait(PERIOD_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	/** Sector 0; for a CD the volume descriptor and the root directory's names. */
	private void inspect() throws IOException {
		byte[] s0 = readSectors(0, 1);
		if (s0 == null)
			return;
		if (type == 1 && s0.length >= 11)
			log("boot sector OEM name \"" + new String(s0, 3, 8, "ISO-8859-1").trim() + "\"");
		if (type != 0 || lastLba < 16 || sectorSize != 2048)
			return;
		byte[] pvd = readSectors(16, 1);
		if (pvd == null || pvd[0] != 1 || !new String(pvd, 1, 5, "ISO-8859-1").equals("CD001")) {
			log("no ISO 9660 volume descriptor in sector 16");
			return;
		}
		String volume = new String(pvd, 40, 32, "ISO-8859-1").trim();
		long rootLba = le32(pvd, 156 + 2);
		long rootLen = le32(pvd, 156 + 10);
		log("ISO 9660 volume \"" + volume + "\", " + le32(pvd, 80) + " blocks");
		if (rootLba > lastLba || rootLen <= 0)
			return;
		int n = (int) Math.min(16, (rootLen + 2047) / 2048);
		byte[] dir = readSectors(rootLba, n);
		if (dir == null)
			return;
		List<String> names = new ArrayList<String>();
		for (int off = 0; off < dir.length;) {
			int len = dir[off] & 0xff;
			if (len == 0) {
				off = (off / 2048 + 1) * 2048;
				continue;
			}
			int nameLen = dir[off + 32] & 0xff;
			if (!(nameLen == 1 && (dir[off + 33] == 0 || dir[off + 33] == 1))) {
				String name = new String(dir, off + 33, nameLen, "ISO-8859-1");
				int semi = name.indexOf(';');
				names.add((semi >= 0 ? name.substring(0, semi) : name) + ((dir[off + 25] & 2) != 0 ? "/" : ""));
			}
			off += len;
		}
		log("root directory: " + (names.isEmpty() ? "(empty)" : String.join(" ", names)));
	}

	private static long le32(byte[] b, int off) {
		return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
	}
}
