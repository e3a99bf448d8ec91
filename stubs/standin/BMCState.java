// Stand-in for the memory of an IPMI device (server board BMC, blade or micro-blade CMM): the state the BMC stand-in serves, seeded from a text file per family.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything a device of the BMC stand-in knows, in memory: named values and lists grouped in
 * sections, the LAN users, the simulated I2C devices, and the devices behind bridged channels.
 * A set request changes what the next get returns; nothing is written back to the seed file.
 * <p>
 * Seed file, loaded from the classpath as /standin/FAMILY.txt (or from stubs/standin/FAMILY.txt):
 * <pre>
 * # comment (a '#' outside quotes starts a comment)
 * key = value              named value of the top section ""
 * [name words]             starts section "name words" (spaces collapsed)
 * key = value              named value of that section
 * any line without '='     appended to the list of that section (e.g. raw records)
 * </pre>
 * Values are text; handlers read them as numbers ({@link Bytes#parseInt}), bytes or quoted text
 * ({@link Bytes#parse}) or lists of words. Sections "i2c BUS SLAVE" (hex) describe I2C devices, see
 * {@link #i2c(int, int)}.
 */
public class BMCState {
	/** A LAN user: name, password (padded to 16 bytes) and the highest privilege it may use. */
	public static class User {
		public final String name;
		public byte[] password16;
		public int maxPrivilege;

		public User(String name, String password, int maxPrivilege) {
			this.name = name;
			// Passwords are cut or zero-padded to 16 bytes here, whereas IPMI 2.0 devices can also
			// hold 20-byte passwords.
			this.password16 = Bytes.fit(password.getBytes(StandardCharsets.ISO_8859_1), 16, 0);
			this.maxPrivilege = maxPrivilege;
		}
	}

	public final String family;
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private Map<Integer, I2CDevice> i2cDevices;
	private final Map<Integer, BMCState> children = new TreeMap<Integer, BMCState>();
	/** KVM session tokens handed out (AmiOemHandlers), checked by the viewer and media stand-ins. */
	public final Set<String> kvmTokens = ConcurrentHashMap.newKeySet();
	/** USB mouse mode: 1 relative, 2 absolute. */
	public volatile byte mouseMode = 2;

	public BMCState(String family) {
		this.family = family;
		sections.put("", new LinkedHashMap<String, String>());
		lists.put("", new ArrayList<String>());
	}

	/**
	 * Loads the seed file of a family.
	 *
	 * @throws FileNotFoundException when the family has no seed file
	 */
	public static BMCState load(String family) throws IOException {
		if (!family.matches("[A-Za-z0-9._-]+")) {
			throw new FileNotFoundException("bad family name: " + family);
		}
		InputStream in = BMCState.class.getResourceAsStream("/standin/" + family + ".txt");
		if (in == null) {
			File f = new File("stubs/standin/" + family + ".txt");
			if (!f.isFile()) {
				throw new FileNotFoundException("no seed file for family '" + family + "' (/standin/" + family
						+ ".txt on the classpath, or " + f.getPath() + ")");
			}
			in = new FileInputStream(f);
		}
		BMCState state = new BMCState(family);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			state.read(r);
		}
		return state;
	}

	private void read(BufferedReader r) throws IOException {
		String section = "";
		String line;
		int number = 0;
		while ((line = r.readLine()) != null) {
			number++;
			line = stripComment(line).trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim().replaceAll("\\s+", " ");
				section(section);
			} else if (line.indexOf('=') > 0) {
				int eq = line.indexOf('=');
				set(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			} else {
				list(section).add(line);
			}
		}
	}

	private static String stripComment(String line) {
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '#' && !quoted) {
				return line.substring(0, i);
			}
		}
		return line;
	}

	/* ------------------------------------------------------------------ named values */

	/** The values of a section, created empty when missing ("" is the top section). */
	public synchronized Map<String, String> section(String name) {
		Map<String, String> s = sections.get(name);
		if (s == null) {
			s = new LinkedHashMap<String, String>();
			sections.put(name, s);
			lists.put(name, new ArrayList<String>());
		}
		return s;
	}

	public synchronized boolean hasSection(String name) {
		return sections.containsKey(name);
	}

	/** The names of the sections starting with prefix, in file order. */
	public synchronized List<String> sectionNames(String prefix) {
		List<String> names = new ArrayList<String>();
		for (String name : sections.keySet()) {
			if (name.startsWith(prefix)) {
				names.add(name);
			}
		}
		return names;
	}

	/** The list lines (lines without '=') of a section. */
	public synchronized List<String> list(String section) {
		section(section);
		return lists.get(section);
	}

	public String get(String key) {
		return get("", key);
	}

	public synchronized String get(String section, String key) {
		Map<String, String> s = sections.get(section);
		return s == null ? null : s.get(key);
	}

	public String get(String section, String key, String def) {
		String v = get(section, key);
		return v == null ? def : v;
	}

	public int getInt(String section, String key, int def) {
		String v = get(section, key);
		return v == null || v.length() == 0 ? def : Bytes.parseInt(v);
	}

	/** The value as bytes (hex pairs and quoted text); no bytes when missing. */
	public byte[] getBytes(String section, String key) {
		return Bytes.parse(get(section, key));
	}

	public void set(String key, String value) {
		set("", key, value);
	}

	public synchronized void set(String section, String key, String value) {
		section(section).put(key, value);
	}

	public boolean isPowerOn() {
		return "on".equalsIgnoreCase(get("", "power", "off"));
	}

	public void setPowerOn(boolean on) {
		set("power", on ? "on" : "off");
	}

	/* ------------------------------------------------------------------ users */

	public synchronized void addUser(String name, String password, int maxPrivilege) {
		users.put(name, new User(name, password, maxPrivilege));
	}

	public synchronized User user(String name) {
		return users.get(name);
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/* ------------------------------------------------------------------ I2C devices */

	/**
	 * The I2C device at (bus byte, slave address) as Master Write-Read addresses it (both as sent,
	 * e.g. bus 0x07, slave 0x80), or null when nothing answers there. Devices come from the sections
	 * "i2c BUS SLAVE" (hex); their key "kind" picks the model, "registers" (the default) being a
	 * 256-byte register file, see {@link RegisterDevice}.
	 */
	public synchronized I2CDevice i2c(int bus, int slave) {
		if (i2cDevices == null) {
			i2cDevices = new LinkedHashMap<Integer, I2CDevice>();
			for (String name : sectionNames("i2c ")) {
				String[] w = name.split(" ");
				if (w.length != 3) {
					continue;
				}
				int key = (Integer.parseInt(w[1], 16) << 8) | Integer.parseInt(w[2], 16);
				I2CDevice d = I2CDevice.create(this, name);
				if (d != null) {
					i2cDevices.put(key, d);
				}
			}
		}
		return i2cDevices.get(((bus & 0xFF) << 8) | (slave & 0xFF));
	}

	/** Adds or replaces a simulated I2C device. */
	public synchronized void putI2C(int bus, int slave, I2CDevice device) {
		i2c(bus, slave);
		i2cDevices.put(((bus & 0xFF) << 8) | (slave & 0xFF), device);
	}

	/* ------------------------------------------------------------------ bridged devices */

	/**
	 * The device behind a channel reached with Send Message (a blade or node): made on first use from
	 * the same family's seed file, with the same users.
	 */
	public synchronized BMCState child(int channel) {
		BMCState c = children.get(channel);
		if (c == null) {
			try {
				c = load(family);
			} catch (IOException e) {
				c = new BMCState(family);
			}
			c.set("channel", "" + channel);
			// The child gets the same User objects, so a password or privilege change made through
			// one device shows on the other. Separate BMCs each keep their own user table.
			for (User u : users.values()) {
				c.users.put(u.name, u);
			}
			children.put(channel, c);
		}
		return c;
	}
}
