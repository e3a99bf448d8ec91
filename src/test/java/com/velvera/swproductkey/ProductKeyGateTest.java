/*
 * Exercises product-key handling on a board that holds no keys. ProductKeyActivation must report
 * zero keys, reject a random 256-byte key with BadPaddingException without storing it, and refuse
 * to clear an empty slot. Shell commands behind a licence check must stop with status 0x99 and
 * tell the user to activate a key, while nodekey list succeeds and reports that none is active.
 */
package com.velvera.swproductkey;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import javax.crypto.BadPaddingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.text.IPMIShell;

import standin.BMCStandIn;

/** Product keys on a board that holds none: keys of my own are refused, and the licence gates stay shut. */
public class ProductKeyGateTest {
	static final String IP = "127.0.0.28";
	static BMCStandIn bmc;

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "key-pw");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	@Test
	public void aKeyThatDoesNotDecryptIsRefusedAndNotWritten() throws Exception {
		ProductKeyActivation activation = new ProductKeyActivation(IP, "ADMIN", "key-pw");
		assertEquals(0, activation.getNumOfProductKey());
		byte[] key = new byte[256];
		// Seed 7 makes the random key identical on every run.
		new Random(7).nextBytes(key);
		try {
			activation.activateProductKey(key);
			fail("a key of my own must be refused");
		} catch (BadPaddingException expected) {
		}
		// A fresh ProductKeyActivation confirms that the board still holds zero keys after the
		// refusal.
		assertEquals(0, new ProductKeyActivation(IP, "ADMIN", "key-pw").getNumOfProductKey());
		try {
			activation.clearProductKey(1);
			fail("slot 1 is empty");
		} catch (InvalidSWFRUIndexException expected) {
			assertEquals("There is no product key at index 1!", expected.getMessage());
		}
	}

	static String run(String line, int status) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			// Builds a new shell for each line and splits the line on single spaces; the line
			// doubles as the failure message.
			assertEquals(line, status, new IPMIShell(IP, "ADMIN", "key-pw", false).run(line.split(" ")));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void shellCommandsStopAtTheirLicenceGate() {
		assertTrue(run("nodekey list", 0).contains("No Node product key activated"));
		assertTrue(run("ipmi oem x10cfg ad list", 0x99).contains("product key needs to be activated"));
		assertTrue(run("wsiso mount 127.0.0.1 /share/image.iso", 0x99).contains("product key needs to be activated"));
		assertTrue(run("rsc", 0x99).contains("product key needs to be activated"));
	}
}
