package EvriVex;

/**
 * Trace output of the desktop program: printLog writes a line to standard output, writeLog to
 * standard error; both carry the time.
 */
public class Logger {
	public static void printLog(String text) {
		// Date.toString gives the local time to the second, without milliseconds.
		System.out.println(new java.util.Date() + " " + text);
	}

	public static void writeLog(String text) {
		System.err.println(new java.util.Date() + " " + text);
	}
}
