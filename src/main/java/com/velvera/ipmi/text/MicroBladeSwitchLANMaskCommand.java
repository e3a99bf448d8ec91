/*
 * Reads or sets the LAN net mask of one MicroBlade switch through a MicroBlade OEM IPMI command
 * object. execute opens a session bound to that object, then reads the mask for one argument,
 * writes it for two, and prints usage otherwise. The session is closed before each return that
 * follows its creation.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchLANMaskCommand extends Command {
  @Override
  public void execute() throws Exception {
    IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
    // No session means no output and no statusCode change.
    if (sessionController == null)
      return; 
    if (getParameters() == null) {
      MOut.G(this).println("Usage: microBlade switch lan mask <switch index> [netMask]");
    } else if (getParameters().length == 1) {
      // getIndex returns a negative value for names outside A1-A2 and B1-B2; the OEM calls take
      // that index plus one.
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        // Status 147 for an unknown switch; the session is closed here because returning skips the
        // close at the end.
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      String result = ipmiMicroBladeOEMCommand.getSwitchMask(sIndex + 1);
      // Prints the upper-cased switch name, e.g. "B2 netMask: " and the returned mask text.
      MOut.G(this).println(getParameters()[0].toUpperCase() + " netMask: " + result);
    } else if (getParameters().length == 2) {
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      // The second argument goes to the switch as given; only the boolean result is checked.
      boolean success = ipmiMicroBladeOEMCommand.setSwitchMask(sIndex + 1, getParameters()[1]);
      if (!success) {
        MOut.G(this).println("Update Mask Fail");
        // Status 149 marks a failed mask update.
        this.statusCode = 149;
        sessionController.closeSession();
        return;
      } 
      MOut.G(this).println("Update Mask Successfully");
    } else {
      MOut.G(this).println("Usage: microBlade switch lan mask <switch index> [netMask]");
    } 
    // Reached by the read, write and usage paths alike, so all of them end with status 0.
    this.statusCode = 0;
    sessionController.closeSession();
  }
}
