/*
 * Sets a German locale and checks L's lookups: a known key matches Localizer, t returns an unknown
 * key unchanged, f returns an empty string.
 */
package EvriVex;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class LTest {

	@Test
	public void textsComeFromTheBundle() {
		L.setLocale(Locale.GERMANY);
		assertEquals("OK", L.t("OK"));
		assertEquals(L.t("cmm.session.Event_Log"), Localizer.translate("cmm.session.Event_Log"));
		assertEquals("no.such.key", L.t("no.such.key"));
		assertEquals("10.0.0.9 does not respond.", L.f("main.No_Response", new Object[] { "10.0.0.9" }));
		assertEquals("", L.f("no.such.key", new Object[] { "x" }));
	}
}
