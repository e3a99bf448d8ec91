/*
 * Supplies the key geometry that the soft keyboard draws: 109 Key entries, each giving its
 * position number, key location, Java key code and place as x then y in a 23 by 7 grid of key
 * units. Entries with two more numbers give a width and then a height. The array and the grid size
 * are fixed, so every caller gets the same shared table.
 */
package com.velvera.softkeyboard;

import java.awt.event.KeyEvent;

/**
 * The Japanese 109-key layout, 23 x 7 key units. Key numbers are the usual key position numbers
 * (44/57 Shift, 58/64 Ctrl, 60/62 Alt, 127/128 Win, 124 PrtSc, 90 Num Lock ...), which the
 * language tables and SoftKeyboard use. Each key sends the Java key code whose USB usage (through
 * USBKeyProcessor) is that position's; 1000, 1001 and 1003 are USBKeyProcessor's own codes for the
 * Yen, "]" (non-US #) and Ro keys. Key 28 is correct with the English key map; with the Japanese
 * map USBKeyProcessor sends it as the "]" key.
 */
public class KeyboardLayout_109 implements IKeyboardLayout {
    /**
     * Short names for the KeyEvent locations. They matter where two keys send the same code: Shift
     * 44 and 57, Ctrl 58 and 64, Alt 60 and 62, and Win 127 and 128 differ only by LEFT or RIGHT,
     * and the main Enter 43 and keypad Enter 108 differ only by STD or PAD.
     */
    private static final int STD = KeyEvent.KEY_LOCATION_STANDARD;
    private static final int LEFT = KeyEvent.KEY_LOCATION_LEFT;
    private static final int RIGHT = KeyEvent.KEY_LOCATION_RIGHT;
    private static final int PAD = KeyEvent.KEY_LOCATION_NUMPAD;

