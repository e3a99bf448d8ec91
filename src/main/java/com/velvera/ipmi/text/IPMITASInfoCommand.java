/*
 * Command whose runCommand does nothing, so running it prints nothing and leaves statusCode
 * unchanged.
 */
package com.velvera.ipmi.text;

public class IPMITASInfoCommand extends SuperBladeCommand{
	
	public void runCommand() throws Exception {
	}
}
