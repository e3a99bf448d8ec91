// Stand-in for a blade-chassis CMM's requests behind the module cards (blade sensors, the blades' management-card LAN settings over IPMB, CMM clock and NTP, configuration sync) in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.blade.AbstractMBSensorEntity;

import java.nio.charset.StandardCharsets;

/**
 * Answers, for the CMM families (seed value {@code handlers}), with the clients' own constants:
 * <ul>
 * <li>IPMICMMOEMCommand.CMD_GET_BLADE_SENSORS: the AbstractMBSensorEntity record of a present blade.
 * Every reading starts at a plain value (temperatures 30-45 C, voltages at their nominal value, the
 * DDR4 boards' memory rails at 1.2 V, power 90 W, PECI on for the boards whose table reads it), and
 * the blade's section may set any reading by its name (AbstractMBSensorEntity.READING_NAMES):
 * {@code sensor.SystemTemp = 80} (C), {@code sensor.V12 = 13.6} (volts), {@code sensor.CPU2Temp = 0x81}
 * (a raw byte, e.g. the board's "no CPU" mark), {@code sensor.Power = 95}.</li>
 * <li>IPMIOEMCommand.CMD_NETWORK_INFO: a blade's management-card LAN settings. It comes bridged
 * with Send Message, channel = blade number, so it reads and changes section [simbl] of that
 * channel's device state: ip.source = static|dhcp, ip, mask, gateway, vlan = 0|1, vlan.id
 * (defaults 10.0.1.(10+blade)/255.255.255.0/10.0.1.254, VLAN off, ID 0); vlan.support = 0 refuses
 * VLAN.</li>
 * <li>IPMIOEMCommand.CMD_SYNC_CONFIG: counts [chassis] syncs (administrator).</li>
 * <li>IPMICMMOEMCommand.CMD_NTP: [chassis] ntp = 0|1, ntp.server.</li>
 * <li>IPMICMMOEMCommand.CMD_SWITCH_CONFIG: a present switch bay's [switch N] dhcp = 0|1, ip
 * (default 10.0.2.N), resets.default and resets.user (counts; reset to default also sets DHCP).</li>
 * <li>Get/Set SEL Time (0A/48, 0A/49): the CMM clock, kept as [chassis] time.offset (seconds
 * added to this computer's clock).</li>
 * </ul>
 * Completion codes: C9 blade index out of range, CB no blade in that slot, CC bad value.
 */
public class BladeCardHandlers {

	public static void register(HandlerTable t) {
		int oem = HandlerTable.NETFN_OEM;
		t.register(oem, IPMICMMOEMCommand.CMD_GET_BLADE_SENSORS & 0xFF, HandlerTable.USER, BladeCardHandlers::sensors);
		t.register(oem, IPMICMMOEMCommand.CMD_NTP & 0xFF, HandlerTable.USER, BladeCardHandlers::ntp);
		t.register(oem, IPMICMMOEMCommand.CMD_SWITCH_CONFIG & 0xFF, HandlerTable.OPERATOR, BladeCardHandlers::switchConfig);
		t.register(oem, IPMIOEMCommand.CMD_NETWORK_INFO & 0xFF, HandlerTable.USER, BladeCardHandlers::networkInfo);
		t.register(oem, IPMIOEMCommand.CMD_SYNC_CONFIG & 0xFF, HandlerTable.ADMIN, BladeCardHandlers::sync);
		t.register(HandlerTable.NETFN_STORAGE, IPMISELCommand.GET_SEL_TIME, HandlerTable.USER, BladeCardHandlers::getTime);
		t.register(HandlerTable.NETFN_STORAGE, IPMISELCommand.SET_SEL_TIME, HandlerTable.ADMIN, BladeCardHandlers::setTime);
	}

	/** board codes whose memory rails (VDIMMAB..GH) are 1.2 V */
	static boolean ddr4(int model) {
		return model >= 27 && model <= 34 && model != 28;
	}

	/** board codes whose helpers read the PECI flag */
	static boolean peci(int model) {
		return model == 7 || model == 14 || (model >= 8 && model <= 10) || model == 13;
	}

