/*
 * Maps local key events and characters to the device's key numbers using fixed tables.
 * translateKeyEvent first settles, by key location, the keys whose left and right copies share one
 * virtual key code. For events from the numeric pad it then looks in kptable, then in vktable, and
 * returns null when nothing matches. Every lookup is a linear scan of a small array. The class has
 * no instance fields, so one object can serve every caller. In codetable, upper- and lower-case
 * letters share one key number.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;

/**
 * Turns Java key events into the device's key numbers: a 1-based, row-by-row count of the pc101
 * keys (` = 1 ... Backspace = 14, Tab = 15 ... \ = 28, Caps = 29 ... Enter = 41, LShift = 42 ...
 * RShift = 53, LCtrl 54, LAlt 55, Space 56, RAlt 57, RCtrl 58, Esc 59, F1-F12 60-71, PrtSc 72,
 * ScrLk 73, Pause 74, Ins 75, Home 76, PgUp 77, Del 78, End 79, PgDn 80, Up 81, Left 82, Down 83,
 * Right 84, NumLock 85, keypad / * - 86-88, 7 8 9 + 89-92, 4 5 6 93-95, 1 2 3 96-98, Enter 99,
 * 0 100, . 101, LWin 102, RWin 103, Menu 104).
 */
public class KeyTranslator
{
    /** ASCII character and key number, for typing text (no shift is sent). */
    public static int[][] codetable = {
        {'`', 1}, {'1', 2}, {'2', 3}, {'3', 4}, {'4', 5}, {'5', 6}, {'6', 7}, {'7', 8}, {'8', 9},
        {'9', 10}, {'0', 11}, {'-', 12}, {'=', 13}, {'\b', 14}, {'\t', 15},
        {'q', 16}, {'w', 17}, {'e', 18}, {'r', 19}, {'t', 20}, {'y', 21}, {'u', 22}, {'i', 23},
        {'o', 24}, {'p', 25}, {'[', 26}, {']', 27}, {'\\', 28},
        {'a', 30}, {'s', 31}, {'d', 32}, {'f', 33}, {'g', 34}, {'h', 35}, {'j', 36}, {'k', 37},
        {'l', 38}, {';', 39}, {'\'', 40}, {'\n', 41},
        {'z', 43}, {'x', 44}, {'c', 45}, {'v', 46}, {'b', 47}, {'n', 48}, {'m', 49}, {',', 50},
        {'.', 51}, {'/', 52}, {' ', 56},
        {'Q', 16}, {'W', 17}, {'E', 18}, {'R', 19}, {'T', 20}, {'Y', 21}, {'U', 22}, {'I', 23},
        {'O', 24}, {'P', 25}, {'A', 30}, {'S', 31}, {'D', 32}, {'F', 33}, {'G', 34}, {'H', 35},
        {'J', 36}, {'K', 37}, {'L', 38}, {'Z', 43}, {'X', 44}, {'C', 45}, {'V', 46}, {'B', 47},
        {'N', 48}, {'M', 49}
    };

    // virtual key code and key number of the main block
    private static final int[][] vktable = {
        {KeyEvent.VK_BACK_QUOTE, 1}, {KeyEvent.VK_1, 2}, {KeyEvent.VK_2, 3}, {KeyEvent.VK_3, 4},
        {KeyEvent.VK_4, 5}, {KeyEvent.VK_5, 6}, {KeyEvent.VK_6, 7}, {KeyEvent.VK_7, 8},
        {KeyEvent.VK_8, 9}, {KeyEvent.VK_9, 10}, {KeyEvent.VK_0, 11}, {KeyEvent.VK_MINUS, 12},
        {KeyEvent.VK_EQUALS, 13}, {KeyEvent.VK_BACK_SPACE, 14}, {KeyEvent.VK_TAB, 15},
        {KeyEvent.VK_Q, 16}, {KeyEvent.VK_W, 17}, {KeyEvent.VK_E, 18}, {KeyEvent.VK_R, 19},
        {KeyEvent.VK_T, 20}, {KeyEvent.VK_Y, 21}, {KeyEvent.VK_U, 22}, {KeyEvent.VK_I, 23},
        {KeyEvent.VK_O, 24}, {KeyEvent.VK_P, 25}, {KeyEvent.VK_OPEN_BRACKET, 26},
        {KeyEvent.VK_CLOSE_BRACKET, 27}, {KeyEvent.VK_BACK_SLASH, 28}, {KeyEvent.VK_CAPS_LOCK, 29},
        {KeyEvent.VK_A, 30}, {KeyEvent.VK_S, 31}, {KeyEvent.VK_D, 32}, {KeyEvent.VK_F, 33},
        {KeyEvent.VK_G, 34}, {KeyEvent.VK_H, 35}, {KeyEvent.VK_J, 36}, {KeyEvent.VK_K, 37},
        {KeyEvent.VK_L, 38}, {KeyEvent.VK_SEMICOLON, 39}, {KeyEvent.VK_QUOTE, 40},
        {KeyEvent.VK_ENTER, 41}, {KeyEvent.VK_Z, 43}, {KeyEvent.VK_X, 44}, {KeyEvent.VK_C, 45},
        {KeyEvent.VK_V, 46}, {KeyEvent.VK_B, 47}, {KeyEvent.VK_N, 48}, {KeyEvent.VK_M, 49},
        {KeyEvent.VK_COMMA, 50}, {KeyEvent.VK_PERIOD, 51}, {KeyEvent.VK_SLASH, 52},
        {KeyEvent.VK_SPACE, 56}, {KeyEvent.VK_ALT_GRAPH, 57}, {KeyEvent.VK_ESCAPE, 59},
        {KeyEvent.VK_F1, 60}, {KeyEvent.VK_F2, 61}, {KeyEvent.VK_F3, 62}, {KeyEvent.VK_F4, 63},
        {KeyEvent.VK_F5, 64}, {KeyEvent.VK_F6, 65}, {KeyEvent.VK_F7, 66}, {KeyEvent.VK_F8, 67},
        {KeyEvent.VK_F9, 68}, {KeyEvent.VK_F10, 69}, {KeyEvent.VK_F11, 70}, {KeyEvent.VK_F12, 71},
        {KeyEvent.VK_PRINTSCREEN, 72}, {KeyEvent.VK_SCROLL_LOCK, 73}, {KeyEvent.VK_PAUSE, 74},
        {KeyEvent.VK_INSERT, 75}, {KeyEvent.VK_HOME, 76}, {KeyEvent.VK_PAGE_UP, 77},
        {KeyEvent.VK_DELETE, 78}, {KeyEvent.VK_END, 79}, {KeyEvent.VK_PAGE_DOWN, 80},
        {KeyEvent.VK_UP, 81}, {KeyEvent.VK_LEFT, 82}, {KeyEvent.VK_DOWN, 83},
        {KeyEvent.VK_RIGHT, 84}, {KeyEvent.VK_NUM_LOCK, 85}, {KeyEvent.VK_DIVIDE, 86},
        {KeyEvent.VK_MULTIPLY, 87}, {KeyEvent.VK_SUBTRACT, 88}, {KeyEvent.VK_NUMPAD7, 89},
        {KeyEvent.VK_NUMPAD8, 90}, {KeyEvent.VK_NUMPAD9, 91}, {KeyEvent.VK_ADD, 92},
        {KeyEvent.VK_NUMPAD4, 93}, {KeyEvent.VK_NUMPAD5, 94}, {KeyEvent.VK_NUMPAD6, 95},
        {KeyEvent.VK_NUMPAD1, 96}, {KeyEvent.VK_NUMPAD2, 97}, {KeyEvent.VK_NUMPAD3, 98},
        {KeyEvent.VK_NUMPAD0, 100}, {KeyEvent.VK_DECIMAL, 101}, {KeyEvent.VK_CONTEXT_MENU, 104}
    };

