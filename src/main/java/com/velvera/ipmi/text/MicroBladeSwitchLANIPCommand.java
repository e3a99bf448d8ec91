/*
 * Reads or sets the LAN IP address of one MicroBlade switch through a MicroBlade OEM IPMI command
 * object. execute opens a session bound to that object and picks a path by argument count: one
 * argument reads the IP, two write it, and none or more than two print usage. Each return after
 * the session opens closes it first.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchLANIPCommand extends Command {
  @Override
  public void execute() throws Exception {
    // Built with a null argument and handed to the session factory; the switch get and set calls
    // below go through this same object.
    IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
    // A null controller ends the command with no output and leaves statusCode as it was.
    if (sessionController == null)
      return; 
    if (getParameters() == null) {
      MOut.G(this).println("Usage: microBlade switch lan ip <switch index> [IP]");
    } else if (getParameters().length == 1) {
      // A negative index marks an unknown switch name; the OEM call gets the index plus one, so
      // index 0 is sent as 1.
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        // Status 147 flags a bad switch name; the early return skips the shared close at the end,
        // so the session is closed here.
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      String result = ipmiMicroBladeOEMCommand.getSwitchIP(sIndex + 1);
      // The name is echoed upper-cased, so "a1" prints "A1 IP: " followed by the returned text.
      MOut.G(this).println(getParameters()[0].toUpperCase() + " IP: " + result);
    } else if (getParameters().length == 2) {
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      boolean success = ipmiMicroBladeOEMCommand.setSwitchIP(sIndex + 1, getParameters()[1]);
      if (!success) {
        MOut.G(this).println("Update IP Fail");
        // Status 149 flags a rejected write.
        this.statusCode = 149;
        sessionController.closeSession();
        return;
      } 
      MOut.G(this).println("Update IP Successfully");
    } else {
      MOut.G(this).println("Usage: microBlade switch lan ip <switch index> [IP]");
    } 
    // The usage paths also fall through to here, so a wrong argument count still ends with status
    // 0.
    this.statusCode = 0;
    sessionController.closeSession();
  }
}
