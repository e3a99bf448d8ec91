/*
 * Reads or sets the power state of one node on a blade through the microBlade OEM command, over a
 * session made from the config. With two arguments the option list is printed, then whether the
 * node is off (0) or on (1). A third argument is a power action code, one of 0, 1, 2, 3 or 5,
 * which is passed to setNodeStatus. The blade ID, node ID and action code are checked in that
 * order, and each failure gives status 147. Each path after the session opens closes it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeNodeStatusCommand extends Command {

	@Override
	public void execute() throws Exception {
		
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		// With no session the method returns without output and leaves statusCode unset.
		if (sessionController == null) {
			return;
		}
		
		
		//show usage
		if (getParameters() == null) {
			
		
			MOut.G(this).println("\nUsage: microBlade node power <bladeID> <nodeID> [options]");
			MOut.G(this).println("For power status options:");
			MOut.G(this).println("power down: 0 \npower up:1 \npower cycle:2 \npower reset:3 \nsoft-shutdown:5");
			
		} 
		//if get paramaters is two, it will show blade current node power status
		else if (getParameters().length == 2) {
			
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
			
			//get power status
			byte status = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, nodeIndex - 1);
			
			// On a plain read the option list is printed before the state.
			MOut.G(this).println("For power status options:");
			MOut.G(this).println("power down: 0 \npower up:1 \npower cycle:2 \npower reset:3 \nsoft-shutdown:5");
			
			//node is power off
			if(status == 0) {
				
				// Only states 0 and 1 get a line; any other value from getNodeStatus prints
				// nothing more.
				MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " current power off");
				
			}
			//node is power up
			else if (status == 1){
				
				MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " current power on");
				
			}
			
			
		} else if (getParameters().length == 3) {
			
			//get the blade index
			String bladeIndex = getParameters()[0];
			
			//get the node indec
			nodeIndex = CommandArgs.toInt(getParameters()[1]);
			
			//get the power index
			int powerIndex = CommandArgs.toInt(getParameters()[2]); 
			
			//get blade index
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			
			// The power code was already parsed above, but the blade ID is checked first. So when
			// both the blade and the code are bad, only the blade is reported.
			if ( bIndex <  0) {
				
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			}
			
			//check the node index is valid
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			//check the power index
			else if (powerIndex !=0 && powerIndex !=1 && powerIndex !=2 && powerIndex !=3 && powerIndex !=5) {
				
				// Code 4, and any code below 0 or above 5, lands here. For example, 4 gets this
				// message and status 147.
				MOut.G(this).println("The power index must be 0,1,2,3 or 5");
				MOut.G(this).println("For power status options");
				MOut.G(this).println("power down: 0 \npower up:1 \npower cycle:2 \npower reset:3 \nsoft-shutdown:5");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
			} 
			//set the power status
			else {
				
				// Turns the 1-based node ID into the zero-based slot the OEM call takes, so node 3
				// becomes 2.
				nodeIndex -= 1;
				
				// No result is read from this call and no success line is printed; the method goes
				// on to status 0.
				ipmiMicroBladeOEMCommand.setNodeStatus(bIndex, nodeIndex, powerIndex);
				
			}
			
		} else {
			
			MOut.G(this).println("\nUsage: microBlade node power <bladeID> <nodeID> [options]");
			MOut.G(this).println("For power status options:");
			MOut.G(this).println("power down: 0 \npower up:1 \npower cycle:2 \npower reset:3 \nsoft-shutdown:5");
			
		}
		
		// Usage output, a read and a set all end here with status 0.
		sessionController.closeSession();
		
		statusCode = 0;
		
	}
}
