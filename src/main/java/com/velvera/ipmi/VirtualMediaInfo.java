package com.velvera.ipmi;

/**
 * State of one virtual media drive of a device with the remote console, as
 * IPMIRaritanOEMCommand.getVirtualMediaStatus reads it: device status 0 when no drive redirection
 * session uses the drive, 1 when one does.
 */
public class VirtualMediaInfo {
	private int deviceStatus;

	public VirtualMediaInfo(int deviceStatus) {
		// The value is kept as given; only 0 and 1 are given a meaning.
		this.deviceStatus = deviceStatus;
	}

	public int getDeviceStatus() {
		return deviceStatus;
	}
}
