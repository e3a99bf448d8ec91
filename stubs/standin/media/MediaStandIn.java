// Stand-in for an AMI-based BMC's virtual-media service: the virtual CD (tcp/5120) and floppy (tcp/5123) that com.fennolio.iusb redirects local images to.
package standin.media;

import standin.BMCStandIn;
import standin.BMCState;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The media stand-in: plays the device's side of the protocol described in
 * com.fennolio.iusb.protocol.IUSBHeader (its own code, not the client's classes), one client per
 * port at a time.
 * ViewerStandIn starts it on its own address. The token a client sends must be one that the BMC
 * stand-in on the same address, in the same process, handed out (its BMCState).
 * <p>
 * A session: login checked (reply status 0, 1 wrong token, 2 in use); then, as a host meeting a new
 * USB drive: INQUIRY, TEST UNIT READY, READ CAPACITY, MODE SENSE(6), READ TOC (CD); the CD's
 * volume descriptor (block 16) or the floppy's boot sector (block 0) read and logged; on a writable
 * floppy a WRITE(10) of the last block (marker, read back, original written back). Then every second
 * a READ(10) of the next 16 blocks, round the medium, until the client closes.
 * Every request is logged with its result; a CHECK CONDITION is followed by REQUEST SENSE.
 */
public class MediaStandIn {
	public static final int CD_PORT = 5120;
	public static final int FLOPPY_PORT = 5123;

	static final byte LOGIN = 1, LOGIN_REPLY = 2, SCSI_REQUEST = 3, SCSI_RESPONSE = 4, CLOSE = 5;

	private final InetAddress addr;
	private final String ip;
	private final PrintStream log;

	public MediaStandIn(String ip, PrintStream log) throws IOException {
		this.ip = ip;
		this.addr = InetAddress.getByName(ip);
		this.log = log;
	}

	/** Binds both ports and serves them on background threads. */
	public MediaStandIn start() throws IOException {
		listen(CD_PORT, true);
		listen(FLOPPY_PORT, false);
		log("media: listening on " + ip + ": CD tcp/" + CD_PORT + ", floppy tcp/" + FLOPPY_PORT);
		return this;
	}

	private void listen(int port, boolean cd) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(addr, port));
		Thread t = new Thread(() -> {
			Session[] current = new Session[1];
			while (true) {
				try {
					Socket s = server.accept();
					if (current[0] != null && current[0].alive) {
						new Session(s, cd).refuse();
						continue;
					}
					current[0] = new Session(s, cd);
					new Thread(current[0], cd ? "media-cd" : "media-floppy").start();
				} catch (IOException e) {
					log("media: accept failed: " + e);
				}
			}
		}, "media-accept-" + port);
		t.setDaemon(false);
		t.start();
	}

	synchronized void log(String s) {
		log.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
		log.flush();
	}

	static byte[] header(int type, int status, int tag, int len) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put((byte) type).put((byte) status).putShort((short) tag)
				.putInt(len).array();
	}

	/** One client on one port. */
	class Session implements Runnable {
		final Socket sock;
		final boolean cd;
		final String who;
		final int block;
		DataInputStream in;
		OutputStream out;
		volatile boolean alive = true;
		int tag;
		// the last response
		int status;
		byte[] data;

		Session(Socket sock, boolean cd) {
			this.sock = sock;
			this.cd = cd;
			this.block = cd ? 2048 : 512;
			this.who = (cd ? "cd " : "floppy ") + sock.getRemoteSocketAddress();
		}

		/** Another client is connected: reads its login and answers "in use". */
		void refuse() {
			try {
				sock.setSoTimeout(5000);
				in = new DataInputStream(sock.getInputStream());
				readPacket();
				sock.getOutputStream().write(header(LOGIN_REPLY, 2, 0, 0));
				log(who + ": login refused, another client is connected (status 2)");
			} catch (IOException e) {
				log(who + ": " + e);
			} finally {
				close();
			}
		}

		public void run() {
			try {
				sock.setTcpNoDelay(true);
				sock.setSoTimeout(30000);
				in = new DataInputStream(sock.getInputStream());
				out = sock.getOutputStream();
				byte[][] login = readPacket();
				int type = login[0][0];
				String sent = type == LOGIN ? new String(login[1], StandardCharsets.US_ASCII) : null;
				BMCState device = BMCStandIn.device(ip);
				if (sent == null || device == null || !device.kvmTokens.contains(sent)) {
					log(who + ": " + (type == LOGIN ? "login with token '" + sent + "': wrong token (status 1)"
							: "packet type " + type + " instead of a login") + ", closed");
					out.write(header(LOGIN_REPLY, 1, 0, 0));
					return;
				}
				out.write(header(LOGIN_REPLY, 0, 0, 0));
				log(who + ": login with the right token");
				sock.setSoTimeout(0);
				probe();
				long next = 0;
				while (alive) {
					Thread.sleep(1000);
					if (in.available() > 0 && readPacket()[0][0] == CLOSE)
						throw new ClientClosed();
					next = readBlocks(next, 16);
				}
			} catch (EOFException e) {
				log(who + ": client closed the connection");
			} catch (ClientClosed e) {
				log(who + ": client stopped the redirection");
			} catch (Exception e) {
				log(who + ": session ended: " + e);
			} finally {
				close();
				log(who + ": closed");
			}
		}

		long blocks;
		boolean writeProtected;

		/** What a host does with a new drive. */
		void probe() throws IOException {
			if (scsi("INQUIRY", new byte[] { 0x12, 0, 0, 0, 36 }, null) && data.length >= 36)
				log(who + ":   type " + (data[0] & 0x1F) + (data[1] < 0 ? " removable" : "") + ", '"
						+ new String(data, 8, 28, StandardCharsets.US_ASCII) + "'");
			scsi("TEST UNIT READY", new byte[] { 0x00 }, null);
			if (!scsi("READ CAPACITY", new byte[] { 0x25 }, null) || data.length < 8)
				throw new IOException("no capacity");
			ByteBuffer c = ByteBuffer.wrap(data);
			blocks = (c.getInt() & 0xFFFFFFFFL) + 1;
			int size = c.getInt();
			log(who + ":   " + blocks + " blocks of " + size + " bytes (" + blocks * size / 1024 + " KB)");
			if (size != block)
				throw new IOException("block size " + size + ", expected " + block);
			if (scsi("MODE SENSE(6)", new byte[] { 0x1A, 0, 0x3F, 0, (byte) 0xFF }, null) && data.length >= 4) {
				writeProtected = (data[2] & 0x80) != 0;
				log(who + ":   " + (writeProtected ? "write protected" : "writable"));
			}
			if (cd) {
				if (scsi("READ TOC", new byte[] { 0x43, 0, 0, 0, 0, 0, 0, 0, 20 }, null) && data.length >= 20)
					log(who + ":   tracks " + data[2] + "-" + data[3] + ", lead-out at block "
							+ ByteBuffer.wrap(data, 16, 4).getInt());
				if (blocks > 16 && read10(16, 1)) {
					String id = new String(data, 1, 5, StandardCharsets.US_ASCII);
					log(who + ":   block 16: " + (id.equals("CD001") ? "ISO 9660 volume '"
							+ new String(data, 40, 32, StandardCharsets.US_ASCII).trim() + "'" : "no ISO 9660 volume descriptor"));
				}
			} else {
				if (read10(0, 1))
					log(who + ":   block 0: " + (data[510] == 0x55 && data[511] == (byte) 0xAA ? "boot sector, OEM '"
							+ new String(data, 3, 8, StandardCharsets.US_ASCII) + "', label '"
							+ new String(data, 43, 11, StandardCharsets.US_ASCII).trim() + "'" : "no boot signature"));
				if (!writeProtected && read10(blocks - 1, 1)) {
					byte[] original = data;
					byte[] marker = Arrays.copyOf(("media stand-in write test " + new Date()).getBytes(StandardCharsets.US_ASCII), block);
					boolean ok = write10(blocks - 1, marker) && read10(blocks - 1, 1) && Arrays.equals(data, marker);
					log(who + ":   write test on block " + (blocks - 1) + ": " + (ok ? "read back the same" : "FAILED"));
					if (write10(blocks - 1, original))
						log(who + ":   block " + (blocks - 1) + " restored");
				}
			}
		}

		/** Reads n blocks from lba (wrapping round the end). @return the next lba */
		long readBlocks(long lba, int n) throws IOException {
			if (lba >= blocks)
				lba = 0;
			n = (int) Math.min(n, blocks - lba);
			read10(lba, n);
			return lba + n;
		}

		boolean read10(long lba, int n) throws IOException {
			byte[] cdb = ByteBuffer.allocate(10).put((byte) 0x28).put((byte) 0).putInt((int) lba).put((byte) 0).putShort((short) n).array();
			boolean ok = scsi("READ(10) block " + lba + " x" + n, cdb, null);
			if (ok && data.length != n * block) {
				log(who + ":   got " + data.length + " bytes, expected " + n * block);
				return false;
			}
			return ok;
		}

		boolean write10(long lba, byte[] d) throws IOException {
			byte[] cdb = ByteBuffer.allocate(10).put((byte) 0x2A).put((byte) 0).putInt((int) lba).put((byte) 0)
					.putShort((short) (d.length / block)).array();
			return scsi("WRITE(10) block " + lba + " x" + d.length / block, cdb, d);
		}

		/** Sends one request and reads its response; logs it. @return true on GOOD */
		boolean scsi(String what, byte[] cdb, byte[] write) throws IOException {
			boolean ok = request(cdb, write);
			log(who + ": " + what + " -> " + (ok ? "GOOD, " + (write != null ? write.length + " bytes written" : data.length + " bytes")
					: "CHECK CONDITION"));
			if (!ok && request(new byte[] { 0x03, 0, 0, 0, 18 }, null) && data.length >= 14)
				log(who + ":   sense key " + (data[2] & 0x0F) + ", ASC " + String.format("%02X/%02X", data[12], data[13]));
			return ok;
		}

		private boolean request(byte[] cdb, byte[] write) throws IOException {
			byte[] d = Arrays.copyOf(cdb, 16 + (write == null ? 0 : write.length));
			if (write != null)
				System.arraycopy(write, 0, d, 16, write.length);
			tag = (tag + 1) & 0xFFFF;
			synchronized (this) {
				out.write(header(SCSI_REQUEST, 0, tag, d.length));
				out.write(d);
				out.flush();
			}
			byte[][] p = readPacket();
			ByteBuffer h = ByteBuffer.wrap(p[0]).order(ByteOrder.LITTLE_ENDIAN);
			int type = h.get();
			status = h.get() & 0xFF;
			int rtag = h.getShort() & 0xFFFF;
			if (type == CLOSE)
				throw new ClientClosed();
			if (type != SCSI_RESPONSE || rtag != tag)
				throw new IOException("expected the response to request " + tag + ", got type " + type + " tag " + rtag);
			data = p[1];
			return status == 0;
		}

		/** @return { header, data } */
		byte[][] readPacket() throws IOException {
			byte[] h = new byte[8];
			in.readFully(h);
			int len = ByteBuffer.wrap(h, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (len < 0 || len > (1 << 20) + 16)
				throw new IOException("bad data length " + len);
			byte[] d = new byte[len];
			in.readFully(d);
			return new byte[][] { h, d };
		}

		void close() {
			alive = false;
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	static class ClientClosed extends IOException {
	}
}
