// Stand-in for a server board's NVMe add-on-card management (OEM netFn 0x30 cmd 0x70): card metadata, SSD VPD, locate/stop-locate/eject.
package standin;

import java.util.TreeSet;

/**
 * The NVMe request (netFn 30, cmd 70) of the BMC stand-in, laid out as IPMINVMECommand sends and
 * parses it.
 * <p>
 * Get: data 6C 00 card slot action offset count (the client sends offset 00, count 72).
 * <ul>
 * <li>action 0, card metadata (slot ignored): i2c, present (1/0), locate bitmap (2, LS byte first,
 * bit n = slot n), SSD present bitmap (2, same), firmware info (0..11 bytes).</li>
 * <li>action 1, slot VPD: bytes offset..offset+count-1 of a 128-byte image: length, class code (3), ID
 * (2, LS byte first: the parser swaps them), serial (20), model (40), port 0/1 link speed and width
 * (4), init power, 2 reserved, max power, 2 reserved, capability list pointer (2), zeros, temperature
 * at 0x67. An empty slot gives an all-zero image.</li>
 * </ul>
 * Set: data 6C 01 card slot action, action 0 locate, 1 stop locate, 2 eject (the SSD leaves the present
 * bitmap). Reply: completion code only.
 * <p>
 * Errors: card or slot beyond the inventory 0xC9; slot of an absent card, or locate/eject of an empty
 * slot 0xCB; other fields 0xCC. A card that is in the inventory but absent still answers action 0,
 * with present = 0, since IPMINVMECommand.getAll() asks every card.
 * <p>
 * Seed: section "nvme CARD" with present (1/0), i2c (hex byte), slots (count), inserted and located
 * (slot numbers, space separated), firmware (bytes); section "nvme CARD SLOT" with serial, model
 * (text), class and id (bytes, id written as shown, most significant byte first), link (4 bytes),
 * power.init, power.max, temperature (decimal), caplist (2 bytes).
 */
public class NVMeHandler {
	public static final int CMD_NVME = 0x70;
	public static final int SUBFUNCTION = 0x6C;
	public static final int VPD_SIZE = 128;

	public static void register(HandlerTable t) {
		t.register(HandlerTable.NETFN_OEM, CMD_NVME, HandlerTable.USER, NVMeHandler::handle);
	}

	static byte[] handle(Request rq) {
		if (rq.u8(0) != SUBFUNCTION) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int op = rq.u8(1);
		int card = rq.u8(2);
		int slot = rq.u8(3);
		int action = rq.u8(4);
		BMCState s = rq.state;
		String cs = "nvme " + card;
		if (!s.hasSection(cs)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		boolean present = s.getInt(cs, "present", 0) != 0;
		if (op == 0 && action == 0) {
			return metadata(s, cs, present);
		}
		if (op != 0 && op != 1) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		if (slot >= s.getInt(cs, "slots", 0)) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		if (!present) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		TreeSet<Integer> inserted = slots(s.get(cs, "inserted", ""));
		TreeSet<Integer> located = slots(s.get(cs, "located", ""));
		if (op == 0) {
			if (action != 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			int offset = rq.data.length > 5 ? rq.u8(5) : 0;
			int count = rq.data.length > 6 ? rq.u8(6) : VPD_SIZE;
			byte[] image = inserted.contains(slot) ? vpd(s, cs + " " + slot) : new byte[VPD_SIZE];
			int from = Math.min(offset, VPD_SIZE);
			int to = Math.min(offset + count, VPD_SIZE);
			byte[] r = new byte[to - from];
			System.arraycopy(image, from, r, 0, r.length);
			return Handler.ok(r);
		}
		if (rq.privilege() < HandlerTable.OPERATOR) {
			return Handler.error(Handler.CC_INSUFFICIENT_PRIVILEGE);
		}
		switch (action) {
		case 0:
			if (!inserted.contains(slot)) {
				return Handler.error(Handler.CC_NOT_PRESENT);
			}
			located.add(slot);
			break;
		case 1:
			located.remove(slot);
			break;
		case 2:
			if (!inserted.contains(slot)) {
				return Handler.error(Handler.CC_NOT_PRESENT);
			}
			inserted.remove(slot);
			located.remove(slot);
			break;
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		s.set(cs, "inserted", words(inserted));
		s.set(cs, "located", words(located));
		return Handler.ok();
	}

	private static byte[] metadata(BMCState s, String cs, boolean present) {
		byte[] firmware = present ? s.getBytes(cs, "firmware") : new byte[0];
		byte[] r = new byte[6 + Math.min(firmware.length, 11)];
		r[0] = (byte) s.getInt(cs, "i2c", 0);
		r[1] = (byte) (present ? 1 : 0);
		if (present) {
			int locate = bitmap(slots(s.get(cs, "located", "")));
			int inserted = bitmap(slots(s.get(cs, "inserted", "")));
			r[2] = (byte) locate;
			r[3] = (byte) (locate >> 8);
			r[4] = (byte) inserted;
			r[5] = (byte) (inserted >> 8);
		}
		System.arraycopy(firmware, 0, r, 6, r.length - 6);
		return Handler.ok(r);
	}

	private static byte[] vpd(BMCState s, String ss) {
		byte[] v = new byte[VPD_SIZE];
		v[0] = (byte) 0x67;
		System.arraycopy(Bytes.fit(s.getBytes(ss, "class"), 3, 0), 0, v, 1, 3);
		byte[] id = Bytes.fit(s.getBytes(ss, "id"), 2, 0);
		v[4] = id[1];
		v[5] = id[0];
		System.arraycopy(Bytes.fit(s.getBytes(ss, "serial"), 20, ' '), 0, v, 6, 20);
		System.arraycopy(Bytes.fit(s.getBytes(ss, "model"), 40, ' '), 0, v, 26, 40);
		System.arraycopy(Bytes.fit(s.getBytes(ss, "link"), 4, 0), 0, v, 66, 4);
		v[70] = (byte) s.getInt(ss, "power.init", 0);
		v[73] = (byte) s.getInt(ss, "power.max", 0);
		System.arraycopy(Bytes.fit(s.getBytes(ss, "caplist"), 2, 0), 0, v, 76, 2);
		v[0x67] = (byte) s.getInt(ss, "temperature", 0);
		return v;
	}

	private static TreeSet<Integer> slots(String words) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (String w : words.trim().split("[\\s,]+")) {
			if (w.length() > 0) {
				set.add(Integer.parseInt(w));
			}
		}
		return set;
	}

	private static int bitmap(TreeSet<Integer> slots) {
		int b = 0;
		for (int slot : slots) {
			b |= 1 << slot;
		}
		return b;
	}

	private static String words(TreeSet<Integer> slots) {
		StringBuffer sb = new StringBuffer();
		for (int slot : slots) {
			sb.append(sb.length() > 0 ? " " : "").append(slot);
		}
		return sb.toString();
	}
}
