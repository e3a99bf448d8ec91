/*
 * Runs shell command lines through run, which builds a fresh IPMIShell with a one-second timeout
 * and no retries, captures System.out into output and returns the exit status. The tests cover
 * session cleanup, the login error, fan modes, NVMe locate and eject, CUPS readings, help for
 * unknown or incomplete commands, and the interactive prompt. All tests share one BMC, and the fan
 * test finishes by setting mode 0.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BMCStandIn;

/** The shell's commands, run as the shell runs them, against the BMC stand-in. */
public class IPMIShellTest {
	static final String IP = "127.0.0.22";
	static BMCStandIn bmc;
	/**
	 * Holds the text of the last run call. It is set in finally, so it is filled even when run
	 * throws.
	 */
	String output;

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "shell-pw");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	int run(String password, String line) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			IPMIShell shell = new IPMIShell(IP, "ADMIN", password, false);
			shell.config.setTimeout(1);
			shell.config.setRetry(0);
			return shell.run(IPMIShell.split(line));
		} finally {
			System.setOut(old);
			output = out.toString();
		}
	}

	@Test
	public void tasInfoLogsInAndOut() throws InterruptedException {
		// Counts sessions first, so the later check compares against whatever other tests left
		// open.
		int before = bmc.sessions().count();
		assertEquals(0, run("shell-pw", "tas info"));
		// the stand-in drops the session right after its reply to Close Session
		for (int i = 0; i < 20 && bmc.sessions().count() != before; i++) {
			Thread.sleep(50);
		}
		assertEquals(before, bmc.sessions().count());
	}

	@Test
	public void wrongPasswordEndsInTheLoginError() {
		// A wrong password ends the run with status 0x92 and the login error text.
		assertEquals(0x92, run("not-it", "tas info"));
		assertTrue(output.contains("Login error!"));
	}

	@Test
	public void fanModeIsShownSetAndChecked() {
		// Sets mode 2 first; the read that follows is then expected to report Optimal.
		assertEquals(0, run("shell-pw", "ipmi fan 2"));
		assertEquals(0, run("shell-pw", "ipmi fan"));
		assertTrue(output, output.contains("Current Fan Speed Mode is [ Optimal"));
		assertTrue(output, output.contains("Supported Fan modes"));
		// Mode 7 is not accepted and gives 0x93, the same status an unknown command gets.
		assertEquals(0x93, run("shell-pw", "ipmi fan 7"));
		assertTrue(output.contains("Invalid mode"));
		// the stand-in does not offer PUE2 Optimal (3)
		assertEquals(153, run("shell-pw", "ipmi fan 3"));
		assertTrue(output.contains("cannot accept PUE2 Optimal mode"));
		run("shell-pw", "ipmi fan 0");
	}

	@Test
	public void nvmeLocateReportsDoneOrTheBoardsError() {
		assertEquals(0, run("shell-pw", "nvme locate 0 1"));
		assertTrue(output.contains("Done"));
		assertEquals(0, run("shell-pw", "nvme stopLocate 0 1"));
		// Drive 9 in an eject gives status 0x95 and an out-of-range message.
		assertEquals(0x95, run("shell-pw", "nvme eject 0 9"));
		assertTrue(output, output.contains("out of range"));
	}

	@Test
	public void nodeManagerCupsReadings() {
		assertEquals(0, run("shell-pw", "nm30 cups core"));
		// (?s) lets .* match across newlines, so the reading may appear on any line of the output.
		assertTrue(output, output.matches("(?s).*Core CUPS = \\d+.*"));
		assertEquals(0, run("shell-pw", "nm30 cups data"));
		assertTrue(output, output.contains("CUPS data 5"));
	}

	@Test
	public void unknownOrPartialPathsListWhatMayFollow() {
		// An unknown word, or a path that stops short, gives 0x93 and lists what may follow.
		assertEquals(0x93, run("shell-pw", "bogus"));
		assertTrue(output.contains("Unknown command: bogus"));
		assertTrue(output.contains("tas ..."));
		assertEquals(0x93, run("shell-pw", "nm30 cups"));
		assertTrue(output.contains("nm30 cups io"));
	}

	@Test
	public void promptRunsLinesUntilQuit() throws Exception {
		InputStream oldIn = System.in;
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The input is a quoted argument, a blank line, an invalid fan mode, quit, and one more
		// line that must never be read.
		System.setIn(new ByteArrayInputStream("nm30 \"cups\" io\n\nipmi fan 9\nquit\ntas info\n".getBytes()));
		System.setOut(new PrintStream(out));
		try {
			new IPMIShell(IP, "ADMIN", "shell-pw", true).shell();
		} finally {
			System.setIn(oldIn);
			System.setOut(old);
		}
		// Splitting on the prompt with limit -1 keeps empty pieces, so text containing four
		// prompts splits into five pieces.
		String text = out.toString();
		assertTrue(text, text.contains("IO CUPS = "));
		assertTrue(text.contains("Invalid mode"));
		// four prompts: the line after quit is not read
		assertEquals(5, text.split(IP + "> ", -1).length);
	}
}
