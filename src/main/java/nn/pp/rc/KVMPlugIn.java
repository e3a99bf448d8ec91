/*
 * Adds a kvm command to the text command shell that checks whether the managed device can host a
 * console and then starts one as a separate Java process. execute first asks isKVMSupported, which
 * reads the system GUID by IP and, for a chassis management module, calls isCurrentCMMMaster. It
 * then refuses on a headless runtime, and finally launches the console jar with the configured
 * address, user name and password as arguments.
 */
package nn.pp.rc;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

public class KVMPlugIn extends CommandPlugIn {

    public KVMPlugIn() {
    }

    public void execute() throws Exception {
        if (!isKVMSupported()) {
            printSlaveCMMUnavailableMessage();
            return;
        }
        // Checked after support, so an unsupported device gets the device message even without a
        // display.
        boolean result = GraphicsEnvironment.isHeadless();
        if (result) {
            MOut.G().print("No graphic environment here !");
            return;
        }
        
        MOut.G().print("Starting KVM Process...");
        try {
            // The jar name is relative, so it resolves against the working directory; the process
            // is not waited on, so Done only means it was started.
            Runtime.getRuntime().exec(new String[] {"java", "-jar", "KVMPlugIn.jar",
                    config.getIp(), config.getUserName(),
                    config.getPassword()});
        }
        catch (IOException ex) {
            MOut.G().println(" Failed");
            return;
        }

        MOut.G().println("Done");
        MOut.G().println("Please wait for KVM window");
    }
    
    /**
     * A GUID that cannot be read counts as unsupported; a management module GUID qualifies only
     * when it is the master, and any type not listed falls through to false.
     */
    public boolean isKVMSupported() {
        byte guid[] = IPMIMessagingCommand.
                          getSystemGUIDByIP(config.getIp());
        if (guid == null)
            return false;

        if (IPMIMessagingCommand.isCMMGUID(guid)) {
            if (isCurrentCMMMaster())
               return true;
            else
                return false;
        } else if(IPMIMessagingCommand.isPepperconGUID(guid)) {
            return true;
        } else if( IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) {
            return true;
        } else if (IPMIMessagingCommand.isSIMBL(guid)) {
            return true;
        } else if(IPMIMessagingCommand.isOSAGUID(guid)) {
            return false;
        } else
            return false;
    }
    
    public boolean isCurrentCMMMaster() {
        BladeSystemEntity bladeSystem;
        CMMModuleEntity cmm;
        
        bladeSystem = new BladeSystemEntity(config);
        // Narrows the query to management module data before getData fetches it.
        bladeSystem.setEnableAllQuery(false);
        bladeSystem.setIsQueryCMMModuleEntity(true);
        bladeSystem.getData();

        // Only the first two modules are checked; either one being connected and master is enough.
        for (int i = 0; i < 2; i++) {
            cmm = bladeSystem.getCmmModules()[i];
            // master/slave value 0 marks the master module
            if (cmm.isConnected() && cmm.getMasterSlave() == 0)
                return true;
        }

        return false;

    }
    
    public void printSlaveCMMUnavailableMessage() {
        MOut.G().println("This function is unavailable for this device or slave CMM.");
    }

    public String getAlternateValue() {
        return null;
    }

    public String getComment() {
        return "Open KVM console (graphic mode)";
    }

    public String getName() {
        return "kvm";
    }

    public String getValue() {
        return "kvm";
    }

    public boolean isSupportCLIMode() {
        return true;
    }

    public boolean isSupportShellMode() {
        return true;
    }


    public static void main(String[] args) {
    }
}
