/*
 * Reads or sets the LAN IP address of one node on a blade through the microBlade OEM command, over
 * a session made from the config. With two arguments (blade ID, node ID) the current address is
 * printed; with a third, that text is passed on as the new address and the result is reported.
 * Each exit after the session opens closes it. statusCode ends as 147 for a bad blade or node ID,
 * 149 for a failed update, and 0 otherwise, usage output included.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeNodeLanIPCommand extends Command {

	@Override
	public void execute() throws Exception {
		
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		// If no session controller could be made, the method returns at once without output and
		// without setting statusCode.
		if (sessionController == null) {
			return;
		}
		
		
		//show usage
		if (getParameters() == null) {
			
			MOut.G(this).println("Usage: microBlade node ip <bladeID> <nodeID> [IP]");
			
		} 
		//if get paramaters is two, it will show blade current node ip
		else if (getParameters().length == 2) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			
			// A negative value from getBladeIndex means the blade ID is not known, so the read
			// stops here with status 147.
			if ( bIndex <  0) {
				
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			// The node ID is 1-based as typed. The OEM calls take it minus one, so node 4 becomes
			// index 3.
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			
			//get node ip address
			String ip = ipmiMicroBladeOEMCommand.getNodeLanIP(bIndex, nodeIndex - 1);
			
			//show information
			MOut.G(this).println("IP: " + ip);
			
			
		} else if (getParameters().length == 3) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			
			if ( bIndex <  0) {
				
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			}
			
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update the node ip address
			boolean updated = ipmiMicroBladeOEMCommand.setNodeLanIP(bIndex, nodeIndex - 1, getParameters()[2]);
			
			//update falled
			if (!updated) {
				
				MOut.G(this).println("Update IP Fail");
				
				statusCode = 149;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update succesffully
			else {
				
				MOut.G(this).println("Update IP Successfully");
				
			}
			
		} else {
			
			MOut.G(this).println("Usage: microBlade node ip <bladeID> <nodeID> [IP]");
			
		}
		
		// The usage paths, a read and a successful update all end here with status 0.
		sessionController.closeSession();
		
		statusCode = 0;
		
	}
	
}
