/*
 * Mounts an ISO image from a network share as virtual media over IPMI. preValidate parses the
 * host, the path and optional credentials into fields, and runCommand must come after it because
 * it reads them. runCommand checks the node product key, sends the host as a support probe, then
 * sends the path and the credentials and starts the mount. It then polls device status once a
 * second for up to twelve tries, and falls back to a share status byte if polling never sees
 * success. Every outcome is printed through MOut and left in statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;

/**
 * preValidate fills these fields and runCommand reads them; runCommand overwrites deviceID from
 * the system GUID.
 */
public class WSISOMount extends SuperBladeCommand {
    byte deviceID;
    String hostIP;
    String path;
    String username;
    String password;

    public boolean preValidate() {
        deviceID = 0;
        hostIP = "";
        path = "";
        username = "";
        password = "";

        String usage =  "Usage: wsiso mount <IP> <path> [username] [password]\n" +
                        "IP: IP or domain name of share host\n" +
                        "path: path to iso file\n" +
                        "username: username of share host (optional)\n" +
                        "password: password of share host (optional)\n" + 
                        " \n" +
                        "Ex 1: mount linux.iso\n" +
                        " wsiso mount 192.168.1.100 /iso/linux.iso\n" +
                        "Ex 2: mount linux.iso with username and password\n" +
                        " wsiso mount 192.168.1.100 /iso/linux.iso admin admin\n\n" +
                        "* Use one ISO file at a time. Make sure umount existing ISO before mount new ISO file \n" +
                        "* This command is available for X9 and X10 platform with SFT-OOB-LIC node product key \n"; 
        

        if (parameters == null || parameters.length < 2 || parameters.length > 4) {
            MOut.G(this).println(usage);
            return false;
        }

        hostIP = parameters[0];
        path = parameters[1];
        if (parameters.length > 2) {
            username = parameters[2];
        }
        if (parameters.length > 3) {
            password = parameters[3];
        }
        return true;
    }
    
    public void runCommand() throws Exception {
        this.closeSessionIfExist();
        boolean isPassSWKey = false;

        // Checks the key against config before any session exists, so an expired key stops with
        // status 155 without opening one.
        try {
            if (SWLicenseAdapter.isSWFRUSupported(config) && SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(config)) {
                isPassSWKey = true;
            }
        } catch (SWKeyExpiredException ex) {
            MOut.G(this).println("Node product key is expired");
            this.statusCode = 155;
            return;
        }

        this.createSession();
        // checkIfSWProductKeyNotActivated is consulted only if the config-based check failed, and
        // only after createSession.
        if (!isPassSWKey && checkIfSWProductKeyNotActivated()) {
            MOut.G(this).println("The node product key needs to be activated for this device");
            this.statusCode = 153;
            return;
        }

        IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
        ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        //The following command failed if no this feature
        try {
            // Parameter 0 carries the host and also serves as the capability probe: any
            // IPMIException here ends the command with status 153, and the message depends on
            // whether the completion code is -43.
            ipmiOEMWebSettingCommand.setVMParameter((byte) 0, hostIP);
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
         
        IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
        ipmiMessagingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] guid = ipmiMessagingCommand.getSystemGUID();

        // An Aspeed GUID selects device 0 and another ATEN GUID selects device 2; any other GUID
        // keeps the 0 set in preValidate. The choice decides how many status bytes the poll loop
        // checks.
        if (IPMIMessagingCommand.isATENAspeedGUID(guid)) {
            deviceID = 0;
        }
        else if (IPMIMessagingCommand.isATENGUID(guid)) {
            deviceID = 2;
        }

        try {
            // Parameters 1, 2 and 3 carry the path, the username and the password; a failure on
            // any of them gives status 149 and stops before mountISO.
            ipmiOEMWebSettingCommand.setVMParameter((byte) 1, path);
        }
        catch (IPMIException ipmiexc) {
            this.statusCode = 149;
            MOut.G(this).println("Set path failed");
            return;
        }

        //set VM username
        if (username != null && username.length() > 0) {
            try {
                ipmiOEMWebSettingCommand.setVMParameter((byte) 2, username);
            }
            catch (IPMIException ipmiexc) {
                this.statusCode = 149;
                MOut.G(this).println("Set username failed");
                return;
            }
        }

        //set VM password
        if (password != null && password.length() > 0) {
            try {
                ipmiOEMWebSettingCommand.setVMParameter((byte) 3, password);
            }
            catch (IPMIException ipmiexc) {
                this.statusCode = 149;
                MOut.G(this).println("Set password failed");
                return;
            }
        }

        try {
            ipmiOEMWebSettingCommand.mountISO(deviceID);
            MOut.G(this).println("mounting ISO file ...");

            boolean result = false;
            String resultString = null;
            // Sleeps before each read, so the first check comes about one second after mountISO
            // and the loop gives up after about twelve seconds. Success means a 0x04 in any of the
            // first three bytes for device 0, or in either of the first two for device 2.
            for (int i = 0; i < 12; i++) {
                try {
                    Thread.sleep(1000);
                }catch(InterruptedException e) {
                }

                byte[] vmDevices = ipmiOEMWebSettingCommand.getVMDeviceStatus();
                
                switch (deviceID) {
                    case 0: 
                        if (vmDevices[0] == 0x04 || vmDevices[1] == 0x04 || vmDevices[2] == 0x04) {
                            result = true;
                        }
                        break;
                    case 2:
                        if (vmDevices[0] == 0x04 || vmDevices[1] == 0x04) {
                            result = true;
                        }
                        break;
                    default:
                        break;
                }

                if (result) {
                    break;
                }
            }
            
            // Runs only if polling never succeeded. Status bytes 1 to 6 set statusCode to the same
            // number, e.g. 0x03 prints "connection failure" with status 3. A byte of 0 sets a
            // message but leaves statusCode unchanged. Any other byte, or an IPMIException, leaves
            // resultString null, which leads to the generic failure message.
            if (!result) {
                try {
                    byte smbResult = ipmiOEMWebSettingCommand.getSMBStatus();

                    switch (smbResult) {
                        case 0x00:
                            resultString = "umounted";
                            break;
                        case 0x01:
                            resultString = "in progress";
                            this.statusCode = 1;
                            break;
                        case 0x02:
                            resultString = "success";
                            this.statusCode = 2;
                            break;
                        case 0x03:
                            resultString = "connection failure";
                            this.statusCode = 3;
                            break;
                        case 0x04:
                            resultString = "logon failure";
                            this.statusCode = 4;
                            break;
                        case 0x05:
                            resultString = "iso not exist";
                            this.statusCode = 5;
                            break;
                        case 0x06:
                            resultString = "vm internal error";
                            this.statusCode = 6;
                            break;
                    }
                }catch (IPMIException ipmiexc) {
                }
            }
            
            if (result) {
                this.statusCode = 0;
                MOut.G(this).println("Mount ISO successfully");
            }
            else if (resultString != null){
                MOut.G(this).println(resultString);
            }
            else {
                MOut.G(this).println("Mount ISO failed. Please check parameters");
            }
        }
        catch (IPMIException ipmiexc) {
            // Reached when mountISO or getVMDeviceStatus throws; the raw completion code becomes
            // statusCode, and -52 gets the already-mounted message.
            this.statusCode = ipmiexc.getIPMIMessage().completionCode;
            if(ipmiexc.getIPMIMessage().completionCode == -52) {
                MOut.G(this).println("An ISO file already mounted. Please umount ISO first");
            }
            else {
                MOut.G(this).println("mount ISO failed");
            }
        }
    }
}
