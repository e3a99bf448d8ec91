package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One sensor record of the SDR repository: a full sensor record (type 01) or a compact one (type 02),
 * parsed from its bytes as the IPMI specification lays them out (header of 5 bytes included).
 * <p>
 * A raw reading x converts as y = (M * x + B * 10^Bexp) * 10^Rexp (M and B signed 10-bit, the
 * exponents signed 4-bit); x is unsigned, 1's or 2's complement as the record's analog data format
 * says. Only the linear formula is applied, whatever the record's linearization byte. Compact records
 * hold no factors (M = 1, B = 0) and no thresholds. A threshold that the record does not mark as
 * readable is 0.
 */
public class SDRRecord {
	/** Sensor number (decimal text of 0..255) to sensor name, filled by IPMISDRCommand.getSDRs. */
	public static Map<String, String> sensorNumberToSensorName = new HashMap<String, String>();
	/** Sensor number (decimal text of 0..255) to its record, filled by IPMISDRCommand.getSDRs. */
	public static Map<String, SDRRecord> sensorNumberToSDRRecord = new HashMap<String, SDRRecord>();

	public static final byte FULL_SENSOR_RECORD = 0x01;
	public static final byte COMPACT_SENSOR_RECORD = 0x02;

	/** Base unit texts, IPMI specification table 43-15, codes 0..24. */
	static final String[] UNITS = { "unspecified", "degrees C", "degrees F", "degrees K", "Volts", "Amps", "Watts",
			"Joules", "Coulombs", "VA", "Nits", "lumen", "lux", "Candela", "kPa", "PSI", "Newton", "CFM", "RPM", "Hz",
			"microsecond", "millisecond", "second", "minute", "hour" };

	private int recordID;
	private byte sensorNumber;
	private byte sensorType;
	private int analogFormat;
	private int baseUnit;
	private int m = 1;
	private int b;
	private int bExp;
	private int rExp;
	// Raw thresholds in the order of the full record: UNR, UC, UNC, LNR, LC, LNC; readable mask bit
	// 5..0 in the same order.
	private byte[] thresholds = new byte[6];
	private int readableMask;
	private String sensorName;

	/**
	 * A full record needs at least 48 bytes and any other type at least 32, or indexing throws.
	 * Only the ID string is clipped to the bytes present.
	 */
	SDRRecord(byte[] r) {
		recordID = ByteUtility.twoBytesToIntLSB(r, 0);
		sensorNumber = r[7];
		sensorType = r[12];
		baseUnit = r[21] & 0xFF;
		int idOffset;
		// Any record type other than 01 takes the compact path, which reads its ID string at
		// offset 31.
		if (r[3] == FULL_SENSOR_RECORD) {
			// Bits 7..6: 0 unsigned, 1 one's complement, 2 two's complement.
			analogFormat = (r[20] >> 6) & 0x03;
			m = tenBits(r[24], r[25]);
			b = tenBits(r[26], r[27]);
			// Byte 29 holds R exp in the high nibble and B exp in the low one. For example, 0xE0
			// gives rExp -2 and bExp 0.
			rExp = fourBits(r[29] >> 4);
			bExp = fourBits(r[29]);
			readableMask = r[18] & 0x3F;
			// Bytes 36..41 hold UNR, UC, UNC, LNR, LC, LNC.
			System.arraycopy(r, 36, thresholds, 0, 6);
			idOffset = 47;
		} else {
			idOffset = 31;
		}
		// The low 5 bits give the length; for example, 0xC8 means 8 characters. A short record
		// clips the length, so the name is cut rather than throwing.
		int length = Math.min(r[idOffset] & 0x1F, r.length - idOffset - 1);
		// ISO-8859-1 maps each byte to one char, so the byte count equals the char count.
		String name = new String(r, idOffset + 1, Math.max(length, 0), StandardCharsets.ISO_8859_1);
		int nul = name.indexOf('\0');
		// Everything from the first NUL is dropped, then blanks are trimmed.
		sensorName = (nul >= 0 ? name.substring(0, nul) : name).trim();
	}

	/** Signed 10-bit number: 8 low bits, then 2 high bits in bits 7..6 of the next byte. */
	private static int tenBits(byte low, byte high) {
		int v = (low & 0xFF) | ((high & 0xC0) << 2);
		// For example, low 0x10 and high 0xC0 give 0x310, which is -240.
		return v >= 0x200 ? v - 0x400 : v;
	}

	private static int fourBits(int v) {
		v &= 0x0F;
		return v >= 0x08 ? v - 0x10 : v;
	}

	/** The value of a raw reading (0..255) in the sensor's unit. */
	public double calSensorReading(int raw) {
		int x = raw & 0xFF;
		if (analogFormat == 1 && x >= 0x80) {
			// One's complement, so 0xFE gives -1 and 0xFF gives 0.
			x = -(~x & 0x7F);
		} else if (analogFormat == 2) {
			// The byte cast reads 0xFE as -2.
			x = (byte) x;
		}
		// For example, M 2, B 0, Rexp -1 and raw 120 give 240 / 10 = 24.0.
		double y = m * x + b * Math.pow(10, bExp);
		return rExp < 0 ? y / Math.pow(10, -rExp) : y * Math.pow(10, rExp);
	}

	/** Three decimals, e.g. 12.160. */
	public String doubleToString(double value) {
		return String.format(Locale.ROOT, "%.3f", value);
	}

	/** Threshold i of the record order (0 UNR .. 5 LNC), converted; 0 when not readable. */
	private double threshold(int i) {
		// Threshold i uses mask bit 5 - i: UNR tests 0x20, LNC tests 0x01.
		if ((readableMask & (0x20 >> i)) == 0) {
			return 0;
		}
		// A byte of 0x80 or more arrives as a negative int, but calSensorReading masks it back to
		// 0..255.
		return calSensorReading(thresholds[i]);
	}

	/** The upper critical threshold. */
	public double getHiLimit() {
		return threshold(1);
	}

	/** The lower critical threshold. */
	public double getLowLimit() {
		return threshold(4);
	}

	public double getHighNR() {
		return threshold(0);
	}

	public double getHighCT() {
		return threshold(1);
	}

	public double getLowNR() {
		return threshold(3);
	}

	public double getLowCT() {
		return threshold(4);
	}

	/** The base unit's text, e.g. "Watts". */
	public String getUnit() {
		// Codes past the table show as "unit n" instead of throwing.
		return baseUnit < UNITS.length ? UNITS[baseUnit] : "unit " + baseUnit;
	}

	public int getRecordID() {
		return recordID;
	}

	public byte getSensorNumber() {
		return sensorNumber;
	}

	public byte getSensorType() {
		return sensorType;
	}

	public String getSensorName() {
		return sensorName;
	}
}
