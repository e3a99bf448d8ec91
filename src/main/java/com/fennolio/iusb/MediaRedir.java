/*
 * Serves one local medium to the device as a SCSI disk. start checks and opens the file, connects,
 * sends the token in a login packet and waits for the reply, then starts a daemon thread running
 * run(). run reads each request, has execute act on the medium, and writes the reply. stop, the
 * worker's reply writes and closeAll all synchronize on this object, so the CLOSE packet and the
 * replies never interleave. A worker failure leaves its reason in failure and calls
 * reportAbnormal, which leads back to abort.
 */
package com.fennolio.iusb;

import com.fennolio.iusb.protocol.IUSBHeader;
import com.fennolio.iusb.protocol.IUSBSCSI;
import com.fennolio.iusb.protocol.RedirProtocol;
import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.gui.JViewerApp;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * What CDROMRedir and FloppyRedir share: one redirection of a local medium (an image file, or a
 * drive path read as a file) to the device. Connects, logs in with the KVM session token, then a
 * thread answers the device's SCSI requests (protocol: IUSBHeader) until stop or a failure; a
 * failure goes to the app's reportCDROMAbnormal/reportFloppyAbnormal.
 */
abstract class MediaRedir implements Runnable {
	/**
	 * With 2048-byte blocks one READ_10 may ask for at most 512 blocks; with 512-byte blocks, for
	 * at most 2048.
	 */
	private static final int MAX_DATA = IUSBSCSI.CDB_SIZE + (1 << 20);
	/**
	 * Used for the connect and the login reply only; after login the socket waits without limit.
	 */
	private static final int TIMEOUT = 10000;
	// sense key, additional sense code, qualifier
	private static final byte[] NO_SENSE = { 0, 0, 0 };
	/**
	 * Each triple is stored by check and given out by the next REQUEST_SENSE.
	 */
	private static final byte[] INVALID_OPCODE = { 5, 0x20, 0 };
	private static final byte[] INVALID_FIELD = { 5, 0x24, 0 };
	private static final byte[] LBA_OUT_OF_RANGE = { 5, 0x21, 0 };
	private static final byte[] WRITE_PROTECTED = { 7, 0x27, 0 };
	private static final byte[] READ_ERROR = { 3, 0x11, 0 };

	protected final JViewerApp app;
	private final RedirProtocol protocol;
	private final int blockSize;
	private final boolean cdrom;
	private final String name;

	private Socket sock;
	private DataInputStream in;
	private OutputStream out;
	/**
	 * Opened "rw" only for a floppy whose file can be written.
	 */
	private RandomAccessFile medium;
	private boolean writable;
	/**
	 * Whole blocks only; any partial block at the end is not served. e.g. a 1,474,560-byte image /
	 * 512 = 2880 blocks.
	 */
	private long blocks;
	private String source = "";
	/**
	 * Read by the UI thread and cleared by stop while the worker loops on it.
	 */
	private volatile boolean running;
	private volatile long bytesRead;
	/**
	 * Used only by the worker thread through execute; start resets it before the thread exists.
	 */
	private byte[] sense = NO_SENSE;
	/**
	 * Written by the worker before reportAbnormal, read by abort on another thread.
	 */
	private volatile String failure;

	MediaRedir(JViewerApp app, RedirProtocol protocol, int blockSize, boolean cdrom, String name) {
		this.app = app;
		this.protocol = protocol;
		this.blockSize = blockSize;
		this.cdrom = cdrom;
		this.name = name;
	}

	/** the app's reportCDROMAbnormal or reportFloppyAbnormal */
	protected abstract void reportAbnormal();

	/** Local drives, as paths under /dev whose names match (none where there is no /dev). */
	static String[] drives(String regex) {
		// list returns null when /dev is missing or cannot be read, which becomes an empty array.
		String[] names = new File("/dev").list((dir, n) -> n.matches(regex));
		if (names == null)
			return new String[0];
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
			names[i] = "/dev/" + names[i];
		return names;
	}

	boolean isRunning() {
		return running;
	}

	String getSource() {
		// A stopped redirection reports no source, even though the field keeps the last path.
		return running ? source : "";
	}

	long getReadKB() {
		return bytesRead / 1024;
	}

