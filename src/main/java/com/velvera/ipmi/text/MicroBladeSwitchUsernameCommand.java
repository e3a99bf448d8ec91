/*
 * Reads or sets the username held by one MicroBlade switch through a MicroBlade OEM IPMI command
 * object. execute opens a session bound to that object; one argument reads the username, two write
 * the second argument as the new name, and any other count prints usage. Before each return after
 * the session opens, the session is closed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchUsernameCommand extends Command {
  @Override
  public void execute() throws Exception {
    IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
    // A missing controller ends the command silently, with statusCode untouched.
    if (sessionController == null)
      return; 
    if (getParameters() == null) {
      MOut.G(this).println("Usage: microBlade switch username <switch index> [Username]");
    } else if (getParameters().length == 1) {
      // Unknown switch names give a negative index; valid ones are sent to the OEM call plus one.
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        // Status 147 for a bad switch name; closing here matters because the return skips the
        // close at the end.
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      String result = ipmiMicroBladeOEMCommand.getSwitchUsername(sIndex + 1);
      // Output uses the upper-cased name, e.g. "a2" prints "A2 Username: " and the result.
      MOut.G(this).println(getParameters()[0].toUpperCase() + " Username: " + result);
    } else if (getParameters().length == 2) {
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      boolean success = ipmiMicroBladeOEMCommand.setSwitchUsername(sIndex + 1, getParameters()[1]);
      if (!success) {
        MOut.G(this).println("Update Username Fail");
        // Status 149 marks an update the switch reported as failed.
        this.statusCode = 149;
        sessionController.closeSession();
        return;
      } 
      MOut.G(this).println("Update Username Successfully");
    } else {
      MOut.G(this).println("Usage: microBlade switch username <switch index> [Username]");
    } 
    // The usage paths fall through too, so they also finish with status 0.
    this.statusCode = 0;
    sessionController.closeSession();
  }
}
