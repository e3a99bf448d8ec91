/*
 * Prints CUPS data for parameter values 1 through 5 in order, one line each from the returned
 * object's toString.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM30CUPSDataCommand extends NM30AbstractCommand {
  @Override
  public void runNM30Command() throws Exception {
    IPMINM20Command.CUPSData cupsData = null;
    try {
      // A failure at any step prints that exception's message and skips the remaining requests;
      // lines already printed stay.
      cupsData = this.ipmiNM20Command.getCUPSData((byte)1);
      MOut.G(this).println(cupsData.toString());
      cupsData = this.ipmiNM20Command.getCUPSData((byte)2);
      MOut.G(this).println(cupsData.toString());
      cupsData = this.ipmiNM20Command.getCUPSData((byte)3);
      MOut.G(this).println(cupsData.toString());
      cupsData = this.ipmiNM20Command.getCUPSData((byte)4);
      MOut.G(this).println(cupsData.toString());
      cupsData = this.ipmiNM20Command.getCUPSData((byte)5);
      MOut.G(this).println(cupsData.toString());
    } catch (Exception ex) {
      MOut.G(this).println(ex.getMessage());
      return;
    } 
  }
}
