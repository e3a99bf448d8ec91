/*
 * Checked exception that carries a caller-supplied message and no other state.
 */
package com.velvera.swproductkey;

public class InvalidMacAddressFormatException extends Exception {
    public InvalidMacAddressFormatException(String message) {
        super(message);
    }
}
