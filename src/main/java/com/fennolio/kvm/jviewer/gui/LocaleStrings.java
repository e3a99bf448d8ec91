/*
 * Holds one process-wide ResourceBundle that GUI code reads localized text from by key. A single
 * instance is created eagerly on the English bundle, and SetLanguageID swaps its bundle in place.
 * Strings fetched after a switch come from the new language, while strings already read keep the
 * old text.
 */
package com.fennolio.kvm.jviewer.gui;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleStrings
{

	private static LocaleStrings m_LocaleStrings
	= new LocaleStrings();

	private ResourceBundle m_ResourceBundle 
	= null;

	private LocaleStrings()
	{
		m_ResourceBundle = ResourceBundle.getBundle(
				"com.fennolio.kvm.jviewer.gui.Resources_EN",
				Locale.ENGLISH);
	}

	/**
	 * An ID matching none of the seven codes leaves the current bundle in place. The match is
	 * case-sensitive, so "fr" is ignored, and a null ID throws NullPointerException before any
	 * bundle is loaded.
	 */
	public static void SetLanguageID(String ID)
	{

		if(ID.equals("EN"))
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_EN",
					Locale.ENGLISH);
		}
		else if(ID.equals("FR"))
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_FR",
					Locale.FRENCH);

		}
		else if(ID.equals("DE"))
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_DE",
					Locale.GERMAN);
		}
		else if(ID.equals("JA"))
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_JA",
					Locale.JAPANESE);
		}
		else if(ID.equals("ZH"))
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_ZH",
					Locale.SIMPLIFIED_CHINESE);
		}
		else if(ID.equals("ES"))
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_ES",
					Locale.ENGLISH);
		}
        else if(ID.equals("TW")) 
		{
			m_LocaleStrings.m_ResourceBundle = ResourceBundle.getBundle(
					"com.fennolio.kvm.jviewer.gui.Resources_TW",
					Locale.TRADITIONAL_CHINESE);

		}
	}

	public static String GetString(String AccessID)
	{
		// ResourceBundle.getString throws MissingResourceException when no bundle in the lookup
		// chain holds the key.
		return m_LocaleStrings.m_ResourceBundle.getString(AccessID);
	}


}
