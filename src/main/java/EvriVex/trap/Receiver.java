package EvriVex.trap;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trap receiver: listens on udp/162 (all interfaces; the system properties trap.receiver.address
 * and trap.receiver.port choose others), decodes each SNMPv1 Trap PDU (BER, see Ber below) into a
 * Trap and puts it in the TrapCollector; everything that lands in the collector, from here or put
 * there by the tray client, is then told to the TrapReceiverListeners. Packets that are not an
 * SNMPv1 trap, or do not decode, are ignored.
 *
 * IPMI Platform Event Traps (enterprise 1.3.6.1.4.1.3183.1.1) are read as the PET specification
 * lays them out: the specific trap holds the sensor type (bits 23..16), the event/reading type
 * (15..8), de-assertion (bit 7) and the event offset (3..0); the variable binding
 * 1.3.6.1.4.1.3183.1.1.1 holds the event record (GUID, sequence, time, UTC offset, trap source,
 * event source, severity, sensor device, sensor number, entity, instance, event data ...).
 * Sender is the address the packet came from; the time stamp is the local time of arrival.
 */
public class Receiver implements Observer {
	public static final String PET_ENTERPRISE = "1.3.6.1.4.1.3183.1.1";
	public static final String PET_VARBIND = "1.3.6.1.4.1.3183.1.1.1";
	static final String[] GENERIC_TRAPS = { "coldStart", "warmStart", "linkDown", "linkUp", "authenticationFailure",
			"egpNeighborLoss" };

	private final TrapCollector trapCollector = new TrapCollector();
	/**
	 * Iteration works on a snapshot, so adding a listener during a delivery does not disturb it.
	 */
	private final CopyOnWriteArrayList<TrapReceiverListener> listeners = new CopyOnWriteArrayList<TrapReceiverListener>();
	private DatagramSocket socket;
	private Thread thread;

	public Receiver() {
		trapCollector.addObserver(this);
	}

	public TrapCollector getTrapCollector() {
		return trapCollector;
	}

	public void addTrapReceiverListener(TrapReceiverListener listener) {
		listeners.add(listener);
	}

	public synchronized boolean isStarted() {
		return socket != null;
	}

	/** The address and port it listens on, as "address/port" text. */
	public static String getListenAddress() {
		return System.getProperty("trap.receiver.address", "0.0.0.0") + " udp/"
				+ System.getProperty("trap.receiver.port", "162");
	}

	/**
	 * Opens the port and starts receiving. Returns false when the port cannot be opened (in use,
	 * or no permission for ports under 1024); true when it listens (or already did).
	 */
	public synchronized boolean startReceiver() {
		// Calling again while listening keeps the existing socket.
		if (socket != null) {
			return true;
		}
		try {
			String address = System.getProperty("trap.receiver.address");
			// A port that is not a number throws NumberFormatException, which is caught below as a
			// RuntimeException.
			int port = Integer.parseInt(System.getProperty("trap.receiver.port", "162"));
			final DatagramSocket s = new DatagramSocket(address == null ? new InetSocketAddress(port)
					: new InetSocketAddress(InetAddress.getByName(address), port));
			// The thread keeps its own reference s, so stopReceiver clearing the field does not
			// reach the loop; closing the socket ends it.
			socket = s;
			thread = new Thread("Trap Receiver") {
				public void run() {
					receive(s);
				}
			};
			thread.setDaemon(true);
			thread.start();
			System.out.println("Trap receiver listening on " + getListenAddress());
			return true;
		} catch (IOException ex) {
			System.err.println("Trap receiver cannot listen on " + getListenAddress() + ": " + ex);
		} catch (RuntimeException ex) {
			System.err.println("Trap receiver cannot listen on " + getListenAddress() + ": " + ex);
		}
		return false;
	}

	public synchronized void stopReceiver() {
		if (socket != null) {
			socket.close();
			socket = null;
			thread = null;
		}
	}

