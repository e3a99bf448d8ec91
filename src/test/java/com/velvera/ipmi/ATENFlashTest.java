/*
 * Checks the firmware-image path through ATENFlash against an X10 board profile. image writes
 * files in the 32-byte header format, and checkFirmwareVersionX10 and checkFirmwareVersionX9
 * return the version or null according to board kind and header. flashWorker must refuse a
 * mismatched board and then upload the matching image with progress callbacks. version() reads the
 * running firmware through Get Device ID, so the test sees that the refused X9 image left 3.58 in
 * place and the accepted one installed 3.62. The BMC is shared by the class, so the flash changes
 * its state for anything that runs later.
 */
package com.velvera.ipmi;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.BMCStandIn;

/**
 * The flash dialogs' library path (FlashFirmwareATEN): ATENFlash checks the chosen file for the
 * board kind, then flashWorker logs in and sends it with progress, against an X10 board.
 */
public class ATENFlashTest {
	static final String IP = "127.0.0.62";
	static BMCStandIn bmc;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "ADMIN", "aten-pw");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	/** A firmware image file as FirmwareImage's class comment describes it. */
	String image(String kind, String version, int firmwareBytes) throws Exception {
		// Four space-padded 8-character fields fill the 32-byte header: the magic, the kind, the
		// version and a blank. For kind X10 that field is X10 followed by five spaces.
		String header = String.format("%-8s%-8s%-8s%-8s", "VLVFWIMG", kind, version, "");
		// copyOf pads with zero bytes up to 32 + firmwareBytes, and the loop below then overwrites
		// every byte past the header.
		byte[] b = Arrays.copyOf(header.getBytes(StandardCharsets.US_ASCII), 32 + firmwareBytes);
		for (int i = 32; i < b.length; i++) {
			// Gives the body a varying pattern. For i = 32 the value is 7 * 32 + 3 = 227, stored
			// as the byte -29.
			b[i] = (byte) (i * 7 + 3);
		}
		File f = tmp.newFile();
		Files.write(f.toPath(), b);
		return f.getPath();
	}

	/** Get Device ID's firmware version; retried while the restarting BMC drops its sessions. */
	static String version() {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("aten-pw");
		// A one-second timeout and no retries keep each attempt short. The loop of five attempts
		// does the retrying while the BMC restarts.
		config.setTimeout(1);
		config.setRetry(0);
		for (int attempt = 0; attempt < 5; attempt++) {
			IPMIGlobalCommand cmd = new IPMIGlobalCommand(null);
			ISessionController sc = SessionControllerFactory.createSessionController(config, cmd);
			// A null controller means the login did not succeed, as while the BMC restarts, so the
			// loop tries again with nothing to close.
			if (sc == null) {
				continue;
			}
			try {
				DeviceInfo info = cmd.getDevice();
				// The major revision is printed in decimal and the minor through byteToHex, so the
				// expected 3.62 corresponds to a minor byte of 0x62.
				return info.firmwareRevision1 + "." + ByteUtility.byteToHex(info.firmwareRevision2);
			} catch (IPMIException e) {
				// dropped by the restart: ask again
			} finally {
				sc.closeSession();
			}
		}
		// fail throws AssertionError, so the return after it is never reached.
		fail("no Get Device ID reply");
		return null;
	}

	/**
	 * Keeps every callback in arrival order for the assertions. The methods are synchronized, so
	 * calls from more than one thread do not interleave within a list.
	 */
	static class Recorder implements IPMIDCMOEMCommand.Progress {
		final List<Integer> values = new ArrayList<Integer>();
		final List<String> messages = new ArrayList<String>();
		final List<Long> left = new ArrayList<Long>();

		public synchronized void setValue(int value) {
			values.add(value);
		}

		public synchronized void message(String message) {
			messages.add(message);
		}

		public synchronized void left(long millis) {
			left.add(millis);
		}
	}

	@Test
	public void checkedImageIsFlashedWithProgressAndAnotherBoardsImageIsRefused() throws Exception {
		ATENFlash flash = new ATENFlash();
		String x10 = image("X10", "3.62", 20000);
		String x9 = image("X9", "3.20", 2000);
		File text = tmp.newFile();
		Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.US_ASCII));
		assertEquals("3.62", flash.checkFirmwareVersionX10(x10));
		// The X10 image gets null from the X9 check. The text file without the header, and an X10
		// image whose version reads 3.6, both get null from the X10 check.
		assertNull(flash.checkFirmwareVersionX9(x10));
		assertNull(flash.checkFirmwareVersionX10(text.getPath()));
		String badVersion = image("X10", "3.6", 100);
		assertNull(flash.checkFirmwareVersionX10(badVersion));

		try {
			// flashWorker must throw before touching the firmware. The version read right after
			// the catch confirms that 3.58 is still running.
			flash.flashWorker(IP, "ADMIN", "aten-pw", x9, false);
			fail("an X9 image was flashed to an X10 board");
		} catch (Exception expected) {
			assertEquals("The image is for X9 boards; this board takes X10 images", expected.getMessage());
		}
		assertEquals("3.58", version());

		Recorder progress = new Recorder();
		flash.setProgress(progress);
		// Preserve flag 0 must reach the board: it shows in a progress message and in the BMC
		// state key flash.preserve.
		flash.setPreserveConfigFlag(0);
		flash.flashWorker(IP, "ADMIN", "aten-pw", x10, false);
		assertEquals(Integer.valueOf(100), progress.values.get(progress.values.size() - 1));
		// Progress must never go backwards. It must pass through an intermediate value and end at
		// 100, and the reported time left must end at 0 ms.
		for (int i = 1; i < progress.values.size(); i++) {
			assertTrue(progress.values.toString(), progress.values.get(i) >= progress.values.get(i - 1));
		}
		assertTrue(progress.values.toString(), progress.values.stream().anyMatch(v -> v > 0 && v < 95));
		assertTrue(progress.left.toString(), progress.left.stream().anyMatch(ms -> ms > 0));
		assertEquals(Long.valueOf(0), progress.left.get(progress.left.size() - 1));
		assertTrue(progress.messages.toString(), progress.messages.contains("Preserve configuration: no"));
		assertEquals("Firmware 3.62 installed; the BMC restarts", progress.messages.get(progress.messages.size() - 1));
		assertEquals("3.62", version());
		assertEquals("0", bmc.getState().get("", "flash.preserve"));
	}
}
