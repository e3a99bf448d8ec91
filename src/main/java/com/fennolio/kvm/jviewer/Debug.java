package com.fennolio.kvm.jviewer;

/**
 * The viewer's debug log: lines go to standard error when the system property jviewer.debug is
 * "true". Debug mode, in which KVMClient would log in with a dummy packet instead of the session
 * token, is off.
 */
public class Debug {
	public static final Debug out = new Debug();

	/**
	 * Read once, when Debug.out is created; setting the property later changes nothing.
	 */
	private final boolean log = Boolean.getBoolean("jviewer.debug");

	public boolean isInDebugMode() {
		return false;
	}

	public void println(String s) {
		if (log)
			System.err.println(s);
	}
}
