// Stand-in for a blade-chassis CMM's requests (chassis status, blade mode, reduced power, LAN and PEF configuration, firmware version) in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIPEFCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.nio.charset.StandardCharsets;

/**
 * Answers the status requests of IPMICMMOEMCommand (record layouts: BladeEntity, CMMModuleEntity,
 * TenGSwitchEntity, PowerSupplyEntity), IPMIRaritanOEMCommand's firmware version, and the LAN
 * (IPMILanCommand) and PEF (IPMIPEFCommand) parameters, from these seed sections (family cmm-normal):
 * <pre>
 * [chassis]
 * blades = 10  switches = 2  cmms = 2  infiniband = 2  psus = 4     module counts
 * cmm.slot = 0                 slot (0-based) of the CMM that answers
 * other.ip = 127.0.0.32        IP of the other CMM, 0.0.0.0 for none
 * blade.mode = 0               0 enterprise, 1 office
 * firmware.version, firmware.tag  quoted text
 * [cmm N]                      N = 1.. : connected = 1, master = yes|no
 * [blade N]                    a blade in slot N (absent without a section or with present = 0):
 *                              model (board code), power = on|off (off keeps 3.3 V standby),
 *                              sim = 1 (management card),
 *                              error = 1 (error LED), reduced = 1, kvm = 1 (holds the KVM), uid = 1,
 *                              i2c.error = 1
 * [switch N]                   switch bay N: present, type = gbe|10g, power = on|off, error = 1
 * [psu N]                      power supply N: present, status = off|on|failure, temp (C), fans,
 *                              fan1, fan2 (pulse counts), ac.current (1/8 A), dc.current (A),
 *                              ac.limit, dc.limit, watts, firmware, fru (hex bytes)
 * [lan]                        ip.source = static|dhcp, ip, mask, gateway, community (quoted),
 *                              destinations = N (count), mac (hex bytes)
 * [destination N]              ip, mac (hex bytes)
 * </pre>
 * Setting full power (0) clears "reduced" on every blade, reduced power (1) sets it on every
 * present blade. Completion codes: C9 index out of range, CC bad value, D4 blade mode set below
 * administrator, 80 LAN parameter not supported.
 */
public class CMMHandlers {

	public static void register(HandlerTable t) {
		int oem = HandlerTable.NETFN_OEM;
		t.register(oem, IPMICMMOEMCommand.CMD_GET_CMM_SLOT & 0xFF, HandlerTable.USER,
				rq -> Handler.ok((byte) rq.state.getInt("chassis", "cmm.slot", 0)));
		t.register(oem, IPMICMMOEMCommand.CMD_GET_CMM_MASTER_SLAVE & 0xFF, HandlerTable.USER, CMMHandlers::masterSlave);
		t.register(oem, IPMICMMOEMCommand.CMD_GET_CHASSIS_INFO & 0xFF, HandlerTable.USER, CMMHandlers::chassisInfo);
		t.register(oem, IPMICMMOEMCommand.CMD_GET_BLADE_STATUS & 0xFF, HandlerTable.USER, CMMHandlers::blade);
		t.register(oem, IPMICMMOEMCommand.CMD_GET_CMM_MODULE_STATUS & 0xFF, HandlerTable.USER, CMMHandlers::cmmModule);
		t.register(oem, IPMICMMOEMCommand.CMD_GET_SWITCH_STATUS & 0xFF, HandlerTable.USER, CMMHandlers::switchBay);
		t.register(oem, IPMICMMOEMCommand.CMD_GET_POWER_SUPPLY_STATUS & 0xFF, HandlerTable.USER, CMMHandlers::powerSupply);
		t.register(oem, IPMICMMOEMCommand.CMD_BLADE_MODE & 0xFF, HandlerTable.USER, CMMHandlers::bladeMode);
		t.register(oem, IPMICMMOEMCommand.CMD_GET_CMM_OTHER_IP & 0xFF, HandlerTable.USER,
				rq -> Handler.ok(ip(rq.state, "chassis", "other.ip")));
		t.register(oem, IPMICMMOEMCommand.CMD_SET_BLADE_POWER_LIMIT & 0xFF, HandlerTable.OPERATOR, CMMHandlers::powerLimit);
		t.register(oem, IPMIRaritanOEMCommand.CMD_GET_FIRMWARE_VERSION & 0xFF, HandlerTable.USER, CMMHandlers::firmware);
		t.register(IPMILanCommand.NETFN_TRANSPORT, IPMILanCommand.GET_LAN_CONFIG, HandlerTable.OPERATOR, CMMHandlers::getLan);
		t.register(IPMILanCommand.NETFN_TRANSPORT, IPMILanCommand.SET_LAN_CONFIG, HandlerTable.ADMIN, CMMHandlers::setLan);
		t.register(IPMIPEFCommand.NETFN_SENSOR_EVENT, IPMIPEFCommand.SET_PEF_CONFIG, HandlerTable.ADMIN, CMMHandlers::setPEF);
	}

