package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.util.List;

/**
 * Base of every command-line command. The shell fills in the fields and calls execute(): config
 * says which BMC to talk to, preParameters holds the command words already matched (a number in the
 * middle of a path, as in "ps 2 status", is kept there too), parameters holds the words after them
 * or is null when there are none, and statusCode is what the run leaves behind (0 = ok).
 */
public abstract class Command {
	public IPMIInterfaceConfig config;
	public String[] parameters;
	/**
	 * Holds the matched words as Strings, including the typed number where a path has <n>.
	 */
	public List preParameters;
	/**
	 * The shell sets this to 0 before each run. In CLI mode it becomes the process exit code.
	 */
	public int statusCode;
	// Read by a "task run" that starts commands in the background; commands holding a live
	// redirection turn it off.
	public boolean isSupportBackgroundModeForTaskRunCommand = true;

	public String[] getParameters() {
		return parameters;
	}

	public abstract void execute() throws Exception;
}
