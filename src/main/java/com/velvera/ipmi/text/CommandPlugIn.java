package com.velvera.ipmi.text;

/**
 * A command that describes itself, so the shell can load it by class name and register it under
 * getValue() (and getAlternateValue(), when not null). It runs in CLI mode (one command, then exit)
 * and/or shell mode as it says.
 */
public abstract class CommandPlugIn extends Command {

	public abstract String getName();

	/**
	 * Words separated by single blanks, since the shell splits the path on " ".
	 */
	public abstract String getValue();

	/**
	 * With null, the command is registered only under getValue().
	 */
	public abstract String getAlternateValue();

	/** One help line for the command list. */
	public abstract String getComment();

	public abstract boolean isSupportCLIMode();

	public abstract boolean isSupportShellMode();

	/** Words that may follow the command, or null. */
	public String[] getSubCommandsForTabCompletion() {
		return null;
	}
}
