package com.velvera.ipmi;

/**
 * Global App requests (netFn 06): Get Device ID (01) and Cold Reset (02).
 */
public class IPMIGlobalCommand extends IPMICommand {

	public IPMIGlobalCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** Get Device ID; reply data: device ID, revision, firmware revision 1 and 2, ... */
	public DeviceInfo getDevice() throws IPMIException {
		IPMIMessage reply = send((byte) 0x01);
		if (reply == null) {
			throw new IPMIException("Get Device ID: no reply");
		}
		// Four data bytes are needed to reach firmware revision 2.
		if (reply.completionCode != 0 || reply.data.length < 4) {
			throw new IPMIException("Get Device ID: " + GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		DeviceInfo info = new DeviceInfo();
		// In Get Device ID, bit 7 of this byte is the device-available flag; masking leaves the
		// major revision.
		info.firmwareRevision1 = (byte) (reply.data[2] & 0x7F);
		info.firmwareRevision2 = reply.data[3];
		return info;
	}

	/** @return true when the BMC accepted the cold reset */
	public boolean coldReset() {
		IPMIMessage reply = send((byte) 0x02);
		// Never throws. A null interface or no reply also give false.
		return reply != null && reply.completionCode == 0;
	}

	private IPMIMessage send(byte command) {
		if (ipmiInterface == null) {
			return null;
		}
		IPMIMessage request = new IPMIMessage();
		// App netFn 0x06 << 2 = 0x18.
		request.setCommandAndData((byte) (0x06 << 2), command, new byte[0]);
		return ipmiInterface.send(request);
	}
}
