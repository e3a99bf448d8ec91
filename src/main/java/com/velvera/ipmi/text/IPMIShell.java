package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the command-line commands: IPMIShell host user password [command words].
 * With words it runs that one command and exits with its status code; without, it prompts and runs
 * one command line after another until "exit" or "quit".
 * The commands hang in a word tree, one instance per command (instances are reused). A word
 * written "<n>" in a path stands for any number (ps <n> status). The words matched go to
 * preParameters, the words after them to parameters (null when there are none). An unknown or
 * incomplete path lists the words that may follow.
 */
public class IPMIShell {

	// Path and class of each command. A class that is not there is left out.
	static final String[][] COMMANDS = {
		{ "ipmi sensor", "com.velvera.ipmi.text.IPMISensorCommand" },
		{ "ipmi fan", "com.velvera.ipmi.text.IPMIFanModeCommand" },
		{ "ipmi oem x10cfg ad add", "com.velvera.ipmi.text.IPMIOEMADAddCommand" },
		{ "ipmi oem x10cfg ad server", "com.velvera.ipmi.text.IPMIOEMADServerCommand" },
		{ "ipmi oem x10cfg ad delete", "com.velvera.ipmi.text.IPMIOEMADDeleteCommand" },
		{ "ipmi oem x10cfg ad list", "com.velvera.ipmi.text.IPMIOEMADListCommand" },
		{ "sel list", "com.velvera.ipmi.text.SELListCommand" },
		{ "flashw", "com.velvera.ipmi.text.IPMIFlashwCommand" },
		{ "nvme locate", "com.velvera.ipmi.text.NVMELocateSSDCommand" },
		{ "nvme stopLocate", "com.velvera.ipmi.text.NVMEStopLocateSSDCommand" },
		{ "nvme eject", "com.velvera.ipmi.text.NVMEEjectSSDCommand" },
		{ "wsiso mount", "com.velvera.ipmi.text.WSISOMount" },
		{ "wsiso umount", "com.velvera.ipmi.text.WSISOUmount" },
		{ "rsc", "com.velvera.ipmi.text.RemoteScreenCaptureIKVMCommand" },
		{ "rko", "com.velvera.ipmi.text.RemoteKeyboardOperationIKVMCommand" },
		{ "ps <n> status", "com.velvera.ipmi.text.PowerSupplyStatusCommand" },
		{ "nodekey list", "com.velvera.ipmi.text.NodeProductkeyListCommand" },
		{ "nm30 cups core", "com.velvera.ipmi.text.NM30CUPSCoreReading" },
		{ "nm30 cups io", "com.velvera.ipmi.text.NM30CUPSIOReading" },
		{ "nm30 cups memory", "com.velvera.ipmi.text.NM30CUPSMemoryReading" },
		{ "nm30 cups data", "com.velvera.ipmi.text.NM30CUPSDataCommand" },
		{ "tas info", "com.velvera.ipmi.text.IPMITASInfoCommand" },
		{ "microBlade node name", "com.velvera.ipmi.text.MicroBladeNodeNameCommand" },
		{ "microBlade node ip", "com.velvera.ipmi.text.MicroBladeNodeLanIPCommand" },
		{ "microBlade node mask", "com.velvera.ipmi.text.MicroBladeNodeLanMaskCommand" },
		{ "microBlade node gateway", "com.velvera.ipmi.text.MicroBladeNodeLanGatewayCommand" },
		{ "microBlade node mac", "com.velvera.ipmi.text.MicroBladeNodeLanMacCommand" },
		{ "microBlade node dhcp", "com.velvera.ipmi.text.MicroBladeNodeLanDHCPCommand" },
		{ "microBlade node power", "com.velvera.ipmi.text.MicroBladeNodeStatusCommand" },
		{ "microBlade node uid", "com.velvera.ipmi.text.MicroBladeNodeUIDLEDCommand" },
		{ "microBlade switch lan ip", "com.velvera.ipmi.text.MicroBladeSwitchLANIPCommand" },
		{ "microBlade switch lan mask", "com.velvera.ipmi.text.MicroBladeSwitchLANMaskCommand" },
		{ "microBlade switch username", "com.velvera.ipmi.text.MicroBladeSwitchUsernameCommand" },
		{ "microBlade switch power", "com.velvera.ipmi.text.MicroBladeSwitchPowerCommand" },
		{ "microBlade switch getTime", "com.velvera.ipmi.text.MicroBladeSwitchTimeCommand" },
		{ "microBlade psu fanMode", "com.velvera.ipmi.text.MicroBladePSUFanModeCommand" },
	};

