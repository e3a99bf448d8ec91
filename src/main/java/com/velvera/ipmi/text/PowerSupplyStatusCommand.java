/*
 * Shows status for one blade power supply chosen by index 1 to 4. preValidate checks the range,
 * and runCommand, on the master CMM only, queries just the power-supply data, then prints two
 * header and value line pairs for that unit.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;

public class PowerSupplyStatusCommand extends SuperBladeCommand {
  @Override
  public boolean preValidate() {
    // Non-numeric text throws NumberFormatException here; an out-of-range value returns false
    // without setting statusCode.
    byte powerIndex = Byte.parseByte((String) this.preParameters.get(1));
    if (powerIndex < 1 || powerIndex > 4) {
      MOut.G(this).println("Power Supply Index out of range");
      return false;
    } 
    return true;
  }
  
  @Override
  public void runCommand() throws Exception {
    if (!this.isMaster) {
      printSlaveCMMUnavailableMessage();
      // Status 150 when this CMM is not the master.
      this.statusCode = 150;
      return;
    } 
    BladeSystemEntity bladeSystem = new BladeSystemEntity(this.config);
    // All queries are turned off and only the power-supply one re-enabled, so getData fetches just
    // that data.
    bladeSystem.setEnableAllQuery(false);
    bladeSystem.setIsQueryPowerSupplyEntity(true);
    bladeSystem.getData();
    if (!bladeSystem.isLoginSuccessful) {
      MOut.G(this).println("Login error!");
      this.statusCode = 146;
      return;
    } 
    byte index = Byte.parseByte((String) this.preParameters.get(1));
    // Indexes are one-based for users, so index 3 reads array element 2.
    PowerSupplyEntity ps = (bladeSystem.getPowerSupplies())[index - 1];
    if (ps.getPresent() == 0) {
      MOut.G(this).println("Power Supply " + index + " is not presented");
      // Status 151 when the chosen supply reports not present.
      this.statusCode = 151;
      return;
    } 
    MOut.G(this).print(ps.toFormatedHeaderLine1());
    MOut.G(this).print(ps.toFormatedStringLine1());
    MOut.G(this).print(ps.toFormatedHeaderLine2());
    MOut.G(this).print(ps.toFormatedStringLine2());
    this.statusCode = 0;
  }
}
