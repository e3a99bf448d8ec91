// Stand-in for a BMC's sensor data record repository, sensor readings and system event log in the BMC stand-in.
package standin;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers Get SDR Repository Info (0A/20), Reserve SDR Repository (0A/22), Get SDR (0A/23), Get
 * Sensor Reading (04/2D), Get SEL Info (0A/40) and Get SEL Entry (0A/43), built from the seed at each
 * request (sections "sensor NN" and the list of section "sel"), so a set of a value shows at once.
 * <p>
 * Seed, one section per sensor, in record ID order (1, 2, ...), NN = sensor number (hex):
 * <pre>
 * [sensor 30]
 * name = "12V"            ID string, 16 bytes at most
 * type = 02               sensor type (hex)
 * unit = 04               base unit (hex), threshold sensors only
 * m = 64                  conversion unit = (m * raw + b * 10^bexp) * 10^rexp, raw 0..255 unsigned
 * b = 0                   (decimal; defaults m 1, b 0, bexp 0, rexp 0)
 * rexp = -3
 * reading = 12.16         threshold sensor (full record, event/reading type 01): the reading in its
 *                         unit, turned into the nearest raw byte; "n/a" = reading unavailable
 * lnr = 10.176            thresholds in the unit, each optional: lnr lc lnc unc uc unr
 * state = 01 00           discrete sensor instead (compact record, event/reading type 6F): the
 *                         asserted states, bits 0-7 and 8-14 (hex)
 * </pre>
 * Get Sensor Reading replies [raw, C0 (events and scanning enabled; E0 when unavailable), state];
 * a threshold sensor's state bits (0 at or below LNC, 1 LC, 2 LNR, 3 at or above UNC, 4 UC, 5 UNR)
 * come from comparing the reading with its thresholds, its reserved bits 7-6 set; a discrete sensor
 * adds a fourth byte, 80 | state bits 8-14.
 * <p>
 * Get SDR: a partial read (offset not 0) needs the current reservation (else C5); FF bytes reads to
 * the record's end; the next record ID after the last is FFFF. Get SEL Entry reads from any offset
 * without a reservation. SEL seed, one event a line:
 * <pre>
 * [sel]
 * 2024-05-02 08:14:07  43  assert  52 04 05      date and time (UTC), sensor number, assert or
 *                                                deassert, event data 1-3 (hex)
 * 2024-05-11 09:30:00  85  assert  C0 01 FF  C1 70   optional: sensor type, event/reading type
 * </pre>
 * Without the last two words they are the sensor's (its type; 01 or 6F as above). Each entry is a
 * system event record (type 02) of generator 0020 (the BMC), EvM revision 04, record IDs 1, 2, ...
 */
public class SensorHandlers {
	public static final int GET_SENSOR_READING = 0x2D;
	public static final int GET_SDR_REPOSITORY_INFO = 0x20;
	public static final int RESERVE_SDR_REPOSITORY = 0x22;
	public static final int GET_SDR = 0x23;
	public static final int GET_SEL_INFO = 0x40;
	public static final int GET_SEL_ENTRY = 0x43;
	public static final int CC_RESERVATION = 0xC5;
	static final String[] THRESHOLDS = { "unr", "uc", "unc", "lnr", "lc", "lnc" };

	public static void register(HandlerTable t) {
		int st = HandlerTable.NETFN_STORAGE;
		t.register(st, GET_SDR_REPOSITORY_INFO, HandlerTable.USER, SensorHandlers::sdrInfo);
		t.register(st, RESERVE_SDR_REPOSITORY, HandlerTable.USER, SensorHandlers::reserveSDR);
		t.register(st, GET_SDR, HandlerTable.USER, SensorHandlers::getSDR);
		t.register(HandlerTable.NETFN_SENSOR, GET_SENSOR_READING, HandlerTable.USER, SensorHandlers::reading);
		t.register(st, GET_SEL_INFO, HandlerTable.USER, SensorHandlers::selInfo);
		t.register(st, GET_SEL_ENTRY, HandlerTable.USER, SensorHandlers::getSEL);
	}

	/* ------------------------------------------------------------------ SDR repository */

	static byte[] sdrInfo(Request rq) {
		byte[] r = new byte[14];
		r[0] = 0x51;
		int count = rq.state.sectionNames("sensor ").size();
		r[1] = (byte) count;
		r[2] = (byte) (count >> 8);
		r[3] = (byte) 0x00; // free space 0800h bytes
		r[4] = (byte) 0x08;
		r[13] = 0x22; // non-modal update, Reserve SDR Repository supported
		return Handler.ok(r);
	}

	static byte[] reserveSDR(Request rq) {
		// The reservation stays valid when the seed changes the records, unlike IPMI, where any
		// change to the repository cancels it.
		int id = rq.state.getInt("", "sdr.reservation", 0) % 0xFFFF + 1;
		rq.state.set("sdr.reservation", "" + id);
		return Handler.ok((byte) id, (byte) (id >> 8));
	}

