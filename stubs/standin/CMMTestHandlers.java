// Stand-in for a blade-chassis CMM's module control requests (blade power, KVM, UID, reset; power supplies; InfiniBand and GbE switch modules) in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMICMMOEMCommand;

/**
 * Answers the module control requests of IPMICMMOEMCommand (CMD_BLADE_TEST, CMD_POWER_SUPPLY_TEST,
 * CMD_INFINIBAND_TEST, CMD_GIGABIT_SWITCH_TEST; layout in its comment) by reading and changing the
 * same seed sections {@link CMMHandlers} reports from, so a change shows in the next status poll:
 * <pre>
 * [blade N]        power = on|off, kvm (one blade holds it), uid, sim; and here: power.request = 1,
 *                  overheat = 1, m1.kvm / m2.kvm = enable|disable, resets (count)
 * [psu N]          status = off|on|failure; fan.speed (0-3)
 * [switch N]       power = on|off, error; resets (count)
 * [infiniband N]   a module in InfiniBand bay N (1..chassis "infiniband"; absent without a section or
 *                  with present = 0): power = on|off, temp, v1.2, v3.3, v12 (tenths of a volt), resets
 * </pre>
 * A blade reset also prints a line on the blade's serial console ({@link CMMConsoleMediaHandlers}).
 * Completion codes: C9 index out of range, CB nothing in that slot, CC bad function or value.
 */
public class CMMTestHandlers {

	public static void register(HandlerTable t) {
		int oem = HandlerTable.NETFN_OEM;
		t.register(oem, IPMICMMOEMCommand.CMD_BLADE_TEST & 0xFF, HandlerTable.OPERATOR, CMMTestHandlers::blade);
		t.register(oem, IPMICMMOEMCommand.CMD_POWER_SUPPLY_TEST & 0xFF, HandlerTable.OPERATOR, CMMTestHandlers::powerSupply);
		t.register(oem, IPMICMMOEMCommand.CMD_INFINIBAND_TEST & 0xFF, HandlerTable.OPERATOR, CMMTestHandlers::infiniBand);
		t.register(oem, IPMICMMOEMCommand.CMD_GIGABIT_SWITCH_TEST & 0xFF, HandlerTable.OPERATOR, CMMTestHandlers::gigabitSwitch);
	}

	static boolean present(BMCState s, String section) {
		return s.hasSection(section) && s.getInt(section, "present", 1) != 0;
	}

	/** bit i-1 set for every module i (1..count) of the kind whose test holds */
	interface Test {
		boolean holds(String section);
	}

	static byte[] bitmap(int count, String kind, Test test) {
		int bits = 0;
		for (int i = 1; i <= count; i++) {
			if (test.holds(kind + " " + i)) {
				bits |= 1 << (i - 1);
			}
		}
		return new byte[] { (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16) };
	}

	/** the section of the 1-based index in data[1], or null with the error code in err[0] */
	static String module(Request rq, String kind, String countKey, int def, int[] err) {
		int i = rq.u8(1);
		if (i < 1 || i > CMMHandlers.count(rq.state, countKey, def)) {
			err[0] = Handler.CC_OUT_OF_RANGE;
			return null;
		}
		String sec = kind + " " + i;
		if (!present(rq.state, sec)) {
			err[0] = Handler.CC_NOT_PRESENT;
			return null;
		}
		return sec;
	}

	static String onOff(boolean on) {
		return on ? "on" : "off";
	}

	static int bump(BMCState s, String sec, String key) {
		int n = s.getInt(sec, key, 0) + 1;
		s.set(sec, key, "" + n);
		return n;
	}