	static byte[] ip(BMCState s, String section, String key) {
		String[] p = s.get(section, key, "0.0.0.0").trim().split("\\.");
		byte[] b = new byte[4];
		for (int i = 0; i < 4 && i < p.length; i++) {
			b[i] = (byte) Integer.parseInt(p[i].trim());
		}
		return b;
	}

	static String dotted(Request rq, int offset) {
		return rq.u8(offset) + "." + rq.u8(offset + 1) + "." + rq.u8(offset + 2) + "." + rq.u8(offset + 3);
	}

	/** the index of the value among names, else the value as a number */
	static int state(BMCState s, String section, String key, String... names) {
		String v = s.get(section, key, names[0]).trim();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(v)) {
				return i;
			}
		}
		return Bytes.parseInt(v);
	}

	static int count(BMCState s, String key, int def) {
		return s.getInt("chassis", key, def);
	}

	static boolean on(BMCState s, String section, String key) {
		String v = s.get(section, key, "0").trim();
		return v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes") || v.equals("1");
	}

	static byte[] masterSlave(Request rq) {
		int slot = rq.u8(0);
		if (slot >= count(rq.state, "cmms", 2)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		return Handler.ok((byte) (on(rq.state, "cmm " + (slot + 1), "master") ? 0 : 1));
	}

	static byte[] chassisInfo(Request rq) {
		BMCState s = rq.state;
		return Handler.ok((byte) count(s, "blades", 10), (byte) count(s, "switches", 2), (byte) count(s, "cmms", 2),
				(byte) count(s, "infiniband", 2), (byte) count(s, "psus", 4));
	}

	static byte[] blade(Request rq) {
		int i = rq.u8(0);
		if (i >= count(rq.state, "blades", 10)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		String sec = "blade " + (i + 1);
		byte[] r = new byte[BladeEntity.DATA_SIZE];
		if (!rq.state.hasSection(sec) || rq.state.getInt(sec, "present", 1) == 0) {
			return Handler.ok(r);
		}
		BMCState s = rq.state;
		boolean power = on(s, sec, "power");
		r[0] = 1;
		r[1] = (byte) ((power ? 0x03 : 0x02) | (on(s, sec, "sim") ? 0x04 : 0) | (on(s, sec, "error") ? 0x08 : 0)
				| (on(s, sec, "reduced") ? 0x10 : 0));
		r[2] = (byte) (on(s, sec, "kvm") ? 1 : 0);
		r[3] = (byte) (on(s, sec, "uid") ? 1 : 0);
		r[4] = (byte) (on(s, sec, "i2c.error") ? 1 : 0);
		r[5] = (byte) s.getInt(sec, "model", 0);
		return Handler.ok(r);
	}

	static byte[] cmmModule(Request rq) {
		int i = rq.u8(0);
		if (i >= count(rq.state, "cmms", 2)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		String sec = "cmm " + (i + 1);
		byte[] r = new byte[CMMModuleEntity.DATA_SIZE];
		r[0] = (byte) (on(rq.state, sec, "connected") ? 1 : 0);
		r[1] = (byte) (on(rq.state, sec, "master") ? 0 : 1);
		return Handler.ok(r);
	}

	static byte[] switchBay(Request rq) {
		int i = rq.u8(0);
		if (i >= count(rq.state, "switches", 2)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		String sec = "switch " + (i + 1);
		byte[] r = new byte[TenGSwitchEntity.DATA_SIZE];
		if (!rq.state.hasSection(sec) || rq.state.getInt(sec, "present", 1) == 0) {
			return Handler.ok(r);
		}
		r[0] = 1;
		r[1] = (byte) (rq.state.get(sec, "type", "gbe").trim().equalsIgnoreCase("10g") ? 1 : 0);
		r[2] = (byte) ((on(rq.state, sec, "power") ? 1 : 0) | (on(rq.state, sec, "error") ? 2 : 0));
		return Handler.ok(r);
	}

	static byte[] powerSupply(Request rq) {
		int i = rq.u8(0);
		if (i >= count(rq.state, "psus", 4)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		String sec = "psu " + (i + 1);
		byte[] r = new byte[BladeSystemEntity.POWER_SUPPLY_MODULE_DATA_SIZE];
		BMCState s = rq.state;
		if (!s.hasSection(sec) || s.getInt(sec, "present", 1) == 0) {
			return Handler.ok(r);
		}
		r[0] = 1;
		r[1] = (byte) s.getInt(sec, "temp", 30);
		r[2] = (byte) s.getInt(sec, "fan1", 0);
		r[3] = (byte) s.getInt(sec, "fan2", 0);
		r[4] = (byte) state(s, sec, "status", "off", "on", "failure");
		r[5] = (byte) s.getInt(sec, "temp.limit", 60);
		r[12] = (byte) s.getInt(sec, "ac.current", 0);
		r[13] = (byte) s.getInt(sec, "dc.current", 0);
		r[14] = Bytes.fit(Bytes.parse(s.get(sec, "firmware", "10")), 1, 0)[0];
		r[15] = Bytes.fit(Bytes.parse(s.get(sec, "fru", "01")), 1, 0)[0];
		r[16] = (byte) s.getInt(sec, "ac.limit", 0);
		r[17] = (byte) s.getInt(sec, "dc.limit", 0);
		int watts = s.getInt(sec, "watts", 0);
		r[18] = (byte) watts;
		r[19] = (byte) (watts >> 8);
		r[20] = (byte) s.getInt(sec, "bus", 0);
		r[21] = (byte) (i + 1);
		r[24] = 1; // initialized
		r[30] = (byte) s.getInt(sec, "fans", 2);
		return Handler.ok(r);
	}

	static byte[] bladeMode(Request rq) {
		if (rq.data.length == 0) {
			return Handler.ok((byte) rq.state.getInt("chassis", "blade.mode", 0));
		}
		if (rq.privilege() < HandlerTable.ADMIN) {
			return Handler.error(Handler.CC_INSUFFICIENT_PRIVILEGE);
		}
		if (rq.u8(0) > 1) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		rq.state.set("chassis", "blade.mode", "" + rq.u8(0));
		return Handler.ok();
	}

	static byte[] powerLimit(Request rq) {
		int v = rq.u8(0);
		if (v > 1) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		for (int i = 1; i <= count(rq.state, "blades", 10); i++) {
			String sec = "blade " + i;
			if (rq.state.hasSection(sec) && rq.state.getInt(sec, "present", 1) != 0) {
				rq.state.set(sec, "reduced", "" + v);
			}
		}
		return Handler.ok();
	}

	static byte[] firmware(Request rq) {
		String key = rq.u8(0) == 1 ? "firmware.version" : rq.u8(0) == 2 ? "firmware.tag" : null;
		if (key == null) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		return Handler.ok(Bytes.parse(rq.state.get("chassis", key, "\"\"")));
	}

	/* ---------------------------------------------------------------- LAN and PEF parameters */

	static byte[] getLan(Request rq) {
		// Only the channel number in the low four bits of the first request byte is checked. Bit 7
		// is ignored: in IPMI, setting it asks for the parameter revision alone, but such a
		// request here still gets revision 11h followed by the full parameter data.
		if ((rq.u8(0) & 0x0F) != IPMILanCommand.CHANNEL) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		BMCState s = rq.state;
		int param = rq.u8(1);
		int set = rq.data.length > 2 ? rq.u8(2) : 0;
		byte[] d;
		switch (param) {
		case IPMILanCommand.PARAM_IP:
			d = ip(s, "lan", "ip");
			break;
		case IPMILanCommand.PARAM_IP_SOURCE:
			d = new byte[] { (byte) (s.get("lan", "ip.source", "static").trim().equalsIgnoreCase("dhcp") ? 2 : 1) };
			break;
		case 5:
			d = Bytes.fit(Bytes.parse(s.get("lan", "mac", s.get("", "lan.mac", ""))), 6, 0);
			break;
		case IPMILanCommand.PARAM_SUBNET_MASK:
			d = ip(s, "lan", "mask");
			break;
		case IPMILanCommand.PARAM_GATEWAY:
			d = ip(s, "lan", "gateway");
			break;
		case IPMILanCommand.PARAM_COMMUNITY:
			d = Bytes.fit(Bytes.parse(s.get("lan", "community", "\"public\"")), 18, 0);
			break;
		case IPMILanCommand.PARAM_DESTINATION_COUNT:
			d = new byte[] { (byte) s.getInt("lan", "destinations", 4) };
			break;
		case IPMILanCommand.PARAM_DESTINATION_TYPE:
			d = Bytes.concat(new byte[] { (byte) set },
					Bytes.fit(Bytes.parse(s.get("destination " + set, "type", "00 03 03")), 3, 0));
			break;
		case IPMILanCommand.PARAM_DESTINATION_ADDRESS:
			if (set > s.getInt("lan", "destinations", 4)) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			d = Bytes.concat(new byte[] { (byte) set, 0, 0 }, Bytes.concat(
					ip(s, "destination " + set, "ip"),
					Bytes.fit(Bytes.parse(s.get("destination " + set, "mac", "")), 6, 0)));
			break;
		case IPMILanCommand.PARAM_VLAN_ID:
			d = Bytes.fit(Bytes.parse(s.get("lan", "vlan", "00 00")), 2, 0);
			break;
		default:
			return Handler.error(0x80);
		}
		return Handler.ok(Bytes.concat(new byte[] { 0x11 }, d));
	}

	static byte[] setLan(Request rq) {
		if ((rq.u8(0) & 0x0F) != IPMILanCommand.CHANNEL) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		BMCState s = rq.state;
		int param = rq.u8(1);
		switch (param) {
		case IPMILanCommand.PARAM_IP:
			s.set("lan", "ip", dotted(rq, 2));
			break;
		case IPMILanCommand.PARAM_IP_SOURCE:
			if (rq.u8(2) != 1 && rq.u8(2) != 2) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set("lan", "ip.source", rq.u8(2) == 2 ? "dhcp" : "static");
			break;
		case IPMILanCommand.PARAM_SUBNET_MASK:
			s.set("lan", "mask", dotted(rq, 2));
			break;
		case IPMILanCommand.PARAM_GATEWAY:
			s.set("lan", "gateway", dotted(rq, 2));
			break;
		case IPMILanCommand.PARAM_COMMUNITY: {
			int n = 0;
			while (n < 18 && 2 + n < rq.data.length && rq.data[2 + n] != 0) {
				n++;
			}
			String text = new String(rq.data, 2, n, StandardCharsets.ISO_8859_1);
			if (text.indexOf('"') >= 0) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set("lan", "community", "\"" + text + "\"");
			break;
		}
		case IPMILanCommand.PARAM_DESTINATION_TYPE: {
			int set = rq.u8(2);
			if (set > s.getInt("lan", "destinations", 4)) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			s.set("destination " + set, "type", Bytes.hex(new byte[] { rq.data[3], rq.data[4], rq.data[5] }));
			break;
		}
		case IPMILanCommand.PARAM_DESTINATION_ADDRESS: {
			int set = rq.u8(2);
			if (set > s.getInt("lan", "destinations", 4)) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			s.set("destination " + set, "ip", dotted(rq, 5));
			byte[] mac = new byte[6];
			System.arraycopy(rq.data, 9, mac, 0, 6);
			s.set("destination " + set, "mac", Bytes.hex(mac));
			break;
		}
		case IPMILanCommand.PARAM_VLAN_ID:
			s.set("lan", "vlan", Bytes.hex(new byte[] { rq.data[2], rq.data[3] }));
			break;
		default:
			return Handler.error(0x80);
		}
		return Handler.ok();
	}

	/** Stores event filter (6) and alert policy (9) entries as hex, under [pef]. */
	static byte[] setPEF(Request rq) {
		int param = rq.u8(0);
		if (param != IPMIPEFCommand.PARAM_EVENT_FILTER_TABLE && param != IPMIPEFCommand.PARAM_ALERT_POLICY_TABLE) {
			return Handler.error(0x80);
		}
		byte[] entry = new byte[rq.data.length - 2];
		System.arraycopy(rq.data, 2, entry, 0, entry.length);
		rq.state.set("pef", (param == 6 ? "filter " : "policy ") + rq.u8(1), Bytes.hex(entry));
		return Handler.ok();
	}
}
