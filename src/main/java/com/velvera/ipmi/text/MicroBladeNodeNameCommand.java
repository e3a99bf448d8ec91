/*
 * Shows or renames one node of a blade through the microBlade OEM command, over a session made
 * from the config. With two arguments the node's name is read and printed; with a third, that
 * string is sent as the new name and the outcome is printed. The blade ID and node ID are checked
 * before any OEM call. Each path after the session exists closes it, giving 147 for bad IDs, 149
 * for a refused rename and 0 for the rest.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeNodeNameCommand extends Command {

	@Override
	public void execute() throws Exception {
		
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		// When no session could be made, nothing is printed and statusCode is left as it was.
		if (sessionController == null) {
			return;
		}
		
		
		//show usage
		if (getParameters() == null) {
			
			MOut.G(this).println("Usage: microBlade node name <bladeID> <nodeID> [Name]");
			
		} 
		//if get paramaters is two, it will show blade current node name
		else if (getParameters().length == 2) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			// NodeSensorInfo maps the blade ID text to an index. A negative index means the text
			// was not a known blade ID.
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
			
			
			//get node name
			String nodeName = ipmiMicroBladeOEMCommand.getNodeName(bIndex, nodeIndex - 1);
			
			//show information
			MOut.G(this).println("Node name: " + nodeName);
			
			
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
			
			// The range check applies to the node ID as typed. The name call below gets it minus
			// one, so node 2 is slot 1.
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update the node name
			boolean updated = ipmiMicroBladeOEMCommand.setNodeName(bIndex, nodeIndex - 1, getParameters()[2]);
			
			//update falled
			if (!updated) {
				
				MOut.G(this).println("Update Node Name Fail");
				
				statusCode = 149;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update succesffully
			else {
				
				MOut.G(this).println("Update Node Name Successfully");
				
			}
			
		} else {
			
			// Too few or too many arguments print the usage line only, and the status still ends
			// at 0.
			MOut.G(this).println("Usage: microBlade node name <bladeID> <nodeID> [Name]");
			
		}
		
		sessionController.closeSession();
		
		statusCode = 0;
		
	}
	
	

}
