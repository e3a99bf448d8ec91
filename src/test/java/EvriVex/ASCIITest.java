/*
 * Runs ASCII.main with System.out redirected into a buffer, restores it even if main throws, and
 * checks the line for code 65.
 */
package EvriVex;

import static org.junit.Assert.*;

import org.junit.Test;

public class ASCIITest {

	@Test
	public void asciiPrintsItsTable() {
		java.io.PrintStream old = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out));
		try {
			ASCII.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("i = 65:A\n"));
	}
}
