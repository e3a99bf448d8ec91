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
		return data[0] & 0xFF;
	}

	/** 0 when the CMM module in that slot is the master. */
	public byte getCMMMasterSlave(int slot) throws IPMIException {
		byte[] data = sendOEM(CMD_GET_CMM_MASTER_SLAVE, new byte[] { (byte) slot });
		if (data.length < 1) {
			throw new IPMIException("Short reply to get CMM master/slave");
		}
		return data[0];
	}

	/** [blades, switch bays, CMMs, InfiniBand bays, power supplies] */
	public byte[] getChassisInfo() throws IPMIException {
		byte[] data = sendOEM(CMD_GET_CHASSIS_INFO, new byte[0]);
		if (data.length < 5) {
			throw new IPMIException("Short reply to get chassis info");
		}
		return data;
	}

	/** the status record of blade index (0-based) */
	public byte[] getBladeStatus(int index) throws IPMIException {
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
		return (d[0] & 0xFF) + "." + (d[1] & 0xFF) + "." + (d[2] & 0xFF) + "." + (d[3] & 0xFF);
	}

	/** 0 restores full power to the blades, 1 reduces it */
	public boolean setBladeReduceOrFullPower(byte reduce) throws IPMIException {
		sendOEM(CMD_SET_BLADE_POWER_LIMIT, new byte[] { reduce });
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
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
