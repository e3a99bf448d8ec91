// Stand-in for the user table and the event-log erase of a BMC or CMM: the standard user requests and Reserve/Clear SEL of the BMC stand-in.
package standin;

import java.nio.charset.StandardCharsets;

import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.IPMIUserCommand;

/**
 * Answers Reserve SEL (0A/42) and Clear SEL (0A/47), which empties the list of section "sel" that
 * {@link SensorHandlers} serves, and the user requests Get/Set User Access (06/44, 06/43), Get/Set
 * User Name (06/46, 06/45) and Set User Password (06/47).
 * <p>
 * The device has {@link #MAX_USERS} user IDs. ID 1 is the null user (no name, disabled); the LAN
 * users the stand-in was started with ({@link BMCState#users()}) take IDs 2, 3, ... on first use. The
 * ID table lives in section "user ids" (key = ID, value = name) and each ID's privilege limit and
 * enable flag in keys "privilege.ID" and "enabled.ID" of the same section. A user can log in only while
 * it is enabled and its limit is 1..5; the limit is what {@link BMCState.User#maxPrivilege} holds then
 * (0 otherwise). A renamed or emptied ID's old name can no longer log in. Passwords longer than 16
 * bytes keep their first 16, as IPMI v1.5 authentication uses them.
 */
public class EventLogUserHandlers {
	public static final int MAX_USERS = 10;
	static final String IDS = "user ids";

	public static void register(HandlerTable t) {
		int st = HandlerTable.NETFN_STORAGE;
		int app = HandlerTable.NETFN_APP;
		t.register(st, IPMISELCommand.RESERVE_SEL, HandlerTable.USER, EventLogUserHandlers::reserveSEL);
		t.register(st, IPMISELCommand.CLEAR_SEL, HandlerTable.OPERATOR, EventLogUserHandlers::clearSEL);
		t.register(app, IPMIUserCommand.GET_USER_ACCESS, HandlerTable.OPERATOR, EventLogUserHandlers::getUserAccess);
		t.register(app, IPMIUserCommand.SET_USER_ACCESS, HandlerTable.ADMIN, EventLogUserHandlers::setUserAccess);
		t.register(app, IPMIUserCommand.GET_USER_NAME, HandlerTable.OPERATOR, EventLogUserHandlers::getUserName);
		t.register(app, IPMIUserCommand.SET_USER_NAME, HandlerTable.ADMIN, EventLogUserHandlers::setUserName);
		t.register(app, IPMIUserCommand.SET_USER_PASSWORD, HandlerTable.ADMIN, EventLogUserHandlers::setUserPassword);
	}

	/* ------------------------------------------------------------------ SEL */

	static byte[] reserveSEL(Request rq) {
		int id = rq.state.getInt("", "sel.reservation", 0) % 0xFFFF + 1;
		rq.state.set("sel.reservation", "" + id);
		return Handler.ok((byte) id, (byte) (id >> 8));
	}

