package com.velvera.ipmi;

/**
 * Platform Event Filter configuration through Set PEF Configuration Parameters (netFn 0x04, cmd
 * 0x12, IPMI v2.0 section 30.3): an event filter table entry (param 6) that matches every event
 * and sends an alert with a given policy, and an alert policy table entry (param 9) that sends
 * that policy to a LAN destination of channel 1. Both give false when the request fails.
 */
public class IPMIPEFCommand extends IPMICommand {
	public static final byte NETFN_SENSOR_EVENT = 0x04;
	public static final byte SET_PEF_CONFIG = 0x12;
	public static final byte PARAM_EVENT_FILTER_TABLE = 6;
	public static final byte PARAM_ALERT_POLICY_TABLE = 9;

	public IPMIPEFCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** filter filterNumber: enabled, any sensor and event, action "alert" with policy policyNumber */
	public boolean setDefaultEventFilterTableEntry(byte filterNumber, byte policyNumber) {
		// Parameter selector, filter number and 20 entry bytes; bytes 13 to 21 stay 0.
		byte[] d = new byte[22];
		d[0] = PARAM_EVENT_FILTER_TABLE;
		d[1] = filterNumber;
		d[2] = (byte) 0x80; // enabled, software configurable
		d[3] = 0x01; // alert
		// Only the low four bits are kept: policy 0x12 is sent as 2.
		d[4] = (byte) (policyNumber & 0x0F);
		d[5] = 0x00; // any severity
		d[6] = (byte) 0xFF; // generator ID: any
		d[7] = (byte) 0xFF;
		d[8] = (byte) 0xFF; // sensor type: any
		d[9] = (byte) 0xFF; // sensor number: any
		d[10] = (byte) 0xFF; // event trigger: any
		d[11] = (byte) 0xFF; // event data 1 offset mask: all
		d[12] = (byte) 0xFF;
		// event data 1..3 AND masks and compares stay 0: no further match
		return set(d);
	}

	/** policy entry: policy policyNumber, enabled, "always send", to destination of channel 1 */
	public boolean setDefaultAlertPolicyTableEntry(byte entry, byte policyNumber, byte destination) {
		byte[] d = new byte[5];
		d[0] = PARAM_ALERT_POLICY_TABLE;
		d[1] = entry;
		// Policy 3 gives (3 << 4) | 0x08 = 0x38.
		d[2] = (byte) (((policyNumber & 0x0F) << 4) | 0x08); // enabled, policy type 0 = always
		// IPMILanCommand.CHANNEL goes in bits 7..4 and the destination in bits 3..0; destination
		// 0x15 is sent as 5.
		d[3] = (byte) ((IPMILanCommand.CHANNEL << 4) | (destination & 0x0F));
		d[4] = 0x00; // alert string key
		return set(d);
	}

	private boolean set(byte[] data) {
		// With no session, nothing is sent.
		if (ipmiInterface == null) {
			return false;
		}
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_SENSOR_EVENT << 2), SET_PEF_CONFIG, data);
		IPMIMessage reply = ipmiInterface.send(request);
		// No reply and an error code both give false.
		return reply != null && reply.completionCode == 0;
	}
}
