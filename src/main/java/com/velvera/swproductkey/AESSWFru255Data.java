package com.velvera.swproductkey;

import javax.crypto.Cipher;

/**
 * The record of SW FRU 255: the board's original MAC address (12 hex digits in ASCII), encrypted as in
 * {@link AESTool} but keyed by the board ID written as four hex digits, high byte first.
 */
public class AESSWFru255Data {
	String originalMac;

	/**
	 * @param boardId the two board ID bytes, high byte first
	 * @param record the record bytes after the length byte
	 */
	public static AESSWFru255Data fromBytes(byte[] boardId, byte[] record) throws Exception {
		// %02X prints a byte unsigned, so board ID bytes 0x12 and 0xAB give the key text "12AB".
		String id = String.format("%02X%02X", boardId[0], boardId[1]);
		byte[] mac = AESTool.cipher(Cipher.DECRYPT_MODE, id).doFinal(record);
		AESSWFru255Data d = new AESSWFru255Data();
		// Throws InvalidMacAddressFormatException when the decrypted text is not 12 hex digits.
		d.originalMac = AESTool.macText(new String(mac, "US-ASCII"));
		return d;
	}
}
