package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Firmware update of a BMC over the open session: sends a {@link FirmwareImage} file (format in its
 * class comment) with one OEM request, CMD_FIRMWARE_UPDATE (netFn 0x30), whose first data byte picks
 * the step. Numbers are least significant byte first; the checksum is CRC-32 of the whole file.
 * <pre>
 * FW_ENTER size(4)                       -> []             enter update mode (Get Device ID then shows
 *                                                          bit 7 of firmware revision 1); starts a new upload
 * FW_PRESERVE flag(1)                    -> []             1 keep the BMC configuration, 0 reset it to defaults
 * FW_WRITE offset(4) bytes(1..FW_BLOCK)  -> [received(4)]  blocks in order; a block sent again is harmless
 * FW_VERIFY crc(4)                       -> []             the BMC checks what it received
 * FW_ACTIVATE                            -> [major minor]  the BMC checks and installs the image, then
 *                                                          restarts (it drops every session shortly after)
 * FW_EXIT                                -> []             leaves update mode, keeping the old firmware
 * </pre>
 * Completion codes of the steps: CC_INCOMPLETE (not all bytes received), CC_CHECKSUM (checksum
 * differs), CC_BAD_IMAGE (not an image, or one for another board kind), 0xD5 (not in update mode),
 * 0xC9 (offset beyond what was received). Every step needs an administrator session.
 */
