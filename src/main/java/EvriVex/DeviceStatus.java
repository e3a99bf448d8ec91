package EvriVex;

import java.util.Hashtable;
import java.util.Map;

/**
 * What the main window last learned about each listed device, by IP address.
 */
public class DeviceStatus {
	/** not opened yet */
	public static final int TYPE_UNKNOWN = 0;
	/** an IPMI device without a console: a CMM, or a board that offers no KVM console */
	public static final int TYPE_IPMI = 1;
	/** a board with a KVM console */
	public static final int TYPE_KVM = 2;

	/** One device: whether it answered the last probe, and its type. */
	public static class DeviceInfo {
		public boolean isOn;
		/**
		 * openDevice sets TYPE_IPMI for CMMs; any other device keeps this value.
		 */
		public int deviceType = TYPE_UNKNOWN;
	}

	/** ip -> DeviceInfo; every device of the device file has an entry */
	public Map device = new Hashtable();

	/** The entry of an IP, made when missing. */
	public DeviceInfo get(String ip) {
		DeviceInfo info = (DeviceInfo) device.get(ip);
		if (info == null) {
			info = new DeviceInfo();
			// A Hashtable takes no null key, so a null IP throws here.
			device.put(ip, info);
		}
		return info;
	}
}
