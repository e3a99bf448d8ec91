package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;

/**
 * Virtual media of a blade-chassis CMM (netFn OEM 30): a floppy image uploaded into the CMM, and an
 * ISO image on a network (Windows/SMB) share that the CMM mounts. Both are then offered to the blade
 * that holds the KVM. One sub-function byte follows the command:
 * <pre>
 * CMD_FLOPPY  00 start  [size (4, LS byte first), file name]  -&gt; []       drops the old image
 *             01 write  [offset (4, LS byte first), data (at most FLOPPY_CHUNK)] -&gt; []
 *             02 finish []                                      -&gt; []       CC 0xCC when bytes are missing
 *             03 status []                                      -&gt; [present 0/1, size (4), file name]
 *             04 remove []                                      -&gt; []
 * CMD_ISO     00 set    [field, text]                           -&gt; []       fields: 0 host, 1 path, 2 user, 3 password
 *             01 get    [field]                                 -&gt; [text]   (the password reads empty)
 *             02 mount  []                                      -&gt; []       CC 0xCC when host or path is not usable
 *             03 unmount []                                     -&gt; []
 *             04 status []                                      -&gt; [0 not mounted, 1 mounted]
 * </pre>
 */
public class IPMICMMVirtualMediaCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_FLOPPY = (byte) 0xCA;
	public static final byte FLOPPY_START = 0x00;
	public static final byte FLOPPY_WRITE = 0x01;
	public static final byte FLOPPY_FINISH = 0x02;
	public static final byte FLOPPY_STATUS = 0x03;
	public static final byte FLOPPY_REMOVE = 0x04;
	/**
	 * A 1.44 MB image of 1474560 bytes takes 1474560 / 128 = 11520 write requests.
	 */
	public static final int FLOPPY_CHUNK = 128;
	/** a 2.88 MB floppy is the largest image the CMM takes */
	public static final int FLOPPY_MAX_SIZE = 2949120;
	public static final byte CMD_ISO = (byte) 0xCB;
	public static final byte ISO_SET = 0x00;
	public static final byte ISO_GET = 0x01;
	public static final byte ISO_MOUNT = 0x02;
	public static final byte ISO_UNMOUNT = 0x03;
	public static final byte ISO_STATUS = 0x04;
	public static final byte ISO_HOST = 0;
	public static final byte ISO_PATH = 1;
	public static final byte ISO_USER = 2;
	public static final byte ISO_PASSWORD = 3;

	/** What the floppy status tells. */
	public static class FloppyStatus {
		public boolean present;
		public long size;
		public String name = "";
	}

	public IPMICMMVirtualMediaCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public void startFloppyUpload(long size, String name) throws IPMIException {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		// The name is cut to its first 64 UTF-8 bytes, so a 100-byte name still gives a 69-byte
		// request.
		byte[] req = new byte[5 + Math.min(n.length, 64)];
		req[0] = FLOPPY_START;
		// Byte 0 is the sub-function, bytes 1-4 the image size with the least significant byte
		// first, and the name follows.
		ByteUtility.longTo4Bytes(req, 1, size);
		System.arraycopy(n, 0, req, 5, req.length - 5);
		send(CMD_FLOPPY, req);
	}

	/** One piece of the image, at most FLOPPY_CHUNK bytes. */
	public void writeFloppy(long offset, byte[] data, int length) throws IPMIException {
		// The caller keeps length at or below FLOPPY_CHUNK and within data. Offset is the byte
		// position in the image.
		byte[] req = new byte[5 + length];
		req[0] = FLOPPY_WRITE;
		ByteUtility.longTo4Bytes(req, 1, offset);
		System.arraycopy(data, 0, req, 5, length);
		send(CMD_FLOPPY, req);
	}

	public void finishFloppyUpload() throws IPMIException {
		send(CMD_FLOPPY, new byte[] { FLOPPY_FINISH });
	}

	public FloppyStatus getFloppyStatus() throws IPMIException {
		byte[] d = send(CMD_FLOPPY, new byte[] { FLOPPY_STATUS });
		FloppyStatus s = new FloppyStatus();
		// A reply shorter than five bytes keeps the defaults: not present, size 0, empty name.
		if (d.length >= 5) {
			s.present = d[0] != 0;
			s.size = ByteUtility.fourBytesToLongByLSBFirst(ByteUtility.getBytes(d, 1, 4));
			// The name has no length byte; it is everything after the size.
			s.name = new String(d, 5, d.length - 5, StandardCharsets.UTF_8);
		}
		return s;
	}

	public void removeFloppy() throws IPMIException {
		send(CMD_FLOPPY, new byte[] { FLOPPY_REMOVE });
	}

	/** field: ISO_HOST, ISO_PATH, ISO_USER or ISO_PASSWORD */
	public void setISOField(byte field, String text) throws IPMIException {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		// Text is cut to 200 UTF-8 bytes. Empty text sends only the sub-function and the field
		// byte.
		byte[] req = new byte[2 + Math.min(t.length, 200)];
		req[0] = ISO_SET;
		req[1] = field;
		System.arraycopy(t, 0, req, 2, req.length - 2);
		send(CMD_ISO, req);
	}

	public String getISOField(byte field) throws IPMIException {
		// The whole reply is the text, so an empty reply gives "".
		return new String(send(CMD_ISO, new byte[] { ISO_GET, field }), StandardCharsets.UTF_8);
	}

	public void mountISO() throws IPMIException {
		send(CMD_ISO, new byte[] { ISO_MOUNT });
	}

	public void unmountISO() throws IPMIException {
		send(CMD_ISO, new byte[] { ISO_UNMOUNT });
	}

	public boolean isISOMounted() throws IPMIException {
		byte[] d = send(CMD_ISO, new byte[] { ISO_STATUS });
		// Only the value 1 counts as mounted. An empty reply or any other value reads as not
		// mounted.
		return d.length > 0 && d[0] == 1;
	}

	private byte[] send(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		// 0x30 << 2 = 0xC0, the netFn in the upper six bits with LUN 0.
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (virtual media " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
