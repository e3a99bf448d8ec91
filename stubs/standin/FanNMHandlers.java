// Stand-in for a server board BMC's fan speed mode (OEM) and Intel Node Manager CUPS requests in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMIOEMCommand;

/**
 * Answers, with the client's own constants:
 * <ul>
 * <li>IPMIOEMCommand.CMD_FAN_MODE (netFn 30): data[0] FAN_MODE_GET -> [mode]; FAN_MODE_SET [mode] -> []
 * (0xC9 above 5, 0xCC for a mode the mask does not offer); FAN_MODE_GET_CAPABILITY -> [mask], bit n =
 * mode n.</li>
 * <li>IPMINM20Command (netFn 2E, data and reply start with 57 01 00, else 0xCC): CMD_GET_CUPS_SENSOR
 * [1 core / 2 IO / 3 memory] -> [reading]; CMD_GET_CUPS_DATA [selector 1-5] -> [data]; other
 * selectors 0xC9.</li>
 * </ul>
 * Seed, top section (each has a default, so every family answers):
 * <pre>
 * fan.mode = 0                  current mode 0-5, changed by a set (default 0, Standard)
 * fan.mode.capability = 0x17    modes on offer (default 0x17: Standard, Full, Optimal, Heavy IO)
 * [cups]
 * core = 45                     readings 0-255 (defaults 45, 12, 30)
 * io = 12
 * memory = 30
 * data.1 = 2E 00                bytes of each CUPS data selector (defaults below)
 * </pre>
 */
public class FanNMHandlers {
	public static final int NETFN_NM = 0x2E;
	static final String[] DEFAULT_CUPS_DATA = { "", "2E 00", "2D 00 0C 00 1E 00", "40 00 20 00 20 00",
			"2D 0C 1E", "00 00 00 00" };

	public static void register(HandlerTable t) {
		t.register(IPMIOEMCommand.NETFN_OEM, IPMIOEMCommand.CMD_FAN_MODE & 0xFF, HandlerTable.USER, FanNMHandlers::fanMode);
		t.register(NETFN_NM, IPMINM20Command.CMD_GET_CUPS_SENSOR, HandlerTable.USER, FanNMHandlers::cupsSensor);
		t.register(NETFN_NM, IPMINM20Command.CMD_GET_CUPS_DATA, HandlerTable.USER, FanNMHandlers::cupsData);
	}

	static byte[] fanMode(Request rq) {
		BMCState s = rq.state;
		int mask = s.getInt("", "fan.mode.capability", 0x17);
		switch (rq.u8(0)) {
		case IPMIOEMCommand.FAN_MODE_GET:
			return Handler.ok((byte) s.getInt("", "fan.mode", 0));
		case IPMIOEMCommand.FAN_MODE_GET_CAPABILITY:
			return Handler.ok((byte) mask);
		case IPMIOEMCommand.FAN_MODE_SET:
			if (rq.privilege() < HandlerTable.OPERATOR) {
				return Handler.error(Handler.CC_INSUFFICIENT_PRIVILEGE);
			}
			int mode = rq.u8(1);
			if (mode > 5) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			if ((mask & (1 << mode)) == 0) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set("fan.mode", "" + mode);
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	static byte[] cupsSensor(Request rq) {
		if (!isIntel(rq)) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int reading;
		switch (rq.u8(3)) {
		case IPMINM20Command.CUPS_SENSOR_CORE:
			reading = rq.state.getInt("cups", "core", 45);
			break;
		case IPMINM20Command.CUPS_SENSOR_IO:
			reading = rq.state.getInt("cups", "io", 12);
			break;
		case IPMINM20Command.CUPS_SENSOR_MEMORY:
			reading = rq.state.getInt("cups", "memory", 30);
			break;
		default:
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		return Handler.ok(Bytes.concat(IPMINM20Command.INTEL_ID, new byte[] { (byte) reading }));
	}

	static byte[] cupsData(Request rq) {
		if (!isIntel(rq)) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int selector = rq.u8(3);
		if (selector < 1 || selector > 5) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		byte[] data = Bytes.parse(rq.state.get("cups", "data." + selector, DEFAULT_CUPS_DATA[selector]));
		return Handler.ok(Bytes.concat(IPMINM20Command.INTEL_ID, data));
	}

	/** The request starts with the Intel manufacturer id. */
	static boolean isIntel(Request rq) {
		return rq.u8(0) == 0x57 && rq.u8(1) == 0x01 && rq.u8(2) == 0x00;
	}
}
