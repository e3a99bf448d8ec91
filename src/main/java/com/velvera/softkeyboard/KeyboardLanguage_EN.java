/*
 * Holds the US English caption table: 104 entries, one for each key number of KeyboardLayout_109
 * except the five named above. Every instance returns the same static array, and
 * KeyboardLanguageFactory copies it as the first part of each overlaid language.
 */
package com.velvera.softkeyboard;

/**
 * US English captions for the soft keyboard's keys. The Yen, Ro, Muhenkan, Henkan and Kana keys of
 * the 109 layout have none (drawn blank).
 */
public class KeyboardLanguage_EN extends KeyboardLanguage {
    /**
     * Entries follow the layout's rows from left to right, but each carries its own key number;
     * for example Enter (43) comes right after key 28 in the upper letter row. Letters and named
     * keys have a null Shift caption, so the plain caption is used. Keypad entries have only plain
     * captions, since getKeyNumLockChar supplies no Num Lock set. The array is static and mutable:
     * a write into it changes every US instance, but not overlays already built, because they
     * copied its references when they were created.
     */
    static final KeyChar[] CHARS = {
        new KeyChar(110, "Esc", null), new KeyChar(112, "F1", null), new KeyChar(113, "F2", null),
        new KeyChar(114, "F3", null), new KeyChar(115, "F4", null), new KeyChar(116, "F5", null),
        new KeyChar(117, "F6", null), new KeyChar(118, "F7", null), new KeyChar(119, "F8", null),
        new KeyChar(120, "F9", null), new KeyChar(121, "F10", null), new KeyChar(122, "F11", null),
        new KeyChar(123, "F12", null), new KeyChar(124, "Prt", null), new KeyChar(125, "Scr", null),
        new KeyChar(126, "Pse", null),
        new KeyChar(1, "`", "~"), new KeyChar(2, "1", "!"), new KeyChar(3, "2", "@"), new KeyChar(4, "3", "#"),
        new KeyChar(5, "4", "$"), new KeyChar(6, "5", "%"), new KeyChar(7, "6", "^"), new KeyChar(8, "7", "&"),
        new KeyChar(9, "8", "*"), new KeyChar(10, "9", "("), new KeyChar(11, "0", ")"), new KeyChar(12, "-", "_"),
        new KeyChar(13, "=", "+"), new KeyChar(15, "BS", null),
        new KeyChar(16, "Tab", null), new KeyChar(17, "Q", null), new KeyChar(18, "W", null),
        new KeyChar(19, "E", null), new KeyChar(20, "R", null), new KeyChar(21, "T", null),
        new KeyChar(22, "Y", null), new KeyChar(23, "U", null), new KeyChar(24, "I", null),
        new KeyChar(25, "O", null), new KeyChar(26, "P", null), new KeyChar(27, "[", "{"),
        new KeyChar(28, "]", "}"), new KeyChar(43, "Enter", null),
        new KeyChar(30, "Caps", null), new KeyChar(31, "A", null), new KeyChar(32, "S", null),
        new KeyChar(33, "D", null), new KeyChar(34, "F", null), new KeyChar(35, "G", null),
        new KeyChar(36, "H", null), new KeyChar(37, "J", null), new KeyChar(38, "K", null),
        new KeyChar(39, "L", null), new KeyChar(40, ";", ":"), new KeyChar(41, "'", "\""),
        new KeyChar(42, "\\", "|"),
        new KeyChar(44, "Shift", null), new KeyChar(46, "Z", null), new KeyChar(47, "X", null),
        new KeyChar(48, "C", null), new KeyChar(49, "V", null), new KeyChar(50, "B", null),
        new KeyChar(51, "N", null), new KeyChar(52, "M", null), new KeyChar(53, ",", "<"),
        new KeyChar(54, ".", ">"), new KeyChar(55, "/", "?"), new KeyChar(57, "Shift", null),
        new KeyChar(58, "Ctrl", null), new KeyChar(127, "Win", null), new KeyChar(60, "Alt", null),
        new KeyChar(61, "", null), new KeyChar(62, "Alt", null), new KeyChar(128, "Win", null),
        new KeyChar(129, "Mnu", null), new KeyChar(64, "Ctrl", null),
        new KeyChar(75, "Ins", null), new KeyChar(80, "Hm", null), new KeyChar(85, "PU", null),
        new KeyChar(76, "Del", null), new KeyChar(81, "End", null), new KeyChar(86, "PD", null),
        new KeyChar(83, "Up", null), new KeyChar(79, "Lt", null), new KeyChar(84, "Dn", null),
        new KeyChar(89, "Rt", null),
        new KeyChar(90, "Num", null), new KeyChar(95, "/", null), new KeyChar(100, "*", null),
        new KeyChar(105, "-", null), new KeyChar(91, "7", null), new KeyChar(96, "8", null),
        new KeyChar(101, "9", null), new KeyChar(106, "+", null), new KeyChar(92, "4", null),
        new KeyChar(97, "5", null), new KeyChar(102, "6", null), new KeyChar(93, "1", null),
        new KeyChar(98, "2", null), new KeyChar(103, "3", null), new KeyChar(108, "Ent", null),
        new KeyChar(99, "0", null), new KeyChar(104, ".", null),
    };

    /**
     * Returns the shared array itself, not a copy, so a caller that writes into it changes the
     * captions for every US instance.
     */
    public KeyChar[] getKeyboardChar() {
        return CHARS;
    }
}