	// Plug-ins register under their own getValue().
	static final String[] PLUGINS = {
		"nn.pp.rc.KVMPlugIn",
		"nn.pp.drvredir.DrvRedirPlugIn",
		"com.fennolio.iusb.SMCVMPlugIn",
	};

	/** One word of the tree: its children, and the command when a path ends here. */
	static class Node {
		String word;
		String comment;
		Command command;
		List<Node> children = new ArrayList<Node>();

		Node(String word) {
			this.word = word;
		}

		Node child(String w) {
			for (Node n : children) {
				// Children are tried in insertion order and the first match wins. Literal words
				// match in any case, and <n> matches digits only.
				if (n.word.equalsIgnoreCase(w) || (n.word.equals("<n>") && isNumber(w))) {
					return n;
				}
			}
			return null;
		}
	}

	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
	Node root = new Node("");
	boolean shellMode;

	public IPMIShell(String host, String user, String password, boolean shellMode) {
		config.setIp(host);
		config.setUserName(user);
		config.setPassword(password);
		// Privilege level 4, the IPMI Administrator level.
		config.setPrivilege((byte) 4);
		this.shellMode = shellMode;
		for (int i = 0; i < COMMANDS.length; i++) {
			try {
				// One instance per path, reused on every run. Fields left over from one run stay
				// until the next run overwrites them.
				Command c = (Command) Class.forName(COMMANDS[i][1]).getDeclaredConstructor().newInstance();
				add(COMMANDS[i][0], c, null);
			} catch (Throwable ex) {
				// class not there: the path is left out
			}
		}
		for (int i = 0; i < PLUGINS.length; i++) {
			try {
				CommandPlugIn p = (CommandPlugIn) Class.forName(PLUGINS[i]).getDeclaredConstructor().newInstance();
				// A plug-in that does not support the current mode is not registered at all.
				if (shellMode ? !p.isSupportShellMode() : !p.isSupportCLIMode()) {
					continue;
				}
				add(p.getValue(), p, p.getComment());
				if (p.getAlternateValue() != null) {
					// The same instance hangs under both paths.
					add(p.getAlternateValue(), p, p.getComment());
				}
			} catch (Throwable ex) {
				// class not there: the plug-in is left out
			}
		}
	}

	void add(String path, Command c, String comment) {
		Node node = root;
		// Paths need single blanks. Each extra blank would make an empty word in the tree.
		String[] words = path.split(" ");
		for (int i = 0; i < words.length; i++) {
			Node next = null;
			for (Node n : node.children) {
				// Exact, case-sensitive match, while lookup ignores case. If several children
				// match, the last one is used.
				if (n.word.equals(words[i])) {
					next = n;
				}
			}
			if (next == null) {
				next = new Node(words[i]);
				node.children.add(next);
			}
			node = next;
		}
		// Adding the same path again replaces its command and comment.
		node.command = c;
		node.comment = comment;
	}