	/**
	 * Opens the medium, connects and logs in, and starts answering the device. On failure the app
	 * shows (or, in the shell, prints) why, and false comes back.
	 */
	synchronized boolean start(String host, int port, boolean ssl, String token, String path, boolean image) {
		// The checks run cheapest first, and each one reports its own message through fail.
		if (running)
			return fail("The virtual " + name + " is already redirected to " + source + ".");
		if (path == null || path.length() == 0)
			return fail(image ? "No image file selected." : "No drive selected.");
		File f = new File(path);
		if (!f.exists())
			return fail((image ? "Image file not found: " : "Drive not found: ") + path);
		if (token == null)
			return fail("No KVM session token: cannot log in to the device.");
		try {
			// A CD is always read-only.
			writable = !cdrom && f.canWrite();
			medium = new RandomAccessFile(f, writable ? "rw" : "r");
			blocks = medium.length() / blockSize;
			// An empty or too short medium is closed again, since it could not answer any READ.
			if (blocks == 0) {
				closeAll();
				return fail((image ? "The image file holds less than one " : "No medium in the drive, or less than one ")
						+ blockSize + "-byte block: " + path);
			}
		} catch (IOException e) {
			closeAll();
			return fail("Cannot read " + path + ": " + e.getMessage());
		}
		try {
			// With ssl the socket comes from trustAll's context, otherwise it is a plain socket.
			sock = ssl ? trustAll().getSocketFactory().createSocket() : new Socket();
			sock.connect(new InetSocketAddress(host, port), TIMEOUT);
			sock.setTcpNoDelay(true);
			sock.setSoTimeout(TIMEOUT);
			in = new DataInputStream(sock.getInputStream());
			out = sock.getOutputStream();
			out.write(new IUSBHeader(IUSBHeader.LOGIN, 0, (short) 0).packet(token.getBytes(StandardCharsets.US_ASCII)));
			out.flush();
			byte[] reply = new byte[IUSBHeader.SIZE];
			// Waits at most TIMEOUT for the reply; a timeout exception ends up in the catch below.
			in.readFully(reply);
			IUSBHeader h = new IUSBHeader();
			h.read(ByteBuffer.wrap(reply));
			// A status of 2 is reported as the device being in use; any other non-zero status as a
			// refused token.
			if (h.type != IUSBHeader.LOGIN_REPLY || h.status != 0) {
				closeAll();
				return fail(h.type != IUSBHeader.LOGIN_REPLY ? "The device at " + host + ":" + port + " did not answer the login."
						: h.status == 2 ? "The device's virtual " + name + " is in use by another client."
						: "The device refused the session token.");
			}
			// From here on the worker may wait for requests indefinitely.
			sock.setSoTimeout(0);
		} catch (Exception e) {
			closeAll();
			return fail("Cannot connect the virtual " + name + " to " + host + ":" + port + ": " + e.getMessage());
		}
		// All of this state is set before running is true and the thread starts, because the
		// worker reads these fields.
		source = path;
		bytesRead = 0;
		sense = NO_SENSE;
		failure = null;
		running = true;
		Thread t = new Thread(this, "vmedia-" + name);
		// A daemon thread, so a running redirection does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return true;
	}

	/** Ends the redirection: tells the device, then closes. */
	synchronized void stop() {
		// Calling stop twice, or before a start, does nothing.
		if (!running)
			return;
		// Cleared first, so the worker, whose read fails once the socket closes, treats that as a
		// stop and reports no failure.
		running = false;
		try {
			out.write(new IUSBHeader(IUSBHeader.CLOSE, 0, (short) 0).packet(new byte[0]));
			out.flush();
		} catch (IOException e) {
			// closing anyway
		}
		closeAll();
	}

	/** Ends a redirection that failed (called back through the app), and says why. */
	void abort() {
		String why;
		synchronized (this) {
			// After stop, running is false and sock is null, so no message is shown; after a
			// worker failure the reason is shown.
			why = running || sock != null ? failure : null;
			running = false;
			closeAll();
		}
		// outside the lock: in the viewer the message is a modal dialog
		if (why != null)
			app.generalErrorMessage("The virtual " + name + " was disconnected: " + why);
	}

	private boolean fail(String message) {
		app.generalErrorMessage(message);
		return false;
	}