	static byte[] getSDR(Request rq) {
		int reservation = rq.u8(0) | (rq.u8(1) << 8);
		int id = rq.u8(2) | (rq.u8(3) << 8);
		int offset = rq.u8(4);
		int count = rq.u8(5);
		List<String> sensors = rq.state.sectionNames("sensor ");
		int index = id == 0 ? 0 : id == 0xFFFF ? sensors.size() - 1 : id - 1;
		if (index < 0 || index >= sensors.size()) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		if (offset != 0 && reservation != rq.state.getInt("", "sdr.reservation", -1)) {
			return Handler.error(CC_RESERVATION);
		}
		byte[] record = record(rq.state, sensors.get(index), index + 1);
		if (offset > record.length) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		int length = count == 0xFF ? record.length - offset : Math.min(count, record.length - offset);
		int next = index + 1 < sensors.size() ? index + 2 : 0xFFFF;
		byte[] r = new byte[2 + length];
		r[0] = (byte) next;
		r[1] = (byte) (next >> 8);
		System.arraycopy(record, offset, r, 2, length);
		return Handler.ok(r);
	}

	/** The full (threshold sensor) or compact (discrete sensor) record of a "sensor NN" section. */
	static byte[] record(BMCState s, String section, int id) {
		byte[] text = Bytes.parse(s.get(section, "name"));
		byte[] name = Arrays.copyOf(text, Math.min(16, text.length));
		boolean full = !isDiscrete(s, section);
		int idOffset = full ? 47 : 31;
		byte[] r = new byte[idOffset + 1 + name.length];
		r[0] = (byte) id;
		r[1] = (byte) (id >> 8);
		r[2] = 0x51;
		r[3] = (byte) (full ? 0x01 : 0x02);
		r[4] = (byte) (r.length - 5);
		r[5] = 0x20; // owner: the BMC
		r[7] = (byte) number(section);
		r[8] = 0x07; // entity: system board 1
		r[9] = 0x01;
		r[10] = 0x7F; // initialization: scanning and events on
		r[11] = (byte) (full ? 0x4C : 0x40); // capabilities; thresholds fixed, given by the readable mask
		r[12] = hexByte(s, section, "type");
		r[13] = (byte) (full ? 0x01 : 0x6F);
		if (full) {
			int mask = 0;
			for (int i = 0; i < 6; i++) {
				String t = s.get(section, THRESHOLDS[i]);
				if (t != null) {
					mask |= 0x20 >> i;
					r[36 + i] = (byte) raw(s, section, Double.parseDouble(t));
				}
			}
			r[18] = (byte) mask;
			r[21] = hexByte(s, section, "unit");
			int m = (int) num(s, section, "m", 1);
			int b = (int) num(s, section, "b", 0);
			r[24] = (byte) m;
			r[25] = (byte) ((m >> 2) & 0xC0);
			r[26] = (byte) b;
			r[27] = (byte) ((b >> 2) & 0xC0);
			r[29] = (byte) ((((int) num(s, section, "rexp", 0) & 0x0F) << 4) | ((int) num(s, section, "bexp", 0) & 0x0F));
			r[34] = (byte) 0xFF; // sensor maximum reading
		} else {
			r[23] = 0x01; // one sensor, no sharing
		}
		r[idOffset] = (byte) (0xC0 | name.length); // 8-bit ASCII + Latin 1
		System.arraycopy(name, 0, r, idOffset + 1, name.length);
		return r;
	}

	/** A value written as one hex byte (e.g. 04 or 0x04); 00 when missing. */
	static byte hexByte(BMCState s, String section, String key) {
		return Bytes.fit(s.getBytes(section, key), 1, 0)[0];
	}

	/** The section of a sensor number, or null. */
	static String section(BMCState s, int number) {
		for (String name : s.sectionNames("sensor ")) {
			if (number(name) == number) {
				return name;
			}
		}
		return null;
	}

	static boolean isDiscrete(BMCState s, String section) {
		return s.get(section, "state") != null;
	}

	static int number(String section) {
		return Integer.parseInt(section.substring("sensor ".length()).trim(), 16);
	}

	static double num(BMCState s, String section, String key, double def) {
		String v = s.get(section, key);
		return v == null || v.length() == 0 ? def : Double.parseDouble(v);
	}

	/** The value of a raw byte, by the section's conversion. */
	static double value(BMCState s, String section, int raw) {
		double y = num(s, section, "m", 1) * raw + num(s, section, "b", 0) * Math.pow(10, num(s, section, "bexp", 0));
		return y * Math.pow(10, num(s, section, "rexp", 0));
	}

