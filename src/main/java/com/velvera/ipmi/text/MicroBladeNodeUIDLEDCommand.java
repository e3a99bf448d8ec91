/*
 * Reads or sets the UID LED of one node on a blade through the microBlade OEM command, over a
 * session made from the config. With two arguments it prints whether the LED is on or off. A third
 * argument, "on" or "off", becomes the byte 1 or 0 sent to setNodeUIDLED. The blade ID and node ID
 * are checked first, then the on/off word, so a bad word together with a bad node reports the
 * node. Each path after the session opens closes it, and statusCode ends at 147, 149 or 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeNodeUIDLEDCommand extends Command {

	@Override
	public void execute() throws Exception {
		
		int nodeIndex = 0;
		
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		// With no session the method returns at once, with no output and statusCode untouched.
		if (sessionController == null) {
			return;
		}
		
		//show usage
		if (getParameters() == null) {
		
			MOut.G(this).println("Usage: microBlade node uid <bladeID> <nodeID> [on | off]");
			
		} 
		//if get paramaters is two, it will show blade current node uid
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
			
			// Nodes 1 to 4 pass. The LED calls then take the zero-based slot, so node 4 is sent as
			// 3.
			if (nodeIndex < 1 || nodeIndex > 4) {
				
				MOut.G(this).println("The node index must be 1-4");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			
			//get node uid led status
			byte uidStatus = ipmiMicroBladeOEMCommand.getNodeUIDLED(bIndex, nodeIndex - 1);
					
			// Only 0 and 1 are printed; any other value read back ends the read with no status
			// line.
			if (uidStatus == 0) {
				
				MOut.G(this).println("Current UID status: Off");
			} else if (uidStatus == 1){
				
				MOut.G(this).println("Current UID status: On");
				
			}
			
			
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

			// The word below is matched ignoring case, so "ON" or "On" gives 1 and "OFF" gives 0.
			byte isOn = 0;
			//get is on parames
			if(getParameters()[2].equalsIgnoreCase("on")) {
				isOn = 1;
			} else if(getParameters()[2].equalsIgnoreCase("off")) {
				isOn = 0;
			} else {
				
				// Any other word stops here with status 147, before the LED is touched.
				MOut.G(this).println("command must be 'on' or 'off'.");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			}
			
			//updage the node uid
			boolean updated = ipmiMicroBladeOEMCommand.setNodeUIDLED(bIndex, nodeIndex - 1, isOn);
			
			//update falled
			if (!updated) {
				
				// setNodeUIDLED returned false, so the set ends with status 149.
				MOut.G(this).println("Update UID Fail");
				
				statusCode = 149;
				
				sessionController.closeSession();
				
				return;
				
			} 
			
			//update succesffully
			else {
				
				MOut.G(this).println("set UID Successfully");
				
			}
			
		} else {
			
			MOut.G(this).println("Usage: microBlade node uid <bladeID> <nodeID> [on | off]");
			
		}
		
		// Usage output, reads and successful sets all finish here with status 0.
		sessionController.closeSession();
		
		statusCode = 0;
		
	}
	
	

}
