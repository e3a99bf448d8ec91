package com.velvera.swproductkey;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * The secret data a product key carries: its raw text (ProductKey.getRawSecretData) encrypted with the
 * board's MAC as in {@link AESTool}. A key whose secret data equals this was made for that board.
 */
public class AESSecretData {
	/**
	 * The MAC is normalised first, so "00-1a-2b-3c-4d-5e" and "001A2B3C4D5E" give the same result.
	 * PKCS5 padding rounds up to whole 16-byte blocks: 20 bytes of text give 32.
	 */
	public static byte[] getEncryptedSecretData(String mac, String rawSecretData)
			throws GeneralSecurityException, UnsupportedEncodingException, InvalidMacAddressFormatException {
		return AESTool.cipher(Cipher.ENCRYPT_MODE, AESTool.macText(mac)).doFinal(rawSecretData.getBytes("US-ASCII"));
	}
}
