package nn.pp.drvredir;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvera.ipmi.text.IPMIShell;

import standin.BMCStandIn;
import standin.kvm.KvmDeviceStandIn;

/** `dr` in the command shell, against a board with BMC and console stand-ins, and a board without virtual media. */
public class DrvRedirShellTest {
	static final String IP = "127.0.0.52";
	static final String NO_MEDIA_IP = "127.0.0.53";
	static KvmDeviceStandIn device;
	static BMCStandIn plainBoard;

	@BeforeClass
	public static void startDevices() throws Exception {
		device = KvmDeviceStandIn.start(IP, "ADMIN", "dr-pw");
		plainBoard = BMCStandIn.start(NO_MEDIA_IP, "aten-x10", "ADMIN", "dr-pw");
	}

	@AfterClass
	public static void stopDevices() {
		device.stop();
		plainBoard.stop();
	}

	/**
	 * System.out is swapped for a buffer while the shell runs and restored in finally, so the real
	 * stream comes back even if the shell throws.
	 */
	static String run(String ip, String... words) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			new IPMIShell(ip, "ADMIN", "dr-pw", true).run(words);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Returns false after about five seconds instead of failing, so the caller's assertTrue
	 * reports the failure.
	 */
	static boolean waitForLog(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String line : device.kvm.getLog()) {
				if (line.contains(text)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	static File file(String prefix, byte[] content) throws Exception {
		File f = File.createTempFile(prefix, ".img");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f;
	}

	/**
	 * Writes v little-endian into four bytes: 2048, which is 0x800, becomes 00 08 00 00.
	 */
	static void le32(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** A 20-sector ISO 9660 image: volume descriptor in sector 16, root directory in 18 holding one file. */
	static File isoImage(String volume, String name) throws Exception {
		byte[] img = new byte[20 * 2048];
		// The primary volume descriptor begins at byte 32768, the start of sector 16.
		int pvd = 16 * 2048;
		img[pvd] = 1;
		System.arraycopy("CD001".getBytes("ISO-8859-1"), 0, img, pvd + 1, 5);
		img[pvd + 6] = 1;
		// The volume identifier field is 32 bytes, and the format pads the name with spaces to
		// fill it.
		byte[] vol = String.format("%-32s", volume).getBytes("ISO-8859-1");
		System.arraycopy(vol, 0, img, pvd + 40, 32);
		// The volume space size is 20 logical blocks, the whole image.
		le32(img, pvd + 80, 20);
		img[pvd + 156] = 34; // root directory record
		// The root directory's extent is sector 18, one block of 2048 bytes, and flag 2 marks it
		// as a directory.
		le32(img, pvd + 158, 18);
		le32(img, pvd + 166, 2048);
		img[pvd + 181] = 2;
		// Type 255 in sector 17 terminates the descriptor set.
		img[17 * 2048] = (byte) 255;
		System.arraycopy("CD001".getBytes("ISO-8859-1"), 0, img, 17 * 2048 + 1, 5);
		// Records are laid one after another from the start of sector 18, at byte 36864.
		int dir = 18 * 2048;
		for (int i = 0; i < 2; i++) { // "." and ".."
			img[dir] = 34;
			le32(img, dir + 2, 18);
			le32(img, dir + 10, 2048);
			img[dir + 25] = 2;
			img[dir + 32] = 1;
			// The one-byte names are 0 for "." and 1 for "..".
			img[dir + 33] = (byte) i;
			dir += 34;
		}
		// The ";1" is the file version suffix. For README.TXT the name is 12 bytes, so the record
		// length is 34 + 12 = 46.
		byte[] n = (name + ";1").getBytes("ISO-8859-1");
		img[dir] = (byte) (34 + n.length);
		// The file's data is 5 bytes in sector 19, where "hello" is written below.
		le32(img, dir + 2, 19);
		le32(img, dir + 10, 5);
		img[dir + 32] = (byte) n.length;
		System.arraycopy(n, 0, img, dir + 33, n.length);
		System.arraycopy("hello".getBytes("ISO-8859-1"), 0, img, 19 * 2048, 5);
		return file("my-cd", img);
	}

	@Test
	public void isoAndFloppyImagesAreServedToTheDevice() throws Exception {
		// small enough to pass for a floppy, but an ISO 9660 image: served as a CD
		File iso = isoImage("TB_VOLUME", "README.TXT");
		String out = run(IP, "dr", "iso", "1", iso.getPath());
		assertTrue(out, out.contains("Done"));
		assertTrue(waitForLog("MSP drive 1 CONNECTED CD-ROM, 20 sectors of 2048 bytes, read-only"));
		assertTrue(waitForLog("MSP drive 1 ISO 9660 volume \"TB_VOLUME\""));
		assertTrue(waitForLog("MSP drive 1 root directory: README.TXT"));

		// 1474560 zero bytes form a 1.44 MB floppy. The 8-byte OEM name goes at offset 3 of the
		// boot sector.
		byte[] fd = new byte[1474560];
		System.arraycopy("MYFLOPPY".getBytes("ISO-8859-1"), 0, fd, 3, 8);
		out = run(IP, "dr", "iso", "2", file("my-floppy", fd).getPath());
		assertTrue(out, out.contains("Done"));
		assertTrue(waitForLog("MSP drive 2 CONNECTED floppy, 2880 sectors of 512 bytes"));
		assertTrue(waitForLog("MSP drive 2 boot sector OEM name \"MYFLOPPY\""));

		// the device refuses a second medium on a drive in use
		out = run(IP, "dr", "iso", "1", iso.getPath());
		assertTrue(out, out.contains("There is already a Drive Reconnection active on this device."));
		assertFalse(out, out.contains("Done"));
	}

	@Test
	public void wrongArgumentsOsAndDeviceAreRefused() throws Exception {
		// Drive 3 is outside 1 and 2. A missing path and a bare dr each print usage text.
		String out = run(IP, "dr", "iso", "3", "x.iso");
		assertTrue(out, out.contains("Drive ID should 1 or 2"));
		out = run(IP, "dr", "iso", "1");
		assertTrue(out, out.contains("dr iso <drive ID> <path to iso file>"));
		assertTrue(out, out.contains("example: dr iso"));
		out = run(IP, "dr");
		assertTrue(out, out.contains("dr drv <drive ID> <drive Letter> [write ? enable]"));

		// A 1000-byte file of zeros is rejected as "Invalid file", and no "Done" follows.
		out = run(IP, "dr", "iso", "2", file("not-an-image", new byte[1000]).getPath());
		assertTrue(out, out.contains("Invalid file"));
		assertFalse(out, out.contains("Done"));

		// The list and drv commands are reported unsupported here, with the running OS's name in
		// the message.
		out = run(IP, "dr", "list");
		assertTrue(out, out.contains("Drive list doesn't support on this OS(" + System.getProperty("os.name") + ")"));
		out = run(IP, "dr", "drv", "1", "d");
		assertTrue(out, out.contains("Drive redirection doesn't support on this OS("));

		// The board without virtual media answers with the message for devices that lack the
		// function.
		out = run(NO_MEDIA_IP, "dr", "iso", "1", "x.iso");
		assertTrue(out, out.contains("This function is unavailable for this device or slave CMM."));
	}
}
