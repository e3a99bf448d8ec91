package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The server board's power devices on its PMBus, all reached with Master Write-Read (06/52): PMBus
 * power supplies (readings, revision, serial, model, firmware upload), power supplies that only
 * have a FRU device (status, temperature, fan) and battery backup units (readings and the discharge
 * timer).
 * <p>
 * Bus: {@link #detectBusID()} tries the buses of {@link #BUS_IDS} in order and keeps the first on
 * which any candidate address answers; without one it keeps {@link #BUS_IDS}[0]. Candidate slave
 * addresses (8-bit, as sent): PMBus supplies {@link #PMBUS_SLAVE_ADDRS} (PS1..PS4), FRU-only
 * supplies {@link #FRU_SLAVE_ADDRS} (the FRU device of PS1..PS4), battery backup units
 * {@link #BBP_SLAVE_ADDRS} (BBP1, BBP2).
 * <p>
 * PMBus devices: write the command code (and the data of a write), then read; words are least
 * significant byte first, blocks start with their byte count. Standard PMBus codes where they
 * exist (VOUT_MODE 20, STATUS_WORD 79, READ_VIN 88 ... MFR_SERIAL 9E; readings in LINEAR11,
 * READ_VOUT in LINEAR16 with the exponent of VOUT_MODE); the manufacturer-specific codes D0..E6 are
 * this project's own. The battery status word has the bits of the smart battery BatteryStatus.
 * <p>
 * FRU-only supplies: a register device whose status area sits at {@link #FRU_STATUS_AREA}: status
 * (1 good, 0 failed, FF no status byte), temperature in degrees C (FF none), fan speed in RPM (two
 * bytes, least significant first, FFFF none).
 * <p>
 * Firmware upload: {@link #MFR_FWUPLOAD_MODE} 1 enters upload mode (the unit drops what it had
 * received), then the image goes in blocks to {@link #MFR_FWUPLOAD} (count byte, data), then
 * {@link #MFR_FWUPLOAD_STATUS} tells the result (bit 0 full image received and good), and mode 0
 * leaves upload mode, the unit then running the new image.
 */
public class IPMII2CPMBusCommand extends IPMICommand {
	/** Bus bytes tried by detectBusID, in order (bit 0 private bus, bits 1-3 bus ID). */
	public static final byte[] BUS_IDS = { 0x07, 0x03, 0x05, 0x01 };
	public static final byte[] PMBUS_SLAVE_ADDRS = { (byte) 0xB0, (byte) 0xB2, (byte) 0xB4, (byte) 0xB6 };
	public static final byte[] FRU_SLAVE_ADDRS = { (byte) 0xA0, (byte) 0xA2, (byte) 0xA4, (byte) 0xA6 };
	public static final byte[] BBP_SLAVE_ADDRS = { (byte) 0xB8, (byte) 0xBA };

	/* standard PMBus command codes */
	public static final byte VOUT_MODE = 0x20;
	public static final byte STATUS_WORD = 0x79;
	public static final byte READ_VIN = (byte) 0x88;
	public static final byte READ_IIN = (byte) 0x89;
	public static final byte READ_VOUT = (byte) 0x8B;
	public static final byte READ_IOUT = (byte) 0x8C;
	public static final byte READ_TEMPERATURE_1 = (byte) 0x8D;
	public static final byte READ_TEMPERATURE_2 = (byte) 0x8E;
	public static final byte READ_FAN_SPEED_1 = (byte) 0x90;
	public static final byte READ_POUT = (byte) 0x96;
	public static final byte READ_PIN = (byte) 0x97;
	public static final byte PMBUS_REVISION = (byte) 0x98;
	public static final byte MFR_ID = (byte) 0x99;
	public static final byte MFR_MODEL = (byte) 0x9A;
	public static final byte MFR_REVISION = (byte) 0x9B;
	public static final byte MFR_SERIAL = (byte) 0x9E;

	/* manufacturer-specific codes, chosen by this project */
	/** byte: bit 0 set = DC input */
	public static final byte MFR_INPUT_TYPE = (byte) 0xD0;
	/** block of 3: major, minor, build */
	public static final byte MFR_FW_REVISION = (byte) 0xD1;
	/** byte: 1..8 = firmware upload supported; bits 1-2 = also while the system is powered on */
	public static final byte MFR_FWUPLOAD_CAPABILITY = (byte) 0xD2;
	/** byte: 1 upload mode, 0 normal */
	public static final byte MFR_FWUPLOAD_MODE = (byte) 0xD3;
	/** block write: one piece of the image */
	public static final byte MFR_FWUPLOAD = (byte) 0xD4;
	/** byte: 01 done, 02 not all received yet, 04/08 image bad, 10 image not for this unit */
	public static final byte MFR_FWUPLOAD_STATUS = (byte) 0xD5;
	/** word: charge cycles */
	public static final byte BBP_CYCLE_COUNT = (byte) 0xE0;
	/** byte: 0 standby on AC, 1 charging, 2 backing up (on battery) */
	public static final byte BBP_POWER_STATUS = (byte) 0xE1;
	/** byte: remaining relative energy in % */
	public static final byte BBP_REMAINING_ENERGY = (byte) 0xE2;
	/** byte: 0 idle, 1 discharging, 2 discharge done, 3 discharge failed */
	public static final byte BBP_DISCHARGE_STATUS = (byte) 0xE3;
	/** byte, read/write: bit 7 automatic, bits 0-5 days; a write without bit 7 discharges now */
	public static final byte BBP_DISCHARGE_TIMER = (byte) 0xE4;
	/** byte: days left until the next automatic discharge */
	public static final byte BBP_DISCHARGE_REMAINING_DAYS = (byte) 0xE5;
	/** word: battery status bits */
	public static final byte BBP_BATTERY_STATUS = (byte) 0xE6;

	/** FRU-only supplies: status, temperature, fan LSB, fan MSB */
	public static final byte FRU_STATUS_AREA = (byte) 0xF8;

	/** longest block read */
	static final int BLOCK_READ_COUNT = 33;

	IPMIMessagingCommand messagingCommand;
	/**
	 * These are the defaults until detection runs: bus 07, PS1, the FRU device of PS1, and BBP1.
	 */
	byte busId = BUS_IDS[0];
	byte slaveAddr = PMBUS_SLAVE_ADDRS[0];
	byte slaveAddrFRU = FRU_SLAVE_ADDRS[0];
	byte slaveAddrFRUBBP = BBP_SLAVE_ADDRS[0];
	/**
	 * These stay empty until the matching detect method runs.
	 */
	byte[] availableSlaveAddrs = new byte[0];
	byte[] availableSlaveAddrsFRU = new byte[0];
	byte[] availableSlaveAddrsFRUBBP = new byte[0];

	public IPMII2CPMBusCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
		messagingCommand = new IPMIMessagingCommand(ipmiInterface);
	}

	/** Sets the interface of this command and of the Master Write-Read it sends through. */
	public void setIPMIInterface(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
		// The Master Write-Read helper is rebuilt too; otherwise PMBus traffic would keep going
		// through the old interface.
		messagingCommand = new IPMIMessagingCommand(ipmiInterface);
	}

	/* ------------------------------------------------------------------ detection */

	/** Finds the bus of the power devices (see the class comment) and keeps it. */
	public byte detectBusID() throws IPMIException {
		// The first bus with any answer wins. Supplies are probed first, then BBPs, then FRU
		// devices. When nothing answers this costs up to 4 × 10 probes.
		for (int b = 0; b < BUS_IDS.length; b++) {
			if (findAnswering(BUS_IDS[b], PMBUS_SLAVE_ADDRS, PMBUS_REVISION).length > 0
					|| findAnswering(BUS_IDS[b], BBP_SLAVE_ADDRS, PMBUS_REVISION).length > 0
					|| findAnswering(BUS_IDS[b], FRU_SLAVE_ADDRS, FRU_STATUS_AREA).length > 0) {
				busId = BUS_IDS[b];
				return busId;
			}
		}
		// With no answer on any bus, it falls back to 07.
		busId = BUS_IDS[0];
		return busId;
	}

	public void detectSlaveAddress() throws IPMIException {
		// This probes the bus kept by detectBusID, so detection of the bus comes first.
		availableSlaveAddrs = findAnswering(busId, PMBUS_SLAVE_ADDRS, PMBUS_REVISION);
	}

	public void detectSlaveAddressFRU() throws IPMIException {
		availableSlaveAddrsFRU = findAnswering(busId, FRU_SLAVE_ADDRS, FRU_STATUS_AREA);
	}

	public void detectSlaveAddressFRUBBP() throws IPMIException {
		availableSlaveAddrsFRUBBP = findAnswering(busId, BBP_SLAVE_ADDRS, PMBUS_REVISION);
	}

	/** @return whether a PMBus device answers at this address on the current bus */
	public boolean checkIfPMBusSlaveAddrWorks(byte slaveAddress) throws IPMIException {
		return answers(busId, slaveAddress, PMBUS_REVISION);
	}

	public byte[] getAvailableSlaveAddrs() {
		return availableSlaveAddrs;
	}

	public byte[] getAvailableSlaveAddrsFRU() {
		return availableSlaveAddrsFRU;
	}

	public byte[] getAvailableSlaveAddrsFRUBBP() {
		return availableSlaveAddrsFRUBBP;
	}

	/** "PS1".. by slot, for the table header */
	public ArrayList getAvailableSlaveAddrsName() {
		return names("PS", availableSlaveAddrs, PMBUS_SLAVE_ADDRS);
	}

	public ArrayList getAvailableSlaveAddrsFRUName() {
		return names("PS", availableSlaveAddrsFRU, FRU_SLAVE_ADDRS);
	}

	public ArrayList getAvailableSlaveAddrsFRUBBPName() {
		return names("BBP", availableSlaveAddrsFRUBBP, BBP_SLAVE_ADDRS);
	}

	public void setSlaveAddr(byte slaveAddr) {
		this.slaveAddr = slaveAddr;
	}

	public void setSlaveAddrFRU(byte slaveAddrFRU) {
		this.slaveAddrFRU = slaveAddrFRU;
	}

	public void setSlaveAddrFRUBBP(byte slaveAddrFRUBBP) {
		this.slaveAddrFRUBBP = slaveAddrFRUBBP;
	}

	/**
	 * The slot number comes from the position in the candidate list: a found B4 gives "PS3".
	 * Results keep the found order.
	 */
	private static ArrayList names(String prefix, byte[] found, byte[] candidates) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < found.length; i++) {
			for (int c = 0; c < candidates.length; c++) {
				if (candidates[c] == found[i]) {
					names.add(prefix + (c + 1));
				}
			}
		}
		return names;
	}

	/**
	 * Answering addresses are returned in candidate order, with no gaps.
	 */
	private byte[] findAnswering(byte bus, byte[] candidates, byte command) throws IPMIException {
		byte[] found = new byte[candidates.length];
		int n = 0;
		for (int i = 0; i < candidates.length; i++) {
			if (answers(bus, candidates[i], command)) {
				found[n++] = candidates[i];
			}
		}
		byte[] result = new byte[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	/** A one-byte read; no reply at all (the BMC is gone) is an exception, a NAK is false. */
	private boolean answers(byte bus, byte slave, byte command) throws IPMIException {
		// A one-byte read. Any nonzero completion code, such as 83 for a NAK, counts as not
		// answering.
		IPMIMessage reply = messagingCommand.masterWriteReadCommand(bus, slave, (byte) 1, new byte[] { command });
		if (reply == null) {
			throw new IPMIException("Master Write-Read: no reply");
		}
		return reply.completionCode == 0;
	}

	/* ------------------------------------------------------------------ reads and writes */

	private byte[] writeRead(byte slave, int readCount, byte[] write) throws IPMIException {
		// A read count of 0 makes this a pure write.
		IPMIMessage reply = messagingCommand.masterWriteReadCommand(busId, slave, (byte) readCount, write);
		if (reply == null) {
			throw new IPMIException("Master Write-Read to " + ByteUtility.byteToHex(slave) + "h: no reply");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException("Master Write-Read to " + ByteUtility.byteToHex(slave) + "h: "
					+ completionCodeString(reply.completionCode), reply);
		}
		// A reply shorter than asked is an error; a longer one is returned whole.
		if (reply.data.length < readCount) {
			throw new IPMIException("Master Write-Read to " + ByteUtility.byteToHex(slave) + "h: short reply", reply);
		}
		return reply.data;
	}

	/** Master Write-Read's own completion codes 81..85, else the general text. */
	static String completionCodeString(byte cc) {
		// Masking with 0xFF makes byte values above 7F match the cases.
		switch (cc & 0xFF) {
		case 0x81: return "lost arbitration";
		case 0x82: return "bus error";
		case 0x83: return "NAK on write (no device at this address)";
		case 0x84: return "truncated read";
		case 0x85: return "no ACK on read";
		default: return GlobalDefine.getCompletionCodeString(cc);
		}
	}

	private int readByte(byte slave, byte command) throws IPMIException {
		return writeRead(slave, 1, new byte[] { command })[0] & 0xFF;
	}

	private int readWord(byte slave, byte command) throws IPMIException {
		byte[] b = writeRead(slave, 2, new byte[] { command });
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
	}

	private byte[] readBlock(byte slave, byte command) throws IPMIException {
		byte[] b = writeRead(slave, BLOCK_READ_COUNT, new byte[] { command });
		// The count is clipped to the 32 bytes after the count byte, so a count of 40 yields 32.
		int count = Math.min(b[0] & 0xFF, b.length - 1);
		byte[] block = new byte[count];
		System.arraycopy(b, 1, block, 0, count);
		return block;
	}

	private void write(byte slave, byte command, byte[] data) throws IPMIException {
		byte[] w = new byte[1 + data.length];
		w[0] = command;
		System.arraycopy(data, 0, w, 1, data.length);
		writeRead(slave, 0, w);
	}

	/** LINEAR11: 5-bit signed exponent, 11-bit signed mantissa. */
	static double linear11(int word) {
		// Example: 0xF8C8 has exponent 31, which becomes -1, and mantissa 200, giving 100.0.
		int exponent = (word >> 11) & 0x1F;
		if (exponent > 15) {
			exponent -= 32;
		}
		int mantissa = word & 0x7FF;
		if (mantissa > 1023) {
			mantissa -= 2048;
		}
		return mantissa * Math.pow(2, exponent);
	}

	/** LINEAR16: unsigned mantissa, exponent in the low 5 bits of VOUT_MODE. */
	static double linear16(int word, int voutMode) {
		// Example: VOUT_MODE 0x17 gives exponent -9; word 0x1800 = 6144 gives 6144 / 512 = 12.0.
		int exponent = voutMode & 0x1F;
		if (exponent > 15) {
			exponent -= 32;
		}
		return word * Math.pow(2, exponent);
	}

	/** A LINEAR11 reading, or null when the unit does not answer it. */
	private Double readLinear11(byte slave, byte command) {
		// Any failed read gives null, which the tables show as N/A.
		try {
			return Double.valueOf(linear11(readWord(slave, command)));
		} catch (IPMIException e) {
			return null;
		}
	}

	private String readText(byte slave, byte command) {
		try {
			// trim() also strips NUL and space padding. Any failure, the charset included, gives
			// null.
			return new String(readBlock(slave, command), "ISO-8859-1").trim();
		} catch (Exception e) {
			return null;
		}
	}

	private Integer readByteOrNull(byte slave, byte command) {
		try {
			return Integer.valueOf(readByte(slave, command));
		} catch (IPMIException e) {
			return null;
		}
	}

	private Integer readWordOrNull(byte slave, byte command) {
		try {
			return Integer.valueOf(readWord(slave, command));
		} catch (IPMIException e) {
			return null;
		}
	}

	static String format(Double value, String pattern) {
		// Locale.US keeps the decimal point a dot whatever the default locale.
		return value == null ? "N/A" : String.format(Locale.US, pattern, value);
	}

	static String formatFirmware(byte[] fw) {
		if (fw == null || fw.length < 3) {
			return "N/A";
		}
		// The major part is printed as a signed decimal; minor and build go through byteToHex.
		return fw[0] + "." + ByteUtility.byteToHex(fw[1]) + "." + ByteUtility.byteToHex(fw[2]);
	}

	/* ------------------------------------------------------------------ PMBus supplies */

	/** Everything the PMBus table shows of the supply at the current slave address. */
	public PMBusHealth getAll() throws IPMIException {
		byte s = slaveAddr;
		PMBusHealth h = new PMBusHealth();
		// Only the status word is required: its failure aborts getAll. Every other reading falls
		// back to null.
		h.statusWord = readWord(s, STATUS_WORD);
		Integer inputType = readByteOrNull(s, MFR_INPUT_TYPE);
		// A missing input type reads as AC input.
		h.dcInput = inputType != null && (inputType.intValue() & 0x01) != 0;
		h.inputVoltage = readLinear11(s, READ_VIN);
		h.inputCurrent = readLinear11(s, READ_IIN);
		h.inputPower = readLinear11(s, READ_PIN);
		Integer voutMode = readByteOrNull(s, VOUT_MODE);
		Integer vout = readWordOrNull(s, READ_VOUT);
		// Both VOUT_MODE and READ_VOUT are needed; either one missing gives null.
		h.outputVoltage = voutMode == null || vout == null ? null : Double.valueOf(linear16(vout.intValue(), voutMode.intValue()));
		h.outputCurrent = readLinear11(s, READ_IOUT);
		h.outputPower = readLinear11(s, READ_POUT);
		h.temperature1 = readLinear11(s, READ_TEMPERATURE_1);
		h.temperature2 = readLinear11(s, READ_TEMPERATURE_2);
		h.fan1 = readLinear11(s, READ_FAN_SPEED_1);
		h.pmbusRevision = readByteOrNull(s, PMBUS_REVISION);
		h.serial = readText(s, MFR_SERIAL);
		h.model = readText(s, MFR_MODEL);
		h.revision = readText(s, MFR_REVISION);
		return h;
	}

	/** One PMBus supply's readings, with the texts the table shows ("N/A" for what it lacks). */
	public static class PMBusHealth {
		int statusWord;
		boolean dcInput;
		Double inputVoltage, inputCurrent, inputPower, outputVoltage, outputCurrent, outputPower;
		Double temperature1, temperature2, fan1;
		Integer pmbusRevision;
		String serial, model, revision;

		/** true when STATUS_WORD reports nothing (no fault, output on, power good) */
		public boolean getSimpleStatus() {
			// Any bit set counts as not OK.
			return statusWord == 0;
		}

		public boolean isDCInput() {
			return dcInput;
		}

		public String uiGetACInputVoltage() {
			return format(inputVoltage, "%.1f V");
		}

		public String uiGetACInputCurrent() {
			return format(inputCurrent, "%.2f A");
		}

		public String uiGetACInputPower() {
			return format(inputPower, "%.0f W");
		}

		public String uiGetDC12VOutputVoltage() {
			return format(outputVoltage, "%.2f V");
		}

		public String uiGetDC12VOutputCurrent() {
			return format(outputCurrent, "%.2f A");
		}

		public String uiGetDC12VOutputPower() {
			return format(outputPower, "%.0f W");
		}

		public String uiGetTemperature1() {
			return format(temperature1, "%.0f C");
		}

		public String uiGetTemperature2() {
			return format(temperature2, "%.0f C");
		}

		public String uiGetFan1() {
			return format(fan1, "%.0f RPM");
		}

		/** Part I and part II revision, 0 = 1.0 .. 3 = 1.3 */
		public String uiGetPMBusRevision() {
			if (pmbusRevision == null) {
				return "N/A";
			}
			int r = pmbusRevision.intValue();
			// Example: 0x13 shows as "1.1 / 1.3".
			return "1." + ((r >> 4) & 0x0F) + " / 1." + (r & 0x0F);
		}

		public String uiGetPWSSerialNumber() {
			return serial == null ? "N/A" : serial;
		}

		public String uiGetPWSModuleNumber() {
			return model == null ? "N/A" : model;
		}

		public String uiGetPWSRevision() {
			return revision == null ? "N/A" : revision;
		}
	}

	/* ------------------------------------------------------------------ FRU-only supplies */

	/** The status area of the FRU-only supply at the current FRU slave address. */
	public FRUHealth getAllFRU() throws IPMIException {
		// Four bytes from F8: status, temperature, fan LSB, fan MSB. A short or failed read
		// aborts.
		byte[] b = writeRead(slaveAddrFRU, 4, new byte[] { FRU_STATUS_AREA });
		FRUHealth h = new FRUHealth();
		h.status = b[0] & 0xFF;
		h.isStatusByte = h.status != 0xFF;
		h.temperature = b[1] & 0xFF;
		h.fan = (b[2] & 0xFF) | ((b[3] & 0xFF) << 8);
		return h;
	}

	public static class FRUHealth {
		/** false when the unit has no status byte (FF) */
		public boolean isStatusByte;
		int status;
		int temperature;
		int fan;

		/** 1 good, 0 failed */
		public int getStatus() {
			return status;
		}

		public String uiGetTemperature() {
			return temperature == 0xFF ? "N/A" : temperature + " C";
		}

		public String uiGetFan() {
			return fan == 0xFFFF ? "N/A" : fan + " RPM";
		}
	}

	/* ------------------------------------------------------------------ battery backup units */

	/** Everything the BBP table and the discharge dialog show of the unit at the current BBP slave address. */
	public BBPHealth getAllBBP() throws IPMIException {
		byte s = slaveAddrFRUBBP;
		BBPHealth h = new BBPHealth();
		// Only the timer byte is required; its failure aborts, and every other field falls back to
		// null.
		h.dischargeTimerCommand = (byte) readByte(s, BBP_DISCHARGE_TIMER);
		h.manufacturer = readText(s, MFR_ID);
		h.productName = readText(s, MFR_MODEL);
		h.serialNumber = readText(s, MFR_SERIAL);
		h.productVersion = readText(s, MFR_REVISION);
		try {
			h.firmware = readBlock(s, MFR_FW_REVISION);
		} catch (IPMIException e) {
			h.firmware = null;
		}
		Integer voutMode = readByteOrNull(s, VOUT_MODE);
		Integer vout = readWordOrNull(s, READ_VOUT);
		h.voltage = voutMode == null || vout == null ? null : Double.valueOf(linear16(vout.intValue(), voutMode.intValue()));
		h.current = readLinear11(s, READ_IOUT);
		h.packTemperature = readLinear11(s, READ_TEMPERATURE_1);
		h.boardTemperature = readLinear11(s, READ_TEMPERATURE_2);
		h.outputPower = readLinear11(s, READ_POUT);
		h.cycleCount = readWordOrNull(s, BBP_CYCLE_COUNT);
		h.powerStatus = readByteOrNull(s, BBP_POWER_STATUS);
		h.remainingEnergy = readByteOrNull(s, BBP_REMAINING_ENERGY);
		h.dischargeStatus = readByteOrNull(s, BBP_DISCHARGE_STATUS);
		h.remainingDays = readByteOrNull(s, BBP_DISCHARGE_REMAINING_DAYS);
		h.batteryStatus = readWordOrNull(s, BBP_BATTERY_STATUS);
		return h;
	}

	/** Automatic discharge every days (1..63) days. */
	public void setAutoDischargeCommand(byte days) throws IPMIException {
		// Bit 7 set plus the days masked to six bits: 30 gives 0x9E, while 64 would give 0 days.
		write(slaveAddrFRUBBP, BBP_DISCHARGE_TIMER, new byte[] { (byte) (0x80 | (days & 0x3F)) });
	}

	/** Discharge now; the days of the automatic setting are kept for a later switch back. */
	public void setUserDischargeCommand() throws IPMIException {
		// The timer is read first so the day bits survive: 0x9E is written back as 0x1E.
		int timer = readByte(slaveAddrFRUBBP, BBP_DISCHARGE_TIMER);
		write(slaveAddrFRUBBP, BBP_DISCHARGE_TIMER, new byte[] { (byte) (timer & 0x3F) });
	}

	public static class BBPHealth {
		static final String[] POWER_STATUS = { "Standby (AC)", "Charging", "Backup (on battery)" };
		static final String[] DISCHARGE_STATUS = { "Idle", "Discharging", "Discharge done", "Discharge failed" };
		/**
		 * The array index is the bit number; null entries are not listed.
		 */
		static final String[] BATTERY_STATUS_BITS = { null, null, null, null, "Fully discharged", "Fully charged",
				"Discharging", "Initialized", "Remaining time alarm", "Remaining capacity alarm", null,
				"Terminate discharge alarm", "Over temperature alarm", null, "Terminate charge alarm", "Over charged alarm" };

		byte dischargeTimerCommand;
		String manufacturer, productName, serialNumber, productVersion;
		byte[] firmware;
		Double voltage, current, packTemperature, boardTemperature, outputPower;
		Integer cycleCount, powerStatus, remainingEnergy, dischargeStatus, remainingDays, batteryStatus;

		private static String text(String s) {
			return s == null ? "N/A" : s;
		}

		private static String pick(String[] names, Integer value) {
			if (value == null) {
				return "N/A";
			}
			int v = value.intValue();
			// Values outside the table show as "Unknown (n)".
			return v >= 0 && v < names.length ? names[v] : "Unknown (" + v + ")";
		}

		public String getProductManufacturer() {
			return text(manufacturer);
		}

		public String getProductName() {
			return text(productName);
		}

		public String getProductSerialNumber() {
			return text(serialNumber);
		}

		public String getProductVersion() {
			return text(productVersion);
		}

		public String getFirmwareVersionDisplay() {
			return formatFirmware(firmware);
		}

		public String getBatteryVoltageDisplay() {
			return format(voltage, "%.2f V");
		}

		public String getBatteryCurrentDisplay() {
			return format(current, "%.2f A");
		}

		public String getBatteryPackTemperatureDisplay() {
			return format(packTemperature, "%.0f C");
		}

		/** degrees C, 0 when the unit has no board sensor */
		public int getBoardTemperature() {
			// Rounded to the nearest degree.
			return boardTemperature == null ? 0 : (int) Math.round(boardTemperature.doubleValue());
		}

		public String getBoardTemperatureDisplay() {
			return format(boardTemperature, "%.0f C");
		}

		public String getBatteryOutputWattageDisplay() {
			return format(outputPower, "%.0f W");
		}

		public String getCycleCountDisplay() {
			return cycleCount == null ? "N/A" : cycleCount.toString();
		}

		public String getBatteryPowerStatusDisplay() {
			return pick(POWER_STATUS, powerStatus);
		}

		public String getRemainingRelativeBatteryEnergyDisplay() {
			return remainingEnergy == null ? "N/A" : remainingEnergy + " %";
		}

		public String getBatteryDischargeStatusDisplay() {
			return pick(DISCHARGE_STATUS, dischargeStatus);
		}

		/** bit 7 automatic, bits 0-5 days */
		public byte getBatteryDischargeTimerCommand() {
			return dischargeTimerCommand;
		}

		public String getBatteryDischargeSettingDisplay() {
			if ((dischargeTimerCommand & 0x80) != 0) {
				return "Auto, every " + (dischargeTimerCommand & 0x3F) + " days";
			}
			return "User";
		}

		public String getBatteryDischargeRemainingDaysDisplay() {
			// Remaining days only show in automatic mode.
			if ((dischargeTimerCommand & 0x80) == 0 || remainingDays == null) {
				return "N/A";
			}
			return remainingDays + " days";
		}

		public String getBatteryStatusNumberDisplay() {
			if (batteryStatus == null) {
				return "N/A";
			}
			// The high byte comes first, then the low byte, then "h".
			return ByteUtility.byteToHex((byte) (batteryStatus.intValue() >> 8))
					+ ByteUtility.byteToHex((byte) batteryStatus.intValue()) + "h";
		}

		public String getBatteryStatusDescriptionsDisplay() {
			if (batteryStatus == null) {
				return "N/A";
			}
			StringBuilder s = new StringBuilder();
			// Bits are listed from 15 down. Unnamed bits are ignored, so an all-unnamed or zero
			// word shows "OK".
			for (int bit = 15; bit >= 0; bit--) {
				if ((batteryStatus.intValue() & (1 << bit)) != 0 && BATTERY_STATUS_BITS[bit] != null) {
					s.append(s.length() == 0 ? "" : ", ").append(BATTERY_STATUS_BITS[bit]);
				}
			}
			return s.length() == 0 ? "OK" : s.toString();
		}
	}

	/* ------------------------------------------------------------------ firmware upload (PMBus supplies) */

	public void enterFWUpdateMode() throws IPMIException {
		setMFR_FWUPLOAD_MODE((byte) 0x01);
	}

	public void exitFWUpdateMode() throws IPMIException {
		setMFR_FWUPLOAD_MODE((byte) 0x00);
	}

	/** One block write: raw[0] is the byte count, the image bytes follow. */
	public void setMFR_FWUPLOAD(byte[] raw) throws IPMIException {
		// raw goes out unchanged, so the caller builds the count byte.
		write(slaveAddr, MFR_FWUPLOAD, raw);
	}

	public byte getMFR_FWUPLOAD_STATUS() throws IPMIException {
		return (byte) readByte(slaveAddr, MFR_FWUPLOAD_STATUS);
	}

	public byte getMFR_FWUPLOAD_CAPABILITY() throws IPMIException {
		return (byte) readByte(slaveAddr, MFR_FWUPLOAD_CAPABILITY);
	}

	public byte getMFR_FWUPLOAD_MODE() throws IPMIException {
		return (byte) readByte(slaveAddr, MFR_FWUPLOAD_MODE);
	}

	public void setMFR_FWUPLOAD_MODE(byte mode) throws IPMIException {
		write(slaveAddr, MFR_FWUPLOAD_MODE, new byte[] { mode });
	}

	/** major, minor, build */
	public byte[] getMFR_FW_REVISION() throws IPMIException {
		return readBlock(slaveAddr, MFR_FW_REVISION);
	}

	/** the hardware revision text */
	public byte[] getMFR_REVISION() throws IPMIException {
		return readBlock(slaveAddr, MFR_REVISION);
	}

	/** the model name as the unit holds it (the firmware image header must carry the same) */
	public byte[] getMFR_MODEL() throws IPMIException {
		return readBlock(slaveAddr, MFR_MODEL);
	}
}
