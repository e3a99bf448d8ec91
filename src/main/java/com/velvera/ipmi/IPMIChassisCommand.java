/*
 * Sends Chassis Control and Get Chassis Status to the BMC through the held interface. The four
 * power methods pass a control byte to chassisControl, which returns true only on a reply with
 * completion code 0, and false with no interface or no reply. isPowerOn throws IPMIException
 * instead, on no reply, a nonzero completion code or empty data.
 */
package com.velvera.ipmi;

/**
 * Chassis requests (netFn 00): Chassis Control (02) and Get Chassis Status (01).
 */
public class IPMIChassisCommand extends IPMICommand {

	public IPMIChassisCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public boolean powerUp() {
		return chassisControl((byte) 0x01);
	}

	public boolean powerDown() {
		return chassisControl((byte) 0x00);
	}

	public boolean reset() {
		return chassisControl((byte) 0x03);
	}

	/** Soft shutdown through ACPI overtemperature emulation. */
	public boolean softShutdown() {
		return chassisControl((byte) 0x05);
	}

	/** Get Chassis Status: bit 0 of the current power state byte. */
	public boolean isPowerOn() throws IPMIException {
		IPMIMessage reply = send((byte) 0x01, new byte[0]);
		if (reply == null) {
			throw new IPMIException("Get Chassis Status: no reply");
		}
		if (reply.completionCode != 0 || reply.data.length < 1) {
			throw new IPMIException("Get Chassis Status: " + GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		// For example, a first data byte of 0x61 has bit 0 set, so the result is true.
		return (reply.data[0] & 0x01) != 0;
	}

	private boolean chassisControl(byte control) {
		IPMIMessage reply = send((byte) 0x02, new byte[] { control });
		return reply != null && reply.completionCode == 0;
	}

	private IPMIMessage send(byte command, byte[] data) {
		if (ipmiInterface == null) {
			return null;
		}
		IPMIMessage request = new IPMIMessage();
		// The net function 0 shifted left by two is still 0, so 0x00 has the same form as the
		// (netFn << 2) used elsewhere.
		request.setCommandAndData((byte) 0x00, command, data);
		return ipmiInterface.send(request);
	}
}
