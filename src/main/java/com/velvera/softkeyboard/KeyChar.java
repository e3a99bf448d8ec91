package com.velvera.softkeyboard;

/**
 * The captions of one key in one language: the plain character, the one with Shift (null: same as
 * plain). Keys are matched by their key number.
 */
public class KeyChar {
    private int keyNumber;
    private String keyNormalChar;
    private String keyModifierChar;

    /**
     * A null keyNormalChar hides the key's caption. A null keyModifierChar means Shift shows the
     * plain caption.
     */
    public KeyChar(int keyNumber, String keyNormalChar, String keyModifierChar) {
        this.keyNumber = keyNumber;
        this.keyNormalChar = keyNormalChar;
        this.keyModifierChar = keyModifierChar;
    }

    /**
     * The key position number, the same one the layout's keys carry.
     */
    public int getKeyNumber() {
        return keyNumber;
    }

    /** A key without a plain caption is drawn blank. */
    public boolean isShow() {
        return keyNormalChar != null;
    }

    public String getKeyNormalChar() {
        return keyNormalChar;
    }

    public String getKeyModifierChar() {
        return keyModifierChar;
    }

    /** No table here has separate Num Lock captions. */
    public String getKeyNumLockChar() {
        return null;
    }
}
