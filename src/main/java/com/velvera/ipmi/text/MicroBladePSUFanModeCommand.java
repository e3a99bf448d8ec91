package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * With no argument this shows the PSU fan mode; with one argument it sets it, where 0 is auto and
 * 1 is manual.
 */
public class MicroBladePSUFanModeCommand extends Command{
	
	@Override
	public void execute() throws Exception {
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiMicroBladeOEMCommand);
		
		if (sessionController == null) {
			// No session means nothing to close and no status change.
			return;
		}
		
		//If no parameter is given, show current fan mode (auto or manual)
		if(getParameters() == null) {
			
			byte fanMode = ipmiMicroBladeOEMCommand.getFanMode();
			// Mode bytes other than 0 and 1 print nothing.
			if(fanMode == 0) {
				
				MOut.G(this).println("Current Fan Mode: AUTO");
				
			}
			else if (fanMode == 1) {
				
				MOut.G(this).println("Current Fan Mode: Manual");
				
			}
			
		}
		else {
			
			// Exactly one argument is accepted; the hint is printed and status 147 is set
			// otherwise.
			if(getParameters().length != 1) {
				
				MOut.G(this).println("AUTO:0  Manual:1");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
				
			}
			
			//set auto or manual mode
			String mode = getParameters()[0];
			
			// A mode that is not a number reads as -1 and gets the hint and status 147.
			int modeValue = CommandArgs.toInt(mode);
			
			boolean isAuto;
			
			if(modeValue == 0) {
				
				isAuto = true;
				
			}
			else if (modeValue == 1) {
				
				isAuto = false;
				
			}
			else {
				
				MOut.G(this).println("AUTO:0  Manual:1");
				
				statusCode = 147;
				
				sessionController.closeSession();
				
				return;
			}
			
			//set PSU Fan Mode
			ipmiMicroBladeOEMCommand.setFanMode(isAuto);
			
			
		}
		
		// Unlike the other commands, the status is set to 0 before the session is closed here.
		statusCode = 0;
		
		sessionController.closeSession();
		
	}
}
