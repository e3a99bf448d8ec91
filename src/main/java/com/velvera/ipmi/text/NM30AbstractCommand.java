package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

/**
 * Base of the Node Manager 3.0 commands: runCommand() makes the Node Manager client on the open
 * session and then runs runNM30Command().
 */
public abstract class NM30AbstractCommand extends SuperBladeCommand {
	public IPMINM20Command ipmiNM20Command;

	public void runCommand() throws Exception {
		// Built on the interface of the open session, so this must run after createSession, as
		// execute() does.
		ipmiNM20Command = new IPMINM20Command(ipmiCMMOEMCommand.getIPMIInterface());
		runNM30Command();
	}

	public abstract void runNM30Command() throws Exception;
}
