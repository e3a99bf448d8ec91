// Stand-in for a BMC firmware's byte helpers, used by the BMC stand-in: hex text, little-endian numbers and the seed files' byte notation.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small byte helpers of the BMC stand-in. The seed files write bytes as hex pairs separated by spaces
 * ("01 08 02", "0x7F" also accepted) and text in double quotes ("ABC"); both may be mixed on one line.
 */
public class Bytes {
	private static final String HEX = "0123456789ABCDEF";

	public static String hex(int b) {
		return "" + HEX.charAt((b >> 4) & 0x0F) + HEX.charAt(b & 0x0F);
	}

	public static String hex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; data != null && i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(hex(data[i]));
		}
		return sb.toString();
	}

	/** Hex pairs and quoted text to bytes; null or empty text gives no bytes. */
	public static byte[] parse(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (text == null) {
			return new byte[0];
		}
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '"') {
				int end = text.indexOf('"', i + 1);
				if (end < 0) {
					throw new IllegalArgumentException("unclosed quote in: " + text);
				}
				byte[] s = text.substring(i + 1, end).getBytes(StandardCharsets.ISO_8859_1);
				out.write(s, 0, s.length);
				i = end + 1;
			} else if (Character.isWhitespace(c) || c == ',') {
				i++;
			} else {
				int end = i;
				while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != ','
						&& text.charAt(end) != '"') {
					end++;
				}
				String token = text.substring(i, end);
				if (token.startsWith("0x") || token.startsWith("0X")) {
					token = token.substring(2);
				}
				int v = Integer.parseInt(token, 16);
				if (v < 0 || v > 0xFF) {
					throw new IllegalArgumentException("not a byte: " + token + " in: " + text);
				}
				out.write(v);
				i = end;
			}
		}
		return out.toByteArray();
	}

	/** Decimal, or hex with a 0x prefix. */
	public static int parseInt(String text) {
		String t = text.trim();
		if (t.startsWith("0x") || t.startsWith("0X")) {
			return Integer.parseInt(t.substring(2), 16);
		}
		return Integer.parseInt(t);
	}

	public static int le32(byte[] b, int offset) {
		return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | ((b[offset + 2] & 0xFF) << 16)
				| ((b[offset + 3] & 0xFF) << 24);
	}

	public static void putLe32(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	/** The bytes, cut or padded with fill to length. */
	public static byte[] fit(byte[] b, int length, int fill) {
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			out[i] = i < b.length ? b[i] : (byte) fill;
		}
		return out;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
