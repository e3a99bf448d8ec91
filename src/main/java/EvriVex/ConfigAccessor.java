/*
 * Loads the properties file once, if it exists, and then answers reads from memory. Each set or
 * removal rewrites the whole file. getInstance hands out one shared accessor per absolute path,
 * and its synchronized methods keep reads and writes of one file from interleaving.
 */
package EvriVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * A properties file in a folder; every change is written at once.
 */
public class ConfigAccessor {
	/**
	 * Keyed by absolute path, so "conf/a.properties" and "./conf/a.properties" reach the same
	 * accessor.
	 */
	private static HashMap instances = new HashMap();
	private File file;
	private Properties properties = new Properties();

	public ConfigAccessor(String dir, String fileName) {
		file = new File(dir, fileName);
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException ex) {
				// A read failure leaves the properties empty; the next save then overwrites the
				// file.
				System.err.println("ConfigAccessor: cannot read " + file + ": " + ex.getMessage());
			}
		}
	}

	public static synchronized ConfigAccessor getInstance(String dir, String fileName) {
		String path = new File(dir, fileName).getAbsolutePath();
		ConfigAccessor instance = (ConfigAccessor) instances.get(path);
		if (instance == null) {
			instance = new ConfigAccessor(dir, fileName);
			instances.put(path, instance);
		}
		return instance;
	}

	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	/** A null value removes the key. */
	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		save();
	}

	public synchronized void removeProperty(String key) {
		properties.remove(key);
		save();
	}

	private void save() {
		// Opening the stream truncates the file before store writes every key again.
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException ex) {
			System.err.println("ConfigAccessor: cannot write " + file + ": " + ex.getMessage());
		}
	}
}
