package com.velvera.ipmi;

/**
 * Texts of IPMI codes, from the tables of the IPMI specification.
 */
public class GlobalDefine {
	/**
	 * The text of a completion code: the generic codes (00, C0..D6, FF) and the session codes
	 * 80..86 that the login commands return.
	 */
	public static String getCompletionCodeString(byte completionCode) {
		switch (completionCode & 0xFF) {
		case 0x00:
			return "Command Completed Normally";
		case 0x80:
			return "Requested privilege level not available for this user";
		case 0x81:
			return "Invalid user name, or no session slot available";
		case 0x82:
			return "Null user name not enabled, or no slot available for given user";
		case 0x83:
			return "No slot available to support user due to maximum privilege capability";
		case 0x84:
			return "Session sequence number out-of-range";
		case 0x85:
			return "Invalid session ID in request";
		case 0x86:
			return "Requested maximum privilege level exceeds user and/or channel privilege limit";
		case 0xC0:
			return "Node Busy";
		case 0xC1:
			return "Invalid Command";
		case 0xC2:
			return "Command invalid for given LUN";
		case 0xC3:
			return "Timeout while processing command";
		case 0xC4:
			return "Out of space";
		case 0xC5:
			return "Reservation Canceled or Invalid Reservation ID";
		case 0xC6:
			return "Request data truncated";
		case 0xC7:
			return "Request data length invalid";
		case 0xC8:
			return "Request data field length limit exceeded";
		case 0xC9:
			return "Parameter out of range";
		case 0xCA:
			return "Cannot return number of requested data bytes";
		case 0xCB:
			return "Requested Sensor, data, or record not present";
		case 0xCC:
			return "Invalid data field in Request";
		case 0xCD:
			return "Command illegal for specified sensor or record type";
		case 0xCE:
			return "Command response could not be provided";
		case 0xCF:
			return "Cannot execute duplicated request";
		case 0xD0:
			return "Command response could not be provided. SDR Repository in update mode";
		case 0xD1:
			return "Command response could not be provided. Device in firmware update mode";
		case 0xD2:
			return "Command response could not be provided. BMC initialization or initialization agent in progress";
		case 0xD3:
			return "Destination unavailable";
		case 0xD4:
			return "Cannot execute command due to insufficient privilege level or other security-based restriction";
		case 0xD5:
			return "Cannot execute command. Command, or request parameter(s), not supported in present state";
		case 0xD6:
			return "Cannot execute command. Parameter is illegal because command sub-function has been disabled or is unavailable";
		case 0xFF:
			return "Unspecified error";
		default:
			return "Unknown completion code " + ByteUtility.byteToHex(completionCode) + "h";
		}
	}

	/** Sensor type codes 00h..2Ch, IPMI specification table 42-3. */
	static final String[] SENSOR_TYPES = { "Reserved", "Temperature", "Voltage", "Current", "Fan",
			"Physical Security (Chassis Intrusion)", "Platform Security Violation Attempt", "Processor", "Power Supply",
			"Power Unit", "Cooling Device", "Other Units-based Sensor", "Memory", "Drive Slot (Bay)", "POST Memory Resize",
			"System Firmware Progress", "Event Logging Disabled", "Watchdog 1", "System Event", "Critical Interrupt",
			"Button / Switch", "Module / Board", "Microcontroller / Coprocessor", "Add-in Card", "Chassis", "Chip Set",
			"Other FRU", "Cable / Interconnect", "Terminator", "System Boot / Restart Initiated", "Boot Error",
			"Base OS Boot / Installation Status", "OS Stop / Shutdown", "Slot / Connector", "System ACPI Power State",
			"Watchdog 2", "Platform Alert", "Entity Presence", "Monitor ASIC / IC", "LAN", "Management Subsystem Health",
			"Battery", "Session Audit", "Version Change", "FRU State" };

	/** Offsets of event/reading type 01h (threshold), table 42-2. */
	static final String[] THRESHOLD_EVENTS = { "Lower Non-critical - going low", "Lower Non-critical - going high",
			"Lower Critical - going low", "Lower Critical - going high", "Lower Non-recoverable - going low",
			"Lower Non-recoverable - going high", "Upper Non-critical - going low", "Upper Non-critical - going high",
			"Upper Critical - going low", "Upper Critical - going high", "Upper Non-recoverable - going low",
			"Upper Non-recoverable - going high" };

