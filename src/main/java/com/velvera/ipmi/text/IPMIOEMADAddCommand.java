/*
 * Adds an Active Directory role group with three setActiveDirectory writes: network privilege
 * (selector 0x03), group name (0x04) and group domain (0x05). Each write is keyed by the
 * zero-based group index. preValidate checks the four arguments into fields, and runCommand
 * encodes them. runCommand stops at the first failed write with status 149, leaving any earlier
 * writes in place.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;

public class IPMIOEMADAddCommand extends IPMIX10OEMWebSettingAbstractCommand{

	private byte groupID;
	private String groupName;
	private String groupDomain;
	private byte privilege;
	
	@Override
	public boolean preValidate() {

		String usage = "Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\n"
				+ "For network privilege level:\n"
				+ "Administrator level : 4\n"
				+ "Operator level      : 3\n"
				+ "User level          : 2\n"
				+ "No access           : 15";
		
		// Exactly four arguments are required, in the order id, name, domain, privilege.
		if(parameters == null || parameters.length != 4)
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
		
		// Group ids 1 to 5 are accepted; the name, domain and privilege checks run only inside
		// this range.
		if(groupID >= 1 && groupID <= 5)
		{
			groupName = parameters[1];
			// This counts characters, not encoded bytes; 20 characters pass and 21 fail.
			if(groupName.length() > 20)
			{
				MOut.G(this).println("group name should less then 20 characters");
				MOut.G(this).println(usage);
				return false;
			}
			
			groupDomain = parameters[2];
			if(groupDomain.length() > 20)
			{
				MOut.G(this).println("group domain should less then 20 characters");
				MOut.G(this).println(usage);
				return false;
			}
			
			try {
				privilege = Byte.parseByte(parameters[3]);
			} catch (NumberFormatException ex) {
				MOut.G(this).println("network privilege should be number");
				MOut.G(this).println(usage);
				return false;
			}
			// Only 1 to 4 and the 15 listed in the usage text pass.
			if(!((privilege >=1 && privilege <=4) || privilege == 15))
			{
				MOut.G(this).println("Network Privilege level error");
				MOut.G(this).println("Administrator level : 4");
				MOut.G(this).println("operator level      : 3");
				MOut.G(this).println("user level          : 2");
				MOut.G(this).println("No access           : 15");
				return false;
			}
		}
		else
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
		
		// Any existing session is closed before the product key check. A new session is opened
		// only if that check returns false; otherwise the command ends with statusCode left
		// unchanged here.
		this.closeSessionIfExist();
		if(checkIfSWProductKeyNotActivated())return;
		this.createSession();

		IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		// The first payload is two bytes: the group index, then the privilege level.
		ByteBuffer target = ByteBuffer.allocate(2);
		// The pre-decrement turns the user id 1 to 5 into index 0 to 4 and stores it back in the
		// field. The name and domain payloads reuse it, so id 3 is sent as 2 in all three writes.
		target.put(--groupID);
		target.put(privilege);
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x03, target.array()))
		{
			MOut.G(this).println("Set network privilege failed");
			statusCode = 149;
			return;
		}
		
		// The buffer is sized in encoded bytes, matching the bytes it is filled with.
		target = ByteBuffer.allocate(groupName.getBytes().length + 1);
		// The payload is the group index followed by the name bytes in the default charset, with
		// no terminator or padding.
		target.put(groupID);
		target.put(groupName.getBytes());
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x04, target.array()))
		{
			MOut.G(this).println("Set group name failed");
			statusCode = 149;
			return;
		}
		
		// The domain payload is built the same way as the name payload: the index byte, then the
		// encoded domain bytes.
		target = ByteBuffer.allocate(groupDomain.getBytes().length + 1);
		target.put(groupID);
		target.put(groupDomain.getBytes());
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x05, target.array()))
		{
			MOut.G(this).println("Set group domain failed");
			statusCode = 149;
			return;
		}
		
		MOut.G(this).println("Done");
		statusCode = 0;
	}
}
