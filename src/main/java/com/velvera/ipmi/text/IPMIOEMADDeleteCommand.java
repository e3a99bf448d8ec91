/*
 * Deletes one Active Directory role group. preValidate accepts a single id from 1 to 5.
 * runCommand, after the platform, session and product key steps, sends the zero-based index with
 * selector 0x06 and sets statusCode to 0 on success or 149 on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;

public class IPMIOEMADDeleteCommand extends IPMIX10OEMWebSettingAbstractCommand{

	private byte groupID;
	
	@Override
	public boolean preValidate() {

		String usage = "delete <group id>";
		
		if(parameters == null || parameters.length != 1)
		{
			MOut.G(this).println(usage);
			return false;
		}

		try {
			groupID = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException ex) {
			MOut.G(this).println("group id should be number");
			MOut.G(this).println(usage);
			return false;
		}
		
		if(groupID < 1 || groupID > 5)
		{
			MOut.G(this).println("group id should be 1-5");
			MOut.G(this).println(usage);
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if(!isX10CFGSupported() )
		{
			MOut.G(this).println("This command supports X10 platform only ");
			statusCode = 153;
			return;
		}
		
		// The existing session is closed first; a fresh one is created only if the product key
		// check returns false.
		this.closeSessionIfExist();
		if(checkIfSWProductKeyNotActivated())return;
		this.createSession();

		IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		ByteBuffer target = ByteBuffer.allocate(1);
		// The user-facing id is converted to the device index, so id 1 is sent as 0.
		target.put(--groupID);
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x06, target.array()))
		{
			MOut.G(this).println("Delete group failed");
			statusCode = 149;
			return;
		}
		
		MOut.G(this).println("Done");
		statusCode = 0;
	}

}
