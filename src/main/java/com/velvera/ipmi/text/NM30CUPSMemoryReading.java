/*
 * Prints the memory CUPS sensor's first returned byte unsigned, so 0x80 prints 128 rather than
 * -128; errors print only their message.
 */
package com.velvera.ipmi.text;

public class NM30CUPSMemoryReading extends NM30AbstractCommand {
  @Override
  public void runNM30Command() throws Exception {
    try {
      byte[] value = this.ipmiNM20Command.getMemoryCUPSSensor();
      MOut.G(this).println("Memory CUPS = " + (value[0] & 0xFF));
    } catch (Exception ex) {
      MOut.G(this).println(ex.getMessage());
      return;
    } 
  }
}
