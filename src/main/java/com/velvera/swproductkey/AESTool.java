package com.velvera.swproductkey;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES of the product keys: AES-128/CBC/PKCS5Padding, bound to a text (the board's MAC address):
 * key = MD5 of the text in upper case ASCII, IV = 16 zero bytes. It opens a product key stored on a
 * board (the plain 16-byte blocks, then the rest of the key encrypted), and its cipher, in either
 * mode, serves the secret data (AESSecretData, encrypting) and the SW-FRU record (AESSWFru255Data).
 */
public class AESTool {
	/**
	 * getBase64DecodeAndDecrypted rethrows every padding failure with this message, whatever the
	 * provider's own text.
	 */
	static final String WRONG_KEY = "Given final block not properly padded";

	/**
	 * @param plainBlocks leading 16-byte blocks that are not encrypted
	 * @param mac the board's MAC address, 12 hex digits (':', '-' or '.' between them allowed)
	 * @param base64 the stored key in base64
	 * @return the plain blocks followed by the decrypted rest
	 * @throws BadPaddingException with exactly the message "Given final block not properly padded" when the
	 *             key does not belong to this MAC
	 */
	public static byte[] getBase64DecodeAndDecrypted(int plainBlocks, String mac, String base64)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException,
			BadPaddingException, InvalidMacAddressFormatException, Base64DecodingException {
		byte[] stored = Base64.decode(base64);
		// The plain part in bytes: 2 blocks give 32, which are copied to the output unchanged.
		int plain = plainBlocks * 16;
		// Checked before doFinal so the offset never passes the end of the array.
		if (stored.length < plain) {
			throw new IllegalBlockSizeException("Product key shorter than its plain blocks: " + stored.length);
		}
		byte[] rest;
		try {
			// The encrypted rest must be a whole number of 16-byte blocks; otherwise the cipher
			// throws IllegalBlockSizeException.
			rest = cipher(Cipher.DECRYPT_MODE, macText(mac)).doFinal(stored, plain, stored.length - plain);
		} catch (BadPaddingException e) {
			throw new BadPaddingException(WRONG_KEY);
		}
		// For example, 32 plain bytes and 20 decrypted bytes give a 52-byte result.
		byte[] out = new byte[plain + rest.length];
		System.arraycopy(stored, 0, out, 0, plain);
		System.arraycopy(rest, 0, out, plain, rest.length);
		return out;
	}

	/** The MAC as 12 upper case hex digits. */
	static String macText(String mac) throws InvalidMacAddressFormatException {
		// Separators are removed and letters upper-cased: "00:1a-2b.3c:4d:5e" becomes
		// "001A2B3C4D5E". Null, spaces or any other length throw.
		String m = mac == null ? "" : mac.replaceAll("[:.-]", "").toUpperCase();
		if (!m.matches("[0-9A-F]{12}")) {
			throw new InvalidMacAddressFormatException("Invalid MAC address: " + mac);
		}
		return m;
	}

	/** AES-128/CBC/PKCS5Padding keyed by MD5(text), IV zero. */
	static Cipher cipher(int mode, String text) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		// MD5 yields 16 bytes, hence AES-128. The text is upper-cased here as well, so lower case
		// input gives the same key.
		byte[] key = MessageDigest.getInstance("MD5").digest(text.toUpperCase().getBytes("US-ASCII"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}
}
