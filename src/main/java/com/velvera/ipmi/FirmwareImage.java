package com.velvera.ipmi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A BMC firmware image file as this project's flash tools (shell flashw, the flash dialogs) send it
 * with IPMIAMIYAFUCommand. The file is a 32-byte header, all ASCII, then the firmware itself:
 * <pre>
 * offset size
 *  0      8   magic "VLVFWIMG"
 *  8      8   board kind the image is built for, padded with spaces or NULs:
 *               X8     X8 AMI boards (ami, ami-addon, ami-onboard, ami-simbl; the *.ima files)
 *               X9     X9 ATEN boards (aten-x9, aten-renesas, aten-renesas-addon)
 *               X10    X10 ATEN boards (aten-x10)
 *               MNODE  MicroBlade and SuperBlade nodes (microblade-node, aten-superblade)
 *               MCMM   MicroBlade CMM (microblade-cmm)
 *               AMIX9  AMI X9 boards (ami-x9)
 *               AMIX10 AMI Aspeed boards (ami-aspeed)
 *               PP     boards with the Peppercon management chip (peppercon, peppercon-nokvm, simbl, osa)
 * 16      8   firmware version "MAJOR.MINOR", padded likewise: MAJOR 0-127, MINOR exactly two
 *             decimal digits (Get Device ID reports them as firmware revision 1 and 2, the minor in BCD:
 *             "3.62" is 03 62)
 * 24      8   reserved (spaces or NULs)
 * 32    1..   the firmware, at least one byte; the whole file is at most MAX_SIZE bytes
 * </pre>
 * For example: <code>printf 'VLVFWIMGX10     3.62            ' &gt; fw.bin; head -c 300000 /dev/urandom &gt;&gt; fw.bin</code>
 */
public class FirmwareImage {
	public static final String MAGIC = "VLVFWIMG";
	public static final int HEADER_SIZE = 32;
	public static final int MAX_SIZE = 64 * 1024 * 1024;

	public static final String KIND_X8 = "X8";
	public static final String KIND_X9 = "X9";
	public static final String KIND_X10 = "X10";
	public static final String KIND_MICRO_NODE = "MNODE";
	public static final String KIND_MICRO_CMM = "MCMM";
	public static final String KIND_AMI_X9 = "AMIX9";
	public static final String KIND_AMI_X10 = "AMIX10";
	public static final String KIND_PEPPERCON = "PP";

	/** The whole file, header included. */
	public final byte[] bytes;
	public final String kind;
	public final int major;
	/** The minor version as Get Device ID sends it (BCD: "62" is 0x62). */
	public final int minor;

	private FirmwareImage(byte[] bytes, String kind, int major, int minor) {
		this.bytes = bytes;
		this.kind = kind;
		this.major = major;
		this.minor = minor;
	}

	/** @return the image in the file, or null when the file is not a firmware image */
	public static FirmwareImage read(String path) throws IOException {
		File f = new File(path);
		if (!f.isFile() || f.length() <= HEADER_SIZE || f.length() > MAX_SIZE) {
			return null;
		}
		return parse(Files.readAllBytes(f.toPath()));
	}

	/** @return the image, or null when the bytes are not a firmware image */
	public static FirmwareImage parse(byte[] b) {
		if (b == null || b.length <= HEADER_SIZE || b.length > MAX_SIZE) {
			return null;
		}
		if (!MAGIC.equals(field(b, 0))) {
			return null;
		}
		String kind = field(b, 8);
		String version = field(b, 16);
		if (kind.length() == 0 || !version.matches("[0-9]{1,3}\\.[0-9]{2}")) {
			return null;
		}
		int dot = version.indexOf('.');
		int major = Integer.parseInt(version.substring(0, dot));
		if (major > 127) {
			return null;
		}
		int minor = Integer.parseInt(version.substring(dot + 1), 16);
		return new FirmwareImage(b, kind, major, minor);
	}

	/** An 8-byte header field without its padding. */
	private static String field(byte[] b, int offset) {
		String s = new String(b, offset, 8, StandardCharsets.ISO_8859_1);
		return s.replace('\0', ' ').trim();
	}

	/** "MAJOR.MINOR", as the header says it. */
	public String getVersion() {
		return major + "." + String.format("%02X", minor);
	}

	/** The image kind a board of this system GUID takes, or null when it takes none. */
	public static String kindFor(byte[] guid) {
		if (IPMIMessagingCommand.isAMIGUID(guid) || IPMIMessagingCommand.isAMIAddOnGUID(guid)
				|| IPMIMessagingCommand.isAMIOnBoardGUID(guid) || IPMIMessagingCommand.isAMISIMBLGUID(guid)) {
			return KIND_X8;
		}
		if (IPMIMessagingCommand.isATENGUID(guid)) {
			return KIND_X9;
		}
		if (IPMIMessagingCommand.isATENAspeedGUID(guid)) {
			return KIND_X10;
		}
		if (IPMIMessagingCommand.isMicroBladeNodeGUID(guid) || IPMIMessagingCommand.isATENSuperBladeGUID(guid)) {
			return KIND_MICRO_NODE;
		}
		if (IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) {
			return KIND_MICRO_CMM;
		}
		if (IPMIMessagingCommand.isAMIX9GUID(guid)) {
			return KIND_AMI_X9;
		}
		if (IPMIMessagingCommand.isAMIAspeedGUID(guid)) {
			return KIND_AMI_X10;
		}
		if (IPMIMessagingCommand.isPepperconGUID(guid) || IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)
				|| IPMIMessagingCommand.isSIMBL(guid) || IPMIMessagingCommand.isOSAGUID(guid)) {
			return KIND_PEPPERCON;
		}
		return null;
	}
}
