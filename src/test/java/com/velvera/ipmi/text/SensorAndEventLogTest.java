/*
 * Checks the shell's ipmi sensor and sel list output against an X10 profile's preset sensors and
 * event log. A shared shell runs each line, and run asserts the status and returns the captured
 * output. row returns the first line that holds a closing parenthesis, the sensor name and a
 * space, and fails the test if no line does. Rows are then matched with regexes on reading, unit,
 * status and thresholds.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BMCStandIn;

/** ipmi sensor and sel list through the shell, against the BMC stand-in's seeded sensors and events. */
public class SensorAndEventLogTest {
	static final String IP = "127.0.0.23";
	static BMCStandIn bmc;
	static IPMIShell shell;

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "sdr-pw");
		shell = new IPMIShell(IP, "ADMIN", "sdr-pw", false);
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	static String run(String line, int status) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			assertEquals(status, shell.run(IPMIShell.split(line)));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	static String row(String text, String name) {
		for (String line : text.split("\n")) {
			// Requiring ") " before and a space after the name keeps FAN1 from matching a row for
			// a longer name that starts the same way.
			if (line.contains(") " + name + " ")) {
				return line;
			}
		}
		fail("no row for " + name + " in\n" + text);
		return null;
	}

	@Test
	public void sensorTableShowsReadingsUnitsAndStatus() {
		String text = run("ipmi sensor", 0);
		assertTrue(row(text, "12V"), row(text, "12V").matches(".*OK .*12\\.160 V.*"));
		assertTrue(row(text, "FAN3").matches(".*Fail .*400 RPM.*500 RPM.*"));
		String full = run("ipmi sensor --full", 0);
		// With --full, further RPM values follow the 3400 RPM reading in this order: 300, 500,
		// 25300 and 25400.
		assertTrue(row(full, "FAN1"), row(full, "FAN1").matches(".*3400 RPM.*300 RPM.*500 RPM.*25300 RPM.*25400 RPM.*"));
	}

	@Test
	public void eventLogIsDecodedWithSensorNamesAndTexts() {
		String text = run("sel list", 0);
		assertTrue(text, text.contains("FAN3  Lower Critical - going low - Asserted"));
		assertTrue(text.contains("Reading = 400 RPM, Threshold = 500 RPM"));
		// sensor numbers from 0x80 up print unsigned
		assertTrue(text.contains("OEM sensor type C1h 133 "));
		String verbose = run("sel list -v", 0);
		// With -v, the record ID is shown as four digits.
		assertTrue(verbose.contains("Record ID 0001"));
	}
}
