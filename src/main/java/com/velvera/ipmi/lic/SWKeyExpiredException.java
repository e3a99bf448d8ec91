package com.velvera.ipmi.lic;

/**
 * Signals that the product key a command needs is on the board but expired.
 */
public class SWKeyExpiredException extends Exception {
	/**
	 * Thrown by SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey when every SUM key found is expired.
	 */
	public SWKeyExpiredException(String message) {
		super(message);
	}
}
