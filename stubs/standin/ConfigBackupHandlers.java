// Stand-in for a BMC's configuration backup and restore (OEM requests) in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMIOEMCommand;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Answers IPMIOEMCommand.CMD_CONFIG_BACKUP and CMD_CONFIG_RESTORE with the client's own constants
 * (the request layout is in IPMIOEMCommand's class comment). The configuration is this device's
 * named values as text, one "section|key=value" line each, after a first line
 * "standin-config FAMILY": the top section (less the values of IDENTITY) and every section whose
 * name starts with one of SECTIONS. Restore refuses (0xCC) a blob of another family, a wrong size, or,
 * when asked to verify, a wrong CRC-32. Restore leaves the device's MAC alone, and option 1 its IP
 * address and subnet mask too. Privilege: backup operator, restore administrator.
 */
public class ConfigBackupHandlers {
	static final String MAGIC = "standin-config ";
	/** top-section values that describe the device or its state rather than its configuration */
	static final List<String> IDENTITY = Arrays.asList("guid", "family", "handlers", "description", "channel", "device.id",
			"device.revision", "firmware", "ipmi.version", "device.support", "manufacturer", "product", "aux.firmware", "power",
			"chassis.last.event");
	/** the sections that hold the device's settings */
	static final List<String> SECTIONS = Arrays.asList("lan", "destination ", "pef", "chassis", "keyboard mouse", "misc");
	/** "section|key" of the device's own MAC, and of its IP address and subnet mask */
	static final List<String> MAC = Arrays.asList("|lan.mac", "lan|mac");
	static final List<String> ADDRESS = Arrays.asList("lan|ip", "lan|mask");

	/** Backup snapshot or restore upload in progress, per device. */
	static final Map<BMCState, byte[]> snapshots = new IdentityHashMap<BMCState, byte[]>();
	static final Map<BMCState, Upload> uploads = new IdentityHashMap<BMCState, Upload>();

	static class Upload {
		int option;
		int size;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	public static void register(HandlerTable t) {
		t.register(IPMIOEMCommand.NETFN_OEM, IPMIOEMCommand.CMD_CONFIG_BACKUP & 0xFF, HandlerTable.OPERATOR,
				ConfigBackupHandlers::backup);
		t.register(IPMIOEMCommand.NETFN_OEM, IPMIOEMCommand.CMD_CONFIG_RESTORE & 0xFF, HandlerTable.ADMIN,
				ConfigBackupHandlers::restore);
	}

	static synchronized byte[] backup(Request rq) {
		switch (rq.u8(0)) {
		case IPMIOEMCommand.CONFIG_BACKUP_PREPARE: {
			byte[] blob = snapshot(rq.state);
			snapshots.put(rq.state, blob);
			byte[] reply = new byte[8];
			Bytes.putLe32(reply, 0, blob.length);
			Bytes.putLe32(reply, 4, crc(blob));
			return Handler.ok(reply);
		}
		case IPMIOEMCommand.CONFIG_BACKUP_READ: {
			byte[] blob = snapshots.get(rq.state);
			if (blob == null) {
				return Handler.error(Handler.CC_NOT_IN_STATE);
			}
			int offset = Bytes.le32(rq.data, 1);
			int count = Math.min(rq.u8(5), IPMIOEMCommand.CONFIG_CHUNK);
			if (offset < 0 || offset > blob.length) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			count = Math.min(count, blob.length - offset);
			byte[] chunk = new byte[count];
			System.arraycopy(blob, offset, chunk, 0, count);
			return Handler.ok(chunk);
		}
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	static synchronized byte[] restore(Request rq) {
		switch (rq.u8(0)) {
		case IPMIOEMCommand.CONFIG_RESTORE_START: {
			if (rq.u8(1) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			Upload u = new Upload();
			u.option = rq.u8(1);
			u.size = Bytes.le32(rq.data, 2);
			uploads.put(rq.state, u);
			return Handler.ok();
		}
		case IPMIOEMCommand.CONFIG_RESTORE_WRITE: {
			Upload u = uploads.get(rq.state);
			if (u == null) {
				return Handler.error(Handler.CC_NOT_IN_STATE);
			}
			if (Bytes.le32(rq.data, 1) != u.data.size()) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			u.data.write(rq.data, 5, rq.data.length - 5);
			return u.data.size() > u.size ? Handler.error(Handler.CC_OUT_OF_SPACE) : Handler.ok();
		}
		case IPMIOEMCommand.CONFIG_RESTORE_FINISH: {
			Upload u = uploads.remove(rq.state);
			if (u == null) {
				return Handler.error(Handler.CC_NOT_IN_STATE);
			}
			byte[] blob = u.data.toByteArray();
			if (blob.length != u.size || (rq.u8(1) != 0 && crc(blob) != Bytes.le32(rq.data, 2))) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			return apply(rq.state, blob, u.option == 1) ? Handler.ok() : Handler.error(Handler.CC_INVALID_FIELD);
		}
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	/** The configuration text of a device. */
	static byte[] snapshot(BMCState s) {
		StringBuilder sb = new StringBuilder(MAGIC + s.family + "\n");
		List<String> names = new ArrayList<String>();
		names.add("");
		for (String prefix : SECTIONS) {
			names.addAll(s.sectionNames(prefix));
		}
		for (String name : names) {
			for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(s.section(name).entrySet())) {
				if (name.isEmpty() && IDENTITY.contains(e.getKey())) {
					continue;
				}
				sb.append(name).append('|').append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Sets the values of a configuration text; false when it is not one of this family. */
	static boolean apply(BMCState s, byte[] blob, boolean keepAddress) {
		String[] lines = new String(blob, StandardCharsets.UTF_8).split("\n");
		if (!lines[0].equals(MAGIC + s.family)) {
			return false;
		}
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].indexOf('|') < 0 || lines[i].indexOf('=', lines[i].indexOf('|')) < 0) {
				return false;
			}
		}
		for (int i = 1; i < lines.length; i++) {
			int bar = lines[i].indexOf('|');
			int eq = lines[i].indexOf('=', bar + 1);
			String name = lines[i].substring(0, eq);
			if (MAC.contains(name) || keepAddress && ADDRESS.contains(name)) {
				continue;
			}
			s.set(lines[i].substring(0, bar), lines[i].substring(bar + 1, eq), lines[i].substring(eq + 1));
		}
		return true;
	}

	static int crc(byte[] b) {
		CRC32 crc = new CRC32();
		crc.update(b);
		return (int) crc.getValue();
	}
}
