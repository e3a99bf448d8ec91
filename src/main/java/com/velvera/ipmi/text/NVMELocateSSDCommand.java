/*
 * Sends an NVMe locate request with mode byte 0 for one AOC and slot. preValidate parses the two
 * arguments into fields that runCommand then sends, so the fields hold valid values only after
 * validation has passed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINVMECommand;

import java.util.ArrayList;

public class NVMELocateSSDCommand extends SuperBladeCommand {
  byte aoc;
  
  byte slot;
  
  @Override
  public boolean preValidate() {
    // Cleared so a rejected run leaves both fields at zero.
    this.aoc = 0;
    this.slot = 0;
    // Fewer than two arguments prints usage with status 147; any arguments beyond the second are
    // ignored.
    if (this.parameters == null || this.parameters.length < 2) {
      MOut.G(this).println("Usage: nvme locate <aoc> <slot>");
      this.statusCode = 147;
      return false;
    } 
    try {
      // Parsed as a signed decimal byte, so values over 127 fail with NumberFormatException and
      // status 147.
      this.aoc = Byte.parseByte(this.parameters[0], 10);
    } catch (NumberFormatException e) {
      MOut.G(this).println(e.getMessage());
      this.statusCode = 147;
      return false;
    } 
    try {
      this.slot = Byte.parseByte(this.parameters[1], 10);
    } catch (NumberFormatException e) {
      MOut.G(this).println(e.getMessage());
      this.statusCode = 147;
      return false;
    } 
    return true;
  }
  
  @Override
  public void runCommand() throws Exception {
    IPMINVMECommand ipmiNVMECommand = new IPMINVMECommand(null);
    // Borrows the CMM command's IPMI interface so both commands share one connection.
    ipmiNVMECommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
    ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeAOCInfos = ipmiNVMECommand.getAll();
    // A null AOC list yields status 153; a non-null list is not otherwise used.
    if (nvmeAOCInfos == null) {
      this.statusCode = 153;
      MOut.G(this).println("No NVME info");
      return;
    } 
    // Mode 0 is the value this command sends; sibling commands use 1 and 2.
    ipmiNVMECommand.setLocate(this.aoc, this.slot, (byte)0);
    MOut.G(this).println("Done");
    this.statusCode = 0;
  }
}
