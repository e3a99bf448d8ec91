package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

/**
 * Firmware update of the ATEN-firmware boards (X9, X10, MicroBlade CMM and nodes), as
 * FlashFirmwareATEN uses it: checks an image file for a board kind, and flashes it in a session of
 * its own through IPMIAMIYAFUCommand's update sequence. The image format is in FirmwareImage.
 */
public class ATENFlash {
	private IPMIDCMOEMCommand.Progress progress;
	/** 1 keeps the BMC configuration (the default), 0 resets it. */
	private int preserveConfigFlag = 1;

	/** @return the version of an X9 image, or null when the file is none */
	public String checkFirmwareVersionX9(String path) {
		return checkFirmwareVersion(path, FirmwareImage.KIND_X9);
	}

	/** @return the version of an X10 image, or null when the file is none */
	public String checkFirmwareVersionX10(String path) {
		return checkFirmwareVersion(path, FirmwareImage.KIND_X10);
	}

	/** @return the version of a MicroBlade CMM image, or null when the file is none */
	public String checkFirmwareVersionMicroCMM(String path) {
		return checkFirmwareVersion(path, FirmwareImage.KIND_MICRO_CMM);
	}

	/** @return the version of a MicroBlade (or SuperBlade) node image, or null when the file is none */
	public String checkFirmwareVersionMicroBladeNode(String path) {
		return checkFirmwareVersion(path, FirmwareImage.KIND_MICRO_NODE);
	}

	private String checkFirmwareVersion(String path, String kind) {
		try {
			FirmwareImage image = FirmwareImage.read(path);
			return image != null && image.kind.equals(kind) ? image.getVersion() : null;
		} catch (Exception ex) {
			return null;
		}
	}

	public void setProgress(IPMIDCMOEMCommand.Progress progress) {
		this.progress = progress;
	}

	public void setPreserveConfigFlag(int preserveConfigFlag) {
		this.preserveConfigFlag = preserveConfigFlag;
	}

	/**
	 * Logs in as administrator, sends the image and activates it (the BMC then restarts).
	 *
	 * @param verbose also print every step on the console
	 * @throws Exception when the login or a step fails; the message says why
	 */
	public void flashWorker(String ip, String user, String password, String path, boolean verbose) throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		config.setPrivilege((byte) 4);
		IPMIAMIYAFUCommand yafu = new IPMIAMIYAFUCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, yafu);
		if (sessionController == null) {
			throw new Exception("Login failed (administrator level is required)");
		}
		try {
			yafu.setProgress(progress);
			if (verbose) {
				yafu.setMOut(MOut.G());
			}
			if (!yafu.flashFlow(path, verbose, true, true, (byte) (preserveConfigFlag == 0 ? 0 : 1))) {
				throw new Exception(yafu.getLastMessage());
			}
		} finally {
			sessionController.closeSession();
		}
	}
}
