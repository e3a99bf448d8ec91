package nn.pp.rckbd;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import nn.pp.rcsoftkbd.KbdMapping;

/**
 * Hands out the keyboard layouts ("pc101", "pc104"), the key translator and the soft keyboard's
 * locale mappings (labels, nn.pp.rcsoftkbd.KbdMapping).
 */
public class KbdFactory
{
    /**
     * Created on first getInstance and shared from then on.
     */
    private static KbdFactory instance;

    private Hashtable layouts = new Hashtable();
    private KeyTranslator translator = new KeyTranslator();

    public static synchronized KbdFactory getInstance()
    {
        if (instance == null)
            instance = new KbdFactory();
        return instance;
    }

    public String[] getKbdLayoutNames()
    {
        return new String[] { "pc101", "pc104" };
    }

    public synchronized KbdLayout getKbdLayout(String name)
    {
        // Any name but pc104, null included, falls back to pc101.
        if (!"pc104".equals(name))
            name = "pc101";
        // Each layout is built once and cached; every caller gets the same KbdLayout and the same
        // KeyDef array.
        KbdLayout l = (KbdLayout) layouts.get(name);
        if (l == null)
        {
            l = new KbdLayout(name, createKeyDefs(name.equals("pc104")));
            layouts.put(name, l);
        }
        return l;
    }

    /**
     * One translator serves every layout and locale; both arguments are ignored.
     */
    public KeyTranslator getKeyTranslator(String layout, Locale locale)
    {
        return translator;
    }

    /**
     * The label mapping of a layout for a locale (a nn.pp.rcsoftkbd.KbdMapping).
     */
    public Object getKbdMapping(String layout, Locale locale)
    {
        return KbdMapping.getMapping(layout, locale);
    }

    private static KeyDef onPage(KeyDef k, int page)
    {
        // Changes k itself and returns it, so a new KeyDef can be wrapped inline.
        k.page = (byte) page;
        return k;
    }

    // grid: a normal key is 2x2; rows start at y 0 (function keys), 3, 5, 7, 9, 11.
    // Two pages (the soft keyboard's page key -2 at the top right flips them): both hold the
    // function row and the main block; page 0 adds the navigation keys and arrows, page 1 the
    // keypad in their place.
    private static KeyDef[] createKeyDefs(boolean winkeys)
    {
        // Used as templates and copied for each page, because page is a field of KeyDef: a shared
        // object could sit on one page only.
        Vector main = createMainKeyDefs(winkeys);
        Vector v = new Vector();
        for (int page = 0; page < 2; page++)
        {
            for (int i = 0; i < main.size(); i++)
            {
                KeyDef k = (KeyDef) main.elementAt(i);
                v.addElement(onPage(new KeyDef(k.keynr, k.pos_x, k.pos_y, k.size_x, k.size_y), page));
            }
            // Page key at x 37, top row, on both pages.
            v.addElement(onPage(new KeyDef(-2, 37, 0, 2, 2), page));
        }
        // Ins Home PgUp / Del End PgDn
        for (int i = 0; i < 3; i++)
        {
            // Navigation keys keep page 0, the constructor's default. For i = 1: Home 76 at x 33,
            // row 3, and End 79 at x 33, row 5.
            v.addElement(new KeyDef(75 + i, 31 + 2 * i, 3, 2, 2));
            v.addElement(new KeyDef((i == 0 ? 78 : 78 + i), 31 + 2 * i, 5, 2, 2));
        }
        // arrows
        v.addElement(new KeyDef(81, 33, 9, 2, 2));
        // Up sits on row 9 above Down; Left, Down and Right share row 11.
        v.addElement(new KeyDef(82, 31, 11, 2, 2));
        v.addElement(new KeyDef(83, 33, 11, 2, 2));
        v.addElement(new KeyDef(84, 35, 11, 2, 2));
        // keypad
        for (int i = 0; i < 4; i++)
            v.addElement(onPage(new KeyDef(85 + i, 31 + 2 * i, 3, 2, 2), 1));
        // Rows 5, 7 and 9 hold 7 8 9 (89-91), 4 5 6 (93-95) and 1 2 3 (96-98) at x 31, 33, 35.
        for (int i = 0; i < 3; i++)
        {
            v.addElement(onPage(new KeyDef(89 + i, 31 + 2 * i, 5, 2, 2), 1));
            v.addElement(onPage(new KeyDef(93 + i, 31 + 2 * i, 7, 2, 2), 1));
            v.addElement(onPage(new KeyDef(96 + i, 31 + 2 * i, 9, 2, 2), 1));
        }
        // + and keypad Enter are 4 high and cover two rows (y 5-9 and 9-13); 0 below is 4 wide,
        // under 1 and 2.
        v.addElement(onPage(new KeyDef(92, 37, 5, 2, 4), 1));
        v.addElement(onPage(new KeyDef(99, 37, 9, 2, 4), 1));
        v.addElement(onPage(new KeyDef(100, 31, 11, 4, 2), 1));
        v.addElement(onPage(new KeyDef(101, 35, 11, 2, 2), 1));

        KeyDef[] defs = new KeyDef[v.size()];
        v.copyInto(defs);
        return defs;
    }

