/*
 * Checked exception for an IPMI command that returned an error completion code; it keeps the code
 * and appends it in hex to the message.
 */
package com.velvera.swproductkey;

public class IPMICmdErrorCompletionCodeException extends Exception {
    /**
     * Package-private, so ActivationTool can read it and rethrow with the same code.
     */
    byte completionCode;

    public IPMICmdErrorCompletionCodeException(byte completionCode, String message) {
        // Example: code 0xC1 and message "Failed" give "Failed (Completion code[C1 ])".
        super(new StringBuilder(String.valueOf(message)).append(" (Completion code[").append(String.format("%02X ", new Object[]{completionCode})).append("])").toString());
        this.completionCode = completionCode;
    }
}