	/** Offsets of the generic event/reading types 02h..0Ch, table 42-2. */
	static final String[][] GENERIC_EVENTS = {
			{ "Transition to Idle", "Transition to Active", "Transition to Busy" },
			{ "State Deasserted", "State Asserted" },
			{ "Predictive Failure deasserted", "Predictive Failure asserted" },
			{ "Limit Not Exceeded", "Limit Exceeded" },
			{ "Performance Met", "Performance Lags" },
			{ "Transition to OK", "Transition to Non-Critical from OK", "Transition to Critical from less severe",
					"Transition to Non-recoverable from less severe", "Transition to Non-Critical from more severe",
					"Transition to Critical from Non-recoverable", "Transition to Non-recoverable", "Monitor",
					"Informational" },
			{ "Device Removed / Device Absent", "Device Inserted / Device Present" },
			{ "Device Disabled", "Device Enabled" },
			{ "Transition to Running", "Transition to In Test", "Transition to Power Off", "Transition to On Line",
					"Transition to Off Line", "Transition to Off Duty", "Transition to Degraded",
					"Transition to Power Save", "Install Error" },
			{ "Fully Redundant", "Redundancy Lost", "Redundancy Degraded",
					"Non-redundant: Sufficient Resources from Redundant",
					"Non-redundant: Sufficient Resources from Insufficient Resources",
					"Non-redundant: Insufficient Resources", "Redundancy Degraded from Fully Redundant",
					"Redundancy Degraded from Non-redundant" },
			{ "D0 Power State", "D1 Power State", "D2 Power State", "D3 Power State" } };

	/** Offsets of event/reading type 6Fh (sensor-specific) by sensor type, table 42-3; null: none. */
	static final String[][] SENSOR_SPECIFIC_EVENTS = new String[SENSOR_TYPES.length][];

