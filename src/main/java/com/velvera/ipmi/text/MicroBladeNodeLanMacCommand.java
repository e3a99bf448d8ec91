/*
 * Reads or changes the LAN MAC address of one node on a blade through the microBlade OEM command.
 * A session is opened from the config before the arguments are looked at. With two arguments the
 * current MAC is printed; with three, the third is handed on as the new MAC. Blade and node IDs
 * are checked the same way in both branches. Each exit after the session opens closes it and
 * leaves statusCode at 147, 149 or 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeNodeLanMacCommand extends Command {

	@Override
	public void execute() throws Exception {
		
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		if (sessionController == null) {
			return;
		}
		
		
		//show usage
		if (getParameters() == null) {
			
			MOut.G(this).println("Usage: microBlade node mac <bladeID> <nodeID> [MAC]");
			
		} 
		//if get paramaters is two, it will show blade current node mac address
		else if (getParameters().length == 2) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			
			// The result of getBladeIndex is cast to a byte, and a negative value is refused as an
			// unknown blade ID.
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
			
			//get node mac
			String mac = ipmiMicroBladeOEMCommand.getNodeLanMAC(bIndex, nodeIndex - 1);
			
			//show information
			MOut.G(this).println("Mac address: " + mac);
			
			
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
			
			// Only nodes 1 to 4 pass. The set call then gets the zero-based slot, so node 1 is
			// sent as 0.
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update the node mac address
			boolean updated = ipmiMicroBladeOEMCommand.setNodeLanMAC(bIndex, nodeIndex - 1, getParameters()[2]);
			
			//update falled
			if (!updated) {
				
				// The setter reported false, so the update ends with status 149 instead of 0.
				MOut.G(this).println("Update MAC address Fail");
				
				statusCode = 149;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update succesffully
			else {
				
				MOut.G(this).println("Update MAC address Successfully");
				
			}
			
		} else {
			
			// Argument counts other than two or three fall through to this usage line and still
			// end with status 0.
			MOut.G(this).println("Usage: microBlade node mac <bladeID> <nodeID> [MAC]");
			
		}
		
		sessionController.closeSession();
		
		statusCode = 0;
		
	}
}
