/*
 * Tests IPMIPowerSupplyFWUpdater the way a caller would use it. login opens a session at privilege
 * 4 before each test, and logout closes it after. getPWSInfo reads a supply's model, update
 * support and firmware version at a slave address. setFirmwareName points the updater at an image
 * built by image, and update checks and uploads that image, printing a progress bar to System.out.
 * One test checks an upgrade from 1.05.02 to 1.07.03; the other runs four rejected files or
 * addresses in turn and checks each error message.
 */
package com.velvera.ipmi;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.BMCStandIn;

/**
 * Power-supply firmware update over the board's PMBus (Master Write-Read), as a short program of
 * the user's would run it: getPWSInfo, setFirmwareName, update(slave address).
 */
public class IPMIPowerSupplyFWUpdaterTest {
	static final String IP = "127.0.0.63";
	static BMCStandIn bmc;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Passed to createSessionController along with the config, after which its requests go over
	 * that session.
	 */
	IPMIPowerSupplyFWUpdater updater;
	ISessionController session;

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "psu-pw");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	@Before
	public void login() {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("psu-pw");
		config.setPrivilege((byte) 4);
		updater = new IPMIPowerSupplyFWUpdater(null);
		session = SessionControllerFactory.createSessionController(config, updater);
		assertNotNull(session);
	}

	@After
	public void logout() {
		session.closeSession();
	}

	/**
	 * A supply image of the size the updater takes (32832 bytes), header as FirmwareImageHeader reads
	 * it: CRC (2), image info (8), model name (12), reserved (1), firmware major, minor, build,
	 * hardware revision (2), block size and write time (2 each, most significant byte first).
	 */
	String image(String model, int size, int major, int minor, int build) throws Exception {
		byte[] b = new byte[size];
		// Bytes from 32 on form the body. Header bytes not set below stay 0, including the two CRC
		// bytes at offset 0.
		for (int i = 32; i < size; i++) {
			b[i] = (byte) (i * 13);
		}
		System.arraycopy("PWSIMAGE".getBytes(StandardCharsets.US_ASCII), 0, b, 2, 8);
		// The model name is space-padded to 12 bytes and placed at offset 10, right after the
		// 8-byte image info at offset 2.
		System.arraycopy(String.format("%-12s", model).getBytes(StandardCharsets.US_ASCII), 0, b, 10, 12);
		b[23] = (byte) major;
		b[24] = (byte) minor;
		b[25] = (byte) build;
		// Hardware revision bytes 1 and 2 sit at offsets 26 and 27.
		b[26] = 1;
		b[27] = 2;
		// Block size is most significant byte first: 0 then 64 gives 64, and a 32832-byte file is
		// 513 * 64.
		b[28] = 0;
		b[29] = 64; // block size 64: 513 blocks
		b[30] = 0;
		b[31] = 0; // write time 0 ms
		File f = tmp.newFile();
		Files.write(f.toPath(), b);
		return f.getPath();
	}

	static String version(IPMIPowerSupplyFWUpdater.PWSInfo info) {
		// Major in decimal, minor and build through byteToHex, so the header bytes 1, 0x07 and
		// 0x03 read back as 1.07.03.
		return info.fwVer[0] + "." + ByteUtility.byteToHex(info.fwVer[1]) + "." + ByteUtility.byteToHex(info.fwVer[2]);
	}

	@Test
	public void updateUploadsTheImageAndLeavesTheSupplyOnItsRevision() throws Exception {
		IPMIPowerSupplyFWUpdater.PWSInfo before = updater.getPWSInfo((byte) 0xB0);
		assertEquals("VLV-1600T-1R", before.getModelNameString());
		assertTrue(before.isSupportFWUpdate);
		assertEquals("1.05.02", version(before));

		updater.setFirmwareName(image("VLV-1600T-1R", 32832, 1, 0x07, 0x03));
		// update prints its progress to System.out, so that stream is captured here and restored
		// in finally.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			updater.update((byte) 0xB0);
		} finally {
			System.setOut(old);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("Progress:|>>>>"));
		assertTrue(printed, printed.contains("| 100%"));
		assertTrue(printed, printed.contains("Full image received successfully"));
		assertTrue(printed, printed.contains("Done"));
		// A fresh read shows the version taken from the uploaded image's header.
		assertEquals("1.07.03", version(updater.getPWSInfo((byte) 0xB0)));
	}

	@Test
	public void updateRefusesAWrongFileAnotherModelAndSuppliesThatCannotTakeIt() throws Exception {
		// update comes first in this session: it finds the power devices' bus itself
		String[][] cases = {
				{ "B0", image("VLV-1600T-1R", 32000, 1, 9, 9), "File size is not correct" },
				{ "B0", image("VLV-1200A-1R", 32832, 1, 9, 9), "Model type mismatch" },
				{ "B2", image("VLV-1200A-1R", 32832, 1, 9, 9), "This power supply does not support firmware update" },
				{ "B4", image("VLV-1600T-1R", 32832, 1, 9, 9), "Invalid Slave address" },
		};
		// Each case must end in an exception whose message matches exactly. If update returns
		// normally, fail throws AssertionError, which is an Error and not an Exception, so the
		// catch below does not swallow it.
		for (String[] c : cases) {
			updater.setFirmwareName(c[1]);
			try {
				updater.update((byte) Integer.parseInt(c[0], 16));
				fail("updated " + c[0] + " with " + c[2]);
			} catch (Exception expected) {
				assertEquals(c[2], expected.getMessage());
			}
		}
		// Every rejected image carried 1.09.09, so the supply must not report that version
		// afterwards.
		assertNotEquals("1.09.09", version(updater.getPWSInfo((byte) 0xB0)));
	}
}
