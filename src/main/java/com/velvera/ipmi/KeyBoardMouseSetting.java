package com.velvera.ipmi;

/**
 * The keyboard and mouse settings of a blade-chassis CMM's KVM, read and written as one record by
 * IPMICMMOEMCommand.getKeyBoardMouseSetting/setKeyBoardMouseSetting. Record, DATA_SIZE bytes:
 * <pre>
 * 0 keyboard model: 0 generic 104-key PC, 1 generic 109-key PC, 2 Apple Macintosh
 * 1 key release timeout: 0 off, 1 on
 * 2 key release timeout in ms (25, 50, 100 or 200; unsigned)
 * 3 USB mouse type: 0 Windows 2000 and later / Mac OS X, 1 other operating systems
 * 4 mouse mode: 0 auto, 1 fixed scaling
 * 5 mouse scale: 0 = 1:0.25, 1 = 1:0.5, 2 = 1:1, 3 = 1:2, 4 = 1:4
 * </pre>
 */
public class KeyBoardMouseSetting {
	/**
	 * This must equal the length toRaw builds and fromRaw reads.
	 */
	public static final int DATA_SIZE = 6;

	private byte keyboardModel;
	private byte enableKeyboardReleaseTimeout;
	private byte keyboardReleaseTimeout;
	private byte usbMouseType;
	private byte mouseMode;
	private byte mouseScale;

	/** false when the record is too short */
	public boolean fromRaw(byte[] raw) {
		// On null or a short record the fields keep their old values. Bytes past DATA_SIZE are
		// ignored.
		if (raw == null || raw.length < DATA_SIZE) {
			return false;
		}
		keyboardModel = raw[0];
		enableKeyboardReleaseTimeout = raw[1];
		keyboardReleaseTimeout = raw[2];
		usbMouseType = raw[3];
		mouseMode = raw[4];
		mouseScale = raw[5];
		return true;
	}

	public byte[] toRaw() {
		// Always DATA_SIZE bytes in record order, so fromRaw(toRaw()) gives the same settings.
		return new byte[] { keyboardModel, enableKeyboardReleaseTimeout, keyboardReleaseTimeout, usbMouseType,
				mouseMode, mouseScale };
	}

	public byte getKeyboardModel() {
		return keyboardModel;
	}

	public void setKeyboardModel(byte keyboardModel) {
		this.keyboardModel = keyboardModel;
	}

	public byte getEnableKeyboardReleaseTimeout() {
		return enableKeyboardReleaseTimeout;
	}

	public void setEnableKeyboardReleaseTimeout(byte enableKeyboardReleaseTimeout) {
		this.enableKeyboardReleaseTimeout = enableKeyboardReleaseTimeout;
	}

	/** signed: 200 ms reads as -56 */
	public byte getKeyboardReleaseTimeout() {
		return keyboardReleaseTimeout;
	}

	/**
	 * Pass (byte) 200 for 200 ms; the byte is sent as it is.
	 */
	public void setKeyboardReleaseTimeout(byte keyboardReleaseTimeout) {
		this.keyboardReleaseTimeout = keyboardReleaseTimeout;
	}

	public byte getUsbMouseType() {
		return usbMouseType;
	}

	public void setUsbMouseType(byte usbMouseType) {
		this.usbMouseType = usbMouseType;
	}

	public byte getMouseMode() {
		return mouseMode;
	}

	public void setMouseMode(byte mouseMode) {
		this.mouseMode = mouseMode;
	}

	public byte getMouseScale() {
		return mouseScale;
	}

	public void setMouseScale(byte mouseScale) {
		this.mouseScale = mouseScale;
	}
}