	static {
		String[][] s = SENSOR_SPECIFIC_EVENTS;
		s[0x05] = new String[] { "General Chassis Intrusion", "Drive Bay intrusion", "I/O Card area intrusion",
				"Processor area intrusion", "LAN Leash Lost (system is unplugged from LAN)", "Unauthorized dock",
				"FAN area intrusion" };
		s[0x06] = new String[] { "Secure Mode (Front Panel Lockout) Violation attempt",
				"Pre-boot Password Violation - user password", "Pre-boot Password Violation attempt - setup password",
				"Pre-boot Password Violation - network boot password", "Other pre-boot Password Violation",
				"Out-of-band Access Password Violation" };
		s[0x07] = new String[] { "IERR", "Thermal Trip", "FRB1/BIST failure", "FRB2/Hang in POST failure",
				"FRB3/Processor Startup/Initialization failure", "Configuration Error",
				"SM BIOS 'Uncorrectable CPU-complex Error'", "Processor Presence detected", "Processor disabled",
				"Terminator Presence Detected", "Processor Automatically Throttled",
				"Machine Check Exception (Uncorrectable)", "Correctable Machine Check Error" };
		s[0x08] = new String[] { "Presence detected", "Power Supply Failure detected", "Predictive Failure",
				"Power Supply input lost (AC/DC)", "Power Supply input lost or out-of-range",
				"Power Supply input out-of-range, but present", "Configuration error",
				"Power Supply Inactive (in standby state)" };
		s[0x09] = new String[] { "Power Off / Power Down", "Power Cycle", "240VA Power Down", "Interlock Power Down",
				"AC lost / Power input lost", "Soft Power Control Failure", "Power Unit Failure detected",
				"Predictive Failure" };
		s[0x0C] = new String[] { "Correctable ECC / other correctable memory error",
				"Uncorrectable ECC / other uncorrectable memory error", "Parity", "Memory Scrub Failed (stuck bit)",
				"Memory Device Disabled", "Correctable ECC / other correctable memory error logging limit reached",
				"Presence detected", "Configuration error", "Spare", "Memory Automatically Throttled",
				"Critical Overtemperature" };
		s[0x0D] = new String[] { "Drive Presence", "Drive Fault", "Predictive Failure", "Hot Spare",
				"Consistency Check / Parity Check in progress", "In Critical Array", "In Failed Array",
				"Rebuild/Remap in progress", "Rebuild/Remap Aborted (was not completed normally)" };
		s[0x0F] = new String[] { "System Firmware Error (POST Error)", "System Firmware Hang",
				"System Firmware Progress" };
		s[0x10] = new String[] { "Correctable Memory Error Logging Disabled", "Event 'Type' Logging Disabled",
				"Log Area Reset/Cleared", "All Event Logging Disabled", "SEL Full", "SEL Almost Full",
				"Correctable Machine Check Error Logging Disabled" };
		s[0x11] = new String[] { "BIOS Watchdog Reset", "OS Watchdog Reset", "OS Watchdog Shut Down",
				"OS Watchdog Power Down", "OS Watchdog Power Cycle", "OS Watchdog NMI / Diagnostic Interrupt",
				"OS Watchdog Expired, status only", "OS Watchdog pre-timeout Interrupt, non-NMI" };
		s[0x12] = new String[] { "System Reconfigured", "OEM System Boot Event",
				"Undetermined system hardware failure", "Entry added to Auxiliary Log", "PEF Action",
				"Timestamp Clock Synch" };
		s[0x13] = new String[] { "Front Panel NMI / Diagnostic Interrupt", "Bus Timeout", "I/O channel check NMI",
				"Software NMI", "PCI PERR", "PCI SERR", "EISA Fail Safe Timeout", "Bus Correctable Error",
				"Bus Uncorrectable Error", "Fatal NMI (port 61h, bit 7)", "Bus Fatal Error", "Bus Degraded" };
		s[0x14] = new String[] { "Power Button pressed", "Sleep Button pressed", "Reset Button pressed",
				"FRU latch open", "FRU service request button" };
		s[0x19] = new String[] { "Soft Power Control Failure", "Thermal Trip" };
		s[0x1B] = new String[] { "Cable/Interconnect is connected",
				"Configuration Error - Incorrect cable connected / Incorrect interconnection" };
		s[0x1D] = new String[] { "Initiated by power up", "Initiated by hard reset", "Initiated by warm reset",
				"User requested PXE boot", "Automatic boot to diagnostic", "OS / run-time software initiated hard reset",
				"OS / run-time software initiated warm reset", "System Restart" };
		s[0x1E] = new String[] { "No bootable media", "Non-bootable diskette left in drive", "PXE Server not found",
				"Invalid boot sector", "Timeout waiting for user selection of boot source" };
		s[0x1F] = new String[] { "A: boot completed", "C: boot completed", "PXE boot completed",
				"Diagnostic boot completed", "CD-ROM boot completed", "ROM boot completed",
				"boot completed - boot device not specified", "Base OS/Hypervisor Installation started",
				"Base OS/Hypervisor Installation completed", "Base OS/Hypervisor Installation aborted",
				"Base OS/Hypervisor Installation failed" };
		s[0x20] = new String[] { "Critical stop during OS load / initialization", "Run-time Critical Stop",
				"OS Graceful Stop", "OS Graceful Shutdown", "Soft Shutdown initiated by PEF", "Agent Not Responding" };
		s[0x21] = new String[] { "Fault Status asserted", "Identify Status asserted",
				"Slot / Connector Device installed/attached", "Slot / Connector Ready for Device Installation",
				"Slot / Connector Ready for Device Removal", "Slot Power is Off",
				"Slot / Connector Device Removal Request", "Interlock asserted", "Slot is Disabled",
				"Slot holds spare device" };
		s[0x22] = new String[] { "S0 / G0 \"working\"",
				"S1 \"sleeping with system h/w & processor context maintained\"",
				"S2 \"sleeping, processor context lost\"", "S3 \"sleeping, processor & h/w context lost, memory retained\"",
				"S4 \"non-volatile sleep / suspend-to disk\"", "S5 / G2 \"soft-off\"",
				"S4 / S5 soft-off, particular S4 / S5 state cannot be determined", "G3 / Mechanical Off",
				"Sleeping in an S1, S2, or S3 states", "G1 sleeping", "S5 entered by override", "Legacy ON state",
				"Legacy OFF state", null, "Unknown" };
		s[0x23] = new String[] { "Timer expired, status only", "Hard Reset", "Power Down", "Power Cycle", null, null,
				null, null, "Timer interrupt" };
		s[0x24] = new String[] { "platform generated page", "platform generated LAN alert",
				"Platform Event Trap generated", "platform generated SNMP trap, OEM format" };
		s[0x25] = new String[] { "Entity Present", "Entity Absent", "Entity Disabled" };
		s[0x27] = new String[] { "LAN Heartbeat Lost", "LAN Heartbeat" };
		s[0x28] = new String[] { "sensor access degraded or unavailable", "controller access degraded or unavailable",
				"management controller off-line", "management controller unavailable", "Sensor failure",
				"FRU failure" };
		s[0x29] = new String[] { "battery low (predictive failure)", "battery failed", "battery presence detected" };
		s[0x2A] = new String[] { "Session Activated", "Session Deactivated", "Invalid Username or Password",
				"Invalid password disable" };
		s[0x2B] = new String[] { "Hardware change detected with associated Entity",
				"Firmware or software change detected with associated Entity",
				"Hardware incompatibility detected with associated Entity",
				"Firmware or software incompatibility detected with associated Entity",
				"Entity is of an invalid or unsupported hardware version",
				"Entity contains an invalid or unsupported firmware or software version",
				"Hardware Change detected with associated Entity was successful",
				"Software or F/W Change detected with associated Entity was successful" };
		s[0x2C] = new String[] { "FRU Not Installed", "FRU Inactive (in standby or 'hot spare' state)",
				"FRU Activation Requested", "FRU Activation In Progress", "FRU Active", "FRU Deactivation Requested",
				"FRU Deactivation In Progress", "FRU Communication Lost" };
	}

