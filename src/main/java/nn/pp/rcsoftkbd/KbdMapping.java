package nn.pp.rcsoftkbd;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import nn.pp.rckbd.KeyDef;

/**
 * The labels of a soft keyboard for one locale: per modifier key number (KeyDef.SHORTNOP for none,
 * 42/53 for Shift) the MapDef of each key number. A modifier without its own labels shows the
 * unmodified ones. Only en_US exists (all layouts share it); every other locale gets it. All
 * labels are text, so there is no key-image strip.
 */
public class KbdMapping
{
	/**
	 * Built on the first getMapping and shared by every caller.
	 */
	private static KbdMapping en_US;

	private Locale locale;
	// modifier (Short) -> key number (Short) -> MapDef
	private Hashtable maps = new Hashtable();

	KbdMapping(Locale locale)
	{
		this.locale = locale;
	}

	/** The mapping of a layout for a locale (nn.pp.rckbd.KbdFactory.getKbdMapping). */
	public static synchronized KbdMapping getMapping(String layout, Locale locale)
	{
		// layout and locale are ignored: every call gets this en_US mapping, whose getLocale is
		// Locale.US.
		if (en_US == null)
			en_US = createEnUS();
		return en_US;
	}

	public Locale getLocale()
	{
		return locale;
	}

	private Hashtable map(Short mod)
	{
		Hashtable m = (Hashtable) maps.get(mod);
		// A modifier without labels of its own, e.g. Ctrl 54, falls back to the unmodified table.
		return m != null ? m : (Hashtable) maps.get(KeyDef.SHORTNOP);
	}

	/** The label of a key under a modifier, else its unmodified label; null for an unknown key. */
	public MapDef getMapDef(Short keynr, Short mod)
	{
		// Shift has labels only for keys 1-13, 16-28, 30-40 and 43-52; all other keys, e.g.
		// Shift+F1, show the unmodified label.
		MapDef d = (MapDef) map(mod).get(keynr);
		if (d == null)
			d = (MapDef) map(KeyDef.SHORTNOP).get(keynr);
		return d;
	}

	/** All labels of a modifier (the unmodified ones for a modifier without its own). */
	public MapDef[] getMapDefs(Short mod)
	{
		Hashtable m = map(mod);
		// In Hashtable enumeration order, not by key number.
		MapDef[] defs = new MapDef[m.size()];
		int i = 0;
		for (Enumeration e = m.elements(); e.hasMoreElements();)
			defs[i++] = (MapDef) e.nextElement();
		return defs;
	}

	/** true for a modifier with labels of its own and for a key number that has a label */
	public boolean hasMapping(Short n)
	{
		// One Short is tested both as a modifier and as a key number; 42 is true both ways.
		return maps.containsKey(n) || map(KeyDef.SHORTNOP).containsKey(n);
	}

	/** The key-image strip of a modifier; none, the labels are text. */
	public Image getKeyImg(Short mod)
	{
		return null;
	}

	/** x of slice idx in the key-image strip (no strip: 0) */
	public int getImageXPos(int idx)
	{
		return 0;
	}

	public int getKeyImgHeight()
	{
		return 0;
	}

	private void put(int mod, int keynr, String label)
	{
		Short m = new Short((short) mod);
		Hashtable t = (Hashtable) maps.get(m);
		if (t == null)
		{
			t = new Hashtable();
			maps.put(m, t);
		}
		// A later put for the same modifier and key replaces the earlier label.
		t.put(new Short((short) keynr), new MapDef(keynr, label));
	}

	/** labels[i] for key number first + i */
	private void putRow(int mod, int first, String[] labels)
	{
		for (int i = 0; i < labels.length; i++)
			put(mod, first + i, labels[i]);
	}

	/*
	 * en_US labels, key numbers as in nn.pp.rckbd.KeyTranslator; -2 is the page key.
	 */
	private static final String[] MAIN = {
		"`", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "=", "Backspace",     // 1-14
		"Tab", "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "[", "]", "\\",        // 15-28
		"Caps Lock", "a", "s", "d", "f", "g", "h", "j", "k", "l", ";", "'", "Enter",   // 29-41
		"Shift", "z", "x", "c", "v", "b", "n", "m", ",", ".", "/", "Shift",             // 42-53
		"Ctrl", "Alt", "", "Alt", "Ctrl", "Esc",                                        // 54-59
		"F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",      // 60-71
		"PrtSc", "ScrLk", "Pause", "Ins", "Home", "PgUp", "Del", "End", "PgDn",         // 72-80
		"\u2191", "\u2190", "\u2193", "\u2192",                                         // 81-84
		"Num", "/", "*", "-", "7", "8", "9", "+", "4", "5", "6", "1", "2", "3", "Enter", "0", ".", // 85-101
		"Win", "Win", "Menu"                                                            // 102-104
	};
	/**
	 * Each SHIFT_n array starts at key number n, the value its putRow call passes.
	 */
	private static final String[] SHIFT_1 = {
		"~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "_", "+" };              // 1-13
	private static final String[] SHIFT_16 = {
		"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "{", "}", "|" };              // 16-28
	private static final String[] SHIFT_30 = {
		"A", "S", "D", "F", "G", "H", "J", "K", "L", ":", "\"" };                       // 30-40
	private static final String[] SHIFT_43 = {
		"Z", "X", "C", "V", "B", "N", "M", "<", ">", "?" };                             // 43-52

	private static KbdMapping createEnUS()
	{
		KbdMapping m = new KbdMapping(Locale.US);
		int nop = KeyDef.SHORTNOP.shortValue();
		// MAIN index i labels key i + 1; its 104 entries must stay in key-number order or every
		// later label shifts. Space (56) has an empty label.
		m.putRow(nop, 1, MAIN);
		m.put(nop, -2, "Page");
		// Both Shift keys get the same shifted labels.
		int[] shifts = { 42, 53 };
		for (int i = 0; i < shifts.length; i++)
		{
			m.putRow(shifts[i], 1, SHIFT_1);
			m.putRow(shifts[i], 16, SHIFT_16);
			m.putRow(shifts[i], 30, SHIFT_30);
			m.putRow(shifts[i], 43, SHIFT_43);
		}
		return m;
	}
}
