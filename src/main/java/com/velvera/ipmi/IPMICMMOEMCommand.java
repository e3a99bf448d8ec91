package com.velvera.ipmi;

/**
 * OEM requests to a blade-chassis CMM (netFn 0x30). CMD_GET_CMM_SLOT -> [slot of this CMM, 0 or 1];
 * CMD_GET_CMM_MASTER_SLAVE [slot] -> [0 master, 1 slave].
 * <p>
 * Chassis status (module indexes 0-based; the stand-in answers 0xC9 past the last module):
 * <pre>
 * CMD_GET_CHASSIS_INFO              -&gt; [blades, switch bays, CMMs, InfiniBand bays, power supplies]
 * CMD_GET_BLADE_STATUS       [i]    -&gt; BladeEntity record (BladeEntity.DATA_SIZE bytes)
 * CMD_GET_CMM_MODULE_STATUS  [i]    -&gt; CMMModuleEntity record (CMMModuleEntity.DATA_SIZE bytes)
 * CMD_GET_SWITCH_STATUS      [i]    -&gt; TenGSwitchEntity record of switch bay i (GbE or 10G)
 * CMD_GET_POWER_SUPPLY_STATUS [i]   -&gt; PowerSupplyEntity record (34 bytes)
 * CMD_BLADE_MODE                    -&gt; [mode]     get: 0 enterprise, 1 office
 * CMD_BLADE_MODE             [mode] -&gt; []         set
 * CMD_GET_CMM_OTHER_IP              -&gt; [a, b, c, d] IP of the other CMM; 0.0.0.0 when none
 * CMD_SET_BLADE_POWER_LIMIT  [0|1]  -&gt; []         0 full power for all blades, 1 reduced power
 * </pre>
 */
