package EvriVex.algo;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode without padding: the input is already a whole number of 16-byte blocks.
 */
public class AES_CBC_128 {

	/**
	 * Returns null on any failure, just as decrypt does.
	 */
	public byte[] encrypt(byte[] iv, byte[] key, byte[] input) {
		return run(Cipher.ENCRYPT_MODE, iv, key, input);
	}

	/** @return null when the input cannot be decrypted */
	public byte[] decrypt(byte[] iv, byte[] key, byte[] input) {
		return run(Cipher.DECRYPT_MODE, iv, key, input);
	}

	private byte[] run(int mode, byte[] iv, byte[] key, byte[] input) {
		try {
			// With NoPadding, an input length that is not a multiple of 16 or an IV that is not 16
			// bytes long fails here and gives null.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(input);
		} catch (Exception ex) {
			return null;
		}
	}
}