    // keypad keys that arrive as navigation keys while NumLock is off
    private static final int[][] kptable = {
        {KeyEvent.VK_HOME, 89}, {KeyEvent.VK_UP, 90}, {KeyEvent.VK_KP_UP, 90},
        {KeyEvent.VK_PAGE_UP, 91}, {KeyEvent.VK_LEFT, 93}, {KeyEvent.VK_KP_LEFT, 93},
        {KeyEvent.VK_CLEAR, 94}, {KeyEvent.VK_BEGIN, 94}, {KeyEvent.VK_RIGHT, 95},
        {KeyEvent.VK_KP_RIGHT, 95}, {KeyEvent.VK_END, 96}, {KeyEvent.VK_DOWN, 97},
        {KeyEvent.VK_KP_DOWN, 97}, {KeyEvent.VK_PAGE_DOWN, 98}, {KeyEvent.VK_ENTER, 99},
        {KeyEvent.VK_INSERT, 100}, {KeyEvent.VK_DELETE, 101}
    };

    /**
     * Key number of a key pressed or released on the local keyboard, or null when the key has
     * none.
     */
    public Short translateKeyEvent(KeyEvent ke)
    {
        // The key code decides most keys; the location is read only to tell left from right and to
        // send keypad events to kptable.
        int vk = ke.getKeyCode();
        // Any location other than RIGHT, including STANDARD and UNKNOWN, gives the left-hand
        // number below.
        boolean right = ke.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        // Shift, Control, Alt and Windows each have two keys behind one VK code, so they cannot go
        // in vktable, which maps one code to one number.
        switch (vk)
        {
        case KeyEvent.VK_SHIFT:
            // Right Shift gives 53; any other location gives 42.
            return new Short((short) (right ? 53 : 42));
        case KeyEvent.VK_CONTROL:
            return new Short((short) (right ? 58 : 54));
        case KeyEvent.VK_ALT:
            // Right Alt gives 57, the same number vktable gives VK_ALT_GRAPH, so either report of
            // that key reaches the device as one key.
            return new Short((short) (right ? 57 : 55));
        case KeyEvent.VK_WINDOWS:
            // 102 and 103 are returned whatever layout is in use, including pc101, whose key grid
            // has no such keys.
            return new Short((short) (right ? 103 : 102));
        }
        // With NumLock off, the pad sends navigation codes such as VK_HOME, so kptable is checked
        // first: VK_HOME gives 89 rather than the 76 that vktable would give. Keypad Enter
        // likewise gives 99 rather than 41.
        if (ke.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
        {
            // A pad event whose code is not in kptable, such as VK_NUMPAD7 with NumLock on, falls
            // through to vktable, which also gives 89.
            for (int i = 0; i < kptable.length; i++)
                if (kptable[i][0] == vk)
                    return new Short((short) kptable[i][1]);
        }
        // The first row whose code matches supplies the key number.
        for (int i = 0; i < vktable.length; i++)
            if (vktable[i][0] == vk)
                return new Short((short) vktable[i][1]);
        // Keys found in no table, such as F13 or VK_UNDEFINED, give null. Callers need to check
        // for null before unboxing the result.
        return null;
    }
}
