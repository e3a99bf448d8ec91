// Stand-in for a micro-blade CMM's OEM requests (blades, nodes, power supplies, switches, fans) in the BMC stand-in.
package standin;

import static standin.CMMHandlers.dotted;
import static standin.CMMHandlers.ip;
import static standin.CMMHandlers.state;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the requests of IPMIMicroBladeOEMCommand (netFn 30), with its constants and record
 * layouts (see its class comment), from these seed sections (family microblade-cmm):
 * <pre>
 * [misc]
 * fan.mode = 0                 0 auto, 1 manual
 * fan.speed = 4                manual fan speed index 0-9 (level 1-10)
 * [blade A1]                   a blade in slot A1 (A1-A14, B1-B14); slots without a section are empty
 * nodes = 4                    nodes on the blade (1-4)
 * [node A1 1]                  node 1-4 of that blade; a node without a section does not answer
 * name = "web-a1-1"            server name (16 at most)
 * initialized = 1              0: the node's BMC does not answer the CMM
 * power = on                   on, off, failure
 * uid = off                    on, off
 * error = 0                    error bits, 0 none
 * ip = 10.1.7.101              BMC address; also mask, gateway (dotted)
 * mac = 0C:C4:7A:10:A1:01
 * ip.source = static           static, dhcp
 * watts = 86                   power draw; cpu.temp, system.temp in C
 * user = "ADMIN"               the node BMC's login, sent encrypted
 * password = "ADMIN"
 * [psu 1]                      power supply 1-8; absent without a section or with present = 0
 * power = on                   on, off, failure; error, temp, temp.limit, fan1, fan1.limit,
 *                              fan2, fan2.limit (rpm), watts, ac.current, dc.current (A, decimals),
 *                              firmware = 1.05, fru.version
 * [switch A1]                  switch A1, A2, B1, B2; absent without a section or with present = 0
 * power = on                   on, off; uid, error, ip.source, ip, mask, gateway, user, password;
 *                              resets counts power resets. The clock is this machine's.
 * </pre>
 * Sets change these values. Completion codes: C9 index out of range, CB module absent, CC bad value.
 */
public class MicroBladeHandlers {
	static final String[] SWITCHES = { "A1", "A2", "B1", "B2" };

