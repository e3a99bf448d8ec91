/*
 * Unmounts the virtual-media ISO over IPMI, after the same product-key checks as the mount
 * command: an expired key gives status 155 and an inactive key gives 153. preValidate accepts any
 * arguments.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;

public class WSISOUmount extends SuperBladeCommand {
    byte deviceID = 0;

    public boolean preValidate() {
        return true;
    }
    
    public void runCommand() throws Exception {
        this.closeSessionIfExist();
        boolean isPassSWKey = false;

        try {
            if (SWLicenseAdapter.isSWFRUSupported(config) && SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(config)) {
                isPassSWKey = true;
            }
        } catch (SWKeyExpiredException ex) {
            MOut.G(this).println("Node product key is expired");
            this.statusCode = 155;
            return;
        }

        // Activation is checked only if the config-based check failed, and only once a session
        // exists; the unmount then uses that session's IPMI interface.
        this.createSession();
        if (!isPassSWKey && checkIfSWProductKeyNotActivated()) {
            MOut.G(this).println("The node product key needs to be activated for this device");
            this.statusCode = 153;
            return;
        }
    
        IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
        ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        // Success prints Done with status 0. Any IPMIException gives status 153; code -43 gets the
        // activation message and every other code gets the unsupported-device message.
        try {
            ipmiOEMWebSettingCommand.umountISO();
            this.statusCode = 0;
            MOut.G(this).println("Done");
        }
        catch (IPMIException ipmiexc) {
            if (ipmiexc.getIPMIMessage().completionCode == -43) {
                MOut.G(this).println("Please activate SFT-OOB-LIC node product key for this command");
                this.statusCode = 153;
            }
            else {
                MOut.G(this).println("This device doesn't support WSISO commands");
                this.statusCode = 153;
            }
            
            return;            
        }
    }
}
