package com.fennolio.kvm.jviewer;

/**
 * The viewer's debug log: lines go to standard error when the system property jviewer.debug is
 * "true". Debug mode (jviewer.debugmode=true) makes KVMClient log in with a dummy packet instead
 * of the session token; it is a separate switch, off by default, so the log can be read against a
 * device that checks the token.
 */
public class Debug {
	public static final Debug out = new Debug();

	private final boolean log = Boolean.getBoolean("jviewer.debug");
	private final boolean debugMode = Boolean.getBoolean("jviewer.debugmode");

	public boolean isInDebugMode() {
		return debugMode;
	}

	public void println(String s) {
		if (log)
			System.err.println(s);
	}
}