    /**
     * The function row sits at y 0 and the main block runs from y 1.5 to 5.5. F5 starts at 6.5,
     * 1.5 after F4 at 5, so the F-keys form groups. Tab and Caps are 1.5 wide, so Q and A start at
     * 1.5. Enter is 1.5 by 2, covering x 13.5 to 15 on both the upper letter and home rows. The
     * space bar starts at 4.5 and is 4.5 wide, ending at 9, where key 132 starts. The navigation
     * block spans x 15.5 to 17.5 and the keypad starts at 19; keypad 0 is 2 wide, so the decimal
     * key starts at 21.
     */
    private static final Key[] KEYS = {
        // function row
        new Key(110, STD, KeyEvent.VK_ESCAPE, 0, 0),
        new Key(112, STD, KeyEvent.VK_F1, 2, 0), new Key(113, STD, KeyEvent.VK_F2, 3, 0),
        new Key(114, STD, KeyEvent.VK_F3, 4, 0), new Key(115, STD, KeyEvent.VK_F4, 5, 0),
        new Key(116, STD, KeyEvent.VK_F5, 6.5, 0), new Key(117, STD, KeyEvent.VK_F6, 7.5, 0),
        new Key(118, STD, KeyEvent.VK_F7, 8.5, 0), new Key(119, STD, KeyEvent.VK_F8, 9.5, 0),
        new Key(120, STD, KeyEvent.VK_F9, 11, 0), new Key(121, STD, KeyEvent.VK_F10, 12, 0),
        new Key(122, STD, KeyEvent.VK_F11, 13, 0), new Key(123, STD, KeyEvent.VK_F12, 14, 0),
        new Key(124, STD, KeyEvent.VK_PRINTSCREEN, 15.5, 0), new Key(125, STD, KeyEvent.VK_SCROLL_LOCK, 16.5, 0),
        new Key(126, STD, KeyEvent.VK_PAUSE, 17.5, 0),
        // digit row
        new Key(1, STD, KeyEvent.VK_BACK_QUOTE, 0, 1.5),
        new Key(2, STD, KeyEvent.VK_1, 1, 1.5), new Key(3, STD, KeyEvent.VK_2, 2, 1.5),
        new Key(4, STD, KeyEvent.VK_3, 3, 1.5), new Key(5, STD, KeyEvent.VK_4, 4, 1.5),
        new Key(6, STD, KeyEvent.VK_5, 5, 1.5), new Key(7, STD, KeyEvent.VK_6, 6, 1.5),
        new Key(8, STD, KeyEvent.VK_7, 7, 1.5), new Key(9, STD, KeyEvent.VK_8, 8, 1.5),
        new Key(10, STD, KeyEvent.VK_9, 9, 1.5), new Key(11, STD, KeyEvent.VK_0, 10, 1.5),
        new Key(12, STD, KeyEvent.VK_MINUS, 11, 1.5), new Key(13, STD, KeyEvent.VK_EQUALS, 12, 1.5),
        new Key(14, STD, 1000, 13, 1.5), new Key(15, STD, KeyEvent.VK_BACK_SPACE, 14, 1.5),
        // upper letter row
        new Key(16, STD, KeyEvent.VK_TAB, 0, 2.5, 1.5, 1),
        new Key(17, STD, KeyEvent.VK_Q, 1.5, 2.5), new Key(18, STD, KeyEvent.VK_W, 2.5, 2.5),
        new Key(19, STD, KeyEvent.VK_E, 3.5, 2.5), new Key(20, STD, KeyEvent.VK_R, 4.5, 2.5),
        new Key(21, STD, KeyEvent.VK_T, 5.5, 2.5), new Key(22, STD, KeyEvent.VK_Y, 6.5, 2.5),
        new Key(23, STD, KeyEvent.VK_U, 7.5, 2.5), new Key(24, STD, KeyEvent.VK_I, 8.5, 2.5),
        new Key(25, STD, KeyEvent.VK_O, 9.5, 2.5), new Key(26, STD, KeyEvent.VK_P, 10.5, 2.5),
        new Key(27, STD, KeyEvent.VK_AT, 11.5, 2.5), new Key(28, STD, KeyEvent.VK_CLOSE_BRACKET, 12.5, 2.5),
        new Key(43, STD, KeyEvent.VK_ENTER, 13.5, 2.5, 1.5, 2),
        // home row
        new Key(30, STD, KeyEvent.VK_CAPS_LOCK, 0, 3.5, 1.5, 1),
        new Key(31, STD, KeyEvent.VK_A, 1.5, 3.5), new Key(32, STD, KeyEvent.VK_S, 2.5, 3.5),
        new Key(33, STD, KeyEvent.VK_D, 3.5, 3.5), new Key(34, STD, KeyEvent.VK_F, 4.5, 3.5),
        new Key(35, STD, KeyEvent.VK_G, 5.5, 3.5), new Key(36, STD, KeyEvent.VK_H, 6.5, 3.5),
        new Key(37, STD, KeyEvent.VK_J, 7.5, 3.5), new Key(38, STD, KeyEvent.VK_K, 8.5, 3.5),
        new Key(39, STD, KeyEvent.VK_L, 9.5, 3.5), new Key(40, STD, KeyEvent.VK_SEMICOLON, 10.5, 3.5),
        new Key(41, STD, KeyEvent.VK_QUOTE, 11.5, 3.5), new Key(42, STD, 1001, 12.5, 3.5),
        // lower letter row
        new Key(44, LEFT, KeyEvent.VK_SHIFT, 0, 4.5, 2, 1),
        new Key(46, STD, KeyEvent.VK_Z, 2, 4.5), new Key(47, STD, KeyEvent.VK_X, 3, 4.5),
        new Key(48, STD, KeyEvent.VK_C, 4, 4.5), new Key(49, STD, KeyEvent.VK_V, 5, 4.5),
        new Key(50, STD, KeyEvent.VK_B, 6, 4.5), new Key(51, STD, KeyEvent.VK_N, 7, 4.5),
        new Key(52, STD, KeyEvent.VK_M, 8, 4.5), new Key(53, STD, KeyEvent.VK_COMMA, 9, 4.5),
        new Key(54, STD, KeyEvent.VK_PERIOD, 10, 4.5), new Key(55, STD, KeyEvent.VK_SLASH, 11, 4.5),
        new Key(56, STD, 1003, 12, 4.5), new Key(57, RIGHT, KeyEvent.VK_SHIFT, 13, 4.5, 2, 1),
        // bottom row
        new Key(58, LEFT, KeyEvent.VK_CONTROL, 0, 5.5, 1.5, 1), new Key(127, LEFT, KeyEvent.VK_WINDOWS, 1.5, 5.5),
        new Key(60, LEFT, KeyEvent.VK_ALT, 2.5, 5.5), new Key(131, STD, KeyEvent.VK_NONCONVERT, 3.5, 5.5),
        new Key(61, STD, KeyEvent.VK_SPACE, 4.5, 5.5, 4.5, 1), new Key(132, STD, KeyEvent.VK_ALL_CANDIDATES, 9, 5.5),
        new Key(133, STD, KeyEvent.VK_KATAKANA, 10, 5.5), new Key(62, RIGHT, KeyEvent.VK_ALT, 11, 5.5),
        new Key(128, RIGHT, KeyEvent.VK_WINDOWS, 12, 5.5), new Key(129, STD, KeyEvent.VK_CONTEXT_MENU, 13, 5.5),
        new Key(64, RIGHT, KeyEvent.VK_CONTROL, 14, 5.5),
        // navigation block
        new Key(75, STD, KeyEvent.VK_INSERT, 15.5, 1.5), new Key(80, STD, KeyEvent.VK_HOME, 16.5, 1.5),
        new Key(85, STD, KeyEvent.VK_PAGE_UP, 17.5, 1.5), new Key(76, STD, KeyEvent.VK_DELETE, 15.5, 2.5),
        new Key(81, STD, KeyEvent.VK_END, 16.5, 2.5), new Key(86, STD, KeyEvent.VK_PAGE_DOWN, 17.5, 2.5),
        new Key(83, STD, KeyEvent.VK_UP, 16.5, 4.5), new Key(79, STD, KeyEvent.VK_LEFT, 15.5, 5.5),
        new Key(84, STD, KeyEvent.VK_DOWN, 16.5, 5.5), new Key(89, STD, KeyEvent.VK_RIGHT, 17.5, 5.5),
        // keypad
        new Key(90, PAD, KeyEvent.VK_NUM_LOCK, 19, 1.5), new Key(95, PAD, KeyEvent.VK_DIVIDE, 20, 1.5),
        new Key(100, PAD, KeyEvent.VK_MULTIPLY, 21, 1.5), new Key(105, PAD, KeyEvent.VK_SUBTRACT, 22, 1.5),
        new Key(91, PAD, KeyEvent.VK_NUMPAD7, 19, 2.5), new Key(96, PAD, KeyEvent.VK_NUMPAD8, 20, 2.5),
        new Key(101, PAD, KeyEvent.VK_NUMPAD9, 21, 2.5), new Key(106, PAD, KeyEvent.VK_ADD, 22, 2.5, 1, 2),
        new Key(92, PAD, KeyEvent.VK_NUMPAD4, 19, 3.5), new Key(97, PAD, KeyEvent.VK_NUMPAD5, 20, 3.5),
        new Key(102, PAD, KeyEvent.VK_NUMPAD6, 21, 3.5),
        new Key(93, PAD, KeyEvent.VK_NUMPAD1, 19, 4.5), new Key(98, PAD, KeyEvent.VK_NUMPAD2, 20, 4.5),
        new Key(103, PAD, KeyEvent.VK_NUMPAD3, 21, 4.5), new Key(108, PAD, KeyEvent.VK_ENTER, 22, 4.5, 1, 2),
        new Key(99, PAD, KeyEvent.VK_NUMPAD0, 19, 5.5, 2, 1), new Key(104, PAD, KeyEvent.VK_DECIMAL, 21, 5.5),
    };

    /**
     * Returns the shared static array, not a copy; replacing one of its elements changes the
     * layout for every instance.
     */
    public Key[] getKeyboardLayout() {
        return KEYS;
    }

    /**
     * Keypad + (106) starts at x 22 and is 1 wide, so it ends at 23, the right edge given here.
     */
    public int sizeOfWidth() {
        return 23;
    }

    /**
     * Keypad Ent (108) starts at y 4.5 and is 2 high, reaching 6.5, which is the lowest edge of
     * any key; 7 leaves half a unit below it.
     */
    public int sizeOfHeight() {
        return 7;
    }
}
