/*
 * Checks DeviceNameAccount's save, read and remove against account.properties in the working
 * directory, and its main as a command-line cipher tool, with output captured through runMain.
 */
package EvriVex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DeviceNameAccountTest {

	private String runMain(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			DeviceNameAccount.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void savedAccountRoundTripsThroughThePropertiesFile() throws Exception {
		DeviceNameAccount.save("rack-7 node", "operator", "s3cret pass");
		assertEquals("operator", DeviceNameAccount.getID("rack-7 node"));
		assertEquals("s3cret pass", DeviceNameAccount.getDecryptedPassword("rack-7 node"));
		assertEquals(DeviceNameAccount.getEncryptedPassword("rack-7 node", "operator", "s3cret pass"),
				DeviceNameAccount.getPassword("rack-7 node"));
		ConfigAccessor reread = new ConfigAccessor(".", "account.properties");
		assertTrue(reread.getProperty("rack-7 node").startsWith("operator,"));

		DeviceNameAccount.remove("rack-7 node");
		assertNull(DeviceNameAccount.getID("rack-7 node"));
		assertNull(new ConfigAccessor(".", "account.properties").getProperty("rack-7 node"));
	}

	@Test
	public void mainPrintsTheCipherTextOrItsUsage() {
		String cipher = runMain("a-device-name-longer-than-16", "ADMIN", "exactly16bytes!!").trim();
		// a password of 16 bytes is padded to two blocks
		assertEquals(64, cipher.length());

		// Two arguments instead of three make main print its usage line.
		assertTrue(runMain("only", "two").startsWith("Input  : <System Name> <Username> <Password>"));
	}
}
