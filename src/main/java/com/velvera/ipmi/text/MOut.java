package com.velvera.ipmi.text;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Where commands print. G() is the console; G(command) is that command's output, which is the
 * console too as long as nothing runs commands in the background. Each write goes to the current
 * System.out, so a redirected System.out gets the output.
 */
public class MOut extends PrintStream {
	private static final MOut console = new MOut();

	private MOut() {
		// System.out is looked up on every write, so a later System.setOut also redirects this
		// stream.
		super(new OutputStream() {
			public void write(int b) {
				System.out.write(b);
			}

			public void write(byte[] b, int off, int len) {
				System.out.write(b, off, len);
			}

			public void flush() {
				System.out.flush();
			}
		}, true);
	}

	public static MOut G() {
		return console;
	}

	/**
	 * The command is ignored: every command prints to the console.
	 */
	public static MOut G(Object command) {
		return console;
	}
}
