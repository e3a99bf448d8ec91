/*
 * Runs ps <n> status against a blade-chassis CMM profile through one shared shell with a
 * one-second timeout and no retries. run asserts the exit status and returns the printed text.
 * columns counts pipe-separated fields with limit -1, so empty trailing fields still count. The
 * tests cover a full row, a supply without fan counts, an absent supply (151), an out-of-range
 * index (0x93) and a CMM marked not master (150).
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BMCStandIn;

/** The shell's "ps <n> status" against the stand-in as a blade-chassis CMM (cmm-normal). */
public class PowerSupplyStatusCommandTest {
	static final String IP = "127.0.0.46";
	static BMCStandIn cmm;
	static IPMIShell shell;

	@BeforeClass
	public static void startCMM() throws Exception {
		cmm = BMCStandIn.start(IP, "cmm-normal", "ADMIN", "ps-pw");
		shell = new IPMIShell(IP, "ADMIN", "ps-pw", false);
		shell.config.setTimeout(1);
		shell.config.setRetry(0);
	}

	@AfterClass
	public static void stopCMM() {
		cmm.stop();
	}

	static String run(String line, int status) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			assertEquals(line, status, shell.run(IPMIShell.split(line)));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	static int columns(String line) {
		return line.split("\\|", -1).length;
	}

	@Test
	public void statusOfPresentAndAbsentSupplies() {
		// Worked values: 4580 rpm is 40 pulses and 4809 is 42 pulses at 114.5 each, 70.0 A is 560
		// eighths, and 34 C is 93.2 F, shown as 93F.
		String out = run("ps 1 status", 0);
		// fans: pulse count * 114.5 rpm; AC current in 1/8 A
		assertTrue(out, out.matches("(?s).*PS 1 \\| On +\\| +4580 \\| +4809 \\| 34C/ 93F \\| +1620 \\| +70\\.0A.*"));
		assertTrue(out, out.matches("(?s).*PS 1 \\| +3\\.75A \\| +1\\.2 \\| +03.*"));

		// a supply that reports no fan count: the header and its row have the same columns
		String[] lines = run("ps 3 status", 0).split("\n");
		assertTrue(lines[0], lines[0].contains("Fan 1"));
		assertTrue(lines[2], lines[2].startsWith(" PS 3 | Off"));
		// The header and the row must split into the same number of fields, even when the fan
		// values are missing.
		assertEquals(columns(lines[0]), columns(lines[2]));

		assertTrue(run("ps 4 status", 151).contains("Power Supply 4 is not presented"));
	}

	@Test
	public void badIndexAndSlaveCMMAreRefused() {
		assertTrue(run("ps 9 status", 0x93).contains("Power Supply Index out of range"));

		// Marking the CMM as not master makes the command refuse with 150. The finally block sets
		// it back so the other test still sees a master.
		cmm.getState().set("cmm 1", "master", "no");
		try {
			assertTrue(run("ps 1 status", 150).contains("unavailable for this device or slave CMM"));
		} finally {
			cmm.getState().set("cmm 1", "master", "yes");
		}
	}
}