	/**
	 * The name of a sensor type (table 42-3); C0h..FFh are OEM types, shown with their code. The
	 * specification's table needs no event data, so eventData1 is not used.
	 */
	public static String getSensorType(int sensorType, byte eventData1) {
		if (sensorType >= 0 && sensorType < SENSOR_TYPES.length) {
			return SENSOR_TYPES[sensorType];
		}
		if (sensorType >= 0xC0 && sensorType <= 0xFF) {
			return "OEM sensor type " + ByteUtility.byteToHex((byte) sensorType) + "h";
		}
		return "Reserved sensor type " + ByteUtility.byteToHex((byte) sensorType) + "h";
	}

	/**
	 * The text of an event: the offset (bits 3..0 of event data 1) looked up by event/reading type
	 * (bits 6..0 of dirType) in the threshold, generic or, for 6Fh, the sensor type's sensor-specific
	 * table, followed by " - Asserted" or, with bit 7 of dirType, " - Deasserted". OEM event types
	 * (70h..7Fh) and offsets without a text show their codes. Only the offset tables are used:
	 * event data 2 and 3, the product ID and the sensor number are not decoded.
	 */
	public static String getEventType(byte dirType, byte sensorType, byte eventData1, byte eventData2,
			byte eventData3, byte[] productID, byte sensorNumber) {
		int type = dirType & 0x7F;
		int offset = eventData1 & 0x0F;
		String[] table = null;
		if (type == 0x01) {
			table = THRESHOLD_EVENTS;
		} else if (type >= 0x02 && type <= 0x0C) {
			table = GENERIC_EVENTS[type - 0x02];
		} else if (type == 0x6F && (sensorType & 0xFF) < SENSOR_SPECIFIC_EVENTS.length) {
			table = SENSOR_SPECIFIC_EVENTS[sensorType & 0xFF];
		}
		String text;
		if (table != null && offset < table.length && table[offset] != null) {
			text = table[offset];
		} else if (type >= 0x70 && type <= 0x7F) {
			text = "OEM event type " + ByteUtility.byteToHex((byte) type) + "h, offset " + offset;
		} else {
			text = "Event type " + ByteUtility.byteToHex((byte) type) + "h, offset " + offset;
		}
		return text + ((dirType & 0x80) != 0 ? " - Deasserted" : " - Asserted");
	}
}
