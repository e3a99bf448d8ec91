/*
 * Tests the microBlade shell commands and MicroBladeEntity against a micro-blade CMM profile. One
 * shell is built once and reused, and run captures the output and asserts the exact exit status.
 * The settings tests write a value and read it back. The bad-input test expects 0x93 for every
 * malformed line. The chassis test loads every module through getData and checks the array sizes,
 * presence flags and a single observer notification.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.microblade.MicroBladeEntity;

import standin.BMCStandIn;

/** The microBlade shell commands and the chassis model, against the stand-in as a micro-blade CMM. */
public class MicroBladeCommandsTest {
	static final String IP = "127.0.0.27";
	static BMCStandIn cmm;
	static IPMIShell shell;

	@BeforeClass
	public static void startCMM() throws Exception {
		cmm = BMCStandIn.start(IP, "microblade-cmm", "ADMIN", "mb-pw");
		shell = new IPMIShell(IP, "ADMIN", "mb-pw", false);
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
			// The line doubles as the failure message, so a wrong status names the command that
			// caused it.
			assertEquals(line, status, shell.run(IPMIShell.split(line)));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void nodeSettingsAreReadAndWritten() {
		assertTrue(run("microBlade node name A1 1", 0).contains("web-front-01"));
		// Writes change the CMM's stored state, so the following read sees them. Name, gateway and
		// UID keep their new values for the rest of the class.
		run("microBlade node name A1 1 db-01", 0);
		assertTrue(run("microBlade node name A1 1", 0).contains("db-01"));
		run("microBlade node gateway A1 1 127.0.0.254", 0);
		assertTrue(run("microBlade node gateway A1 1", 0).contains("127.0.0.254"));
		run("microBlade node uid A1 1 on", 0);
		assertTrue(run("microBlade node uid A1 1", 0).contains("On"));
	}

	@Test
	public void switchAndPowerSupplySettings() {
		run("microBlade switch lan ip A1 10.9.8.7", 0);
		assertTrue(run("microBlade switch lan ip A1", 0).contains("10.9.8.7"));
		run("microBlade psu fanMode 1", 0);
		assertTrue(run("microBlade psu fanMode", 0).contains("Manual"));
		// Returns the supply fan mode to 0 after the check.
		run("microBlade psu fanMode 0", 0);
	}

	@Test
	public void badBladeNodeOrValueGivesTheUsageStatus() {
		// An unknown blade, a non-numeric node, an unknown switch, an unknown power action and a
		// non-numeric fan mode each end with 0x93.
		run("microBlade node name C3 1", 0x93);
		run("microBlade node name A1 x", 0x93);
		run("microBlade switch lan ip B9", 0x93);
		run("microBlade switch power A1 toggle", 0x93);
		run("microBlade psu fanMode auto", 0x93);
	}

	@Test
	public void chassisModelReadsEveryModule() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("mb-pw");
		MicroBladeEntity entity = new MicroBladeEntity(config);
		final int[] notified = { 0 };
		// Counts Observer notifications; getData must notify exactly once after loading.
		entity.addObserver((o, arg) -> notified[0]++);
		entity.getData();
		assertEquals(1, notified[0]);
		// The arrays have fixed sizes (112 node sensor entries, 28 blade entries, 8 supplies),
		// while presence varies: switch 0 is present and switch 3 is not.
		assertEquals(112, entity.getNodeSensorInfos().length);
		assertEquals(28, entity.getBladeRemoteInfos().length);
		assertTrue(entity.getBladeRemoteInfos()[0].isPresent());
		assertEquals("ADMIN", entity.getNodeSensorInfos()[0].getDecryptedUsername());
		assertTrue(entity.getSwitchInfos()[0].isPresent());
		assertFalse(entity.getSwitchInfos()[3].isPresent());
		assertEquals(8, entity.getPowerSupplyInfos().length);
	}
}
