/*
 * Lists activated node product keys. runCommand first closes any open session and, where software
 * FRU licensing is supported, prints each software key as Expired or Activated using display names
 * from getKeyDisplayName. It then reopens a session and reports the BIOS out-of-band key when BIOS
 * update is supported and the product key check passes. If neither step reported a key, a single
 * "none" line is printed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.lic.SWLicenseAdapter;
import com.velvera.swproductkey.ProductKey;
import com.velvera.swproductkey.ProductKeyActivation;

import java.util.List;

public class NodeProductkeyListCommand extends BIOSAbstractCommand {
  @Override
  public void runCommand() throws Exception {
    boolean x10Key = false;
    boolean x9Key = false;
    // The key listing runs with no session open; createSession below reopens one before the BIOS
    // checks.
    closeSessionIfExist();
    try {
      if (SWLicenseAdapter.isSWFRUSupported(config)) {
        ProductKeyActivation pkActivation = new ProductKeyActivation(this.config.getIp(), this.config.getUserName(), this.config.getPassword());
        List<ProductKey> keys = SWLicenseAdapter.getSWProductKeyList(this.config);
        for (int i = 0; i < keys.size(); i++) {
          ProductKey pk = keys.get(i);
          if (pkActivation.isProductKeyExpired(pk)) {
            MOut.G(this).println(getKeyDisplayName(pk.getSWID()) + "\t\t Expired");
          } else {
            MOut.G(this).println(getKeyDisplayName(pk.getSWID()) + "\t\t Activated");
          } 
          // Set for expired keys as well, so any listed key suppresses the closing "No Node
          // product key activated" line.
          x10Key = true;
        } 
      } 
    } catch (Exception e) {}
    createSession();
    if (checkIfSupportBIOSUpdate() && 
      !checkIfSWProductKeyNotActivated()) {
      MOut.G(this).println("SFT-OOB-LIC\t\t Activated");
      x9Key = true;
    } 
    if (!x9Key && !x10Key)
      MOut.G(this).println("No Node product key activated"); 
    this.statusCode = 0;
  }
  
  /**
   * Maps SWID 0 through 7 to fixed names; any other value, e.g. 9, gives "Unsupported SWID:9".
   */
  public String getKeyDisplayName(int swid) {
    String mDisplayName;
    switch (swid) {
      case 0:
        mDisplayName = "Reserved";
        break;
      case 1:
        mDisplayName = "SFT-SSM-LIC";
        break;
      case 2:
        mDisplayName = "SFT-SD5-LIC";
        break;
      case 3:
        mDisplayName = "SFT-SUM-LIC";
        break;
      case 4:
        mDisplayName = "SFT-SPM-LIC";
        break;
      case 5:
        mDisplayName = "SFT-SCM-LIC";
        break;
      case 6:
        mDisplayName = "SFT-DCMS-Single";
        break;
      case 7:
        mDisplayName = "SFT-SITE-LIC";
        break;
      default:
        mDisplayName = "Unsupported SWID:" + swid;
        break;
    } 
    return mDisplayName;
  }
}
