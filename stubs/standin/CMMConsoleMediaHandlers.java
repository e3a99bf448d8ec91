// Stand-in for a blade-chassis CMM's serial-console relay and virtual media: the blades' serial text, the uploaded floppy image and the mounted ISO share of the BMC stand-in.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

import com.velvera.ipmi.IPMICMMSOLCommand;
import com.velvera.ipmi.IPMICMMVirtualMediaCommand;

/**
 * Answers the CMM requests of {@link IPMICMMSOLCommand} and {@link IPMICMMVirtualMediaCommand}
 * (family handlers of the blade-chassis CMM: {@code handlers = ... CMMConsoleMediaHandlers}).
 * <p>
 * Serial console: each blade slot 1..20 behaves like a tiny shell on its serial port. A first read
 * prints a banner and the prompt {@code bladeN$ }; typed characters are echoed; Enter (CR or LF) prints
 * the line back ("You typed: ...") and a new prompt; backspace (08 or 7F) takes back a character. A slot
 * whose section "blade N" says {@code present = 0} answers 0xCB. The text waiting to be read is kept in
 * section "sol N", key "out"; the line being typed in key "line".
 * <p>
 * Virtual media: the floppy image is kept in memory (one per device); its name and size in section
 * "virtual media" (floppy.name, floppy.size). The ISO share's host, path and user are kept there too
 * (iso.host, iso.path, iso.user, iso.password, iso.mounted); a mount succeeds when host and path are
 * given and the path names an .iso file, else 0xCC.
 */
public class CMMConsoleMediaHandlers {
	static final String VM = "virtual media";
	static final int MAX_READ = 200;

	/** floppy images being uploaded or held, by device */
	static final Map<BMCState, byte[]> floppies = new WeakHashMap<BMCState, byte[]>();

	public static void register(HandlerTable t) {
		int oem = HandlerTable.NETFN_OEM;
		t.register(oem, IPMICMMSOLCommand.CMD_SOL_WRITE & 0xFF, HandlerTable.OPERATOR, CMMConsoleMediaHandlers::solWrite);
		t.register(oem, IPMICMMSOLCommand.CMD_SOL_READ & 0xFF, HandlerTable.USER, CMMConsoleMediaHandlers::solRead);
		t.register(oem, IPMICMMVirtualMediaCommand.CMD_FLOPPY & 0xFF, HandlerTable.ADMIN, CMMConsoleMediaHandlers::floppy);
		t.register(oem, IPMICMMVirtualMediaCommand.CMD_ISO & 0xFF, HandlerTable.ADMIN, CMMConsoleMediaHandlers::iso);
	}

	/* ------------------------------------------------------------------ serial console */

	static boolean bladeOk(BMCState s, int blade) {
		return blade >= 1 && blade <= 20 && s.getInt("blade " + blade, "present", 1) != 0;
	}

	static String prompt(int blade) {
		return "blade" + blade + "$ ";
	}

	/** The text waiting to be read, starting with the banner on first use. */
	static String out(BMCState s, int blade) {
		String sec = "sol " + blade;
		String out = s.get(sec, "out");
		if (out == null) {
			out = "\r\nSerial console of blade " + blade + "\r\n" + prompt(blade);
		}
		return out;
	}

	static synchronized byte[] solWrite(Request rq) {
		BMCState s = rq.state;
		int blade = rq.u8(0);
		if (!bladeOk(s, blade)) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		String sec = "sol " + blade;
		StringBuilder out = new StringBuilder(out(s, blade));
		StringBuilder line = new StringBuilder(s.get(sec, "line", ""));
		String typed = new String(rq.data, 1, rq.data.length - 1, StandardCharsets.ISO_8859_1);
		for (char c : typed.toCharArray()) {
			if (c == '\r' || c == '\n') {
				out.append("\r\n");
				if (line.length() > 0) {
					out.append("You typed: ").append(line).append("\r\n");
				}
				out.append(prompt(blade));
				line.setLength(0);
			} else if (c == 8 || c == 127) {
				if (line.length() > 0) {
					line.setLength(line.length() - 1);
					out.append("\b \b");
				}
			} else if (c >= 32) {
				line.append(c);
				out.append(c);
			}
		}
		s.set(sec, "out", out.toString());
		s.set(sec, "line", line.toString());
		return Handler.ok();
	}

