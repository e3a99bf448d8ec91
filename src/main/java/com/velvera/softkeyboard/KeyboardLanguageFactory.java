/*
 * Hands out the soft keyboard's caption tables as KeyboardLanguage objects. US English is a new
 * KeyboardLanguage_EN. UK English, Japanese and German each get a fresh array that begins with all
 * of KeyboardLanguage_EN.CHARS and ends with that language's own entries, so a key number such as
 * 1 appears twice in it.
 */
package com.velvera.softkeyboard;

/**
 * The soft keyboard's four caption sets. UK English, Japanese and German are the US English table
 * with their own captions laid over it (a later entry for the same key number wins).
 */
public class KeyboardLanguageFactory {
    /**
     * Five entries, giving 109 in the combined array: the 104 US entries plus these.
     */
    private static final KeyChar[] UK = {
        new KeyChar(1, "`", "\u00ac"), new KeyChar(3, "2", "\""), new KeyChar(4, "3", "\u00a3"),
        new KeyChar(41, "'", "@"), new KeyChar(42, "#", "~"),
    };

    /**
     * Nineteen entries, giving 123 in the combined array. Key numbers 131 to 133 have no US entry,
     * so these are their only captions; every other number here already has a US entry.
     */
    private static final KeyChar[] JAPANESE = {
        new KeyChar(1, "H/Z", null), new KeyChar(3, "2", "\""), new KeyChar(7, "6", "&"), new KeyChar(8, "7", "'"),
        new KeyChar(9, "8", "("), new KeyChar(10, "9", ")"), new KeyChar(11, "0", null), new KeyChar(12, "-", "="),
        new KeyChar(13, "^", "~"), new KeyChar(14, "\u00a5", "|"), new KeyChar(27, "@", "`"), new KeyChar(28, "[", "{"),
        new KeyChar(40, ";", "+"), new KeyChar(41, ":", "*"), new KeyChar(42, "]", "}"), new KeyChar(56, "\\", "_"),
        new KeyChar(131, "Muh", null), new KeyChar(132, "Hen", null), new KeyChar(133, "Kana", null),
    };

    /**
     * Twenty-three entries, giving 127 in the combined array, and every one is a key number the US
     * table already has.
     */
    private static final KeyChar[] GERMAN = {
        new KeyChar(1, "^", "\u00b0"), new KeyChar(3, "2", "\""), new KeyChar(4, "3", "\u00a7"), new KeyChar(7, "6", "&"),
        new KeyChar(8, "7", "/"), new KeyChar(9, "8", "("), new KeyChar(10, "9", ")"), new KeyChar(11, "0", "="),
        new KeyChar(12, "\u00df", "?"), new KeyChar(13, "\u00b4", "`"), new KeyChar(22, "Z", null),
        new KeyChar(27, "\u00dc", null), new KeyChar(28, "+", "*"), new KeyChar(40, "\u00d6", null),
        new KeyChar(41, "\u00c4", null), new KeyChar(42, "#", "'"), new KeyChar(46, "Y", null),
        new KeyChar(53, ",", ";"), new KeyChar(54, ".", ":"), new KeyChar(55, "-", "_"),
        new KeyChar(58, "Strg", null), new KeyChar(62, "AltGr", null), new KeyChar(64, "Strg", null),
    };

    public static KeyboardLanguage createEnglishKeyboardLanguage() {
        return new KeyboardLanguage_EN();
    }

    public static KeyboardLanguage createEnglishUKKeyboardLanguage() {
        return overEnglish(UK);
    }

    public static KeyboardLanguage createJapaneseKeyboardLanguage() {
        return overEnglish(JAPANESE);
    }

    public static KeyboardLanguage createGermaryKeyboardLanguage() {
        return overEnglish(GERMAN);
    }

    /**
     * A new array is built on each call, so each returned language owns its array; only the
     * KeyChar objects are shared with the US table. The US entries are copied in first, so every
     * language entry has a higher index than any US entry.
     */
    private static KeyboardLanguage overEnglish(KeyChar[] own) {
        final KeyChar[] chars = new KeyChar[KeyboardLanguage_EN.CHARS.length + own.length];
        System.arraycopy(KeyboardLanguage_EN.CHARS, 0, chars, 0, KeyboardLanguage_EN.CHARS.length);
        System.arraycopy(own, 0, chars, KeyboardLanguage_EN.CHARS.length, own.length);
        return new KeyboardLanguage() {
            public KeyChar[] getKeyboardChar() {
                return chars;
            }
        };
    }
}
