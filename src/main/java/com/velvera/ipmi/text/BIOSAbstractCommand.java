package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

/**
 * Base of the commands that deal with out-of-band BIOS update and its node product key.
 */
public abstract class BIOSAbstractCommand extends SuperBladeCommand {

	/**
	 * Whether the board, over the open session, can take an out-of-band BIOS update: the X9 and X10
	 * server boards (ATEN or AMI BMC) can; older boards, CMMs and anything unknown cannot.
	 */
	public boolean checkIfSupportBIOSUpdate() {
		try {
			// Needs the session that createSession opened. Without one, the failure is caught and
			// the answer is false.
			IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
			byte[] guid = ipmiMessagingCommand.getSystemGUID();
			// A board that gives no GUID is treated as unknown, so it gets no update.
			if (guid == null) {
				return false;
			}
			return IPMIMessagingCommand.isATENGUID(guid) || IPMIMessagingCommand.isATENAspeedGUID(guid)
					|| IPMIMessagingCommand.isAMIX9GUID(guid) || IPMIMessagingCommand.isAMIAspeedGUID(guid);
		} catch (Exception ex) {
			return false;
		}
	}
}