	static synchronized byte[] solRead(Request rq) {
		BMCState s = rq.state;
		int blade = rq.u8(0);
		if (!bladeOk(s, blade)) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		String out = out(s, blade);
		int n = Math.min(MAX_READ, out.length());
		s.set("sol " + blade, "out", out.substring(n));
		return Handler.ok(out.substring(0, n).getBytes(StandardCharsets.ISO_8859_1));
	}

	/* ------------------------------------------------------------------ floppy image */

	static synchronized byte[] floppy(Request rq) {
		BMCState s = rq.state;
		switch (rq.u8(0)) {
		case IPMICMMVirtualMediaCommand.FLOPPY_START: {
			int size = Bytes.le32(rq.data, 1);
			if (size <= 0 || size > IPMICMMVirtualMediaCommand.FLOPPY_MAX_SIZE) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			floppies.put(s, new byte[size]);
			s.set(VM, "floppy.name", new String(rq.data, 5, rq.data.length - 5, StandardCharsets.UTF_8));
			s.set(VM, "floppy.size", "" + size);
			s.set(VM, "floppy.received", "0");
			s.set(VM, "floppy.present", "0");
			return Handler.ok();
		}
		case IPMICMMVirtualMediaCommand.FLOPPY_WRITE: {
			byte[] image = floppies.get(s);
			int offset = Bytes.le32(rq.data, 1);
			int n = rq.data.length - 5;
			if (image == null) {
				return Handler.error(Handler.CC_NOT_IN_STATE);
			}
			if (offset < 0 || offset + n > image.length || n > IPMICMMVirtualMediaCommand.FLOPPY_CHUNK) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			System.arraycopy(rq.data, 5, image, offset, n);
			s.set(VM, "floppy.received", "" + (s.getInt(VM, "floppy.received", 0) + n));
			return Handler.ok();
		}
		case IPMICMMVirtualMediaCommand.FLOPPY_FINISH: {
			byte[] image = floppies.get(s);
			if (image == null) {
				return Handler.error(Handler.CC_NOT_IN_STATE);
			}
			if (s.getInt(VM, "floppy.received", 0) < image.length) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(VM, "floppy.present", "1");
			return Handler.ok();
		}
		case IPMICMMVirtualMediaCommand.FLOPPY_STATUS: {
			boolean present = s.getInt(VM, "floppy.present", 0) == 1;
			byte[] r = new byte[5];
			r[0] = (byte) (present ? 1 : 0);
			if (present) {
				Bytes.putLe32(r, 1, s.getInt(VM, "floppy.size", 0));
				r = Bytes.concat(r, s.get(VM, "floppy.name", "").getBytes(StandardCharsets.UTF_8));
			}
			return Handler.ok(r);
		}
		case IPMICMMVirtualMediaCommand.FLOPPY_REMOVE:
			floppies.remove(s);
			s.set(VM, "floppy.present", "0");
			s.set(VM, "floppy.name", "");
			s.set(VM, "floppy.size", "0");
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	/* ------------------------------------------------------------------ ISO share */

	static final String[] ISO_FIELDS = { "iso.host", "iso.path", "iso.user", "iso.password" };

	static synchronized byte[] iso(Request rq) {
		BMCState s = rq.state;
		switch (rq.u8(0)) {
		case IPMICMMVirtualMediaCommand.ISO_SET: {
			int field = rq.u8(1);
			if (field >= ISO_FIELDS.length) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(VM, ISO_FIELDS[field], new String(rq.data, 2, rq.data.length - 2, StandardCharsets.UTF_8));
			return Handler.ok();
		}
		case IPMICMMVirtualMediaCommand.ISO_GET: {
			int field = rq.u8(1);
			if (field >= ISO_FIELDS.length) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			String v = field == IPMICMMVirtualMediaCommand.ISO_PASSWORD ? "" : s.get(VM, ISO_FIELDS[field], "");
			return Handler.ok(v.getBytes(StandardCharsets.UTF_8));
		}
		case IPMICMMVirtualMediaCommand.ISO_MOUNT: {
			String host = s.get(VM, "iso.host", "").trim();
			String path = s.get(VM, "iso.path", "").trim();
			if (host.length() == 0 || !path.toLowerCase().endsWith(".iso")) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			s.set(VM, "iso.mounted", "1");
			return Handler.ok();
		}
		case IPMICMMVirtualMediaCommand.ISO_UNMOUNT:
			s.set(VM, "iso.mounted", "0");
			return Handler.ok();
		case IPMICMMVirtualMediaCommand.ISO_STATUS:
			return Handler.ok((byte) s.getInt(VM, "iso.mounted", 0));
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}
}
