/*
 * Wraps an output stream so that these println overloads put a Date.toString timestamp and ": "
 * before the text.
 */
package EvriVex.trap;

import java.io.PrintStream;
import java.util.Date;

// prefixes every printed line with the current date
public class TrapReceiverPrintStream extends PrintStream
{

	TrapReceiverPrintStream(java.io.OutputStream out)
	{
		super(out);
	}

	/**
	 * Even an empty line gets the timestamp and separator.
	 */
	public void println()
	{
		super.println(new Date() + ": ");
	}

	public void println(String str)
	{
		super.println(new Date() + ": " + str);
	}

	public void println(Object x)
	{
		super.println(new Date() + ": " + x);
	}
}