    // Esc, function row, PrtSc ScrLk Pause and the main block
    private static Vector createMainKeyDefs(boolean winkeys)
    {
        Vector v = new Vector();
        v.addElement(new KeyDef(59, 0, 0, 2, 2));
        for (int i = 0; i < 12; i++)
            v.addElement(new KeyDef(60 + i, 4 + 2 * i + (i / 4), 0, 2, 2));
        for (int i = 0; i < 3; i++)
            v.addElement(new KeyDef(72 + i, 31 + 2 * i, 0, 2, 2));
        // ` 1 ... =, Backspace
        for (int i = 0; i < 13; i++)
            v.addElement(new KeyDef(1 + i, 2 * i, 3, 2, 2));
        // Backspace is 4 wide at x 26, so the row ends at x 30 like every row of the main block.
        v.addElement(new KeyDef(14, 26, 3, 4, 2));
        // Tab q ... ], \
        v.addElement(new KeyDef(15, 0, 5, 3, 2));
        for (int i = 0; i < 12; i++)
            v.addElement(new KeyDef(16 + i, 3 + 2 * i, 5, 2, 2));
        v.addElement(new KeyDef(28, 27, 5, 3, 2));
        // Caps a ... ', Enter
        v.addElement(new KeyDef(29, 0, 7, 4, 2));
        for (int i = 0; i < 11; i++)
            v.addElement(new KeyDef(30 + i, 4 + 2 * i, 7, 2, 2));
        v.addElement(new KeyDef(41, 26, 7, 4, 2));
        // LShift z ... /, RShift
        v.addElement(new KeyDef(42, 0, 9, 5, 2));
        for (int i = 0; i < 10; i++)
            v.addElement(new KeyDef(43 + i, 5 + 2 * i, 9, 2, 2));
        v.addElement(new KeyDef(53, 25, 9, 5, 2));
        // bottom row
        if (winkeys)
        {
            // pc104 narrows Ctrl, Alt and Space to make room for LWin 102, RWin 103 and Menu 104;
            // both bottom rows still span x 0 to 30.
            v.addElement(new KeyDef(54, 0, 11, 3, 2));
            v.addElement(new KeyDef(102, 3, 11, 2, 2));
            v.addElement(new KeyDef(55, 5, 11, 3, 2));
            v.addElement(new KeyDef(56, 8, 11, 11, 2));
            v.addElement(new KeyDef(57, 19, 11, 3, 2));
            v.addElement(new KeyDef(103, 22, 11, 2, 2));
            v.addElement(new KeyDef(104, 24, 11, 2, 2));
            v.addElement(new KeyDef(58, 26, 11, 4, 2));
        }
        else
        {
            v.addElement(new KeyDef(54, 0, 11, 4, 2));
            v.addElement(new KeyDef(55, 4, 11, 4, 2));
            v.addElement(new KeyDef(56, 8, 11, 14, 2));
            v.addElement(new KeyDef(57, 22, 11, 4, 2));
            v.addElement(new KeyDef(58, 26, 11, 4, 2));
        }
        return v;
    }
}
