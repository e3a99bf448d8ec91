/*
 * Exercises the shell's vmw commands end to end: startDevice brings up a BMC and a media device
 * that prints what it receives into deviceLog, and each test feeds command lines through run,
 * which captures what the shell prints. The redirect test builds temporary images, mounts an ISO
 * and a floppy, waits until the device logs a READ(10) request, checks that status lists both
 * paths, then stops both. One shell is created for the class and used by both tests.
 */
package com.fennolio.iusb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.text.IPMIShell;

import standin.BMCStandIn;
import standin.media.MediaStandIn;

/** vmw in the shell: an ISO and a floppy image redirected to the media stand-in, then stopped. */
public class VirtualMediaShellTest {
	static final String IP = "127.0.0.32";
	static BMCStandIn bmc;
	/**
	 * Shared by the class and never reset, so waitForLog also sees text logged by earlier steps or
	 * tests.
	 */
	static ByteArrayOutputStream deviceLog = new ByteArrayOutputStream();
	static IPMIShell shell;

	@BeforeClass
	public static void startDevice() throws Exception {
		bmc = BMCStandIn.start(IP, "ami", "ADMIN", "vm-pw");
		new MediaStandIn(IP, new PrintStream(deviceLog, true)).start();
		shell = new IPMIShell(IP, "ADMIN", "vm-pw", true);
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	/**
	 * Swaps System.out for a buffer while the shell runs and restores it in finally, even if run
	 * throws. The line is split on single spaces, so a path containing a space would arrive as
	 * several arguments.
	 */
	static String run(String line) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			shell.run(line.split(" "));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Creates a temp file and extends it to size bytes with setLength, without writing any
	 * content. Names ending in iso get the .iso suffix and all others get .img.
	 */
	static File image(String name, int size) throws Exception {
		File f = File.createTempFile(name, name.endsWith("iso") ? ".iso" : ".img");
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(size);
		raf.close();
		return f;
	}

	/**
	 * Polls every 100 ms for at most 100 rounds, about ten seconds. It returns false instead of
	 * throwing when the text never appears, so the caller's assert can print the whole log.
	 */
	static boolean waitForLog(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !deviceLog.toString().contains(text); i++) {
			Thread.sleep(100);
		}
		return deviceLog.toString().contains(text);
	}

	@Test
	public void isoAndFloppyAreRedirectedAndStopped() throws Exception {
		File iso = image("my-iso", 64 * 2048);
		// 1474560 bytes is 2880 sectors of 512 bytes.
		File floppy = image("my-floppy", 1474560);
		assertTrue(run("vmw iso " + iso.getPath()).contains("Done"));
		assertTrue(run("vmw floppy " + floppy.getPath()).contains("Done"));
		// READ(10) in the log shows that the device has begun reading sectors, not just accepted
		// the mount. The log itself is the failure message.
		assertTrue(deviceLog.toString(), waitForLog("READ(10)"));
		String status = run("vmw status");
		assertTrue(status, status.contains("Connected to : " + iso.getPath()));
		assertTrue(status, status.contains("Connected to : " + floppy.getPath()));
		assertTrue(run("vmw stopISO").contains("Done"));
		assertTrue(run("vmw stopFloppy").contains("Done"));
		assertFalse(run("vmw status").contains("Connected to : " + iso.getPath()));
	}

	@Test
	public void aMissingImageIsReported() {
		assertTrue(run("vmw iso /no/such/image.iso").contains("Image file not found: /no/such/image.iso"));
	}
}
