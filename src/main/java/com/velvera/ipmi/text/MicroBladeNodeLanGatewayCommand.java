package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

/**
 * Command that shows a blade node's LAN gateway when given a blade ID and node ID, and sets it
 * when a third argument is given.
 */
public class MicroBladeNodeLanGatewayCommand extends Command {

	@Override
	public void execute() throws Exception {
		
		// Node index arrives 1-based from the user and is range-checked before use.
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		if (sessionController == null) {
			// With no session there is nothing to close, so this returns without touching
			// statusCode.
			return;
		}
		
		
		//show usage
		if (getParameters() == null) {
			
			MOut.G(this).println("Usage: microBlade node gateway <bladeID> <nodeID> [Gateway]");
			
		} 
		//if get paramaters is two, it will show blade current node gateway
		else if (getParameters().length == 2) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			// getBladeIndex gives a negative value for a blade ID it does not accept, and the
			// check below relies on that sign surviving the byte cast.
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
			
			
			//get node gateway
			String gateway = ipmiMicroBladeOEMCommand.getNodeLanGateway(bIndex, nodeIndex - 1);
			
			//show information
			MOut.G(this).println("Gateway: " + gateway);
			
			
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
			
			//update the node gateway
			boolean updated = ipmiMicroBladeOEMCommand.setNodeLanGateway(bIndex, nodeIndex - 1, getParameters()[2]);
			
			//update falled
			if (!updated) {
				
				MOut.G(this).println("Update Gateway Fail");
				
				statusCode = 149;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update succesffully
			else {
				
				MOut.G(this).println("Update Gateway Successfully");
				
			}
			
		} else {
			
			MOut.G(this).println("Usage: microBlade node gateway <bladeID> <nodeID> [Gateway]");
			
		}
		
		// Every early return closes the session itself; this close covers the paths that run to
		// the end.
		sessionController.closeSession();
		
		// Reset to 0 only on paths that reach the end, so the 147 and 149 codes survive their
		// early returns.
		statusCode = 0;
		
	}
	
}
