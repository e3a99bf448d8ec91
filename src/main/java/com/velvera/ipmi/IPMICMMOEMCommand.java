package com.velvera.ipmi;

/**
 * OEM requests to a blade-chassis CMM (netFn 0x30). CMD_GET_CMM_SLOT -> [slot of this CMM, 0 or 1];
 * CMD_GET_CMM_MASTER_SLAVE [slot] -> [0 master, 1 slave].
 */
public class IPMICMMOEMCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_GET_CMM_SLOT = (byte) 0xB0;
	public static final byte CMD_GET_CMM_MASTER_SLAVE = (byte) 0xB1;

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
