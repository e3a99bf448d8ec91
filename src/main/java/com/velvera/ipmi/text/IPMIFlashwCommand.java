/*
 * Checks for a firmware file name plus an optional 0/1 preserve-config flag, and requires the
 * system GUID to match one of four AMI GUID checks. It then runs the YAFU flash flow over the
 * current IPMI interface and waits one minute. statusCode ends at 0 on success, 149 when flashFlow
 * reports failure, or 153 for an unsupported device.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIAMIYAFUCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.LogUtil;

public class IPMIFlashwCommand extends SuperBladeCommand{

	/**
	 * Stays 1 unless the second parameter parses to 0; preValidate rejects any other value.
	 */
	int preserveConfig = 1; //default preserved config
	
	//1.flashw <filename>
	//2.flashw <filename> [Preserve_opt]
	//	Preserve option
	//	0:Do not preserve config
	//	1:Preserve config [deafult option]	
	public void usage()
	{	
		MOut.G(this).println("flashw <filename> [Preserve_opt]");		
		MOut.G(this).println("Preserve option");
		MOut.G(this).println("0: Do not preserve config");
		MOut.G(this).println("1: Preserve config [deafult option]");
	}
	
	@Override
	public boolean preValidate() {
		
		if(parameters == null)
		{
			MOut.G(this).println("firmware filename is needed");
			MOut.G(this).println("");
			usage();
			return false;
		}
		
		if(parameters.length>1)
		{
			// Only the second parameter is examined; parameters beyond it are ignored.
			String tempPreserveConfig = (String)parameters[1];
			
			try	{
				preserveConfig = Integer.parseInt(tempPreserveConfig);
			} catch(NumberFormatException nfe) {
				MOut.G(this).println("Invalid preserve config value [0|1]");
				return false;
			}
			
			if(preserveConfig != 0 && preserveConfig != 1)
			{
				MOut.G(this).println("Invalid preserve config value [0|1]");
				return false;
			}			

		}

		return true;
	}
		
	public boolean checkIfSupportedDevice()
	{

		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] guid = ipmiMessagingCommand.getSystemGUID();
		
		// The device counts as supported if the GUID passes any one of the four checks.
		if(!IPMIMessagingCommand.isAMIGUID(guid) &&
		   !IPMIMessagingCommand.isAMIAddOnGUID(guid)    && 
		   !IPMIMessagingCommand.isAMIOnBoardGUID(guid)  && 
		   !IPMIMessagingCommand.isAMISIMBLGUID(guid) )
		{
			return false;
		} 
		
		return true;
	}
	
	@Override
	public void runCommand() throws Exception 
	{
		if (!checkIfSupportedDevice()) 
		{
			MOut.G(this).println("Not a supported device");
			MOut.G(this).println("This command is used for updating X8 BMC firmware (*.ima)");
			statusCode = 153;
			return;
		} 
		
		IPMIAMIYAFUCommand ipmiAMIYAFUCommand = new IPMIAMIYAFUCommand(null);
		ipmiAMIYAFUCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		MOut.G(this).println("Start Time = " + LogUtil.getSystemDateTime());
		ipmiAMIYAFUCommand.setMOut(MOut.G(this));
		// parameters[0] is passed as the image file name, with the preserve flag narrowed to a
		// byte.
		boolean result = ipmiAMIYAFUCommand.flashFlow(parameters[0], true, true, true, (byte)preserveConfig);
		MOut.G(this).println("Please wait for 1 minute ...");
		try 
		{
			
            // The fixed 60-second pause runs whatever the flash result; an interrupt ends it early
            // and is swallowed.
            Thread.sleep(1 * 60000);
		
		} catch (InterruptedException ex) { }
		
		MOut.G(this).println("End Time =" + LogUtil.getSystemDateTime());
		
		statusCode = result ? 0 : 149;
	}

}
