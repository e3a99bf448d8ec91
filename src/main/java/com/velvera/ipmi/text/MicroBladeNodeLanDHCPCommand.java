/*
 * Reads or sets the LAN IP mode of one node in a MicroBlade blade. It opens a session through
 * SessionControllerFactory with an OEM command object. With two parameters (blade, node) it prints
 * the current mode from getNodeLanDHCP. With three parameters (blade, node, mode 1 or 2) it writes
 * the mode through setNodeLanDHCP. Bad input sets 0x93, closes the session and returns; any other
 * parameter count prints usage.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeNodeLanDHCPCommand extends Command {

	public void execute() throws Exception {
		int nodeIndex = 0;
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		// Without a session nothing runs and statusCode is left as it was.
		if (sessionController == null) {
			return;
		}
		
		if (this.getParameters() == null) {
			  MOut.G(this).println("Usage: microBlade node dhcp <bladeID> <nodeID> [static:1 | dhcp:2]");
			  
		} else if (this.getParameters().length == 2) {
			String bladeIndex = this.getParameters()[0];
			// A node number that is not a number reads as -1 and is refused below.
			nodeIndex = CommandArgs.toInt(this.getParameters()[1]);
			// Labels A1-A14 and B1-B14 are accepted; an index that is negative after the byte cast
			// is refused.
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			if(bIndex < 0){
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				statusCode = 0x93;
				sessionController.closeSession();
				return;

			}
			if(nodeIndex < 1 || nodeIndex > 4){
				MOut.G(this).println("The node index must be 1-4");
				statusCode = 0x93;
				sessionController.closeSession();
				return;

			}

			// Nodes are numbered 1-4 by the user but passed 0-based, so node 3 is sent as 2.
			String s = ipmiMicroBladeOEMCommand.getNodeLanDHCP(bIndex, nodeIndex - 1);
			MOut.G(this).println("IP Mode: " + s);
			
		} else if (this.getParameters().length == 3) {
			String bladeIndex = this.getParameters()[0];
			nodeIndex = CommandArgs.toInt(this.getParameters()[1]);
			int isDHCP = CommandArgs.toInt(this.getParameters()[2]);
			byte bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			if(bIndex < 0){
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				statusCode = 0x93;
				sessionController.closeSession();
				return;

			}
			if(nodeIndex < 1 || nodeIndex > 4){
				MOut.G(this).println("The node index must be 1-4");
				statusCode = 0x93;
				sessionController.closeSession();
				return;

			}
			if(isDHCP != 1 && isDHCP != 2){
				MOut.G(this).println("The dhcp mode must be either Static:1 or DHCP:2");
				statusCode = 0x93;
				sessionController.closeSession();
				return;

			}
			// The mode is passed through unchanged as 1 or 2. A false result is reported with
			// status 0x95.
			boolean b = ipmiMicroBladeOEMCommand.setNodeLanDHCP(bIndex,nodeIndex-1,isDHCP);
			if(b == false){
				MOut.G(this).println("Update IP Mode Fail");
				statusCode = 0x95;
				sessionController.closeSession();
				return;

			}
			MOut.G(this).println("Update IP Mode Successfully");
			
		} else {
			 MOut.G(this).println("Usage: microBlade node dhcp <bladeID> <nodeID> [static:1 | dhcp:2]");
		}
		
        // The usage branches also reach this point, so a wrong parameter count still ends with
        // status 0.
        sessionController.closeSession();
		statusCode = 0x00;
		
	}

}
