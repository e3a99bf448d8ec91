package com.velvera.ipmi;

/**
 * Holds the progress callback of the long firmware jobs (ATENFlash, IPMIAMIYAFUCommand); the flash
 * dialogs implement it.
 */
public class IPMIDCMOEMCommand {

	/** Called from the worker thread while a job runs. */
	public interface Progress {
		/** Percent done, 0-100. */
		void setValue(int value);

		/** What the job is doing now, or why it stopped. */
		void message(String message);

		/** Estimated time still needed in milliseconds; 0 when none is known (or at the end). */
		void left(long millis);
	}
}