	/** The raw byte nearest to a value, by the section's conversion. */
	static int raw(BMCState s, String section, double value) {
		double y = value / Math.pow(10, num(s, section, "rexp", 0)) - num(s, section, "b", 0) * Math.pow(10, num(s, section, "bexp", 0));
		long raw = Math.round(y / num(s, section, "m", 1));
		return (int) Math.max(0, Math.min(255, raw));
	}

	/* ------------------------------------------------------------------ sensor readings */

	static byte[] reading(Request rq) {
		BMCState s = rq.state;
		String section = section(s, rq.u8(0));
		if (section == null) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		if (isDiscrete(s, section)) {
			byte[] state = Bytes.fit(Bytes.parse(s.get(section, "state")), 2, 0);
			return Handler.ok((byte) 0, (byte) 0xC0, state[0], (byte) (0x80 | state[1]));
		}
		String reading = s.get(section, "reading", "n/a");
		if (reading.equalsIgnoreCase("n/a")) {
			return Handler.ok((byte) 0, (byte) 0xE0, (byte) 0xC0);
		}
		int raw = raw(s, section, Double.parseDouble(reading));
		double value = value(s, section, raw);
		int bits = 0;
		for (int i = 0; i < 6; i++) {
			String t = s.get(section, THRESHOLDS[i]);
			if (t == null) {
				continue;
			}
			double limit = value(s, section, raw(s, section, Double.parseDouble(t)));
			boolean upper = i < 3;
			if (upper ? value >= limit : value <= limit) {
				bits |= upper ? 0x08 << (2 - i) : 0x01 << (5 - i);
			}
		}
		return Handler.ok((byte) raw, (byte) 0xC0, (byte) (0xC0 | bits));
	}

	/* ------------------------------------------------------------------ system event log */

	static byte[] selInfo(Request rq) {
		List<byte[]> sel = sel(rq.state);
		byte[] r = new byte[14];
		r[0] = 0x51;
		r[1] = (byte) sel.size();
		r[2] = (byte) (sel.size() >> 8);
		int free = (512 - sel.size()) * 16;
		r[3] = (byte) free;
		r[4] = (byte) (free >> 8);
		if (!sel.isEmpty()) {
			System.arraycopy(sel.get(sel.size() - 1), 3, r, 5, 4); // most recent addition
		}
		return Handler.ok(r);
	}

	static byte[] getSEL(Request rq) {
		// The reservation ID in bytes 0-1 is never read, so partial reads need none, unlike IPMI,
		// which checks it when the offset is not 0.
		int id = rq.u8(2) | (rq.u8(3) << 8);
		int offset = rq.u8(4);
		int count = rq.u8(5);
		List<byte[]> sel = sel(rq.state);
		int index = id == 0 ? 0 : id == 0xFFFF ? sel.size() - 1 : id - 1;
		if (index < 0 || index >= sel.size()) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		if (offset > 16) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		int length = count == 0xFF ? 16 - offset : Math.min(count, 16 - offset);
		int next = index + 1 < sel.size() ? index + 2 : 0xFFFF;
		byte[] r = new byte[2 + length];
		r[0] = (byte) next;
		r[1] = (byte) (next >> 8);
		System.arraycopy(sel.get(index), offset, r, 2, length);
		return Handler.ok(r);
	}

	/** The 16-byte records of the "sel" lines. */
	static List<byte[]> sel(BMCState s) {
		List<byte[]> records = new ArrayList<byte[]>();
		for (String line : s.list("sel")) {
			String[] w = line.trim().split("\\s+");
			int id = records.size() + 1;
			int sensor = Integer.parseInt(w[2], 16);
			String section = section(s, sensor);
			int type;
			int eventType;
			if (w.length >= 9) {
				type = Integer.parseInt(w[7], 16);
				eventType = Integer.parseInt(w[8], 16);
			} else if (section != null) {
				type = hexByte(s, section, "type") & 0xFF;
				eventType = isDiscrete(s, section) ? 0x6F : 0x01;
			} else {
				throw new IllegalArgumentException("SEL line names sensor " + w[2] + ", which has no section: " + line);
			}
			long time = LocalDateTime.parse(w[0] + "T" + w[1]).toEpochSecond(ZoneOffset.UTC);
			byte[] r = new byte[16];
			r[0] = (byte) id;
			r[1] = (byte) (id >> 8);
			r[2] = 0x02;
			Bytes.putLe32(r, 3, (int) time);
			r[7] = 0x20;
			r[9] = 0x04;
			r[10] = (byte) type;
			r[11] = (byte) sensor;
			r[12] = (byte) ((w[3].equalsIgnoreCase("deassert") ? 0x80 : 0x00) | eventType);
			r[13] = (byte) Integer.parseInt(w[4], 16);
			r[14] = (byte) Integer.parseInt(w[5], 16);
			r[15] = (byte) Integer.parseInt(w[6], 16);
			records.add(r);
		}
		return records;
	}
}
