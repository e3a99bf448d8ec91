/*
 * Checked exception; readProductKey throws it when a stored key fails decryption or parsing.
 */
package com.velvera.swproductkey;

public class InvalidProductKeyFormatException extends Exception {
    public InvalidProductKeyFormatException(String message) {
        super(message);
    }
}