	static byte[] sensors(Request rq) {
		BMCState s = rq.state;
		int i = rq.u8(0);
		if (i >= CMMHandlers.count(s, "blades", 10)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		String sec = "blade " + (i + 1);
		if (!CMMTestHandlers.present(s, sec)) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		int model = s.getInt(sec, "model", 0);
		byte[] r = new byte[AbstractMBSensorEntity.DATA_SIZE];
		for (int k = 0; k < r.length; k++) {
			double nominal = AbstractMBSensorEntity.NOMINAL[k];
			if (nominal > 0) {
				double volts = nominal;
				if (ddr4(model) && k >= AbstractMBSensorEntity.VDIMM_AB && k <= AbstractMBSensorEntity.VDIMM_GH) {
					volts = 1.2;
				}
				r[k] = (byte) Math.round(volts * 200 / nominal);
			} else {
				r[k] = (byte) (30 + (k * 7 + i * 3) % 16);
			}
		}
		boolean on = CMMHandlers.on(s, sec, "power");
		r[AbstractMBSensorEntity.POWER] = (byte) (on ? 90 : 0);
		r[AbstractMBSensorEntity.PECI] = (byte) (peci(model) ? 1 : 0);
		for (int k = 0; k < r.length; k++) {
			String v = s.get(sec, "sensor." + AbstractMBSensorEntity.READING_NAMES[k], null);
			if (v == null) {
				continue;
			}
			v = v.trim();
			double nominal = AbstractMBSensorEntity.NOMINAL[k];
			if (v.toLowerCase().startsWith("0x")) {
				r[k] = (byte) Integer.parseInt(v.substring(2), 16);
			} else if (nominal > 0) {
				r[k] = (byte) Math.round(Double.parseDouble(v) * 200 / nominal);
			} else {
				r[k] = (byte) Integer.parseInt(v);
			}
		}
		return Handler.ok(r);
	}

	static byte[] networkInfo(Request rq) {
		BMCState s = rq.state;
		int blade = s.getInt("", "channel", 0);
		String sec = "simbl";
		switch (rq.u8(0)) {
		case IPMIOEMCommand.NETWORK_INFO_VLAN_SUPPORT:
			return Handler.ok((byte) s.getInt(sec, "vlan.support", 1));
		case IPMIOEMCommand.NETWORK_INFO_GET: {
			byte[] r = new byte[IPMIOEMCommand.NETWORK_INFO_SIZE];
			r[0] = (byte) (s.get(sec, "ip.source", "static").trim().equalsIgnoreCase("dhcp") ? 2 : 1);
			put(r, 1, s.get(sec, "ip", "10.0.1." + (10 + blade)));
			put(r, 5, s.get(sec, "mask", "255.255.255.0"));
			put(r, 9, s.get(sec, "gateway", "10.0.1.254"));
			r[13] = (byte) s.getInt(sec, "vlan", 0);
			int id = s.getInt(sec, "vlan.id", 0);
			r[14] = (byte) id;
			r[15] = (byte) (id >> 8);
			return Handler.ok(r);
		}
		case IPMIOEMCommand.NETWORK_INFO_SET: {
			int source = rq.u8(1);
			int vlan = rq.u8(14);
			int id = rq.u8(15) | (rq.u8(16) << 8);
			if (source < 1 || source > 2 || vlan > 1 || id > 4094) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			if (vlan == 1 && s.getInt(sec, "vlan.support", 1) == 0) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "ip.source", source == 2 ? "dhcp" : "static");
			s.set(sec, "ip", CMMHandlers.dotted(rq, 2));
			s.set(sec, "mask", CMMHandlers.dotted(rq, 6));
			s.set(sec, "gateway", CMMHandlers.dotted(rq, 10));
			s.set(sec, "vlan", "" + vlan);
			s.set(sec, "vlan.id", "" + id);
			return Handler.ok();
		}
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	static void put(byte[] r, int off, String ip) {
		String[] p = ip.trim().split("\\.");
		for (int i = 0; i < 4 && i < p.length; i++) {
			r[off + i] = (byte) Integer.parseInt(p[i].trim());
		}
	}

	static byte[] sync(Request rq) {
		CMMTestHandlers.bump(rq.state, "chassis", "syncs");
		return Handler.ok();
	}

	static byte[] ntp(Request rq) {
		BMCState s = rq.state;
		if (rq.u8(0) == IPMICMMOEMCommand.NTP_GET) {
			byte[] name = s.get("chassis", "ntp.server", "").trim().getBytes(StandardCharsets.US_ASCII);
			byte[] r = new byte[1 + name.length];
			r[0] = (byte) s.getInt("chassis", "ntp", 0);
			System.arraycopy(name, 0, r, 1, name.length);
			return Handler.ok(r);
		}
		if (rq.u8(0) != IPMICMMOEMCommand.NTP_SET || rq.privilege() < HandlerTable.ADMIN) {
			return Handler.error(rq.u8(0) != IPMICMMOEMCommand.NTP_SET ? Handler.CC_INVALID_FIELD : Handler.CC_INSUFFICIENT_PRIVILEGE);
		}
		boolean enable = rq.u8(1) != 0;
		String server = new String(rq.data, 2, rq.data.length - 2, StandardCharsets.US_ASCII).trim();
		if (enable && server.isEmpty()) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		s.set("chassis", "ntp", enable ? "1" : "0");
		if (enable) {
			s.set("chassis", "ntp.server", server);
			s.set("chassis", "time.offset", "0");
		}
		return Handler.ok();
	}

	static long now(BMCState s) {
		return System.currentTimeMillis() / 1000 + Long.parseLong(s.get("chassis", "time.offset", "0").trim());
	}

	static byte[] getTime(Request rq) {
		byte[] r = new byte[4];
		Bytes.putLe32(r, 0, (int) now(rq.state));
		return Handler.ok(r);
	}

	static byte[] setTime(Request rq) {
		long t = (rq.u8(0) | (rq.u8(1) << 8) | (rq.u8(2) << 16) | ((long) rq.u8(3) << 24));
		rq.state.set("chassis", "time.offset", "" + (t - System.currentTimeMillis() / 1000));
		rq.state.set("chassis", "ntp", "0");
		return Handler.ok();
	}

	static byte[] switchConfig(Request rq) {
		BMCState s = rq.state;
		int[] err = new int[1];
		String sec = CMMTestHandlers.module(rq, "switch", "switches", 2, err);
		if (sec == null) {
			return Handler.error(err[0]);
		}
		switch (rq.u8(0)) {
		case IPMICMMOEMCommand.SWITCH_GET: {
			byte[] r = new byte[5];
			r[0] = (byte) s.getInt(sec, "dhcp", 0);
			put(r, 1, s.get(sec, "ip", "10.0.2." + rq.u8(1)));
			return Handler.ok(r);
		}
		case IPMICMMOEMCommand.SWITCH_SET_DHCP:
			if (rq.u8(2) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(sec, "dhcp", "" + rq.u8(2));
			return Handler.ok();
		case IPMICMMOEMCommand.SWITCH_RESET_DEFAULT:
			CMMTestHandlers.bump(s, sec, "resets.default");
			s.set(sec, "dhcp", "1");
			return Handler.ok();
		case IPMICMMOEMCommand.SWITCH_RESET_USER:
			CMMTestHandlers.bump(s, sec, "resets.user");
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}
}