	/**
	 * Runs one command line. Returns the command's status code; a path that names no command
	 * lists what may follow and gives 0x93.
	 */
	public int run(String[] words) {
		Node node = root;
		List<String> pre = new ArrayList<String>();
		int i = 0;
		// The walk is greedy. A parameter that equals a child word is taken as part of the path.
		while (i < words.length && node.child(words[i]) != null) {
			node = node.child(words[i]);
			pre.add(words[i]);
			i++;
		}
		if (node.command == null) {
			if (i < words.length) {
				MOut.G().println("Unknown command: " + join(pre, words[i]));
			}
			list(node, pre);
			return 0x93;
		}
		Command c = node.command;
		c.config = config;
		c.preParameters = pre;
		// Reset here because the instance is reused. Without this, parameters from the last run
		// would stay.
		c.parameters = null;
		if (i < words.length) {
			c.parameters = new String[words.length - i];
			System.arraycopy(words, i, c.parameters, 0, c.parameters.length);
		}
		c.statusCode = 0;
		try {
			c.execute();
		} catch (Exception ex) {
			MOut.G().println(ex.getMessage() != null ? ex.getMessage() : ex.toString());
			// Any exception becomes 0x95 with its message. This overwrites whatever status execute
			// had set.
			c.statusCode = 0x95;
		}
		return c.statusCode;
	}

	/** Lists the words that may follow the path, one full path a line. */
	void list(Node node, List<String> pre) {
		MOut.G().println(pre.isEmpty() ? "Available commands:" : "Available commands after \"" + join(pre, null) + "\":");
		for (Node n : node.children) {
			String line = join(pre, n.word);
			if (n.command == null) {
				// " ..." marks a word that needs more words before it names a command.
				line = line + " ...";
			}
			if (n.comment != null) {
				// Pads the path to 30 columns so the comments line up.
				MOut.G().printf("  %-30s %s%n", line, n.comment);
			} else {
				MOut.G().println("  " + line);
			}
		}
	}

	/** Reads command lines from standard input until exit, quit or end of input. */
	public void shell() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			MOut.G().print(config.getIp() + "> ");
			String line = in.readLine();
			// End of input ends the shell, just like exit.
			if (line == null) {
				MOut.G().println();
				return;
			}
			String[] words = split(line);
			if (words.length == 0) {
				continue;
			}
			if (words[0].equalsIgnoreCase("exit") || words[0].equalsIgnoreCase("quit")) {
				return;
			}
			if (words[0].equalsIgnoreCase("help") || words[0].equals("?")) {
				list(root, new ArrayList<String>());
				continue;
			}
			// In shell mode the status is not used.
			run(words);
		}
	}

	/** Splits a line at blanks; text in double quotes is one word, without the quotes. */
	static String[] split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuffer word = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '"') {
				// A quote toggles quoting and starts a word, so "" gives an empty word. ab"c d"
				// gives the single word "abc d", and an unclosed quote takes the rest of the line.
				quoted = !quoted;
				if (word == null) {
					word = new StringBuffer();
				}
			} else if (Character.isWhitespace(ch) && !quoted) {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
			} else {
				if (word == null) {
					word = new StringBuffer();
				}
				word.append(ch);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words.toArray(new String[0]);
	}

	/**
	 * Digits only, of any length, with no sign.
	 */
	static boolean isNumber(String w) {
		return w.matches("[0-9]+");
	}

	static String join(List<String> words, String last) {
		StringBuffer sb = new StringBuffer();
		for (String w : words) {
			sb.append(w).append(' ');
		}
		if (last != null) {
			sb.append(last);
		}
		// trim drops the trailing blank when last is null.
		return sb.toString().trim();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: IPMIShell <host> <user> <password> [command words]");
			// Too few arguments exits with 0x93, the same code as a bad argument.
			System.exit(0x93);
		}
		if (args.length == 3) {
			// Shell mode always exits 0, whatever the commands returned.
			new IPMIShell(args[0], args[1], args[2], true).shell();
			System.exit(0);
		}
		String[] words = new String[args.length - 3];
		System.arraycopy(args, 3, words, 0, words.length);
		// CLI mode exits with the status of its one command.
		System.exit(new IPMIShell(args[0], args[1], args[2], false).run(words));
	}
}
