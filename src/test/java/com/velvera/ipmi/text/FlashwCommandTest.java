package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import standin.BMCStandIn;

/**
 * Shell flashw: an X8 AMI board (the family its GUID check allows) takes an image made by the format
 * in FirmwareImage's class comment; other files and other boards are refused.
 */
public class FlashwCommandTest {
	static final String AMI_IP = "127.0.0.60";
	static final String X10_IP = "127.0.0.61";
	static BMCStandIn ami;
	static BMCStandIn x10;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String output;

	@BeforeClass
	public static void startBMCs() throws Exception {
		ami = BMCStandIn.start(AMI_IP, "ami", "ADMIN", "fw-pw");
		x10 = BMCStandIn.start(X10_IP, "aten-x10", "ADMIN", "fw-pw");
	}

	@AfterClass
	public static void stopBMCs() {
		ami.stop();
		x10.stop();
	}

	/** A firmware image file: 32-byte header (magic, board kind, version), then the firmware. */
	File image(String kind, String version, int firmwareBytes) throws Exception {
		String header = String.format("%-8s%-8s%-8s%-8s", "VLVFWIMG", kind, version, "");
		// The header takes 32 ASCII bytes. copyOf pads the firmware part with zeros, and the loop
		// then overwrites it with a pattern.
		byte[] b = Arrays.copyOf(header.getBytes(StandardCharsets.US_ASCII), 32 + firmwareBytes);
		for (int i = 32; i < b.length; i++) {
			b[i] = (byte) (i * 31);
		}
		File f = tmp.newFile();
		Files.write(f.toPath(), b);
		return f;
	}

	/**
	 * Runs one shell line on a thread of its own. flashw sleeps a fixed minute after the flash (an
	 * interrupt cuts it short, as its comment says): once it prints that it waits, the test interrupts.
	 */
	int run(String ip, String line) throws Exception {
		PrintStream old = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		// A one-element array lets the lambda set the exit status. It stays -1 if shell.run never
		// returns.
		final int[] status = { -1 };
		Thread t = new Thread(() -> {
			IPMIShell shell = new IPMIShell(ip, "ADMIN", "fw-pw", false);
			status[0] = shell.run(IPMIShell.split(line));
		});
		try {
			t.start();
			// The shell gets 10 s in all, checked every 20 ms through join.
			long end = System.currentTimeMillis() + 10000;
			while (t.isAlive() && System.currentTimeMillis() < end) {
				// This cuts the one-minute sleep short. Once the text is out, the thread is
				// interrupted on every pass until it ends.
				if (out.toString().contains("Please wait for 1 minute")) {
					t.interrupt();
				}
				t.join(20);
			}
			// Once join has seen the thread end, its write to status[0] is visible here.
			assertFalse("flashw still running", t.isAlive());
		} finally {
			System.setOut(old);
			output = out.toString();
		}
		return status[0];
	}

	/** The firmware version Get Device ID reports; retried while the restarting BMC drops sessions. */
	static String version(String ip) throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName("ADMIN");
		config.setPassword("fw-pw");
		// A one-second timeout and no retry keep each of the up to five attempts short.
		config.setTimeout(1);
		config.setRetry(0);
		for (int attempt = 0; attempt < 5; attempt++) {
			IPMIGlobalCommand cmd = new IPMIGlobalCommand(null);
			ISessionController sc = SessionControllerFactory.createSessionController(config, cmd);
			if (sc == null) {
				continue;
			}
			try {
				DeviceInfo info = cmd.getDevice();
				// For example, 2 and 0x05 give "2.05", and 2 and 0x61 give "2.61".
				return info.firmwareRevision1 + "." + String.format("%02X", info.firmwareRevision2);
			} catch (Exception e) {
				// dropped by the restart: ask again
			} finally {
				sc.closeSession();
			}
		}
		fail("no Get Device ID reply from " + ip);
		return null;
	}

	@Test
	public void flashwUploadsTheImageAndTheBoardReportsTheNewVersion() throws Exception {
		assertEquals("2.05", version(AMI_IP));
		File fw = image("X8", "2.61", 5000);
		assertEquals(0, run(AMI_IP, "flashw " + fw.getPath() + " 0"));
		assertTrue(output, output.contains("Preserve configuration: no"));
		assertTrue(output, output.contains("Uploaded 100%"));
		assertTrue(output, output.contains("Firmware 2.61 installed"));
		assertEquals("2.61", version(AMI_IP));
	}

	@Test
	public void flashwRefusesOtherFilesOtherBoardsAndABadPreserveOption() throws Exception {
		// The starting version is read, not assumed, because the upload test may already have
		// moved this board to 2.61.
		String before = version(AMI_IP);
		File text = tmp.newFile();
		Files.write(text.toPath(), "this is a text file, not a firmware image".getBytes(StandardCharsets.US_ASCII));
		// 149 is 0x95.
		assertEquals(149, run(AMI_IP, "flashw " + text.getPath()));
		assertTrue(output, output.contains("is not a firmware image"));

		File x10Image = image("X10", "3.62", 500);
		assertEquals(149, run(AMI_IP, "flashw " + x10Image.getPath()));
		assertTrue(output, output.contains("The image is for X10 boards; this board takes X8 images"));
		// Both refused files left the installed version as it was.
		assertEquals(before, version(AMI_IP));

		// 153 is 0x99. The X10 board is refused as a device and keeps 3.58.
		assertEquals(153, run(X10_IP, "flashw " + x10Image.getPath()));
		assertTrue(output, output.contains("Not a supported device"));
		assertEquals("3.58", version(X10_IP));

		// A preserve value of 2 is refused with 0x93 (147); 0 is accepted in the upload test.
		assertEquals(0x93, run(AMI_IP, "flashw " + image("X8", "2.70", 10).getPath() + " 2"));
		assertTrue(output, output.contains("Invalid preserve config value"));
	}
}