	static synchronized byte[] blade(Request rq) {
		BMCState s = rq.state;
		int blades = CMMHandlers.count(s, "blades", 10);
		int function = rq.u8(0);
		switch (function) {
		case IPMICMMOEMCommand.TEST_DETECT_SIM:
			return Handler.ok(Bytes.fit(bitmap(blades, "blade", sec -> present(s, sec) && CMMHandlers.on(s, sec, "sim")), 2, 0));
		case IPMICMMOEMCommand.TEST_3V_POWER_GOOD:
			return Handler.ok(Bytes.fit(bitmap(blades, "blade", sec -> present(s, sec) && CMMHandlers.on(s, sec, "power")), 2, 0));
		default:
			break;
		}
		int[] err = new int[1];
		String sec = module(rq, "blade", "blades", 10, err);
		if (sec == null) {
			return Handler.error(err[0]);
		}
		switch (function) {
		case IPMICMMOEMCommand.TEST_ENABLE_P12V:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "power", onOff(rq.u8(2) == 1));
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_GET_POWER_REQUEST:
			return Handler.ok((byte) (CMMHandlers.on(s, sec, "power.request") ? 1 : 0));
		case IPMICMMOEMCommand.TEST_CLEAR_POWER_REQUEST:
			if (rq.u8(2) == 0) {
				s.set(sec, "power.request", "0");
			}
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_KVM_REQUEST:
			for (int i = 1; i <= blades; i++) {
				if (s.hasSection("blade " + i)) {
					s.set("blade " + i, "kvm", "0");
				}
			}
			s.set(sec, "kvm", "1");
			return Handler.ok((byte) rq.u8(1));
		case IPMICMMOEMCommand.TEST_CLEAR_KVM_REQUEST:
			if (rq.u8(2) == 0) {
				s.set(sec, "kvm", "0");
			}
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_ENABLE_M1_KVM:
		case IPMICMMOEMCommand.TEST_ENABLE_M2_KVM:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, function == IPMICMMOEMCommand.TEST_ENABLE_M1_KVM ? "m1.kvm" : "m2.kvm",
					rq.u8(2) == 0 ? "enable" : "disable");
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_RESET_BLADE: {
			bump(s, sec, "resets");
			String sol = "sol " + rq.u8(1);
			s.set(sol, "out", CMMConsoleMediaHandlers.out(s, rq.u8(1)) + "\r\n*** blade reset by the CMM ***\r\n"
					+ CMMConsoleMediaHandlers.prompt(rq.u8(1)));
			s.set(sol, "line", "");
			return Handler.ok();
		}
		case IPMICMMOEMCommand.TEST_POWER_SUPPLY_ON:
			return Handler.ok((byte) (CMMHandlers.on(s, sec, "power") ? 1 : 0));
		case IPMICMMOEMCommand.TEST_OVERHEAT:
			return Handler.ok((byte) (CMMHandlers.on(s, sec, "overheat") ? 1 : 0));
		case IPMICMMOEMCommand.TEST_SET_UID:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "uid", rq.u8(2) == 0 ? "1" : "0");
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	static synchronized byte[] powerSupply(Request rq) {
		BMCState s = rq.state;
		int psus = CMMHandlers.count(s, "psus", 4);
		switch (rq.u8(0)) {
		case IPMICMMOEMCommand.TEST_DETECT:
			return Handler.ok(bitmap(psus, "psu", sec -> present(s, sec))[0]);
		case IPMICMMOEMCommand.TEST_STATUS:
			return Handler.ok(bitmap(psus, "psu", sec -> present(s, sec) && CMMHandlers.state(s, sec, "status", "off", "on", "failure") == 1)[0]);
		default:
			break;
		}
		int[] err = new int[1];
		String sec = module(rq, "psu", "psus", 4, err);
		if (sec == null) {
			return Handler.error(err[0]);
		}
		switch (rq.u8(0)) {
		case IPMICMMOEMCommand.TEST_FAN_SPEED:
			if (rq.u8(2) > 3) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "fan.speed", "" + rq.u8(2));
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_ENABLE:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "status", onOff(rq.u8(2) == 1));
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	static synchronized byte[] infiniBand(Request rq) {
		BMCState s = rq.state;
		if (rq.u8(0) == IPMICMMOEMCommand.TEST_DETECT) {
			return Handler.ok(bitmap(CMMHandlers.count(s, "infiniband", 2), "infiniband", sec -> present(s, sec))[0]);
		}
		int[] err = new int[1];
		String sec = module(rq, "infiniband", "infiniband", 2, err);
		if (sec == null) {
			return Handler.error(err[0]);
		}
		switch (rq.u8(0)) {
		case IPMICMMOEMCommand.TEST_ENABLE:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "power", onOff(rq.u8(2) == 1));
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_RESET:
			bump(s, sec, "resets");
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_ALL_SENSORS:
			return Handler.ok((byte) s.getInt(sec, "temp", 38), (byte) s.getInt(sec, "v1.2", 12),
					(byte) s.getInt(sec, "v3.3", 33), (byte) s.getInt(sec, "v12", 120));
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	static synchronized byte[] gigabitSwitch(Request rq) {
		BMCState s = rq.state;
		int[] err = new int[1];
		String sec = module(rq, "switch", "switches", 2, err);
		if (sec == null) {
			return Handler.error(err[0]);
		}
		switch (rq.u8(0)) {
		case IPMICMMOEMCommand.TEST_RESET:
			bump(s, sec, "resets");
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_ENABLE:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "power", onOff(rq.u8(2) == 1));
			return Handler.ok();
		case IPMICMMOEMCommand.TEST_STATUS:
			return Handler.ok((byte) 1, (byte) (CMMHandlers.on(s, sec, "power") ? 1 : 0),
					(byte) (CMMHandlers.on(s, sec, "error") ? 1 : 0));
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}
}
