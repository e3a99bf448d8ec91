package com.velvera.ipmi.lic;

import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.swproductkey.AESTool;
import com.velvera.swproductkey.ProductKey;
import com.velvera.swproductkey.ProductKeyActivation;
import com.velvera.swproductkey.SWIDEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The product keys of a board (its SW FRU) as the shell commands ask for them, through
 * {@link ProductKeyActivation}. A key counts only when it decrypts with the board's MAC (or its original
 * MAC) and parses; a board that cannot tell counts as having none.
 */
public class SWLicenseAdapter {

	/** Whether the board keeps product keys in a SW FRU (initialising it when needed). */
	public static boolean isSWFRUSupported(IPMIInterfaceConfig config) {
		try {
			// Any failure, including an unreachable board, reads as unsupported.
			return ProductKeyActivation.isSWFRUSupported(config.getIp(), config.getUserName(), config.getPassword());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether an SFT-SUM-LIC key (the node product key) is activated on the board.
	 *
	 * @throws SWKeyExpiredException when the only such keys there are expired
	 */
	public static boolean check_SFT_SUM_LIC_ProductKey(IPMIInterfaceConfig config) throws SWKeyExpiredException {
		ProductKeyActivation activation = open(config);
		if (activation == null) {
			return false;
		}
		// One unexpired SUM key is enough. Expiry is thrown only when SUM keys exist and all of
		// them are expired; with no SUM key the answer is false.
		boolean expired = false;
		for (ProductKey key : list(activation)) {
			if (key.getSWID() == SWIDEnum.SWID_SUM.getID()) {
				if (!activation.isProductKeyExpired(key)) {
					return true;
				}
				expired = true;
			}
		}
		if (expired) {
			throw new SWKeyExpiredException("The SFT-SUM-LIC product key is expired.");
		}
		return false;
	}

	/** The keys on the board that decrypt and parse; empty when there are none or the board cannot tell. */
	public static List<ProductKey> getSWProductKeyList(IPMIInterfaceConfig config) {
		ProductKeyActivation activation = open(config);
		return activation == null ? new ArrayList<ProductKey>() : list(activation);
	}

	private static ProductKeyActivation open(IPMIInterfaceConfig config) {
		try {
			return new ProductKeyActivation(config.getIp(), config.getUserName(), config.getPassword());
		} catch (Exception e) {
			return null;
		}
	}

	private static List<ProductKey> list(ProductKeyActivation activation) {
		List<ProductKey> keys = new ArrayList<ProductKey>();
		// No keys, so there is no slot scan.
		if (activation.getNumOfProductKey() == 0) {
			return keys;
		}
		String mac;
		try {
			// Without the MAC no key can be decrypted, so the list is empty.
			mac = activation.getMacAddress();
		} catch (Exception e) {
			return keys;
		}
		// Slots 1 to 254 are scanned. A slot whose SWID reads 0xFF is skipped.
		for (int i = 1; i < 255; i++) {
			if (activation.getProductKeySWID(i) == (byte) 0xFF) {
				continue;
			}
			try {
				// Base64-encoded because AESTool takes a Base64 string, which it decodes before
				// decrypting.
				String stored = Base64.encode(activation.getEncryptedProductKey(i));
				ProductKey key = parse(mac, stored);
				// Falls back to the original MAC when the current MAC does not give a key that
				// parses.
				if (key == null && activation.getOriginalMac() != null) {
					key = parse(activation.getOriginalMac(), stored);
				}
				if (key != null) {
					keys.add(key);
				}
			} catch (Exception e) {
				// slot not readable: no key there
			}
		}
		return keys;
	}

	private static ProductKey parse(String mac, String stored) {
		try {
			// Any decryption or parse failure gives null, which the callers treat as no key for
			// this MAC.
			return ProductKey.parseByteArray(AESTool.getBase64DecodeAndDecrypted(ProductKey.getNumOfUnencryptBlock(), mac, stored));
		} catch (Exception e) {
			return null;
		}
	}
}
