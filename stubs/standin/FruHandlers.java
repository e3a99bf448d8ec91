// Stand-in for a BMC's FRU inventory devices: Get FRU Inventory Area Info and Read FRU Data in the BMC stand-in.
package standin;

import java.io.ByteArrayOutputStream;

/**
 * Storage requests (netFn 0A) for FRU devices: Get FRU Inventory Area Info (10) [id] -> [size LSB,
 * size MSB, 00 (byte access)]; Read FRU Data (11) [id, offset LSB, offset MSB, count] -> [count,
 * data], at most MAX_READ bytes (else C8), nothing beyond the end (C9). A FRU id without a section
 * gives CB. The image (IPMI FRU Information Storage Definition v1.0: common header, board area,
 * product area, 8-bit ASCII fields) is built from the seed section "fru ID":
 * <pre>
 * [fru 2]
 * board.mfg.minutes = 14762880          minutes since 1996-01-01 00:00
 * board.manufacturer = "Velvera"        also board.product, board.serial, board.part
 * product.manufacturer = "Velvera"      also product.name, product.part, product.version,
 *                                       product.serial, product.asset
 * </pre>
 */
public class FruHandlers {
	public static final int GET_FRU_INVENTORY_AREA_INFO = 0x10;
	public static final int READ_FRU_DATA = 0x11;
	public static final int MAX_READ = 32;

	public static void register(HandlerTable t) {
		t.register(HandlerTable.NETFN_STORAGE, GET_FRU_INVENTORY_AREA_INFO, HandlerTable.USER, FruHandlers::areaInfo);
		t.register(HandlerTable.NETFN_STORAGE, READ_FRU_DATA, HandlerTable.USER, FruHandlers::read);
	}

	static byte[] areaInfo(Request rq) {
		byte[] fru = image(rq.state, rq.u8(0));
		if (fru == null) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		return Handler.ok((byte) fru.length, (byte) (fru.length >> 8), (byte) 0);
	}

	static byte[] read(Request rq) {
		byte[] fru = image(rq.state, rq.u8(0));
		if (fru == null) {
			return Handler.error(Handler.CC_NOT_PRESENT);
		}
		int offset = rq.u8(1) | rq.u8(2) << 8;
		int count = rq.u8(3);
		if (count > MAX_READ) {
			return Handler.error(0xC8);
		}
		if (offset >= fru.length) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		count = Math.min(count, fru.length - offset);
		byte[] r = new byte[1 + count];
		r[0] = (byte) count;
		System.arraycopy(fru, offset, r, 1, count);
		return Handler.ok(r);
	}

	/** The FRU image of the seed section "fru ID", or null. */
	static byte[] image(BMCState s, int id) {
		String f = "fru " + id;
		if (!s.hasSection(f)) {
			return null;
		}
		ByteArrayOutputStream board = new ByteArrayOutputStream();
		board.write(0x01);
		board.write(0);
		board.write(0); // language: English
		int minutes = s.getInt(f, "board.mfg.minutes", 0);
		board.write(minutes);
		board.write(minutes >> 8);
		board.write(minutes >> 16);
		for (String k : new String[] { "board.manufacturer", "board.product", "board.serial", "board.part" }) {
			field(board, s, f, k);
		}
		field(board, s, f, null); // FRU file ID, empty
		byte[] b = area(board);

		ByteArrayOutputStream product = new ByteArrayOutputStream();
		product.write(0x01);
		product.write(0);
		product.write(0);
		for (String k : new String[] { "product.manufacturer", "product.name", "product.part", "product.version",
				"product.serial", "product.asset" }) {
			field(product, s, f, k);
		}
		field(product, s, f, null);
		byte[] p = area(product);

		byte[] header = { 0x01, 0, 0, 1, (byte) (1 + b.length / 8), 0, 0, 0 };
		header[7] = (byte) -sum(header, 7);
		return Bytes.concat(Bytes.concat(header, b), p);
	}

	static void field(ByteArrayOutputStream out, BMCState s, String section, String key) {
		byte[] t = key == null ? new byte[0] : Bytes.parse(s.get(section, key, ""));
		int n = Math.min(t.length, 63);
		out.write(0xC0 | n);
		out.write(t, 0, n);
	}

	/** End marker, padding to 8 bytes, length and checksum. */
	static byte[] area(ByteArrayOutputStream out) {
		out.write(0xC1);
		while ((out.size() + 1) % 8 != 0) {
			out.write(0);
		}
		out.write(0);
		byte[] a = out.toByteArray();
		a[1] = (byte) (a.length / 8);
		a[a.length - 1] = (byte) -sum(a, a.length - 1);
		return a;
	}

	static int sum(byte[] b, int length) {
		int s = 0;
		for (int i = 0; i < length; i++) {
			s += b[i];
		}
		return s;
	}
}