	public static void register(HandlerTable t) {
		int oem = HandlerTable.NETFN_OEM;
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_GET_BLADE_INFO & 0xFF, HandlerTable.USER, MicroBladeHandlers::bladeInfo);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_GET_NODE_INFO & 0xFF, HandlerTable.USER, MicroBladeHandlers::nodeInfo);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_SET_NODE & 0xFF, HandlerTable.OPERATOR, MicroBladeHandlers::setNode);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_GET_PSU_INFO & 0xFF, HandlerTable.USER, MicroBladeHandlers::psuInfo);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_SET_PSU_POWER & 0xFF, HandlerTable.OPERATOR, MicroBladeHandlers::setPsuPower);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_GET_SWITCH_INFO & 0xFF, HandlerTable.USER, MicroBladeHandlers::switchInfo);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_SET_SWITCH & 0xFF, HandlerTable.OPERATOR, MicroBladeHandlers::setSwitch);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_GET_MISC_INFO & 0xFF, HandlerTable.USER, MicroBladeHandlers::miscInfo);
		t.register(oem, IPMIMicroBladeOEMCommand.CMD_SET_FAN & 0xFF, HandlerTable.OPERATOR, MicroBladeHandlers::setFan);
	}

	/* ---------------------------------------------------------------- names and values */

	/** "A1".."A14", "B1".."B14" for 0-27 */
	static String bladeName(int blade) {
		return (blade < 14 ? "A" : "B") + (blade % 14 + 1);
	}

	static String bladeSection(int blade) {
		return "blade " + bladeName(blade);
	}

	static String nodeSection(int blade, int node) {
		return "node " + bladeName(blade) + " " + (node + 1);
	}

	static String text(BMCState s, String section, String key) {
		return new String(Bytes.parse(s.get(section, key, "")), StandardCharsets.ISO_8859_1);
	}

	static int scaled(BMCState s, String section, String key, int scale) {
		return Math.round(Float.parseFloat(s.get(section, key, "0")) * scale);
	}

	static void put16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	static void putText(byte[] b, int o, int length, String text) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, b, o, Math.min(t.length, length));
	}

	/** The text of the request from offset, or null when it is empty, too long or holds a quote. */
	static String textArg(Request rq, int offset) {
		int n = rq.data.length - offset;
		if (n < 1 || n > IPMIMicroBladeOEMCommand.TEXT_LENGTH) {
			return null;
		}
		String t = new String(rq.data, offset, n, StandardCharsets.ISO_8859_1);
		return t.indexOf('"') >= 0 || t.indexOf('\0') >= 0 ? null : t;
	}

	static byte[] encrypt(String text) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(NodeSensorInfo.CREDENTIAL_KEY, "AES"),
					new IvParameterSpec(NodeSensorInfo.CREDENTIAL_IV));
			return c.doFinal(Bytes.fit(text.getBytes(StandardCharsets.ISO_8859_1), 16, 0));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/* ---------------------------------------------------------------- blades and nodes */

	static byte[] bladeInfo(Request rq) {
		byte[] b = new byte[IPMIMicroBladeOEMCommand.BLADES * 2];
		for (int i = 0; i < IPMIMicroBladeOEMCommand.BLADES; i++) {
			String section = bladeSection(i);
			if (rq.state.hasSection(section) && rq.state.getInt(section, "present", 1) != 0) {
				b[i * 2] = 1;
				b[i * 2 + 1] = (byte) Math.min(4, rq.state.getInt(section, "nodes", 4));
			}
		}
		return Handler.ok(b);
	}

	/** The section of a present node, or null (the error goes to cc[0]). */
	static String node(Request rq, int[] cc) {
		int blade = rq.u8(0);
		int node = rq.u8(1);
		if (blade >= IPMIMicroBladeOEMCommand.BLADES || node > 3) {
			cc[0] = Handler.CC_OUT_OF_RANGE;
			return null;
		}
		String b = bladeSection(blade);
		String n = nodeSection(blade, node);
		if (!rq.state.hasSection(b) || rq.state.getInt(b, "present", 1) == 0 || node >= rq.state.getInt(b, "nodes", 4)
				|| !rq.state.hasSection(n)) {
			cc[0] = Handler.CC_NOT_PRESENT;
			return null;
		}
		return n;
	}

	static byte[] nodeInfo(Request rq) {
		int[] cc = new int[1];
		String n = node(rq, cc);
		if (n == null) {
			return Handler.error(cc[0]);
		}
		BMCState s = rq.state;
		byte[] r = new byte[NodeSensorInfo.RECORD_LENGTH];
		r[0] = (byte) (s.getInt(n, "initialized", 1) != 0 ? 1 : 0);
		r[1] = (byte) state(s, n, "power", "off", "on", "failure");
		r[2] = (byte) (state(s, n, "uid", "off", "on") == 0 ? 0 : 2);
		r[3] = (byte) s.getInt(n, "error", 0);
		System.arraycopy(ip(s, n, "ip"), 0, r, 4, 4);
		System.arraycopy(ip(s, n, "mask"), 0, r, 8, 4);
		System.arraycopy(ip(s, n, "gateway"), 0, r, 12, 4);
		System.arraycopy(Bytes.fit(Bytes.parse(s.get(n, "mac", "").replace(':', ' ')), 6, 0), 0, r, 16, 6);
		r[22] = (byte) (state(s, n, "ip.source", "none", "static", "dhcp"));
		put16(r, 23, s.getInt(n, "watts", 0));
		r[25] = (byte) s.getInt(n, "cpu.temp", 0);
		r[26] = (byte) s.getInt(n, "system.temp", 0);
		putText(r, 27, 16, text(s, n, "name"));
		System.arraycopy(encrypt(text(s, n, "user")), 0, r, 43, 16);
		System.arraycopy(encrypt(text(s, n, "password")), 0, r, 59, 16);
		return Handler.ok(r);
	}

	static byte[] setNode(Request rq) {
		int[] cc = new int[1];
		String n = node(rq, cc);
		if (n == null) {
			return Handler.error(cc[0]);
		}
		BMCState s = rq.state;
		switch (rq.u8(2)) {
		case IPMIMicroBladeOEMCommand.NODE_NAME:
			String name = textArg(rq, 3);
			if (name == null) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(n, "name", "\"" + name + "\"");
			break;
		case IPMIMicroBladeOEMCommand.NODE_IP:
			s.set(n, "ip", dotted(rq, 3));
			break;
		case IPMIMicroBladeOEMCommand.NODE_MASK:
			s.set(n, "mask", dotted(rq, 3));
			break;
		case IPMIMicroBladeOEMCommand.NODE_GATEWAY:
			s.set(n, "gateway", dotted(rq, 3));
			break;
		case IPMIMicroBladeOEMCommand.NODE_MAC:
			StringBuilder mac = new StringBuilder();
			for (int i = 3; i < 9; i++) {
				mac.append(i > 3 ? ":" : "").append(Bytes.hex(rq.u8(i)));
			}
			s.set(n, "mac", mac.toString());
			break;
		case IPMIMicroBladeOEMCommand.NODE_IP_SOURCE:
			if (rq.u8(3) != 1 && rq.u8(3) != 2) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(n, "ip.source", rq.u8(3) == 1 ? "static" : "dhcp");
			break;
		case IPMIMicroBladeOEMCommand.NODE_POWER:
			switch (rq.u8(3)) {
			case 0:
			case 5:
				s.set(n, "power", "off");
				break;
			case 1:
			case 2:
				s.set(n, "power", "on");
				break;
			case 3:
				s.set(n, "resets", "" + (s.getInt(n, "resets", 0) + 1));
				break;
			default:
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			break;
		case IPMIMicroBladeOEMCommand.NODE_UID:
			s.set(n, "uid", rq.u8(3) == 0 ? "off" : "on");
			break;
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		return Handler.ok();
	}

	/* ---------------------------------------------------------------- power supplies and fans */

	static byte[] psuInfo(Request rq) {
		int psu = rq.u8(0);
		if (psu < 1 || psu > 8) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		BMCState s = rq.state;
		String p = "psu " + psu;
		byte[] r = new byte[PowerSupplyInfo.RECORD_LENGTH];
		if (!s.hasSection(p) || s.getInt(p, "present", 1) == 0) {
			return Handler.ok(r);
		}
		r[0] = 1;
		r[1] = (byte) state(s, p, "power", "off", "on", "failure");
		r[2] = (byte) s.getInt(p, "error", 0);
		r[3] = (byte) s.getInt(p, "temp", 0);
		r[4] = (byte) s.getInt(p, "temp.limit", 0);
		boolean on = r[1] == 1;
		put16(r, 5, on ? s.getInt(p, "fan1", 0) : 0);
		put16(r, 7, s.getInt(p, "fan1.limit", 0));
		put16(r, 9, on ? s.getInt(p, "fan2", 0) : 0);
		put16(r, 11, s.getInt(p, "fan2.limit", 0));
		put16(r, 13, on ? s.getInt(p, "watts", 0) : 0);
		put16(r, 15, on ? scaled(s, p, "ac.current", 100) : 0);
		put16(r, 17, on ? scaled(s, p, "dc.current", 10) : 0);
		String[] fw = s.get(p, "firmware", "0.0").split("\\.");
		r[19] = (byte) Integer.parseInt(fw[0].trim());
		r[20] = (byte) (fw.length > 1 ? Integer.parseInt(fw[1].trim()) : 0);
		r[21] = (byte) s.getInt(p, "fru.version", 0);
		return Handler.ok(r);
	}

	static byte[] setPsuPower(Request rq) {
		int psu = rq.u8(0);
		if (psu < 1 || psu > 8) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		String p = "psu " + psu;
		if (!rq.state.hasSection(p) || rq.state.getInt(p, "present", 1) == 0) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		if (rq.u8(1) > 1) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		rq.state.set(p, "power", rq.u8(1) == 1 ? "on" : "off");
		return Handler.ok();
	}

	static byte[] miscInfo(Request rq) {
		return Handler.ok((byte) rq.state.getInt("misc", "fan.mode", 0), (byte) rq.state.getInt("misc", "fan.speed", 0));
	}

	static byte[] setFan(Request rq) {
		int v = rq.u8(1);
		switch (rq.u8(0)) {
		case IPMIMicroBladeOEMCommand.FAN_SET_MODE:
			if (v > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			rq.state.set("misc", "fan.mode", "" + v);
			return Handler.ok();
		case IPMIMicroBladeOEMCommand.FAN_SET_SPEED:
			if (v > 9) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			rq.state.set("misc", "fan.speed", "" + v);
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	/* ---------------------------------------------------------------- switches */

	/** The section of a switch 1-4 (present or not), or null when out of range. */
	static String switchSection(int sw) {
		return sw < 1 || sw > 4 ? null : "switch " + SWITCHES[sw - 1];
	}

	static boolean present(BMCState s, String section) {
		return s.hasSection(section) && s.getInt(section, "present", 1) != 0;
	}

	static byte[] switchInfo(Request rq) {
		String w = switchSection(rq.u8(0));
		if (w == null) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		BMCState s = rq.state;
		byte[] r = new byte[SwitchInfo.RECORD_LENGTH];
		if (!present(s, w)) {
			return Handler.ok(r);
		}
		r[0] = 1;
		r[1] = (byte) state(s, w, "power", "off", "on");
		r[2] = (byte) state(s, w, "uid", "off", "on");
		r[3] = (byte) s.getInt(w, "error", 0);
		r[4] = (byte) state(s, w, "ip.source", "none", "static", "dhcp");
		System.arraycopy(ip(s, w, "ip"), 0, r, 5, 4);
		System.arraycopy(ip(s, w, "mask"), 0, r, 9, 4);
		System.arraycopy(ip(s, w, "gateway"), 0, r, 13, 4);
		putText(r, 17, 16, text(s, w, "user"));
		putText(r, 33, 19, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return Handler.ok(r);
	}

	static byte[] setSwitch(Request rq) {
		String w = switchSection(rq.u8(0));
		if (w == null) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		BMCState s = rq.state;
		if (!present(s, w)) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		switch (rq.u8(1)) {
		case IPMIMicroBladeOEMCommand.SWITCH_IP_SOURCE:
			if (rq.u8(2) != 1 && rq.u8(2) != 2) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(w, "ip.source", rq.u8(2) == 1 ? "static" : "dhcp");
			break;
		case IPMIMicroBladeOEMCommand.SWITCH_IP:
			s.set(w, "ip", dotted(rq, 2));
			break;
		case IPMIMicroBladeOEMCommand.SWITCH_MASK:
			s.set(w, "mask", dotted(rq, 2));
			break;
		case IPMIMicroBladeOEMCommand.SWITCH_GATEWAY:
			s.set(w, "gateway", dotted(rq, 2));
			break;
		case IPMIMicroBladeOEMCommand.SWITCH_USERNAME:
		case IPMIMicroBladeOEMCommand.SWITCH_PASSWORD:
			String t = textArg(rq, 2);
			if (t == null) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(w, rq.u8(1) == IPMIMicroBladeOEMCommand.SWITCH_USERNAME ? "user" : "password", "\"" + t + "\"");
			break;
		case IPMIMicroBladeOEMCommand.SWITCH_POWER:
			if (rq.u8(2) == 2) {
				s.set(w, "resets", "" + (s.getInt(w, "resets", 0) + 1));
				s.set(w, "power", "on");
			} else if (rq.u8(2) <= 1) {
				s.set(w, "power", rq.u8(2) == 1 ? "on" : "off");
			} else {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			break;
		case IPMIMicroBladeOEMCommand.SWITCH_UID:
			s.set(w, "uid", rq.u8(2) == 0 ? "off" : "on");
			break;
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		return Handler.ok();
	}
}