public class IPMIAMIYAFUCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_FIRMWARE_UPDATE = (byte) 0xF5;
	public static final byte FW_ENTER = 0x00;
	public static final byte FW_PRESERVE = 0x01;
	public static final byte FW_WRITE = 0x02;
	public static final byte FW_VERIFY = 0x03;
	public static final byte FW_ACTIVATE = 0x04;
	public static final byte FW_EXIT = 0x05;
	public static final int FW_BLOCK = 200;
	public static final int CC_INCOMPLETE = 0x80;
	public static final int CC_CHECKSUM = 0x81;
	public static final int CC_BAD_IMAGE = 0x82;

	private MOut mOut;
	private IPMIDCMOEMCommand.Progress progress;
	private String lastMessage;

	public IPMIAMIYAFUCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** Where flashFlow prints its steps; null prints nothing. */
	public void setMOut(MOut mOut) {
		this.mOut = mOut;
	}

	/** Gets the percent done, each step's text and the time left; may be null. */
	public void setProgress(IPMIDCMOEMCommand.Progress progress) {
		this.progress = progress;
	}

	/** The last step's text: after a failed flashFlow, why it failed. */
	public String getLastMessage() {
		return lastMessage;
	}

	/**
	 * Checks the image file against the board (its kind must be the one the board's GUID takes), then
	 * runs the update sequence. Each step is printed and handed to the progress.
	 *
	 * @param showProgress print the upload progress in steps of 10 percent
	 * @param verify let the BMC check the checksum and the image before activating
	 * @param activate install the image; false leaves update mode and keeps the old firmware
	 * @param preserve 1 keeps the BMC configuration, 0 resets it to the defaults
	 * @return true when every step succeeded
	 */
	public boolean flashFlow(String path, boolean showProgress, boolean verify, boolean activate, byte preserve) {
		if (ipmiInterface == null) {
			return fail("No session (login failed or the host does not answer)");
		}
		FirmwareImage image;
		try {
			image = FirmwareImage.read(path);
		} catch (IOException ex) {
			return fail("Cannot read " + path + ": " + ex.getMessage());
		}
		if (image == null) {
			return fail(path + " is not a firmware image");
		}
		// The board's GUID decides which image kind it takes, and this is checked before anything
		// is sent. A null kind means the board takes no image.
		String kind = FirmwareImage.kindFor(new IPMIMessagingCommand(ipmiInterface).getSystemGUID());
		if (kind == null) {
			return fail("This device takes no firmware image");
		}
		if (!kind.equals(image.kind)) {
			return fail("The image is for " + image.kind + " boards; this board takes " + kind + " images");
		}
		// Reading the current version is best effort; a failure here does not stop the update.
		try {
			DeviceInfo info = new IPMIGlobalCommand(ipmiInterface).getDevice();
			say("Current firmware version: " + info.firmwareRevision1 + "." + ByteUtility.byteToHex(info.firmwareRevision2));
		} catch (IPMIException ex) {
			// the version is only shown
		}
		say("New firmware version: " + image.getVersion() + " (" + image.bytes.length + " bytes)");
		// True only between a successful FW_ENTER and the exit or activate. On failure it decides
		// whether FW_EXIT must be sent.
		boolean inUpdateMode = false;
		try {
			setValue(0);
			say("Entering update mode ...");
			byte[] enter = new byte[5];
			enter[0] = FW_ENTER;
			// FW_ENTER starts a new upload, so every run writes from offset 0 again.
			ByteUtility.longTo4Bytes(enter, 1, image.bytes.length);
			send(enter, "Enter update mode");
			inUpdateMode = true;

			say("Preserve configuration: " + (preserve == 0 ? "no" : "yes"));
			// Any nonzero preserve value is sent as 1.
			send(new byte[] { FW_PRESERVE, (byte) (preserve == 0 ? 0 : 1) }, "Set preserve configuration");

			upload(image.bytes, showProgress);

			if (verify) {
				say("Verifying ...");
				byte[] rq = new byte[5];
				rq[0] = FW_VERIFY;
				// CRC32 gives an unsigned 32-bit value in a long; its low 4 bytes are sent least
				// significant first.
				ByteUtility.longTo4Bytes(rq, 1, crc(image.bytes));
				send(rq, "Verify");
			}
			// The upload ends at 95 percent; 97 marks the point after verify.
			setValue(97);
			if (!activate) {
				send(new byte[] { FW_EXIT }, "Exit update mode");
				inUpdateMode = false;
				setValue(100);
				say("Uploaded and left update mode; the firmware was not changed");
				return true;
			}
			say("Activating ...");
			byte[] version = send(new byte[] { FW_ACTIVATE }, "Activate");
			// Activation restarts the BMC, so FW_EXIT is neither needed nor possible afterwards.
			inUpdateMode = false;
			setValue(100);
			// Bit 7 is masked off the major number, as in firmware revision 1, where it marks
			// update mode.
			if (version.length >= 2) {
				say("Firmware " + (version[0] & 0x7F) + "." + ByteUtility.byteToHex(version[1]) + " installed; the BMC restarts");
			} else {
				say("Firmware installed; the BMC restarts");
			}
			return true;
		} catch (IPMIException ex) {
			String reason = ex.getMessage();
			if (inUpdateMode) {
				// This is a best-effort exit. request() does not throw, so a failed exit keeps the
				// original reason.
				IPMIMessage reply = request(new byte[] { FW_EXIT });
				if (reply != null && reply.completionCode == 0) {
					reason += " (left update mode, the old firmware stays)";
				}
			}
			return fail(reason);
		} finally {
			// Clears the time left on every outcome, success or failure.
			if (progress != null) {
				progress.left(0);
			}
		}
	}

	/** The FW_WRITE blocks of the whole image, with progress 0-95 and the estimated time left. */
	private void upload(byte[] image, boolean showProgress) throws IPMIException {
		say("Uploading ...");
		long start = System.currentTimeMillis();
		int printed = 0;
		// Blocks are FW_BLOCK bytes long. A 450-byte image goes as offsets 0, 200 and 400, with
		// 200, 200 and 50 bytes.
		for (int off = 0; off < image.length; off += FW_BLOCK) {
			int n = Math.min(FW_BLOCK, image.length - off);
			byte[] rq = new byte[5 + n];
			rq[0] = FW_WRITE;
			ByteUtility.longTo4Bytes(rq, 1, off);
			System.arraycopy(image, off, rq, 5, n);
			send(rq, "Write at byte " + off);
			int done = off + n;
			// Long arithmetic keeps 95 * done from overflowing on large images; the upload fills 0
			// to 95 percent.
			setValue((int) (95L * done / image.length));
			if (progress != null) {
				long spent = System.currentTimeMillis() - start;
				// Time left = time spent per byte so far times the bytes remaining. For example,
				// 10000 ms for 2000 of 10000 bytes gives 40000 ms. It is at least 1 until the last
				// block, and done is never 0 here.
				progress.left(done < image.length ? Math.max(1, spent * (image.length - done) / done) : 0);
			}
			int percent = (int) (100L * done / image.length);
			// Prints only when a 10 percent boundary is crossed. Going from 18 to 21 prints once,
			// and a jump over several boundaries also prints once.
			if (showProgress && mOut != null && percent / 10 > printed / 10) {
				printed = percent;
				mOut.println("Uploaded " + percent + "% (" + done + " of " + image.length + " bytes)");
			}
		}
	}

	/** @return the reply data; throws when there is no reply or the completion code is not 0 */
	private byte[] send(byte[] data, String step) throws IPMIException {
		IPMIMessage reply = request(data);
		if (reply == null) {
			throw new IPMIException(step + ": no reply from the BMC");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(step + ": " + completionCodeText(reply.completionCode), reply);
		}
		return reply.data;
	}

	private IPMIMessage request(byte[] data) {
		if (ipmiInterface == null) {
			return null;
		}
		IPMIMessage rq = new IPMIMessage();
		rq.setCommandAndData((byte) (NETFN_OEM << 2), CMD_FIRMWARE_UPDATE, data);
		return ipmiInterface.send(rq);
	}

	static String completionCodeText(byte cc) {
		// The byte is signed, so it is masked: 0x80 as a byte is -128 and would match no case.
		switch (cc & 0xFF) {
		case CC_INCOMPLETE:
			return "the BMC did not receive the whole image";
		case CC_CHECKSUM:
			return "the image was damaged on the way (checksum differs)";
		case CC_BAD_IMAGE:
			return "the BMC refused the image (not an image for this board)";
		case 0xD5:
			return "the BMC is not in update mode";
		case 0xD4:
			return "administrator privilege is required";
		default:
			// Any other code gets the generic text plus its hex value.
			return GlobalDefine.getCompletionCodeString(cc) + " (" + ByteUtility.byteToHex(cc) + ")";
		}
	}

	private static long crc(byte[] b) {
		CRC32 crc = new CRC32();
		crc.update(b);
		return crc.getValue();
	}

	private void say(String text) {
		lastMessage = text;
		if (mOut != null) {
			mOut.println(text);
		}
		if (progress != null) {
			progress.message(text);
		}
	}

	private boolean fail(String text) {
		say(text);
		return false;
	}

	private void setValue(int value) {
		if (progress != null) {
			progress.setValue(value);
		}
	}
}
