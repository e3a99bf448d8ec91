// Stand-in for a server's chassis power control as a BMC offers it: Get Chassis Status and Chassis Control.
package standin;

/**
 * Chassis requests (netFn 00) of the BMC stand-in. The power state is the seed value "power" (on/off).
 */
public class ChassisHandlers {
	public static final int GET_CHASSIS_STATUS = 0x01;
	public static final int CHASSIS_CONTROL = 0x02;

	public static void register(HandlerTable t) {
		t.register(HandlerTable.NETFN_CHASSIS, GET_CHASSIS_STATUS, HandlerTable.USER, ChassisHandlers::getChassisStatus);
		t.register(HandlerTable.NETFN_CHASSIS, CHASSIS_CONTROL, HandlerTable.OPERATOR, ChassisHandlers::chassisControl);
	}

	/**
	 * Reply: current power state (bit 0 power on, bits 6:5 restore policy), last power event,
	 * miscellaneous chassis state, front panel button capabilities.
	 */
	static byte[] getChassisStatus(Request rq) {
		BMCState s = rq.state;
		int power = (s.isPowerOn() ? 0x01 : 0x00) | ((s.getInt("", "chassis.policy", 2) & 0x03) << 5);
		return Handler.ok((byte) power, (byte) s.getInt("", "chassis.last.event", 0),
				(byte) s.getInt("", "chassis.misc", 0x40), (byte) s.getInt("", "chassis.front.panel", 0));
	}

	/**
	 * Request: control (00 power down, 01 power up, 02 power cycle, 03 hard reset, 04 diagnostic
	 * interrupt, 05 soft shutdown). Power changes at once.
	 */
	static byte[] chassisControl(Request rq) {
		BMCState s = rq.state;
		switch (rq.u8(0) & 0x0F) {
		case 0x00:
		case 0x05:
			s.setPowerOn(false);
			break;
		case 0x01:
		case 0x02:
			s.setPowerOn(true);
			s.set("chassis.last.event", "0x10");
			break;
		case 0x03:
			s.set("chassis.resets", "" + (s.getInt("", "chassis.resets", 0) + 1));
			break;
		// Diagnostic interrupt is accepted and does nothing here, where a real BMC pulses an NMI
		// to the processor.
		case 0x04:
			break;
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		return Handler.ok();
	}
}
