// Stand-in for a PMBus device on a BMC's private I2C bus: a power supply (readings, model, serial, firmware upload) or a battery backup unit (readings and discharge timer).
package standin;

import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A PMBus power supply or battery backup unit, as {@link IPMII2CPMBusCommand} addresses it. Master
 * Write-Read writes the command code (plus the data of a write) and reads the register: bytes,
 * words (least significant byte first) and blocks (count byte first) come back as stored, cut or
 * padded with FF to the read count; a code the unit lacks is not acknowledged.
 * <p>
 * Seed section "i2c BUS SLAVE" with {@code kind = pmbus}; each key names a register, readings in
 * their unit (encoded LINEAR11, READ_VOUT LINEAR16 with the exponent of vout.mode):
 * <pre>
 * status = 0000 (hex word)   vout.mode = 17 (hex)   revision = 22 (hex)   input.type = 00 (hex, 01 = DC)
 * vin, iin, pin, vout, iout, pout, temp1, temp2, fan1        readings (V, A, W, C, RPM)
 * mfr.id, model, mfr.revision, serial = "text"              fw.revision = 01 02 03
 * fwupload.capability = 03 (hex; 00 = no firmware upload)
 * battery backup: cycle.count (decimal word), power.status, energy, discharge.status, discharge.timer,
 *                 discharge.days (hex bytes), battery.status (hex word)
 * </pre>
 * Firmware upload: mode 1 (accepted only with a capability of 1..8) drops what was received; the
 * blocks are appended; once {@link #IMAGE_SIZE} bytes are in, the status is 01 when the image
 * header's model name (bytes 10..21) is the unit's model, else 10; mode 0 after 01 puts the header's
 * firmware revision (bytes 23..25) into MFR_FW_REVISION. A discharge timer write with bit 7 sets
 * the automatic discharge (the days left start at its days); without bit 7 it starts a discharge.
 */
public class PMBusDevice implements I2CDevice {
	/** the size of a supply's firmware image, header included */
	public static final int IMAGE_SIZE = 32832;

	private final Map<Integer, byte[]> registers = new LinkedHashMap<Integer, byte[]>();
	private byte[] image = new byte[0];
	private int uploadStatus = 0x02;

	public PMBusDevice(BMCState state, String section) {
		Map<String, String> s = state.section(section);
		int voutExponent = exponent(s.containsKey("vout.mode") ? Integer.parseInt(s.get("vout.mode"), 16) : 0x17);
		for (Map.Entry<String, String> e : s.entrySet()) {
			String v = e.getValue();
			switch (e.getKey()) {
			case "status": word(IPMII2CPMBusCommand.STATUS_WORD, Integer.parseInt(v, 16)); break;
			case "vout.mode": put(IPMII2CPMBusCommand.VOUT_MODE, Bytes.parse(v)); break;
			case "revision": put(IPMII2CPMBusCommand.PMBUS_REVISION, Bytes.parse(v)); break;
			case "input.type": put(IPMII2CPMBusCommand.MFR_INPUT_TYPE, Bytes.parse(v)); break;
			case "vin": word(IPMII2CPMBusCommand.READ_VIN, linear11(Double.parseDouble(v))); break;
			case "iin": word(IPMII2CPMBusCommand.READ_IIN, linear11(Double.parseDouble(v))); break;
			case "pin": word(IPMII2CPMBusCommand.READ_PIN, linear11(Double.parseDouble(v))); break;
			case "vout": word(IPMII2CPMBusCommand.READ_VOUT, (int) Math.round(Double.parseDouble(v) / Math.pow(2, voutExponent))); break;
			case "iout": word(IPMII2CPMBusCommand.READ_IOUT, linear11(Double.parseDouble(v))); break;
			case "pout": word(IPMII2CPMBusCommand.READ_POUT, linear11(Double.parseDouble(v))); break;
			case "temp1": word(IPMII2CPMBusCommand.READ_TEMPERATURE_1, linear11(Double.parseDouble(v))); break;
			case "temp2": word(IPMII2CPMBusCommand.READ_TEMPERATURE_2, linear11(Double.parseDouble(v))); break;
			case "fan1": word(IPMII2CPMBusCommand.READ_FAN_SPEED_1, linear11(Double.parseDouble(v))); break;
			case "mfr.id": block(IPMII2CPMBusCommand.MFR_ID, Bytes.parse(v)); break;
			case "model": block(IPMII2CPMBusCommand.MFR_MODEL, Bytes.parse(v)); break;
			case "mfr.revision": block(IPMII2CPMBusCommand.MFR_REVISION, Bytes.parse(v)); break;
			case "serial": block(IPMII2CPMBusCommand.MFR_SERIAL, Bytes.parse(v)); break;
			case "fw.revision": block(IPMII2CPMBusCommand.MFR_FW_REVISION, Bytes.parse(v)); break;
			case "fwupload.capability":
				put(IPMII2CPMBusCommand.MFR_FWUPLOAD_CAPABILITY, Bytes.parse(v));
				put(IPMII2CPMBusCommand.MFR_FWUPLOAD_MODE, new byte[] { 0 });
				put(IPMII2CPMBusCommand.MFR_FWUPLOAD_STATUS, new byte[] { (byte) uploadStatus });
				break;
			case "cycle.count": word(IPMII2CPMBusCommand.BBP_CYCLE_COUNT, Integer.parseInt(v)); break;
			case "power.status": put(IPMII2CPMBusCommand.BBP_POWER_STATUS, Bytes.parse(v)); break;
			case "energy": put(IPMII2CPMBusCommand.BBP_REMAINING_ENERGY, Bytes.parse(v)); break;
			case "discharge.status": put(IPMII2CPMBusCommand.BBP_DISCHARGE_STATUS, Bytes.parse(v)); break;
			case "discharge.timer": put(IPMII2CPMBusCommand.BBP_DISCHARGE_TIMER, Bytes.parse(v)); break;
			case "discharge.days": put(IPMII2CPMBusCommand.BBP_DISCHARGE_REMAINING_DAYS, Bytes.parse(v)); break;
			case "battery.status": word(IPMII2CPMBusCommand.BBP_BATTERY_STATUS, Integer.parseInt(v, 16)); break;
			default: break;
			}
		}
	}

	private static int exponent(int mode) {
		int e = mode & 0x1F;
		return e > 15 ? e - 32 : e;
	}

	/** LINEAR11 with the smallest exponent whose mantissa fits. */
	static int linear11(double value) {
		for (int e = -16; e <= 15; e++) {
			long m = Math.round(value / Math.pow(2, e));
			if (m >= -1024 && m <= 1023) {
				return ((e & 0x1F) << 11) | (int) (m & 0x7FF);
			}
		}
		throw new IllegalArgumentException("out of LINEAR11 range: " + value);
	}

	private void put(byte code, byte[] value) {
		registers.put(code & 0xFF, value);
	}

	private void word(byte code, int value) {
		put(code, new byte[] { (byte) value, (byte) (value >> 8) });
	}

	private void block(byte code, byte[] value) {
		put(code, Bytes.concat(new byte[] { (byte) value.length }, value));
	}

	private int byteOf(byte code) {
		byte[] b = registers.get(code & 0xFF);
		return b == null || b.length == 0 ? 0 : b[0] & 0xFF;
	}

	/** A register as a read returns it (for tests), or null. */
	public synchronized byte[] register(int code) {
		return registers.get(code & 0xFF);
	}

	public synchronized byte[] writeRead(byte[] write, int readCount) {
		if (write.length == 0) {
			return null;
		}
		int code = write[0] & 0xFF;
		if (write.length > 1 && !write(code, Arrays.copyOfRange(write, 1, write.length))) {
			return null;
		}
		if (readCount == 0) {
			return new byte[0];
		}
		byte[] value = registers.get(code);
		return value == null ? null : Bytes.fit(value, readCount, 0xFF);
	}

	/** @return false when the unit does not acknowledge the write */
	private boolean write(int code, byte[] data) {
		if (code == (IPMII2CPMBusCommand.MFR_FWUPLOAD_MODE & 0xFF) && registers.containsKey(code)) {
			int capability = byteOf(IPMII2CPMBusCommand.MFR_FWUPLOAD_CAPABILITY);
			boolean supported = capability >= 1 && capability <= 8;
			int mode = supported ? data[0] & 0x01 : 0;
			if (mode == 1 && byteOf(IPMII2CPMBusCommand.MFR_FWUPLOAD_MODE) == 0) {
				image = new byte[0];
				setUploadStatus(0x02);
			} else if (mode == 0 && byteOf(IPMII2CPMBusCommand.MFR_FWUPLOAD_MODE) == 1 && uploadStatus == 0x01) {
				block(IPMII2CPMBusCommand.MFR_FW_REVISION, Arrays.copyOfRange(image, 23, 26));
				image = new byte[0];
			}
			put(IPMII2CPMBusCommand.MFR_FWUPLOAD_MODE, new byte[] { (byte) mode });
			return true;
		}
		if (code == (IPMII2CPMBusCommand.MFR_FWUPLOAD & 0xFF)) {
			if (byteOf(IPMII2CPMBusCommand.MFR_FWUPLOAD_MODE) != 1 || data.length < 1) {
				return false;
			}
			int count = Math.min(data[0] & 0xFF, data.length - 1);
			image = Bytes.concat(image, Arrays.copyOfRange(data, 1, 1 + count));
			if (image.length < IMAGE_SIZE) {
				setUploadStatus(0x02);
			} else if (image.length > IMAGE_SIZE) {
				setUploadStatus(0x04);
			} else {
				byte[] model = registers.get(IPMII2CPMBusCommand.MFR_MODEL & 0xFF);
				byte[] name = model == null ? new byte[0] : Arrays.copyOfRange(model, 1, model.length);
				setUploadStatus(Arrays.equals(Bytes.fit(name, 12, ' '), Arrays.copyOfRange(image, 10, 22)) ? 0x01 : 0x10);
			}
			return true;
		}
		if (code == (IPMII2CPMBusCommand.BBP_DISCHARGE_TIMER & 0xFF) && registers.containsKey(code)) {
			int timer = data[0] & 0xFF;
			put(IPMII2CPMBusCommand.BBP_DISCHARGE_TIMER, new byte[] { (byte) timer });
			if ((timer & 0x80) != 0) {
				put(IPMII2CPMBusCommand.BBP_DISCHARGE_REMAINING_DAYS, new byte[] { (byte) (timer & 0x3F) });
			} else {
				put(IPMII2CPMBusCommand.BBP_DISCHARGE_STATUS, new byte[] { 1 });
				byte[] status = registers.get(IPMII2CPMBusCommand.BBP_BATTERY_STATUS & 0xFF);
				if (status != null) {
					word(IPMII2CPMBusCommand.BBP_BATTERY_STATUS, ((status[0] & 0xFF) | 0x40) & ~0x20 | ((status[1] & 0xFF) << 8));
				}
			}
			return true;
		}
		return false;
	}

	private void setUploadStatus(int status) {
		uploadStatus = status;
		put(IPMII2CPMBusCommand.MFR_FWUPLOAD_STATUS, new byte[] { (byte) status });
	}
}