	/** [reservation (2), 'C', 'L', 'R', AA initiate / 00 get status] -> [01 erase completed] */
	static byte[] clearSEL(Request rq) {
		int reservation = rq.u8(0) | (rq.u8(1) << 8);
		if (reservation != rq.state.getInt("", "sel.reservation", -1)) {
			return Handler.error(SensorHandlers.CC_RESERVATION);
		}
		if (rq.u8(2) != 'C' || rq.u8(3) != 'L' || rq.u8(4) != 'R') {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		// The erase finishes at once here, so both initiate and get status answer 01 (erase
		// completed); a real BMC may answer 00 (in progress) until it is done.
		if (rq.u8(5) == 0xAA) {
			synchronized (rq.state) {
				rq.state.list("sel").clear();
			}
		}
		return Handler.ok((byte) 0x01);
	}

	/* ------------------------------------------------------------------ users */

	/** Gives the started-with users their IDs (2, 3, ...) the first time the table is used. */
	static synchronized void init(BMCState s) {
		if (s.get(IDS, "1") != null) {
			return;
		}
		s.set(IDS, "1", "");
		s.set(IDS, "privilege.1", "15");
		s.set(IDS, "enabled.1", "0");
		int id = 2;
		for (BMCState.User u : s.users()) {
			if (id > MAX_USERS) {
				break;
			}
			s.set(IDS, "" + id, u.name);
			s.set(IDS, "privilege." + id, "" + u.maxPrivilege);
			s.set(IDS, "enabled." + id, "1");
			id++;
		}
		for (; id <= MAX_USERS; id++) {
			s.set(IDS, "" + id, "");
			s.set(IDS, "privilege." + id, "15");
			s.set(IDS, "enabled." + id, "0");
		}
	}

	static int userId(Request rq, int i) {
		int id = rq.u8(i) & 0x3F;
		return id >= 1 && id <= MAX_USERS ? id : -1;
	}

	/** Makes the login table follow the ID table for one ID. */
	static void apply(BMCState s, int id) {
		String name = s.get(IDS, "" + id, "");
		if (name.length() == 0) {
			return;
		}
		BMCState.User u = s.user(name);
		if (u == null) {
			s.addUser(name, "", 0);
			u = s.user(name);
		}
		int privilege = s.getInt(IDS, "privilege." + id, 15);
		boolean enabled = s.getInt(IDS, "enabled." + id, 0) == 1;
		u.maxPrivilege = enabled && privilege >= 1 && privilege <= 5 ? privilege : 0;
	}

	/** [channel, ID] -> [max IDs, enabled count (bits 7..6 = 01 if this ID is enabled), fixed names, access] */
	static byte[] getUserAccess(Request rq) {
		BMCState s = rq.state;
		init(s);
		int id = userId(rq, 1);
		if (id < 0) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int enabledCount = 0;
		for (int i = 1; i <= MAX_USERS; i++) {
			if (s.getInt(IDS, "enabled." + i, 0) == 1) {
				enabledCount++;
			}
		}
		boolean enabled = s.getInt(IDS, "enabled." + id, 0) == 1;
		int privilege = s.getInt(IDS, "privilege." + id, 15);
		return Handler.ok((byte) MAX_USERS, (byte) (enabledCount | (enabled ? 0x40 : 0x80)), (byte) 1,
				(byte) ((privilege == 15 ? 0 : 0x10) | (privilege & 0x0F)));
	}

	/** [flags | channel, ID, privilege limit, session limit] -> [] */
	static byte[] setUserAccess(Request rq) {
		// The channel number in byte 0 is ignored: one access table serves every channel, where
		// IPMI keeps user access per channel.
		BMCState s = rq.state;
		init(s);
		int id = userId(rq, 1);
		int privilege = rq.u8(2) & 0x0F;
		if (id < 0 || !(privilege >= 1 && privilege <= 5 || privilege == 15)) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		s.set(IDS, "privilege." + id, "" + privilege);
		apply(s, id);
		return Handler.ok();
	}

	/** [ID] -> name (16 bytes, zero padded) */
	static byte[] getUserName(Request rq) {
		BMCState s = rq.state;
		init(s);
		int id = userId(rq, 0);
		if (id < 0) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		return Handler.ok(Bytes.fit(s.get(IDS, "" + id, "").getBytes(StandardCharsets.ISO_8859_1), 16, 0));
	}

	/** [ID, name (16 bytes, zero padded)] -> []; ID 1 (the null user) keeps its empty name. */
	static byte[] setUserName(Request rq) {
		BMCState s = rq.state;
		init(s);
		int id = userId(rq, 0);
		if (id < 2 || rq.data.length < 17) {
			return Handler.error(id < 0 || id == 1 ? Handler.CC_INVALID_FIELD : Handler.CC_REQUEST_LENGTH);
		}
		int n = 0;
		while (n < 16 && rq.data[1 + n] != 0) {
			n++;
		}
		String name = new String(rq.data, 1, n, StandardCharsets.ISO_8859_1);
		for (int i = 1; i <= MAX_USERS; i++) {
			if (i != id && name.length() > 0 && name.equals(s.get(IDS, "" + i))) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
		}
		String old = s.get(IDS, "" + id, "");
		if (old.length() > 0 && !old.equals(name) && s.user(old) != null) {
			s.user(old).maxPrivilege = 0;
		}
		s.set(IDS, "" + id, name);
		apply(s, id);
		return Handler.ok();
	}

	/** [ID (bit 7 = 20-byte password), operation, password (16 or 20)] -> []; 03 (test) answers 0x80 on a mismatch. */
	static byte[] setUserPassword(Request rq) {
		BMCState s = rq.state;
		init(s);
		int id = userId(rq, 0);
		int op = rq.u8(1) & 0x03;
		if (id < 0) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		String name = s.get(IDS, "" + id, "");
		switch (op) {
		case 0x00:
		case 0x01:
			s.set(IDS, "enabled." + id, op == 0x01 ? "1" : "0");
			apply(s, id);
			return Handler.ok();
		default:
			int size = (rq.u8(0) & 0x80) != 0 ? 20 : 16;
			if (rq.data.length < 2 + size) {
				return Handler.error(Handler.CC_REQUEST_LENGTH);
			}
			byte[] pw16 = Bytes.fit(java.util.Arrays.copyOfRange(rq.data, 2, 2 + Math.min(16, size)), 16, 0);
			BMCState.User u = name.length() == 0 ? null : s.user(name);
			if (op == 0x03) {
				return u != null && java.util.Arrays.equals(u.password16, pw16) ? Handler.ok() : Handler.error(0x80);
			}
			// An ID without a name has no password here and gets NOT_IN_STATE; a real BMC keeps
			// passwords per user ID, named or not.
			if (u == null) {
				return Handler.error(Handler.CC_NOT_IN_STATE);
			}
			u.password16 = pw16;
			return Handler.ok();
		}
	}
}
