package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;

public abstract class IPMIX10OEMWebSettingAbstractCommand extends SuperBladeCommand{

	/**
	 * True only when a GUID is known for the configured IP and it is recognized as an ATEN/Aspeed
	 * GUID.
	 */
	public boolean isX10CFGSupported(){
	   boolean result = false;
	   byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
	   
		if (guid != null && IPMIMessagingCommand.isATENAspeedGUID(guid)){  
			result = true;
		}
		
		return result;
	}
	
	// it will return false only if the Node product key has been activated 
	@Override
	public boolean checkIfSWProductKeyNotActivated() {

		// Returns true (blocked) when the check fails, when the platform is unsupported, or when
		// an exception occurs. The status code tells these apart: 0x99 for not activated or
		// unsupported, 0x9B for an expired key, 0x95 for any other error.
		boolean isPassSWKey = false;
		try {

			// Check if the device is "Aten / Aspeed X10" platform.
			if(SWLicenseAdapter.isSWFRUSupported(this.config)) {
				// Check if the node product key has been activated.
				isPassSWKey = SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(this.config);
				if(!isPassSWKey) {
					MOut.G(this).println("The Node product key needs to be activated for this device");	
					statusCode = 0x99;
				}
			} else {
				MOut.G(this).println("This command supports X10 platform only ");
				statusCode = 0x99;
			}
		} catch (SWKeyExpiredException e) {
			MOut.G(this).println("Node product key is expired");
			statusCode = 0x9B;
		} catch (Exception e) {
			statusCode = 0x95;
		}
			
		return !isPassSWKey;
	}

}
