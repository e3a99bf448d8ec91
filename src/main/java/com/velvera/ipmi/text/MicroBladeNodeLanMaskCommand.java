package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

/**
 * Command that shows a blade node's subnet mask for a blade ID and node ID, and sets it when a
 * third argument is given.
 */
public class MicroBladeNodeLanMaskCommand extends Command{

	@Override
	public void execute() throws Exception {
		
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		if (sessionController == null) {
			// Returns without a status change when no session could be created.
			return;
		}
		
		
		//show usage
		if (getParameters() == null) {
			
			MOut.G(this).println("Usage: microBlade node mask <bladeID> <nodeID> [Subnet mask]");
			
		}
		//if get paramaters is two, it will show blade current node subnet mask 
		else if (getParameters().length == 2) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			// The blade ID is mapped to an index, and a negative result means the ID is rejected.
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			
			if ( bIndex <  0) {
				
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			}
			
			// A node ID that is not a number reads as -1 and is refused here too.
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			
			//get node subnet mask
			String subnetMask = ipmiMicroBladeOEMCommand.getNodeLanSubnetMask(bIndex, nodeIndex - 1);
			
			//show information
			MOut.G(this).println("Subnet mask: " + subnetMask);
			
			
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
			
			//updage the blade node subnet mask
			boolean updated = ipmiMicroBladeOEMCommand.setNodeLanSubnetMask(bIndex, nodeIndex - 1, getParameters()[2]);
			
			//update falled
			if (!updated) {
				
				MOut.G(this).println("Update Subnet Mask Fail");
				
				statusCode = 149;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update successfully
			else {
				
				MOut.G(this).println("Update Subnet Mask Successfully");
				
			}
			
		} else {
			
			MOut.G(this).println("Usage: microBlade node mask <bladeID> <nodeID> [Subnet mask]");
			
		}
		
		sessionController.closeSession();
		
		// Reached only on success or usage; 147 and 149 are set only on early returns.
		statusCode = 0;
		
		
	}
}
