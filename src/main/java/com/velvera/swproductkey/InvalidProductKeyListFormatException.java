/*
 * Checked exception for problems with the product key list; readProductKeyList throws it when the
 * file has no key lines.
 */
package com.velvera.swproductkey;

public class InvalidProductKeyListFormatException extends Exception {

    public InvalidProductKeyListFormatException(String message) {
        super(message);
    }

    public InvalidProductKeyListFormatException(String detail, String message) {
        super(new StringBuilder(String.valueOf(message)).append(" (").append(detail).append(")").toString());
    }
}
