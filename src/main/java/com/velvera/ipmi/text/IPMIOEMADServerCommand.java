/*
 * Configures the Active Directory server. preValidate parses eight arguments into encoded fields,
 * and runCommand writes them in three setActiveDirectory calls. Selector 0x00 gets a six-byte
 * block of authentication, SSL, port and timeout, 0x01 the domain name bytes, and 0x02 the three
 * addresses joined together. Writing stops at the first failure with status 149, and earlier
 * writes stay in effect.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;
import java.util.regex.Pattern;

public class IPMIOEMADServerCommand extends IPMIX10OEMWebSettingAbstractCommand {

	private byte authentication;
	private byte ssl;
	private byte[] port;
	private byte[] timeout;
	private byte[] userDomainName;
	private byte[] ip1;
	private byte[] ip2;
	private byte[] ip3;
	
	@Override
	public boolean preValidate() {

		String usage = "Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller derver address1> <domain controller server address2> <domain controller server address3> \n\n"
				+ "For authentication:\n"
				+ "On  : 1\n"
				+ "Off : 0\n"
				+ "For SSL:\n"
				+ "On  : 1\n"
				+ "Off : 0\n"
				+ "* When SLL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268";
		
		if(parameters == null || parameters.length != 8)
		{
			MOut.G(this).println(usage);
			return false;
		}

		try {
			authentication = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException ex) {
			MOut.G(this).println("authentication should be number");
			MOut.G(this).println(usage);
			return false;
		}
		
		// Only 0 and 1 pass; the same rule applies to SSL below.
		if (!(authentication >= 0 && authentication <= 1)) {
			MOut.G(this).println("authentication should be 0 or 1");
			MOut.G(this).println(usage);
			return false;
		}
		
		try {
			ssl = Byte.parseByte(parameters[1]);
		} catch (NumberFormatException ex) {
			MOut.G(this).println("ssl should be number");
			MOut.G(this).println(usage);
			return false;
		}
		
		if (!(ssl >= 0 && ssl <= 1)) {
			MOut.G(this).println("ssl should be 0 or 1");
			MOut.G(this).println(usage);
			return false;
		}
		
		int tempPort;
		
		try {
			tempPort = Integer.parseInt(parameters[2]);
		} catch (NumberFormatException ex) {
			MOut.G(this).println("port should be number");
			MOut.G(this).println(usage);
			return false;
		}
		
		// The port must agree with the SSL flag. With SSL on only 636 or 3269 pass, otherwise only
		// 389 or 3268; for example "1 389" fails.
		if(ssl == 0x01)
		{
			if(tempPort != 636 && tempPort != 3269)
			{
				MOut.G(this).println("port should be 636 or 3269");
				MOut.G(this).println(usage);
				return false;
			}
		}
		else
		{
			if(tempPort != 389 && tempPort != 3268)
			{
				MOut.G(this).println("port should be 389 or 3268");
				MOut.G(this).println(usage);
				return false;
			}
		}
		
		port = new byte[2];
		// Only the four listed ports reach this line, and all of them fit in two bytes.
		ByteUtility.intTo2Bytes(port, 0, tempPort);
		
		int tempTimeout;
		// The time out is checked only for parsing as an int; no range is enforced.
		try {
			tempTimeout = Integer.parseInt(parameters[3]);
		} catch (NumberFormatException ex) {
			MOut.G(this).println("time out should be number");
			MOut.G(this).println(usage);
			return false;
		}
		
		timeout = new byte[2];
		ByteUtility.intTo2Bytes(timeout, 0, tempTimeout);
		
		// This limit counts encoded bytes in the platform default charset, so 20 bytes pass and 21
		// fail.
		userDomainName = parameters[4].getBytes();
		
		if(userDomainName.length > 20)
		{
			MOut.G(this).println("user domain name should less then 20 characters");
			MOut.G(this).println(usage);
			return false;
		}

		String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}"
            + "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
		
		try
		{
			// A pattern mismatch is thrown as NumberFormatException so it shares the catch block,
			// and the message, with any NumberFormatException from ipToBytes.
			if (!Pattern.compile(IPV4_REGEX)
		      .matcher(parameters[5]).matches()) 
			  throw new NumberFormatException();
			ip1 = ByteUtility.ipToBytes(parameters[5]);
		}
		catch(NumberFormatException ex)
		{
			MOut.G(this).println("domain controller derver address1 should be ###.###.###.###");
			MOut.G(this).println(usage);
			return false;
		}
		
		try
		{
			if (!Pattern.compile(IPV4_REGEX)
			      .matcher(parameters[6]).matches()) 
				throw new NumberFormatException();
			ip2 = ByteUtility.ipToBytes(parameters[6]);
		}
		catch(NumberFormatException ex)
		{
			MOut.G(this).println("domain controller derver address2 should be ###.###.###.###");
			MOut.G(this).println(usage);
			return false;
		}
		
		try
		{
			if (!Pattern.compile(IPV4_REGEX)
			      .matcher(parameters[7]).matches()) 
				throw new NumberFormatException();
			ip3 = ByteUtility.ipToBytes(parameters[7]);
		}
		catch(NumberFormatException ex)
		{
			MOut.G(this).println("domain controller derver address3 should be ###.###.###.###");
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
		
		this.closeSessionIfExist();
		
		if(checkIfSWProductKeyNotActivated())return;
		
		this.createSession();

		IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		// authentication, SSL, port and time out
		ByteBuffer target = ByteBuffer.allocate(6);
		target.put(authentication);
		target.put(ssl);
		// The port and timeout arrays are two bytes each, so with the two flag bytes they fill the
		// six-byte buffer exactly.
		target.put(port);
		target.put(timeout);
		
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x00, target.array()))
		{
			MOut.G(this).println("Set AD server parameters failed");
			statusCode = 149;
			return;
		}

		// The domain name is sent as raw bytes with no index, length prefix or padding.
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x01, userDomainName))
		{
			MOut.G(this).println("Set AD server domain name failed");
			statusCode = 149;
			return;
		}
		
		// The addresses are packed in argument order, address 1 first, which is the order the list
		// command prints them.
		target = ByteBuffer.allocate(ip1.length + ip2.length + ip3.length);
		target.put(ip1);
		target.put(ip2);
		target.put(ip3);
		if(!ipmiOEMWebSettingCommand.setActiveDirectory((byte)0x02, target.array()))
		{
			MOut.G(this).println("Set AD server 3 ip failed");
			statusCode = 149;
			return;
		}

		MOut.G(this).println("Done");
		statusCode = 0;
	}
}
