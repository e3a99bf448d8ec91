/*
 * Prints the time reported by one MicroBlade switch, read through a MicroBlade OEM IPMI command
 * object over a session the factory opens. Exactly one argument, the switch name, performs the
 * read; any other count prints usage, and there is no path that sets the time.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchTimeCommand extends Command {
  @Override
  public void execute() throws Exception {
    IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
    // Without a controller the command returns with no output.
    if (sessionController == null)
      return; 
    if (getParameters() == null) {
      MOut.G(this).println("Usage: microBlade switch getTime <switch index>");
    } else if (getParameters().length == 1) {
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      // A negative index means the name is not A1-A2 or B1-B2; the read below uses the index plus
      // one.
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      String result = ipmiMicroBladeOEMCommand.getSwitchTime(sIndex + 1);
      MOut.G(this).println("Time: " + result);
    } else {
      MOut.G(this).println("Usage: microBlade switch getTime <switch index>");
    } 
    // The usage path also lands here, so a wrong argument count ends with status 0.
    this.statusCode = 0;
    sessionController.closeSession();
  }
}
