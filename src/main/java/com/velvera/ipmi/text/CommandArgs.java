package com.velvera.ipmi.text;

/**
 * Reads numbers typed as command arguments without throwing, so a command can answer a bad
 * argument with its usage and status 0x93.
 */
final class CommandArgs {
	private CommandArgs() {
	}

	/** The decimal number 0-9999, or -1 for anything else. */
	static int toInt(String s) {
		// Trimmed first. Signs, inner blanks or five or more digits give -1, so the parse cannot
		// overflow.
		if (s == null || !s.trim().matches("[0-9]{1,4}")) {
			return -1;
		}
		return Integer.parseInt(s.trim());
	}
}
