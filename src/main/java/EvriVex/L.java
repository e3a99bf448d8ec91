/*
 * Serves UI strings from the Lang resource bundle, starting with Locale.US when the class loads.
 * setLocale replaces the shared static bundle that t and f read. findSupportedLanguage probes the
 * classpath for per-locale property files.
 */
package EvriVex;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class L {
	static Locale locale = Locale.US;
	static String propertyStr = "Lang";
	static ResourceBundle resources = PropertyResourceBundle.getBundle(propertyStr, locale);

	public L() {
	}

	public static void setLocale(Locale aLocale) {
		locale = aLocale;
		try {
			// If the lookup throws, the US bundle is used instead, though locale still keeps the
			// requested value.
			resources = PropertyResourceBundle.getBundle(propertyStr, locale);
		} catch (Exception ex) {
			resources = PropertyResourceBundle.getBundle(propertyStr, Locale.US);
		}
	}

	public static String t(String key) {
		String retStr = "";
		try {
			retStr = resources.getString(key);
		} catch (Exception ex) {
			// A missing key comes back as itself, so callers still get displayable text.
			return key;
		}
		return retStr;
	}

	public static String f(String key, Object[] args) {
		String retStr = "";
		try {
			retStr = resources.getString(key);
		} catch (Exception ex) {
			// Unlike t, a missing key gives an empty string. Otherwise MessageFormat fills the
			// pattern, so a pattern Host {0} with args {"x"} gives Host x.
			return retStr;
		}
		String result = MessageFormat.format(retStr, args);
		return result;
	}

	/**
	 * Search locale resources
	 * 
	 * @return the locales that have a language resource file
	 */
	public static Locale[] findSupportedLanguage() {
		Locale[] locales = Calendar.getAvailableLocales();
		StringBuffer sb = new StringBuffer();
		ArrayList list = new ArrayList();
		for (int i = 0; i < locales.length; i++) {
			sb.append(locales[i].getLanguage() + "_" + locales[i].getCountry() + "\t" + locales[i].getDisplayName()
					+ "\n");
			InputStream is = locales.getClass().getResourceAsStream(
					"/Lang_" + locales[i].getLanguage() + "_" + locales[i].getCountry() + ".properties");
			if (is != null) {
				list.add(locales[i]);
			}
		}

		// At least offer zh_TW and zh_CN
		if (list.size() <= 1) {
			list.add(new Locale("zh", "TW"));
			list.add(new Locale("zh", "CN"));
		}

		locales = new Locale[list.size()];
		for (int i = 0; i < list.size(); i++) {
			locales[i] = (Locale)list.get(i);
		}
		return locales;
	}

	public static void main(String[] args) {
		setLocale(Locale.TRADITIONAL_CHINESE);
		System.out.println(t("OK"));
		Object[] objs = { "192.168.10.222" };
		System.out.println(f("temp", objs));
		System.out.println(f("main.No_Response", objs));
		System.out.println("Supported Languages:");
		Locale[] supportedLanguages = findSupportedLanguage();
		for (int i = 0; i < supportedLanguages.length; i++) {
			System.out.println(supportedLanguages[i].getDisplayName());
		}
	}
}
