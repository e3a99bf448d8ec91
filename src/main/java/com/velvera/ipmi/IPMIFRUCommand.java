package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a FRU device: Get FRU Inventory Area Info (0A/10) [fru id] -> [size LSB, size MSB, access],
 * then Read FRU Data (0A/11) [fru id, offset LSB, offset MSB, count] -> [count read, data] in chunks
 * of READ_CHUNK bytes (smaller when the BMC refuses the size); then parses the common header and
 * the board and product areas.
 */
public class IPMIFRUCommand extends IPMICommand {
	public static final byte NETFN_STORAGE = 0x0A;
	public static final byte CMD_GET_FRU_INVENTORY_AREA_INFO = 0x10;
	public static final byte CMD_READ_FRU_DATA = 0x11;
	public static final int READ_CHUNK = 32;

	public IPMIFRUCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** @return the parsed areas, or null when the FRU cannot be read or has no valid common header */
	public FRUInfo getFRUData(byte fruId) {
		try {
			byte[] fru = readFRU(fruId);
			return parse(fru);
		} catch (IPMIException e) {
			return null;
		}
	}

	/** The whole FRU image. */
	private byte[] readFRU(byte fruId) throws IPMIException {
		IPMIMessage reply = send(CMD_GET_FRU_INVENTORY_AREA_INFO, new byte[] { fruId });
		// At least three bytes are needed: size LSB, size MSB and the access byte.
		if (reply.completionCode != 0 || reply.data.length < 3) {
			throw new IPMIException("Get FRU Inventory Area Info failed", reply);
		}
		// For example, data 00 01 gives a size of 256 bytes.
		int size = ByteUtility.twoBytesToIntLSB(reply.data, 0);
		// Access bit 0 set means the device is addressed in 16-bit words. Offsets and counts are
		// then halved, and the reply count is in words.
		boolean words = (reply.data[2] & 0x01) != 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int chunk = READ_CHUNK;
		while (out.size() < size) {
			int count = Math.min(chunk, size - out.size());
			int offset = out.size();
			if (words) {
				// Byte position 64 becomes word offset 32, and 32 bytes become 16 words. A single
				// leftover byte still asks for one word.
				offset /= 2;
				count = Math.max(1, count / 2);
			}
			reply = send(CMD_READ_FRU_DATA, new byte[] { fruId, (byte) offset, (byte) (offset >> 8), (byte) count });
			int cc = reply.completionCode & 0xFF;
			// These codes mean the BMC refuses the request size. The chunk halves 32, 16, 8, 4 and
			// the same offset is retried; once at 4, the code is an error.
			if ((cc == 0xC7 || cc == 0xC8 || cc == 0xCA) && chunk > 4) {
				chunk /= 2;
				continue;
			}
			if (cc != 0 || reply.data.length < 1) {
				throw new IPMIException("Read FRU Data failed at offset " + out.size(), reply);
			}
			// No more is taken than the reply actually holds. A word count is doubled to bytes.
			int n = Math.min((reply.data[0] & 0xFF) * (words ? 2 : 1), reply.data.length - 1);
			// A zero count would never advance the offset, so it ends the read here.
			if (n <= 0) {
				throw new IPMIException("Read FRU Data returned no data at offset " + out.size(), reply);
			}
			out.write(reply.data, 1, n);
		}
		byte[] b = out.toByteArray();
		// Word reads can overshoot by one byte, so the image is trimmed to the announced size.
		return b.length > size ? java.util.Arrays.copyOf(b, size) : b;
	}