	private void receive(DatagramSocket s) {
		// 65535 bytes holds any UDP datagram. The packet is made anew each time because receive()
		// shrinks its length to the last datagram.
		byte[] buffer = new byte[65535];
		while (!s.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
			} catch (IOException ex) {
				// Closing the socket in stopReceiver makes receive throw, which ends the loop.
				break;
			}
			String sender = packet.getAddress().getHostAddress();
			Trap trap;
			try {
				trap = decode(packet.getData(), packet.getLength(), sender);
			} catch (Exception ex) {
				System.err.println("Trap receiver: ignored a packet from " + sender + ": " + ex.getMessage());
				continue;
			}
			synchronized (trapCollector) {
				trapCollector.put(trap);
			}
		}
	}

	/** Tells the listeners of each trap put in the collector. */
	public void update(Observable o, Object trap) {
		// A listener's RuntimeException is printed, and the remaining listeners still get the
		// trap.
		if (trap instanceof Trap) {
			for (TrapReceiverListener listener : listeners) {
				try {
					listener.action((Trap) trap);
				} catch (RuntimeException ex) {
					ex.printStackTrace(System.err);
				}
			}
		}
	}

	/** Decodes one SNMPv1 trap message; throws IOException when the bytes are not one. */
	public static Trap decode(byte[] data, int length, String sender) throws IOException {
		Ber message = new Ber(data, 0, length).read(0x30);
		long version = message.readInteger();
		if (version != 0) {
			throw new IOException("not SNMPv1 (version field " + version + ")");
		}
		String community = new String(message.read(0x04).value(), "ISO-8859-1");
		Ber pdu = message.read(0xA4);
		String enterprise = pdu.read(0x06).oid();
		pdu.read(0x40); // agent address
		long generic = pdu.readInteger();
		long specificLong = pdu.readInteger();
		// Keeps the low 32 bits, which the PET fields below are read from.
		int specific = (int) specificLong;
		pdu.read(0x43); // time stamp
		Ber varbinds = pdu.read(0x30);

		Trap trap = new Trap();
		// The bytes are copied because receive() reuses one buffer for every packet.
		byte[] raw = new byte[length];
		System.arraycopy(data, 0, raw, 0, length);
		trap.copyDataBuff(raw);
		trap.setMessageLength(length);
		trap.setMessageVersion("SNMPv1");
		trap.setIp(sender);
		trap.setCommunity(community);
		trap.setEnterprise(enterprise);
		trap.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

		// Generic 6 is enterpriseSpecific. Values 0..5 name GENERIC_TRAPS entries: linkDown is 2
		// and gets OID ...5.3.
		if (generic != 6) {
			// RFC 3584: the generic traps are snmpTraps.(generic + 1)
			trap.setOid("1.3.6.1.6.3.1.1.5." + (generic + 1));
			trap.setDescription(generic >= 0 && generic < GENERIC_TRAPS.length ? GENERIC_TRAPS[(int) generic]
					: "Generic trap " + generic);
			trap.setDataLength(0);
			return trap;
		}
		// Specific trap 5 of enterprise E gets OID E.0.5.
		trap.setOid(enterprise + ".0." + specificLong);

		byte[] pet = null;
		StringBuffer sb = new StringBuffer("Enterprise specific trap " + specificLong);
		// Every binding goes into the description. The PET record is kept only from an OCTET
		// STRING under PET_VARBIND, and the last such binding wins.
		for (int i = 0; varbinds.hasMore(); i++) {
			Ber varbind = varbinds.read(0x30);
			String oid = varbind.read(0x06).oid();
			Ber value = varbind.read(-1);
			if (PET_VARBIND.equals(oid) && value.tag == 0x04) {
				pet = value.value();
			}
			sb.append(i == 0 ? ": " : ", ").append(oid).append(" = ").append(value.text());
		}
		// Enterprise OIDs below PET_ENTERPRISE are read as PET too.
		if (!enterprise.equals(PET_ENTERPRISE) && !enterprise.startsWith(PET_ENTERPRISE + ".")) {
			trap.setDescription(sb.toString());
			trap.setDataLength(0);
			return trap;
		}

		// IPMI Platform Event Trap
		byte sensorType = (byte) (specific >> 16);
		// Masking with 0x7F keeps bits 14..8. For example, specific 0x016F0183 gives sensor type
		// 01h, event type 6Fh, de-assertion bit 1 and offset 3.
		byte eventType = (byte) ((specific >> 8) & 0x7F);
		byte offset = (byte) (specific & 0x0F);
		trap.setAssertionType((specific >> 7) & 1);
		trap.setEventSensorType(sensorType);
		trap.setEventType(eventType);
		trap.setEventOffset(offset);
		// The sensor type is passed unsigned, 0..255.
		trap.setSensor(GlobalDefine.getSensorType(sensorType & 0xFF, offset));
		String text = GlobalDefine.getEventType(eventType, sensorType, offset, (byte) 0, (byte) 0, null, (byte) 0);
		// Cuts the last 11 characters, the length of " - Asserted"; the assertion state is stored
		// by setAssertionType instead.
		text = text.substring(0, text.length() - " - Asserted".length());
		// Record layout: GUID 16 bytes, sequence 2, time 4, UTC offset 2, then trap source at 24,
		// event source 25, severity 26, sensor device 27, sensor number 28. A length over 28 makes
		// index 28 exist.
		if (pet != null && pet.length > 28) {
			text += " (sensor " + ByteUtility.byteToHex(pet[28]) + "h" + severity(pet[26]) + ")";
		}
		trap.setDataLength(pet == null ? 0 : pet.length);
		trap.setDescription(text);
		return trap;
	}

	/** ", " and the PET event severity's name, or nothing when unspecified. */
	static String severity(byte severity) {
		// Each severity is one bit, so 0 or a byte with several bits set gives no text.
		switch (severity & 0xFF) {
		case 0x01:
			return ", Monitor";
		case 0x02:
			return ", Information";
		case 0x04:
			return ", OK";
		case 0x08:
			return ", Non-critical";
		case 0x10:
			return ", Critical";
		case 0x20:
			return ", Non-recoverable";
		default:
			return "";
		}
	}

	/**
	 * One BER element (tag, then its content from start to end) or, as read by read(), the next
	 * element inside this one's content. Definite lengths only; anything out of bounds is an
	 * IOException.
	 */
	static class Ber {
		final byte[] data;
		final int tag;
		final int start;
		final int end;
		int pos;

		Ber(byte[] data, int start, int end) {
			this(data, -1, start, end);
		}

		Ber(byte[] data, int tag, int start, int end) {
			this.data = data;
			this.tag = tag;
			this.start = start;
			this.end = end;
			this.pos = start;
		}

		boolean hasMore() {
			return pos < end;
		}

		/** The next element of the content; its tag must be expectedTag, unless that is -1. */
		Ber read(int expectedTag) throws IOException {
			// Both a tag byte and a length byte must fit.
			if (pos + 2 > end) {
				throw new IOException("truncated at byte " + pos);
			}
			int t = data[pos++] & 0xFF;
			if (expectedTag != -1 && t != expectedTag) {
				throw new IOException("tag " + Integer.toHexString(t) + "h where " + Integer.toHexString(expectedTag)
						+ "h was expected, at byte " + (pos - 1));
			}
			int length = data[pos++] & 0xFF;
			// In the long form, the low 7 bits count the length bytes that follow, at most 3. For
			// example, 82 01 00 is a length of 256.
			if (length > 0x80) {
				int n = length & 0x7F;
				if (n > 3 || pos + n > end) {
					throw new IOException("bad length at byte " + (pos - 1));
				}
				length = 0;
				for (int i = 0; i < n; i++) {
					length = (length << 8) | (data[pos++] & 0xFF);
				}
			} else if (length == 0x80) {
				throw new IOException("indefinite length at byte " + (pos - 1));
			}
			if (pos + length > end) {
				throw new IOException("length " + length + " runs past the end, at byte " + pos);
			}
			// The child covers only its content, and this element's pos moves past it.
			Ber element = new Ber(data, t, pos, pos + length);
			pos += length;
			return element;
		}

		long readInteger() throws IOException {
			return read(0x02).integer();
		}

		byte[] value() {
			byte[] b = new byte[end - start];
			System.arraycopy(data, start, b, 0, b.length);
			return b;
		}

		/** INTEGER (signed) or an application integer type (Counter, Gauge, TimeTicks: unsigned). */
		long integer() throws IOException {
			// Up to 5 bytes allows an unsigned 32-bit value with a leading zero byte, such as 00
			// FF FF FF FF.
			if (end - start < 1 || end - start > 5) {
				throw new IOException("bad integer length " + (end - start));
			}
			// INTEGER sign-extends its first byte, so FF is -1. The application types read it
			// unsigned, so FF is 255.
			long v = tag == 0x02 ? data[start] : data[start] & 0xFF;
			for (int i = start + 1; i < end; i++) {
				v = (v << 8) | (data[i] & 0xFF);
			}
			return v;
		}

		String oid() throws IOException {
			if (tag != 0x06 || end == start) {
				throw new IOException("bad object identifier");
			}
			// The first byte packs two arcs as 40*X+Y, with X at most 2: 0x2B (43) is 1.3.
			int first = data[start] & 0xFF;
			StringBuffer sb = new StringBuffer();
			sb.append(Math.min(first / 40, 2)).append('.').append(first - 40 * Math.min(first / 40, 2));
			long sub = 0;
			for (int i = start + 1; i < end; i++) {
				// Sub-identifiers are base 128, where a set high bit means more bytes follow. A
				// set high bit on the last byte, or a value past 32 bits, is rejected.
				sub = (sub << 7) | (data[i] & 0x7F);
				if ((data[i] & 0x80) == 0) {
					sb.append('.').append(sub);
					sub = 0;
				} else if (i == end - 1 || sub > 0xFFFFFFFFL) {
					throw new IOException("bad object identifier");
				}
			}
			return sb.toString();
		}

		/** The value as text, for a trap's description. */
		String text() throws IOException {
			switch (tag) {
			case 0x02:
			case 0x41:
			case 0x42:
			case 0x43:
				return String.valueOf(integer());
			case 0x04:
				byte[] b = value();
				for (int i = 0; i < b.length; i++) {
					// Any control byte other than tab, LF or CR, or a DEL byte, makes the whole
					// string show as hex.
					if (b[i] < 0x20 && b[i] != 0x09 && b[i] != 0x0A && b[i] != 0x0D || b[i] == 0x7F) {
						return ByteUtility.bytesToHex(b).trim();
					}
				}
				// ISO-8859-1 maps each byte to exactly one character.
				return new String(b, "ISO-8859-1");
			case 0x05:
				return "null";
			case 0x06:
				return oid();
			case 0x40:
				// An IpAddress of exactly 4 bytes shows in dotted form; other lengths show as hex.
				if (end - start == 4) {
					return (data[start] & 0xFF) + "." + (data[start + 1] & 0xFF) + "." + (data[start + 2] & 0xFF) + "."
							+ (data[start + 3] & 0xFF);
				}
				return ByteUtility.bytesToHex(value()).trim();
			default:
				return ByteUtility.bytesToHex(value()).trim();
			}
		}
	}
}