public class IPMICMMOEMCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_GET_CMM_SLOT = (byte) 0xB0;
	public static final byte CMD_GET_CMM_MASTER_SLAVE = (byte) 0xB1;
	public static final byte CMD_GET_CHASSIS_INFO = (byte) 0xB2;
	public static final byte CMD_GET_BLADE_STATUS = (byte) 0xB3;
	public static final byte CMD_GET_CMM_MODULE_STATUS = (byte) 0xB4;
	public static final byte CMD_GET_SWITCH_STATUS = (byte) 0xB5;
	public static final byte CMD_GET_POWER_SUPPLY_STATUS = (byte) 0xB6;
	public static final byte CMD_BLADE_MODE = (byte) 0xB7;
	public static final byte CMD_GET_CMM_OTHER_IP = (byte) 0xB8;
	public static final byte CMD_SET_BLADE_POWER_LIMIT = (byte) 0xB9;

	public IPMICMMOEMCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public int getCMMSlot() throws IPMIException {
		byte[] data = sendOEM(CMD_GET_CMM_SLOT, new byte[0]);
		if (data.length < 1) {
			throw new IPMIException("Short reply to get CMM slot");
		}
		// Masked so the slot is read unsigned.
		return data[0] & 0xFF;
	}

	/** 0 when the CMM module in that slot is the master. */
	public byte getCMMMasterSlave(int slot) throws IPMIException {
		// Only the low 8 bits of slot are sent.
		byte[] data = sendOEM(CMD_GET_CMM_MASTER_SLAVE, new byte[] { (byte) slot });
		if (data.length < 1) {
			throw new IPMIException("Short reply to get CMM master/slave");
		}
		return data[0];
	}

	/** [blades, switch bays, CMMs, InfiniBand bays, power supplies] */
	public byte[] getChassisInfo() throws IPMIException {
		byte[] data = sendOEM(CMD_GET_CHASSIS_INFO, new byte[0]);
		// A reply shorter than 5 bytes throws; a longer one is returned whole.
		if (data.length < 5) {
			throw new IPMIException("Short reply to get chassis info");
		}
		return data;
	}

	/** the status record of blade index (0-based) */
	public byte[] getBladeStatus(int index) throws IPMIException {
		// index is cut to one byte. The record's length is not checked here, and 0xC9 past the
		// last module throws through sendOEM.
		return sendOEM(CMD_GET_BLADE_STATUS, new byte[] { (byte) index });
	}

	/** the status record of CMM module index (0-based) */
	public byte[] getCMMModuleStatus(int index) throws IPMIException {
		return sendOEM(CMD_GET_CMM_MODULE_STATUS, new byte[] { (byte) index });
	}

	/** the status record of switch bay index (0-based) */
	public byte[] getSwitchStatus(int index) throws IPMIException {
		return sendOEM(CMD_GET_SWITCH_STATUS, new byte[] { (byte) index });
	}

	/** the 34-byte record of power supply index (0-based) */
	public byte[] getPowerSupplyStatus(int index) throws IPMIException {
		return sendOEM(CMD_GET_POWER_SUPPLY_STATUS, new byte[] { (byte) index });
	}

	/** 0 enterprise, 1 office */
	public byte getBladeMode() throws IPMIException {
		byte[] data = sendOEM(CMD_BLADE_MODE, new byte[0]);
		if (data.length < 1) {
			throw new IPMIException("Short reply to get blade mode");
		}
		return data[0];
	}

	/**
	 * Always returns true; any failure throws instead.
	 */
	public boolean setBladeMode(byte mode) throws IPMIException {
		sendOEM(CMD_BLADE_MODE, new byte[] { mode });
		return true;
	}

	/** the IP of the other CMM of the chassis, null when there is none */
	public String getCMMOtherIP() throws IPMIException {
		byte[] d = sendOEM(CMD_GET_CMM_OTHER_IP, new byte[0]);
		if (d.length < 4) {
			throw new IPMIException("Short reply to get other CMM IP");
		}
		if (d[0] == 0 && d[1] == 0 && d[2] == 0 && d[3] == 0) {
			return null;
		}
		// Bytes are masked so that 192 does not print as -64.
		return (d[0] & 0xFF) + "." + (d[1] & 0xFF) + "." + (d[2] & 0xFF) + "." + (d[3] & 0xFF);
	}

	/** 0 restores full power to the blades, 1 reduces it */
	public boolean setBladeReduceOrFullPower(byte reduce) throws IPMIException {
		sendOEM(CMD_SET_BLADE_POWER_LIMIT, new byte[] { reduce });
		return true;
	}

	/*
	 * KVM keyboard and mouse settings (KeyboardMouseSettingPanel), one KeyBoardMouseSetting record:
	 * CMD_GET_KEYBOARD_MOUSE_SETTING []       -> [record (KeyBoardMouseSetting.DATA_SIZE bytes)]
	 * CMD_SET_KEYBOARD_MOUSE_SETTING [record] -> []   completion code 0xCC for a value out of range
	 */
	public static final byte CMD_GET_KEYBOARD_MOUSE_SETTING = (byte) 0xBE;
	public static final byte CMD_SET_KEYBOARD_MOUSE_SETTING = (byte) 0xBF;

	public KeyBoardMouseSetting getKeyBoardMouseSetting() throws IPMIException {
		KeyBoardMouseSetting km = new KeyBoardMouseSetting();
		// fromRaw returns false when the reply is too short for a record.
		if (!km.fromRaw(sendOEM(CMD_GET_KEYBOARD_MOUSE_SETTING, new byte[0]))) {
			throw new IPMIException("Short reply to get keyboard/mouse setting");
		}
		return km;
	}

	public void setKeyBoardMouseSetting(KeyBoardMouseSetting km) throws IPMIException {
		// A value out of range comes back as 0xCC and throws.
		sendOEM(CMD_SET_KEYBOARD_MOUSE_SETTING, km.toRaw());
	}

	/*
	 * Blade card requests (SingleBladePanel, SingleCMMPanel):
	 * <pre>
	 * CMD_GET_BLADE_SENSORS [i]               -&gt; AbstractMBSensorEntity record (DATA_SIZE bytes) of blade index i (0-based)
	 * CMD_NTP               [NTP_GET]         -&gt; [enabled 0/1, NTP server (ASCII)]
	 *                       [NTP_SET, enabled 0/1, server (ASCII)] -&gt; []
	 * CMD_SWITCH_CONFIG     [SWITCH_GET, switch]                -&gt; [DHCP 0/1, IP (4)]    switch 1-based
	 *                       [SWITCH_SET_DHCP, switch, 0 static / 1 DHCP] -&gt; []
	 *                       [SWITCH_RESET_DEFAULT, switch]      -&gt; []   factory settings
	 *                       [SWITCH_RESET_USER, switch]         -&gt; []   default user name and password
	 * </pre>
	 * The CMD_SWITCH_CONFIG methods return the whole reply, like the test requests below.
	 * Completion code 0xC9: index out of range; 0xCB: no blade in that slot.
	 */
	public static final byte CMD_GET_BLADE_SENSORS = (byte) 0xBA;
	public static final byte CMD_NTP = (byte) 0xBB;
	public static final byte NTP_GET = 0x00;
	public static final byte NTP_SET = 0x01;
	public static final byte CMD_SWITCH_CONFIG = (byte) 0xBC;
	public static final byte SWITCH_GET = 0x00;
	public static final byte SWITCH_SET_DHCP = 0x01;
	public static final byte SWITCH_RESET_DEFAULT = 0x02;
	public static final byte SWITCH_RESET_USER = 0x03;

	/**
	 * Switch numbers are 1-based here, unlike the 0-based status indexes. An error code comes back
	 * in the reply and is not thrown.
	 */
	public IPMIMessage getSwitchConfigCommand(byte gbSwitch) {
		return sendTest(CMD_SWITCH_CONFIG, SWITCH_GET, gbSwitch);
	}

	/** dhcp 0 static, 1 DHCP */
	public IPMIMessage setSwitchDHCPCommand(byte gbSwitch, byte dhcp) {
		return sendTest(CMD_SWITCH_CONFIG, SWITCH_SET_DHCP, gbSwitch, dhcp);
	}

	public IPMIMessage resetSwitchToDefaultCommand(byte gbSwitch) {
		return sendTest(CMD_SWITCH_CONFIG, SWITCH_RESET_DEFAULT, gbSwitch);
	}

	public IPMIMessage resetSwitchUserCommand(byte gbSwitch) {
		return sendTest(CMD_SWITCH_CONFIG, SWITCH_RESET_USER, gbSwitch);
	}

	/** the sensor record of blade index (0-based) */
	public byte[] getBladeSensorData(int index) throws IPMIException {
		return sendOEM(CMD_GET_BLADE_SENSORS, new byte[] { (byte) index });
	}

	/** the CMM's NTP server, null when the CMM does not synchronize with NTP */
	public String getNTPServer() throws IPMIException {
		byte[] d = sendOEM(CMD_NTP, new byte[] { NTP_GET });
		if (d.length < 1) {
			throw new IPMIException("Short reply to get NTP");
		}
		// Byte 0 is the enabled flag and the rest is the server name. When the flag is 0 any name
		// is ignored; a 1-byte reply with the flag set gives "".
		return d[0] == 0 ? null : new String(d, 1, d.length - 1, java.nio.charset.StandardCharsets.US_ASCII);
	}

	/** server null: the CMM keeps its own clock; else it synchronizes with that NTP server */
	public boolean setNTPServer(String server) throws IPMIException {
		// A null server sends flag 0 and no name, while "" sends flag 1 with an empty name.
		// US-ASCII encoding turns other characters into '?'.
		byte[] name = server == null ? new byte[0] : server.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		byte[] d = new byte[2 + name.length];
		d[0] = NTP_SET;
		d[1] = (byte) (server == null ? 0 : 1);
		System.arraycopy(name, 0, d, 2, name.length);
		sendOEM(CMD_NTP, d);
		return true;
	}

	/** Sends one OEM request; returns the reply data, or throws on no reply or an error code. */
	byte[] sendOEM(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (CMM OEM " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			// The message holds only the generic text; the reply is attached so callers can read
			// the code.
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}

	/*
	 * Requests of the CMM test panels (CMMAPITestPanel, CMMAPITest2Panel), also used by the KVM switch
	 * and the power controller. One command per module kind, a function byte first; indexes are
	 * 1-based. Each returns the whole reply (completion code and data), or null when nothing answered.
	 * <pre>
	 * CMD_BLADE_TEST           TEST_DETECT_SIM            []              -&gt; [blades with a management card, bit 0 = blade 1 (2 bytes, LS first)]
	 *                          TEST_3V_POWER_GOOD         []              -&gt; [blades with 3.3 V good, same bit map]
	 *                          TEST_ENABLE_P12V           [blade, 0 shutdown / 1 turn on] -&gt; []
	 *                          TEST_GET_POWER_REQUEST     [blade]         -&gt; [1 the blade asks for power, 0 not]
	 *                          TEST_CLEAR_POWER_REQUEST   [blade, 0 clear / 1 keep] -&gt; []
	 *                          TEST_KVM_REQUEST           [blade]         -&gt; [blade holding the KVM now]   moves the KVM to that blade
	 *                          TEST_CLEAR_KVM_REQUEST     [blade, 0 clear / 1 keep] -&gt; []
	 *                          TEST_ENABLE_M1_KVM         [blade, 0 enable / 1 disable] -&gt; []   KVM of CMM module 1
	 *                          TEST_ENABLE_M2_KVM         [blade, 0 enable / 1 disable] -&gt; []   KVM of CMM module 2
	 *                          TEST_RESET_BLADE           [blade]         -&gt; []
	 *                          TEST_POWER_SUPPLY_ON       [blade]         -&gt; [1 the blade's 12 V is on, 0 off]
	 *                          TEST_OVERHEAT              [blade]         -&gt; [1 over heat, 0 not]
	 *                          TEST_SET_UID               [blade, 0 on / 1 off] -&gt; []
	 * CMD_POWER_SUPPLY_TEST    TEST_DETECT                []              -&gt; [supplies present, bit 0 = supply 1]
	 *                          TEST_STATUS                []              -&gt; [supplies on, same bit map]
	 *                          TEST_FAN_SPEED             [supply, speed 0-3] -&gt; []
	 *                          TEST_ENABLE                [supply, 0 off / 1 on] -&gt; []
	 * CMD_INFINIBAND_TEST      TEST_ENABLE                [module, 0 off / 1 on] -&gt; []
	 *                          TEST_RESET                 [module]        -&gt; []
	 *                          TEST_DETECT                []              -&gt; [modules present, bit 0 = module 1]
	 *                          TEST_ALL_SENSORS           [module]        -&gt; [temperature (degrees C), 1.2 V, 3.3 V, 12 V (tenths of a volt)]
	 * CMD_GIGABIT_SWITCH_TEST  TEST_RESET                 [switch]        -&gt; []
	 *                          TEST_ENABLE                [switch, 0 off / 1 on] -&gt; []
	 *                          TEST_STATUS                [switch]        -&gt; [present, power 0/1, error 0/1]
	 * </pre>
	 * Completion code 0xC9: index out of range; 0xCB: nothing in that slot.
	 */
	public static final byte CMD_BLADE_TEST = (byte) 0xD0;
	public static final byte CMD_POWER_SUPPLY_TEST = (byte) 0xD1;
	public static final byte CMD_INFINIBAND_TEST = (byte) 0xD2;
	public static final byte CMD_GIGABIT_SWITCH_TEST = (byte) 0xD3;
	public static final byte TEST_DETECT_SIM = 0x01;
	public static final byte TEST_3V_POWER_GOOD = 0x02;
	public static final byte TEST_ENABLE_P12V = 0x03;
	public static final byte TEST_GET_POWER_REQUEST = 0x04;
	public static final byte TEST_CLEAR_POWER_REQUEST = 0x05;
	public static final byte TEST_KVM_REQUEST = 0x06;
	public static final byte TEST_CLEAR_KVM_REQUEST = 0x07;
	public static final byte TEST_ENABLE_M1_KVM = 0x08;
	public static final byte TEST_ENABLE_M2_KVM = 0x09;
	public static final byte TEST_RESET_BLADE = 0x0A;
	public static final byte TEST_POWER_SUPPLY_ON = 0x0B;
	public static final byte TEST_OVERHEAT = 0x0C;
	public static final byte TEST_SET_UID = 0x0D;
	/**
	 * These function codes reuse the blade test values; what a code means depends on the command
	 * byte it follows.
	 */
	public static final byte TEST_DETECT = 0x01;
	public static final byte TEST_STATUS = 0x02;
	public static final byte TEST_FAN_SPEED = 0x03;
	public static final byte TEST_ENABLE = 0x04;
	public static final byte TEST_RESET = 0x05;
	public static final byte TEST_ALL_SENSORS = 0x06;

	/**
	 * Reply data is a 2-byte bit map, least significant byte first. 05 00 means blades 1 and 3.
	 */
	public IPMIMessage detectSIMCommand() {
		return sendTest(CMD_BLADE_TEST, TEST_DETECT_SIM);
	}

	public IPMIMessage is3VPowerGoodCommand() {
		return sendTest(CMD_BLADE_TEST, TEST_3V_POWER_GOOD);
	}

	/** action 0 shutdown, 1 turn on */
	public IPMIMessage enableP12VCommand(byte blade, byte action) {
		return sendTest(CMD_BLADE_TEST, TEST_ENABLE_P12V, blade, action);
	}

	public IPMIMessage getPowerRequestCommand(byte blade) {
		return sendTest(CMD_BLADE_TEST, TEST_GET_POWER_REQUEST, blade);
	}

	/** action 0 clear, 1 keep */
	public IPMIMessage clearPowerRequestCommand(byte blade, byte action) {
		return sendTest(CMD_BLADE_TEST, TEST_CLEAR_POWER_REQUEST, blade, action);
	}

	/** moves the chassis KVM to the blade */
	public IPMIMessage getKVMRequestCommand(byte blade) {
		// Despite the name, this moves the KVM to that blade and returns the blade now holding it.
		return sendTest(CMD_BLADE_TEST, TEST_KVM_REQUEST, blade);
	}

	/** action 0 clear, 1 keep */
	public IPMIMessage clearKVMRequestCommand(byte blade, byte action) {
		return sendTest(CMD_BLADE_TEST, TEST_CLEAR_KVM_REQUEST, blade, action);
	}

	/** action 0 enable, 1 disable */
	public IPMIMessage enableM1KVMCommand(byte blade, byte action) {
		return sendTest(CMD_BLADE_TEST, TEST_ENABLE_M1_KVM, blade, action);
	}

	/** action 0 enable, 1 disable */
	public IPMIMessage enableM2KVMCommand(byte blade, byte action) {
		return sendTest(CMD_BLADE_TEST, TEST_ENABLE_M2_KVM, blade, action);
	}

	public IPMIMessage resetBladeCommand(byte blade) {
		return sendTest(CMD_BLADE_TEST, TEST_RESET_BLADE, blade);
	}

	public IPMIMessage isPowerSupplyOnForBladeCommand(byte blade) {
		return sendTest(CMD_BLADE_TEST, TEST_POWER_SUPPLY_ON, blade);
	}

	public IPMIMessage getOverheatCommand(byte blade) {
		return sendTest(CMD_BLADE_TEST, TEST_OVERHEAT, blade);
	}

	/** uid 0 on, 1 off */
	public IPMIMessage setBladeUIDCommand(byte blade, byte uid) {
		// Inverted: 0 turns the UID on.
		return sendTest(CMD_BLADE_TEST, TEST_SET_UID, blade, uid);
	}

	public IPMIMessage detectPowerSupplyCommand() {
		return sendTest(CMD_POWER_SUPPLY_TEST, TEST_DETECT);
	}

	public IPMIMessage getPowerSupplyStatusCommand() {
		return sendTest(CMD_POWER_SUPPLY_TEST, TEST_STATUS);
	}

	/** speed 0-3 */
	public IPMIMessage setPowerSupplyFanSpeedCommand(byte supply, byte speed) {
		// speed is not range checked here; the CMM judges it.
		return sendTest(CMD_POWER_SUPPLY_TEST, TEST_FAN_SPEED, supply, speed);
	}

	/** action 0 off, 1 on */
	public IPMIMessage enablePowerSupplyCommand(byte supply, byte action) {
		return sendTest(CMD_POWER_SUPPLY_TEST, TEST_ENABLE, supply, action);
	}

	/** action 0 off, 1 on */
	public IPMIMessage enableInfiniBandPowerCommand(byte module, byte action) {
		return sendTest(CMD_INFINIBAND_TEST, TEST_ENABLE, module, action);
	}

	public IPMIMessage resetInfiniBandCommand(byte module) {
		return sendTest(CMD_INFINIBAND_TEST, TEST_RESET, module);
	}

	public IPMIMessage getInfiniBandPresentCommand() {
		return sendTest(CMD_INFINIBAND_TEST, TEST_DETECT);
	}

	public IPMIMessage getInfiniBandAllSensorsCommand(byte module) {
		// Voltages come in tenths, so 33 means 3.3 V; the temperature is whole degrees C.
		return sendTest(CMD_INFINIBAND_TEST, TEST_ALL_SENSORS, module);
	}

	public IPMIMessage resetGigabitSwitchCommand(byte gbSwitch) {
		return sendTest(CMD_GIGABIT_SWITCH_TEST, TEST_RESET, gbSwitch);
	}

	/** action 0 off, 1 on */
	public IPMIMessage enableGigabitSwitchPowerCommand(byte gbSwitch, byte action) {
		return sendTest(CMD_GIGABIT_SWITCH_TEST, TEST_ENABLE, gbSwitch, action);
	}

	public IPMIMessage getGigabitSwitchStatusCommand(byte gbSwitch) {
		return sendTest(CMD_GIGABIT_SWITCH_TEST, TEST_STATUS, gbSwitch);
	}

	/** One test request: the whole reply whatever its completion code, null when nothing answered. */
	IPMIMessage sendTest(byte cmd, byte... data) {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		return ipmiInterface.send(request);
	}
}