	/**
	 * Synchronized, and reentrant when start or stop call it; only sock and medium are nulled.
	 */
	private synchronized void closeAll() {
		try {
			if (sock != null)
				sock.close();
		} catch (IOException e) {
		}
		try {
			if (medium != null)
				medium.close();
		} catch (IOException e) {
		}
		sock = null;
		medium = null;
	}

	private static SSLContext trustAll() throws Exception {
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(null, new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} }, null);
		return c;
	}

	/** Answers the device's requests until stopped, closed by the device, or failed. */
	public void run() {
		// The streams are copied locally so this thread keeps its own connection even if a later
		// start replaces the fields.
		DataInputStream in = this.in;
		OutputStream out = this.out;
		try {
			byte[] hdr = new byte[IUSBHeader.SIZE];
			while (running) {
				in.readFully(hdr);
				int len = protocol.getDataLen(ByteBuffer.wrap(hdr));
				// Rejects lengths before the array is allocated, so a bad header cannot ask for an
				// unbounded buffer.
				if (len < 0 || len > MAX_DATA)
					throw new RedirProtocolException("bad packet length " + len);
				// The buffer keeps the header already read, and the payload is read in right after
				// it.
				byte[] pkt = Arrays.copyOf(hdr, IUSBHeader.SIZE + len);
				in.readFully(pkt, IUSBHeader.SIZE, len);
				IUSBSCSI rq = (IUSBSCSI) protocol.getPacket(ByteBuffer.wrap(pkt));
				if (rq.header.type == IUSBHeader.CLOSE)
					throw new RedirProtocolException("the device ended the redirection");
				if (rq.header.type != IUSBHeader.SCSI_REQUEST)
					throw new RedirProtocolException("unexpected packet type " + rq.header.type);
				byte[] reply = execute(rq);
				// Holding the lock keeps replies apart from stop's CLOSE packet, and nothing is
				// written once stop has run.
				synchronized (this) {
					if (!running)
						break;
					out.write(reply);
					out.flush();
				}
			}
		} catch (Exception e) {
			// If running is false the exception came from stop closing the socket, so it is not
			// reported.
			if (running) {
				failure = e instanceof RedirProtocolException ? e.getMessage()
						: e instanceof java.io.EOFException ? "the device closed the connection" : e.toString();
				Debug.out.println(name + " redirection failed: " + failure);
				// Leads through the app to stopCDROMAbnormal or stopFloppyAbnormal, and so to
				// abort.
				reportAbnormal();
			}
		}
	}

	/** Runs one SCSI command on the medium. @return the response packet */
	private byte[] execute(IUSBSCSI rq) {
		switch (rq.opCode()) {
		case IUSBSCSI.TEST_UNIT_READY:
			return rq.response(IUSBSCSI.GOOD, new byte[0]);
		case IUSBSCSI.REQUEST_SENSE: {
			// Fixed-format sense data: 0x70 in byte 0, the sense key in byte 2, 10 more bytes
			// (byte 7), then the code and qualifier in bytes 12 and 13.
			byte[] s = new byte[18];
			s[0] = 0x70;
			s[2] = sense[0];
			s[7] = 10;
			s[12] = sense[1];
			s[13] = sense[2];
			// Each stored sense is reported only once; after that the answer is no sense.
			sense = NO_SENSE;
			// Cut to the allocation length of the CDB, as every reply with data below is.
			return rq.response(IUSBSCSI.GOOD, Arrays.copyOf(s, Math.min(s.length, rq.length6())));
		}
		case IUSBSCSI.INQUIRY: {
			byte[] q = new byte[36];
			q[0] = (byte) (cdrom ? 0x05 : 0x00); // CD/DVD or direct-access block device
			q[1] = (byte) 0x80; // removable
			q[2] = 0x05;
			q[3] = 0x02;
			q[4] = 31;
			// Padded to 8 + 16 + 4 = 28 bytes, which go at offset 8 of the 36-byte answer.
			byte[] id = String.format("%-8s%-16s%-4s", "Virtual", cdrom ? "CDROM" : "Floppy", "1.00").getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(id, 0, q, 8, 28);
			return rq.response(IUSBSCSI.GOOD, Arrays.copyOf(q, Math.min(q.length, rq.length6())));
		}
		case IUSBSCSI.READ_CAPACITY:
			// The last block address and the block size, e.g. 2880 blocks gives 2879 and 512.
			return rq.response(IUSBSCSI.GOOD, ByteBuffer.allocate(8).putInt((int) (blocks - 1)).putInt(blockSize).array());
		case IUSBSCSI.READ_10: {
			long lba = rq.lba();
			int n = rq.length10();
			// e.g. with 2880 blocks, lba 2879 and n 1 passes, but lba 2879 and n 2 does not.
			if (lba + n > blocks)
				return check(rq, LBA_OUT_OF_RANGE);
			// e.g. 512 blocks of 2048 bytes (1 MiB) pass, but 513 do not.
			if ((long) n * blockSize > MAX_DATA - IUSBSCSI.CDB_SIZE)
				return check(rq, INVALID_FIELD);
			byte[] d = new byte[n * blockSize];
			try {
				medium.seek(lba * blockSize);
				medium.readFully(d);
			} catch (IOException e) {
				return check(rq, READ_ERROR);
			}
			bytesRead += d.length;
			return rq.response(IUSBSCSI.GOOD, d);
		}
		case IUSBSCSI.WRITE_10: {
			if (cdrom)
				return check(rq, INVALID_OPCODE);
			if (!writable)
				return check(rq, WRITE_PROTECTED);
			long lba = rq.lba();
			int n = rq.length10();
			if (lba + n > blocks)
				return check(rq, LBA_OUT_OF_RANGE);
			// The payload has to be exactly n blocks, so no partial write reaches the file.
			if (rq.data.length != n * blockSize)
				return check(rq, INVALID_FIELD);
			try {
				medium.seek(lba * blockSize);
				medium.write(rq.data);
			} catch (IOException e) {
				return check(rq, READ_ERROR);
			}
			return rq.response(IUSBSCSI.GOOD, new byte[0]);
		}
		case IUSBSCSI.MODE_SENSE_6: {
			// header only: mode data length, medium type, write protect bit, no block descriptor
			byte[] m = { 3, 0, (byte) (writable ? 0 : 0x80), 0 };
			return rq.response(IUSBSCSI.GOOD, Arrays.copyOf(m, Math.min(m.length, rq.length6())));
		}
		case IUSBSCSI.MODE_SENSE_10: {
			// Here the length takes two bytes: 6 counts the bytes after them.
			byte[] m = { 0, 6, 0, (byte) (writable ? 0 : 0x80), 0, 0, 0, 0 };
			return rq.response(IUSBSCSI.GOOD, Arrays.copyOf(m, Math.min(m.length, rq.length10())));
		}
		case IUSBSCSI.READ_TOC: {
			if (!cdrom)
				return check(rq, INVALID_OPCODE);
			// format 0: one data track from block 0, then the lead-out; MSF addresses when CDB bit 1.1
			boolean msf = (rq.cdb[1] & 0x02) != 0;
			ByteBuffer t = ByteBuffer.allocate(20);
			// TOC data length 18 (the 20 bytes minus the length field), first track 1, last track
			// 1.
			t.putShort((short) 18).put((byte) 1).put((byte) 1);
			t.put((byte) 0).put((byte) 0x14).put((byte) 1).put((byte) 0).putInt(address(0, msf));
			// The lead-out starts right after the last block.
			t.put((byte) 0).put((byte) 0x14).put((byte) 0xAA).put((byte) 0).putInt(address(blocks, msf));
			return rq.response(IUSBSCSI.GOOD, Arrays.copyOf(t.array(), Math.min(20, rq.length10())));
		}
		default:
			return check(rq, INVALID_OPCODE);
		}
	}

	private static int address(long lba, boolean msf) {
		if (!msf)
			return (int) lba;
		// An MSF address counts 150 extra frames, 75 frames a second. e.g. lba 4500 gives 4650
		// frames, 62 seconds, so 1:02:00 and the value 0x010200.
		long f = lba + 150;
		return (int) (((f / 75 / 60) << 16) | (((f / 75) % 60) << 8) | (f % 75));
	}

	private byte[] check(IUSBSCSI rq, byte[] s) {
		// The sense is kept for the host's next REQUEST_SENSE, and this reply only says
		// CHECK_CONDITION.
		sense = s;
		return rq.response(IUSBSCSI.CHECK_CONDITION, new byte[0]);
	}
}
