/*
 * Implements the shell-only "dr" command, which redirects a local ISO file or local drive to a
 * remote device over the connection in the inherited config. execute first calls
 * isVirutalMediaSupported, which reads the system GUID and, for a CMM GUID, checks through
 * isCurrentCMMMaster whether it is a master. It then dispatches on the first parameter to the
 * list, iso or drv path. The iso and drv paths build an RFBProfile from config and hand it to a
 * lite connection handler, choosing the file or drive before calling connect. Errors are printed
 * rather than thrown.
 */
package nn.pp.drvredir;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

import java.io.IOException;

import nn.pp.rc.RFBProfile;

/**
 * Drive redirection CLI command class
 */
public class DrvRedirPlugIn extends CommandPlugIn {

    public DrvRedirPlugIn() {
        // Turns off the inherited background-mode flag for task runs.
        this.isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public String[] getSubCommandsForTabCompletion() {
        // These three words are the sub-commands that execute recognizes, matched without regard
        // to case.
        return new String[]{"list", "iso", "drv"};
    }
    
   
    /**
     * The device check runs before parameter parsing, so an unsupported device gets the
     * unavailable message even when the arguments are empty or wrong.
     */
    @Override
    public void execute() throws Exception {
        if (isVirutalMediaSupported() == false) {
            printSlaveCMMUnavailableMessage();
            return;
        }

        if (parameters == null || parameters.length == 0) {
            usage();
            return;
        }
        String subCommand = parameters[0];
        if (subCommand.equalsIgnoreCase("list")) {
            // Drive listing needs an os.name containing "win" in any case; on any other OS the
            // command prints a notice and stops.
            if (System.getProperty("os.name").toLowerCase().indexOf("win") == -1) {
                MOut.G().println("Drive list doesn't support on this OS(" + System.getProperty("os.name") 
                                 + ").\nOnly Windows platform supported");
                return;
            }
            listAvailableDrive();
        } else if (subCommand.equalsIgnoreCase("iso")) {
            // The iso path needs the sub-command, a drive ID and a file path, so at least three
            // parameters.
            if (parameters.length < 3) {
                isoUsage();
                return;
            }

            String driveID  = parameters[1];
            String filename = parameters[2];

            // Only the exact strings "1" and "2" pass, so the parseInt calls below cannot throw;
            // "01" or " 1" is rejected here.
            if (driveID.equals("1") == false && driveID.equals("2") == false) {
                MOut.G().print("Drive ID should 1 or 2");
                return;
            }

            // The 1-based ID is passed on unchanged and converted to an index inside setISORedir.
            setISORedir(Integer.parseInt(driveID), filename);
        } else if (subCommand.equalsIgnoreCase("drv")) {
            // The drv path applies the same os.name check before looking at its arguments.
            if (System.getProperty("os.name").toLowerCase().indexOf("win") == -1) {
                MOut.G().println("Drive redirection doesn't support on this OS(" + System.getProperty("os.name") 
                                 + ").\nOnly Windows platform supported");
                return;
            }
            
            if (parameters.length < 3) {
                drvUsage();
                return;
            }

            String  driveID        = parameters[1];
            String  driveLetter    = parameters[2];
            boolean isWriteSupport = false;

            if (driveID.equals("1") == false && driveID.equals("2") == false) {
                MOut.G().print("Drive ID should 1 or 2");
                return;
            }

            // The optional fourth parameter turns write support on only when it equals "enable" in
            // any case; anything else, or no fourth parameter, leaves it off.
            if (parameters.length >= 4) {
                if (parameters[3].equalsIgnoreCase("enable")) {
                    isWriteSupport = true;
                }
            }

            setDRVRedir(Integer.parseInt(driveID), driveLetter, isWriteSupport);
        } else {
            usage();
        }
    }

    /**
     * Check device support virtual media or not.
     * <br>
     *           CMM -> master CMM.
     *           PepperCon -> yes.
     *           SIMBL -> yes.
     *           OSA -> no.
     * 
     * @return true if the device support virtual media, otherwise false.
     */
    public boolean isVirutalMediaSupported() {
        // A null GUID, meaning the device could not be identified, is treated as no virtual media
        // support.
        byte[]  guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        
        if (guid == null) {
            return false;
        }

         // For a CMM GUID the answer depends on the live master/slave state, which costs a blade
         // system query.
         if (IPMIMessagingCommand.isCMMGUID(guid)) {
             if (isCurrentCMMMaster()) {
                return true; // master cmm.
             } else {
                 return false; // slave cmm.
             }
        } else if (IPMIMessagingCommand.isPepperconGUID(guid)) {
         return true;
        } else if (IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) {
            return true; // It is pepper con but it has virtual media.
        } else if (IPMIMessagingCommand.isSIMBL(guid)) {
            return true; // It is SIMBL fm board.
        } else if (IPMIMessagingCommand.isOSAGUID(guid)) {
            return false; // OSA fm board.
        }   
        
        // A GUID that matches none of the known kinds is not supported.
        return false;
    }

    /**
     * Check the current CMM is master CMM.
     * 
     * @return <code>true</code> if the device is master CMM.
     */
    public boolean isCurrentCMMMaster() {
        BladeSystemEntity bladeSystem = new BladeSystemEntity(this.config, 
            10, 2, 2, 2, 4);

        // Turns off all other queries and enables only the CMM module query, so getData fetches
        // just what the loop below reads.
        bladeSystem.setEnableAllQuery(false);
        bladeSystem.setIsQueryCMMModuleEntity(true);
        bladeSystem.getData();

        // Reads the first two CMM entries; the first one that is connected and reports
        // master/slave value 0 counts as master, and if neither does the CMM is treated as slave.
        for (int i = 0; i < 2; i++) {
            CMMModuleEntity        cmm             = bladeSystem.getCmmModules()[i];

            if (cmm.isConnected() && cmm.getMasterSlave() == 0) {
                return true; // master cmm.
            }
        }

        return false; // slave cmm.
    }

    /**
     * Print message that the specified CMM is slave CMM or this feature not supported by FW.
     * 
     */
    public void printSlaveCMMUnavailableMessage() {
        MOut.G().println("This function is unavailable for this device or slave CMM.");
    }

    public void usage() {
        MOut.G().printf("Available commands:\n");
        MOut.G().printf("%-25s \t %-20s \n", "dr list", "List available local drive");
        MOut.G().printf("%-48s\t %-20s \n", "dr iso <drive ID> <path to iso file>", "Set ISO redirection");
        MOut.G().printf("%-48s\t %-20s \n", "dr drv <drive ID> <drive Letter> [write ? enable]", 
                        "Set drive redirection");
    }
    
    public void isoUsage() {
        MOut.G().printf("Available command:\n");
        MOut.G().printf("%-48s\t %-20s \n", "dr iso <drive ID> <path to iso file>", "Set ISO redirection");
        MOut.G().printf("example: dr iso c:\\cd.iso\n");
        MOut.G().printf("This will extablish a ISO redirecion with you cd.iso\n");
        MOut.G().printf("Note: If your path include space, please place double quote\n");
        MOut.G().printf("      at begin and end of <path to iso file>\n");
    }

    public void drvUsage() {
        MOut.G().printf("Available command:\n");
        MOut.G().printf("%-48s\t %-20s \n", "dr drv <drive ID> <drive Letter> [write ? enable]", 
                        "Set drive redirection");
        MOut.G().printf("Example 1: dr drv 1 d\n");
        MOut.G().printf("This will establish a drive redirecion with your local d drive.\n");
        MOut.G().printf("The write support is disabled\n");
        MOut.G().printf("\n");
        MOut.G().printf("Example 2: dr drv 1 e enable\n");
        MOut.G().printf("This will establish a drive redirecion with your local e drive.\n");
        MOut.G().printf("The write support is enabled\n");
        MOut.G().printf("\nPlease use the \"dr list\" command to see available drives\n");
    }

    /**
     * List available drive.
     *
     */
    public void listAvailableDrive() {
        try {
            // The native drive access is built with a null argument just to enumerate drives; a
            // failure there is caught and its message printed.
            DrvRedirNative drvn = new DrvRedirNative(null);
            Drive[] drives = drvn.getAvailableDrives();

            for (int i = 0; i < drives.length; i++) {
                // Drives are printed straight to System.out, one name-and-description line each.
                System.out.println(drives[i].getNameAndDescription());
            }   
        
        } catch (Exception ex) {
            MOut.G().println(ex.getMessage());
        }
    }

    /**
     * Set ISO redirection.
     * 
     * @param driveID [1 | 2]
     * @param filename [path to iso file]
     */
    public void setISORedir(int driveID, String filename) {
        // The profile reuses the IP address, user name and password from the command's config.
        RFBProfile rfbProfile = new RFBProfile();

        rfbProfile.remoteHost                = config.getIp();
        rfbProfile.username                  = config.getUserName();
        rfbProfile.password                  = config.getPassword();
        // driveRedirectionNoDrives is set to 2, the same as the number of accepted drive IDs.
        rfbProfile.driveRedirectionNoDrives  = 2;
        rfbProfile.driveRedirection          = true;
            
        // driveID - 1 turns the user's 1 or 2 into a 0-based index, for example ID 2 becomes index
        // 1.
        ConnectionHandlerLiteIso iso = new ConnectionHandlerLiteIso(rfbProfile, System.out, driveID - 1);
        
        try {
            // The ISO file must be chosen before connect; if chooseIsoFile throws, connect is
            // never reached.
            iso.chooseIsoFile(filename);
            iso.connect();
            MOut.G().println("Done");
            MOut.G().println("Note: The ISO redirection will stop once you quit shell mode");
        } catch (IOException ex) {
            MOut.G().println(ex.getMessage());
        } catch (Exception ex) {
            MOut.G().println(ex.getMessage());
        }
    }   

    /**
     * Set drive redirection.
     * 
     * @param driveID        [1 | 2]
     * @param driveLetter    [a | b | ...]
     * @param isWriteSupport
     */
    public void setDRVRedir(int driveID, String driveLetter, boolean isWriteSupport) {
        RFBProfile rfbProfile = new RFBProfile();

        rfbProfile.remoteHost                = config.getIp();
        rfbProfile.username                  = config.getUserName();
        rfbProfile.password                  = config.getPassword();
        rfbProfile.driveRedirectionNoDrives  = 2;
        rfbProfile.driveRedirection          = true;
            
        try {
            // The handler is built inside the try so that a failure in its constructor is also
            // reported as a message.
            ConnectionHandlerLiteDrive drive = new ConnectionHandlerLiteDrive(rfbProfile, System.out, driveID - 1);
                        
            // The drive letter and write flag are set before connecting, in the same order as the
            // ISO path.
            drive.chooseDrive(driveLetter, isWriteSupport);
            drive.connect();

            MOut.G().println("Done");
            MOut.G().println("Note: The drive redirection will stop once you quit shell mode");
        } catch (IOException ex) {
            MOut.G().println(ex.getMessage());
        } catch (Exception ex) {
            MOut.G().println(ex.getMessage());
        }
    }

    @Override
    public String getAlternateValue() {
        // The command has no alternate value.
        return null;
    }
    
    public static void main(String[] args) {
    }
    
    
    @Override
	public String getComment() {
		// This text and the "dr" name below are what the shell reports for the command.
		return "Drive redirection";
	}
    @Override
	public String getName() {
		return "dr";
	}

    @Override
    public String getValue() {
        return "dr";
    }

	@Override
	public boolean isSupportCLIMode() {
		// The command runs only in shell mode; the redirection lasts only while the shell stays
		// open.
		return false;
	}

	@Override
	public boolean isSupportShellMode() {
		return true;
	}    
}