	static FRUInfo parse(byte[] fru) {
		// A common header is 8 bytes, format version 1, and all 8 bytes must sum to 0 modulo 256.
		if (fru.length < 8 || fru[0] != 0x01 || sum(fru, 0, 8) != 0) {
			return null;
		}
		FRUInfo info = new FRUInfo();
		// Area offsets count in 8-byte units: header byte 3 = 1 puts the board area at byte 8.
		int board = (fru[3] & 0xFF) * 8;
		// Board area layout: version, length in 8-byte units, language, 3-byte manufacturing time,
		// then the fields from offset 6.
		if (board != 0 && board + 6 <= fru.length) {
			FRUInfo.Board b = info.fru.board;
			b.languageCode = fru[board + 2];
			b.mfgDateTime = ByteUtility.getBytes(fru, board + 3, 3);
			// A one-element array lets field() advance the shared position.
			int[] p = { board + 6 };
			// The end is clamped to the image, so an area length reaching past the data reads no
			// further.
			int end = Math.min(fru.length, board + (fru[board + 1] & 0xFF) * 8);
			b.boardManufacturer = field(fru, p, end);
			b.boardProductName = field(fru, p, end);
			b.boardSerialNumber = field(fru, p, end);
			b.boardPartNumber = field(fru, p, end);
		}
		int product = (fru[4] & 0xFF) * 8;
		if (product != 0 && product + 3 <= fru.length) {
			FRUInfo.Product r = info.fru.product;
			// Product area fields start after version, length and language.
			int[] p = { product + 3 };
			int end = Math.min(fru.length, product + (fru[product + 1] & 0xFF) * 8);
			r.productManufacturerName = field(fru, p, end);
			r.productName = field(fru, p, end);
			r.productPartModelNumber = field(fru, p, end);
			r.productVersion = field(fru, p, end);
			r.productSerialNumber = field(fru, p, end);
			r.assetTag = field(fru, p, end);
		}
		return info;
	}

	/** One type/length field at p[0] (advanced past it); empty at the end marker C1 or the area end. */
	static byte[] field(byte[] b, int[] p, int end) {
		// At C1 the position is not advanced, so every later field of the area also comes back
		// empty.
		if (p[0] >= end || (b[p[0]] & 0xFF) == 0xC1) {
			return new byte[0];
		}
		int typeLength = b[p[0]] & 0xFF;
		// The type is in the top two bits and the length in the low six. The length is clipped so
		// the read stays inside the area.
		int length = Math.min(typeLength & 0x3F, end - p[0] - 1);
		byte[] raw = ByteUtility.getBytes(b, p[0] + 1, length);
		p[0] += 1 + length;
		switch (typeLength >> 6) {
		case 0: // binary
			// Binary fields are returned as hex text.
			return ByteUtility.bytesToHexNoSpace(raw).getBytes(StandardCharsets.ISO_8859_1);
		case 1: // BCD plus
			StringBuilder sb = new StringBuilder();
			for (byte x : raw) {
				sb.append(bcdPlus(x >> 4 & 0x0F)).append(bcdPlus(x & 0x0F));
			}
			return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		case 2: // 6-bit ASCII, packed little endian
			StringBuilder s6 = new StringBuilder();
			int bits = 0;
			int acc = 0;
			for (byte x : raw) {
				// Characters are 6 bits each, low bits first, plus 0x20, so 0x21 gives 'A'. Three
				// bytes give four characters, and leftover bits under 6 are dropped.
				acc |= (x & 0xFF) << bits;
				bits += 8;
				while (bits >= 6) {
					s6.append((char) ((acc & 0x3F) + 0x20));
					acc >>= 6;
					bits -= 6;
				}
			}
			return s6.toString().getBytes(StandardCharsets.ISO_8859_1);
		default: // 8-bit ASCII
			return raw;
		}
	}

	private static char bcdPlus(int d) {
		// BCD plus digits: 0-9, A space, B dash, C period; anything else shows '?'.
		return d < 10 ? (char) ('0' + d) : d == 0x0A ? ' ' : d == 0x0B ? '-' : d == 0x0C ? '.' : '?';
	}

	static int sum(byte[] b, int offset, int length) {
		int s = 0;
		for (int i = offset; i < offset + length; i++) {
			s += b[i];
		}
		// Signed bytes are summed and only the low 8 bits kept. A valid header sums to 0.
		return s & 0xFF;
	}

	private IPMIMessage send(byte cmd, byte[] data) throws IPMIException {
		if (ipmiInterface == null) {
			throw new IPMIException("No session (FRU " + ByteUtility.byteToHex(cmd) + ")");
		}
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_STORAGE << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (FRU " + ByteUtility.byteToHex(cmd) + ")");
		}
		return reply;
	}
}
