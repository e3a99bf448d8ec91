// Stand-in for a BMC's firmware update (the OEM update sequence of IPMIAMIYAFUCommand) in the BMC stand-in.
package standin;

import com.velvera.ipmi.FirmwareImage;
import com.velvera.ipmi.IPMIAMIYAFUCommand;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

/**
 * Answers IPMIAMIYAFUCommand.CMD_FIRMWARE_UPDATE with the client's own constants (the steps are in
 * its class comment), for every family. The upload lives in memory per device. The BMC reads the
 * image header itself (format in FirmwareImage's class comment: magic, board kind, version); the kind
 * it takes is the seed's "flash.kind", else the one FirmwareImage.kindFor gives for its GUID.
 * <p>
 * While in update mode, Get Device ID shows bit 7 of firmware revision 1. Activate writes the image's
 * version into "firmware" (so Get Device ID reports it), counts "flash.count", keeps "flash.preserve"
 * and "flash.kind.installed"; with preserve 0 it puts back the seed's "lan..." sections. As a
 * restarting BMC does, it drops every session "flash.reboot.ms" (default 2000) milliseconds after the
 * reply (not for a device behind a bridged channel). Privilege: administrator.
 */
public class FlashHandlers {
	static final Map<BMCState, Upload> uploads = new IdentityHashMap<BMCState, Upload>();

	static class Upload {
		byte[] data;
		int received;
		int preserve = 1;
	}

	public static void register(HandlerTable t) {
		t.register(IPMIAMIYAFUCommand.NETFN_OEM, IPMIAMIYAFUCommand.CMD_FIRMWARE_UPDATE & 0xFF, HandlerTable.ADMIN,
				FlashHandlers::handle);
	}

	static synchronized byte[] handle(Request rq) {
		BMCState s = rq.state;
		int step = rq.u8(0);
		Upload u = uploads.get(s);
		if (step == IPMIAMIYAFUCommand.FW_ENTER) {
			int size = Bytes.le32(rq.data, 1);
			if (size <= FirmwareImage.HEADER_SIZE || size > FirmwareImage.MAX_SIZE) {
				return Handler.error(Handler.CC_OUT_OF_SPACE);
			}
			u = new Upload();
			u.data = new byte[size];
			uploads.put(s, u);
			setUpdateBit(s, true);
			return Handler.ok();
		}
		if (u == null) {
			return Handler.error(Handler.CC_NOT_IN_STATE);
		}
		switch (step) {
		case IPMIAMIYAFUCommand.FW_PRESERVE:
			if (rq.u8(1) > 1) {
				return Handler.error(Handler.CC_INVALID_FIELD);
			}
			u.preserve = rq.u8(1);
			return Handler.ok();
		case IPMIAMIYAFUCommand.FW_WRITE: {
			int offset = Bytes.le32(rq.data, 1);
			int n = rq.data.length - 5;
			if (n < 1 || n > IPMIAMIYAFUCommand.FW_BLOCK) {
				return Handler.error(Handler.CC_REQUEST_LENGTH);
			}
			if (offset < 0 || offset > u.received || offset + n > u.data.length) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			System.arraycopy(rq.data, 5, u.data, offset, n);
			u.received = Math.max(u.received, offset + n);
			byte[] reply = new byte[4];
			Bytes.putLe32(reply, 0, u.received);
			return Handler.ok(reply);
		}
		case IPMIAMIYAFUCommand.FW_VERIFY: {
			if (u.received < u.data.length) {
				return Handler.error(IPMIAMIYAFUCommand.CC_INCOMPLETE);
			}
			CRC32 crc = new CRC32();
			crc.update(u.data);
			if ((int) crc.getValue() != Bytes.le32(rq.data, 1)) {
				return Handler.error(IPMIAMIYAFUCommand.CC_CHECKSUM);
			}
			return header(s, u.data) == null ? Handler.error(IPMIAMIYAFUCommand.CC_BAD_IMAGE) : Handler.ok();
		}
		case IPMIAMIYAFUCommand.FW_ACTIVATE: {
			if (u.received < u.data.length) {
				return Handler.error(IPMIAMIYAFUCommand.CC_INCOMPLETE);
			}
			int[] version = header(s, u.data);
			if (version == null) {
				return Handler.error(IPMIAMIYAFUCommand.CC_BAD_IMAGE);
			}
			uploads.remove(s);
			s.set("firmware", Bytes.hex(version[0]) + " " + Bytes.hex(version[1]));
			s.set("flash.count", "" + (s.getInt("", "flash.count", 0) + 1));
			s.set("flash.preserve", "" + u.preserve);
			s.set("flash.kind.installed", acceptedKind(s));
			if (u.preserve == 0) {
				resetLan(s);
			}
			if (rq.channel < 0) {
				long delay = s.getInt("", "flash.reboot.ms", 2000);
				BMCStandIn bmc = rq.bmc;
				new Timer("flash reboot", true).schedule(new TimerTask() {
					public void run() {
						bmc.sessions().clear();
					}
				}, Math.max(0, delay));
			}
			return Handler.ok((byte) version[0], (byte) version[1]);
		}
		case IPMIAMIYAFUCommand.FW_EXIT:
			uploads.remove(s);
			setUpdateBit(s, false);
			return Handler.ok();
		default:
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
	}

	/**
	 * The BMC's own reading of the image header.
	 *
	 * @return {major, minor (BCD)}, or null when the bytes are not an image of the kind this board takes
	 */
	static int[] header(BMCState s, byte[] b) {
		if (b.length <= FirmwareImage.HEADER_SIZE) {
			return null;
		}
		String magic = new String(b, 0, 8, StandardCharsets.ISO_8859_1);
		String kind = new String(b, 8, 8, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
		String version = new String(b, 16, 8, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
		if (!magic.equals("VLVFWIMG") || !kind.equals(acceptedKind(s)) || !version.matches("[0-9]{1,3}\\.[0-9][0-9]")) {
			return null;
		}
		int dot = version.indexOf('.');
		int major = Integer.parseInt(version.substring(0, dot));
		if (major > 127) {
			return null;
		}
		return new int[] { major, Integer.parseInt(version.substring(dot + 1), 16) };
	}

	static String acceptedKind(BMCState s) {
		String kind = FirmwareImage.kindFor(Bytes.fit(s.getBytes("", "guid"), 16, 0));
		return s.get("", "flash.kind", kind == null ? "" : kind);
	}

	/** Get Device ID's "update in progress" bit: bit 7 of firmware revision 1. */
	static void setUpdateBit(BMCState s, boolean on) {
		byte[] fw = Bytes.fit(s.getBytes("", "firmware"), 2, 0);
		fw[0] = (byte) (on ? fw[0] | 0x80 : fw[0] & 0x7F);
		s.set("firmware", Bytes.hex(fw));
	}

	/** Preserve 0: the LAN settings go back to the seed's. */
	static void resetLan(BMCState s) {
		try {
			BMCState seed = BMCState.load(s.family);
			for (String name : seed.sectionNames("lan")) {
				s.section(name).clear();
				s.section(name).putAll(seed.section(name));
			}
		} catch (IOException e) {
			// no seed: nothing to put back
		}
	}
}
