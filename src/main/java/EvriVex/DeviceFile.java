package EvriVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

/**
 * The main window's device list, kept in a properties file in the working folder: one line per
 * device, "name=ip description". Names are unique; every change is written at once.
 */
public class DeviceFile {
	File file;
	Properties devices = new Properties();

	public DeviceFile(File file) {
		this.file = file;
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				devices.load(in);
			} catch (IOException ex) {
				System.err.println("DeviceFile: cannot read " + file + ": " + ex.getMessage());
			}
		}
	}

	/**
	 * Adds the device names, sorted, to the given vector (a new one when null) and returns it.
	 */
	public synchronized Vector getDeviceVector(Vector vector) {
		if (vector == null) {
			vector = new Vector();
		}
		ArrayList names = new ArrayList(devices.stringPropertyNames());
		// Case is ignored, so "b1" and "B2" sort next to each other.
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		// Appends: entries already in a passed vector stay, and may then appear twice.
		vector.addAll(names);
		return vector;
	}

	/** The IP address of a device name, or null when no such device is listed. */
	public synchronized String hostnameToIP(String hostname) {
		String value = devices.getProperty(hostname);
		return value == null ? null : value.split(" ", 2)[0];
	}

	public synchronized String getDescription(String hostname) {
		String value = devices.getProperty(hostname);
		return value == null || value.indexOf(' ') < 0 ? "" : value.substring(value.indexOf(' ') + 1);
	}

	/** Adds or replaces a device. */
	public synchronized void addDevice(String hostname, String ip, String description) {
		// The space is written only with a description, so an empty one stores just the IP; a null
		// description throws.
		devices.setProperty(hostname, ip + (description.length() > 0 ? " " + description : ""));
		save();
	}

	public synchronized void removeDevice(String hostname) {
		devices.remove(hostname);
		save();
	}

	private void save() {
		try (FileOutputStream out = new FileOutputStream(file)) {
			devices.store(out, "device list: name=ip description");
		} catch (IOException ex) {
			System.err.println("DeviceFile: cannot write " + file + ": " + ex.getMessage());
		}
	}
}
