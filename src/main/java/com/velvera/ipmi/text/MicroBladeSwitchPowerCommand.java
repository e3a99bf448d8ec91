/*
 * Reads or changes the power state of one MicroBlade switch through a MicroBlade OEM IPMI command
 * object. execute opens a session bound to that object; with one argument it reads and prints the
 * power state, with two it applies On, Off or Reset, and with none or more it prints usage. Switch
 * names are mapped to an index by SwitchInfo and sent one higher. The session is closed before
 * each return after it opens.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchPowerCommand extends Command {
  @Override
  public void execute() throws Exception {
    IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiMicroBladeOEMCommand);
    // When the factory yields no controller the command returns silently and statusCode stays
    // unchanged.
    if (sessionController == null)
      return; 
    if (getParameters() == null) {
      MOut.G(this).println("Usage: microBlade switch power <switch index> [On|Off|Reset]");
    } else if (getParameters().length == 1) {
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        // Status 147 for an unknown switch name; the session is closed here since the early return
        // bypasses the final close.
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      // The status byte maps as 0 to Off and 1 to On; any other value prints Unknown.
      byte result = ipmiMicroBladeOEMCommand.getSwitchPowerStatus(sIndex + 1);
      String powerState = "Unknown";
      if (result == 0) {
        powerState = "Off";
      } else if (result == 1) {
        powerState = "On";
      } 
      // Unlike the other switch commands, the name is printed as typed rather than upper-cased.
      MOut.G(this).println(getParameters()[0] + " power is " + powerState);
    } else if (getParameters().length == 2) {
      int sIndex = SwitchInfo.getIndex(getParameters()[0]);
      if (sIndex < 0) {
        MOut.G(this).println("The Switch index must be A1-A2 or B1-B2");
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
      // Incremented once here so each of the three set calls below gets the one-based value, e.g.
      // index 0 becomes 1.
      sIndex++;
      // Actions match case-insensitively, so "ON", "On" and "on" are treated alike.
      if (getParameters()[1].equalsIgnoreCase("on")) {
        ipmiMicroBladeOEMCommand.setSwitchPowerStatus(sIndex, (byte)1);
      } else if (getParameters()[1].equalsIgnoreCase("off")) {
        ipmiMicroBladeOEMCommand.setSwitchPowerStatus(sIndex, (byte)0);
      } else if (getParameters()[1].equalsIgnoreCase("reset")) {
        // Reset is its own OEM call rather than a third value of the power-status setter.
        ipmiMicroBladeOEMCommand.setSwitchPowerReset(sIndex);
      } else {
        // An unknown action prints the usage and status 147, like a bad switch name.
        MOut.G(this).println("Usage: microBlade switch power [switch index] [On|Off|Reset]");
        this.statusCode = 147;
        sessionController.closeSession();
        return;
      } 
    } else {
      MOut.G(this).println("Usage: microBlade switch power <switch index> [On|Off|Reset]");
    } 
    // On, Off and Reset print no confirmation, and their outcome is not checked, so they end with
    // status 0 here.
    this.statusCode = 0;
    sessionController.closeSession();
  }
}
