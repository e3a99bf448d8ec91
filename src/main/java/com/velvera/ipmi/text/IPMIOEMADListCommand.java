/*
 * Reads the Active Directory server settings and prints them as two tables. Selector 0x00 gives
 * the flags, port and timeout, 0x01 the user domain name and 0x02 three IPv4 addresses. For role
 * group indexes 0 to 4 it reads privilege, name and domain (selectors 0x03 to 0x05). These are the
 * same selectors the add, delete and server commands write, and the method ends with statusCode 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMADListCommand extends IPMIX10OEMWebSettingAbstractCommand{

	@Override
	public void runCommand() throws Exception {
		if(!isX10CFGSupported() )
		{
			MOut.G(this).println("This command supports X10 platform only ");
			statusCode = 153;
			return;
		}
		
		this.closeSessionIfExist();
		if(checkIfSWProductKeyNotActivated())return;
		this.createSession();

		IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		byte[] adServerParams = ipmiOEMWebSettingCommand.getADServer((byte)0x00);
		byte[] adServerDomainName = ipmiOEMWebSettingCommand.getADServer((byte)0x01);
		byte[] adServer3Ip = ipmiOEMWebSettingCommand.getADServer((byte)0x02);
		
		String formatServer = " %-50s | %20s \n";
		StringBuffer header = new StringBuffer();
		header.append(String.format(formatServer, "Item", "Value"));
		header.append(String.format(formatServer, "----", "-----"));
		// Byte 0 is the authentication flag and byte 1 the SSL flag; only the value 1 prints "On".
		MOut.G(this).printf(formatServer, "Activate Directory Authentication", (adServerParams[0] == 1)?"On":"Off" );
		MOut.G(this).printf(formatServer, "Active Directory Authentication over SSL", (adServerParams[1] == 1)?"On":"Off" );
		// Bytes 2 and 3 hold the port, read least significant byte first; bytes 0x85 0x01 give
		// 0x0185 = 389. The timeout at bytes 4 and 5 is read the same way.
		MOut.G(this).printf(formatServer, "Port", ByteUtility.twoBytesToIntLSB(ByteUtility.getBytes(adServerParams, 2, 2)));
		MOut.G(this).printf(formatServer, "Time Out", ByteUtility.twoBytesToIntLSB(ByteUtility.getBytes(adServerParams, 4, 2)));
		// trim drops trailing NUL padding as well as spaces, since it removes all characters at or
		// below the space character.
		MOut.G(this).printf(formatServer, "User Domain Name",  new String(adServerDomainName).trim());
		// Masking with 0xff turns each signed byte into 0 to 255, so a byte of -64 prints as 192.
		// The address bytes are read four at a time: bytes 0 to 3 for address 1, 4 to 7 for
		// address 2 and 8 to 11 for address 3.
		MOut.G(this).printf(formatServer, "Domain Controller Server Address1",  
				(adServer3Ip[0] & 0xff) + "." + (adServer3Ip[1] & 0xff) + "." + 
				(adServer3Ip[2] & 0xff) + "." + (adServer3Ip[3] & 0xff));
		
		MOut.G(this).printf(formatServer, "Domain Controller Server Address2",  
				(adServer3Ip[4] & 0xff) + "." + (adServer3Ip[5] & 0xff) + "." + 
				(adServer3Ip[6] & 0xff) + "." + (adServer3Ip[7] & 0xff));
		
		MOut.G(this).printf(formatServer, "Domain Controller Server Address3",  
				(adServer3Ip[8] & 0xff) + "." + (adServer3Ip[9] & 0xff) + "." + 
				(adServer3Ip[10] & 0xff) + "." + (adServer3Ip[11] & 0xff));
		
		
		
		MOut.G(this).println();
		
		String formatTemplate = "%13s | %-20s | %-20s | %-20s \n";
		MOut.G(this).printf(formatTemplate, "Role Group ID",  "Group Name", "Group Domain", "Network Privilege");
		MOut.G(this).printf(formatTemplate, "-------------", "----------", "------------", "-----------------");
		
		// Device indexes 0 to 4 are shown as group ids 1 to 5, matching the decrement in the add
		// and delete commands.
		for(int i=0;i<=4;i++)
		{
			byte[] adNetworkPrivilege = ipmiOEMWebSettingCommand.getADRoleGroup((byte)0x03, (byte)i);
			byte[] adGroupName = ipmiOEMWebSettingCommand.getADRoleGroup((byte)0x04, (byte)i);
			byte[] adGroupDomain = ipmiOEMWebSettingCommand.getADRoleGroup((byte)0x05, (byte)i);
			MOut.G(this).printf(formatTemplate, (i+1), new String(adGroupName).trim(), 
					new String(adGroupDomain).trim(), this.getPriviledgeString(adNetworkPrivilege[0]));
		}
		
		statusCode = 0;
	}

	/**
	 * Only values 1 to 4 have names; any other value, including 15 (which the add command accepts
	 * as no access), shows as "Reserved".
	 */
	private String getPriviledgeString(int privilege)
	{
		switch(privilege)
		{
			case 0x01:
				return "CallBack";
			case 0x02:
				return "User";
			case 0x03:
				return "Operator";
			case 0x04:
				return "Administrator";
		}
		return "Reserved";
	}
}
