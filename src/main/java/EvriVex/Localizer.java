package EvriVex;

/**
 * Translation by key, answered from the same bundle as L.t.
 */
public class Localizer {
	/**
	 * Delegates to L.t; the result for an unknown key is whatever L.t returns.
	 */
	public static String translate(String key) {
		return L.t(key);
	}
}
