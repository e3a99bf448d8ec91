/*
 * Registers a shell-only "vmw" command that redirects local floppy images, USB keys, ISO files and
 * CD drives to a remote IPMI device as virtual media. execute first checks the device GUID, then
 * dispatches on the first parameter to a start, stop or status method. Each start method fetches a
 * session token with the configured credentials, then asks an IUSBRedirSession obtained from the
 * SMCVMManager singleton to begin redirection. Status reads the manager's hosts map, which is
 * keyed by IP.
 */
package com.fennolio.iusb;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

public class SMCVMPlugIn extends CommandPlugIn {

	/**
	 * Clears the inherited flag so background mode is not offered for the task-run command.
	 */
	public SMCVMPlugIn(){
		isSupportBackgroundModeForTaskRunCommand = false;
	}
	@Override
	public boolean isSupportShellMode() {
		return true;
	}
	
	@Override
	public boolean isSupportCLIMode() {
		return false;
	}
	@Override
	public String getAlternateValue() {
		return null;
	}
	@Override
	public String getComment() {
		return "SIM(W) Virtual Media";
	}
	@Override
	public String getName() {
		return "vmw";
	}
	@Override
	public String getValue() {
		return "vmw";
	}
	@Override
	public String[] getSubCommandsForTabCompletion() {
		// Tab-completion list; the "st" alias accepted by execute is not offered here.
		return new String[] { "floppy", "usbkey", "iso", "cd", "stopFloppy", "stopUsbkey","stopCD", "stopISO", "status" };
	}
	@Override
	public void execute() throws Exception {	
		// Stops before any argument is parsed when the device GUID is not recognised, so no
		// subcommand is attempted.
		if (!isVirutalMediaSupported()) {
			printSlaveCMMUnavailableMessage();
			return;
		}
		
		// parameters[0] picks the action and is matched case-insensitively; the four start actions
		// also need parameters[1], otherwise usage is printed.
		if (parameters != null && parameters.length != 0) {
			String subCommand = parameters[0];
			if (subCommand.equalsIgnoreCase("floppy")) {
				if (parameters.length < 2) {
					usage();
					return;
				}
				setFloppy(parameters[1]);
			} else if (subCommand.equalsIgnoreCase("usbkey")) {
				if (parameters.length < 2) {
					usage();
					return;
				}
				setUSBKey(parameters[1]);
			} else if (subCommand.equalsIgnoreCase("iso")) {
				if (parameters.length < 2) {
					usage();
					return;
				}
				setISO(parameters[1]);
			} else if (subCommand.equalsIgnoreCase("cd")) {
				if (parameters.length < 2) {
					usage();
					return;
				}
				setCD(parameters[1]);	
			} else if (subCommand.equalsIgnoreCase("stopFloppy")) {
				stopFloppy();
			} else if (subCommand.equalsIgnoreCase("stopUsbkey")) {
				stopFloppy();
			} else if (subCommand.equalsIgnoreCase("stopCD")) {
				stopCD();
			} else if (subCommand.equalsIgnoreCase("stopISO")) {
				stopCD();
			} else if (subCommand.equalsIgnoreCase("status") || subCommand.equalsIgnoreCase("st")) {
				// Status errors are printed here, while errors from the start and stop actions
				// propagate out of execute.
				try {
					showStatus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				usage();
				return;
			}
		} else {
			usage();
		}
	}

	/**
	 * Fetches the system GUID for the configured IP; a null GUID means unsupported, otherwise
	 * passing either of the two GUID checks is enough.
	 */
	public boolean isVirutalMediaSupported() {
		byte[] guid = IPMIMessagingCommand
				.getSystemGUIDByIP(config.getIp());

		if (guid == null)
			return false;

		if (IPMIMessagingCommand.isAMIGUID(guid))
			return true;

		if (IPMIMessagingCommand.isAMISIMBLGUID(guid))
			return true;

		return false;
	}
	
	public void printSlaveCMMUnavailableMessage() {
		MOut.G().println("This function is unavailable for this device");
	}
	
	public void usage() {
		MOut.G().printf("Available commands:\n");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw floppy <image file>", "Floppy image as virtual media");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw usbkey <drive letter>", "USB key as virutal media");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw iso    <ISO file>", "ISO file as virtual media");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw cd     <drive letter>", "CD/DVD drive as virutal media");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw stopFloppy", "Stop connected floppy");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw stopUsbkey", "Stop connected USBKey");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw stopISO", "Stop connected ISO");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw stopCD", "Stop connected CD/DVD");
		MOut.G().printf("%-25s \t %-20s \n",  "vmw status(st)", "Virtual Media status");
		MOut.G().println("Note:");
		MOut.G().println("1: These virtual media functions are dediated for SIMSOW series IPMI device");
		MOut.G().println("2: If your path include space, please place double quote");
		MOut.G().println("   at begin and end of < file>");
		MOut.G().println("3: The drive redirection will stop once you quit shell mode");
	}

	
	/**
	 * Asks the SMCVMManager singleton for a redirection session for the configured IP; every start
	 * and stop call goes through here.
	 */
	private IUSBRedirSession getIUSBRedirSession() {
		String target_host = config.getIp();
		return SMCVMManager.getInstance().createIUSBRedirSession(target_host);
	}

	/**
	 * Requests a KVM session token from the manager using the configured IP, user name and
	 * password; any failure is thrown before redirection starts.
	 */
	private String getToken() throws Exception {
		String target_host = config.getIp();
		String username = config.getUserName();
		String password = config.getPassword();
		String token = SMCVMManager.getInstance().helpGetKVMSessionToken(target_host, username, password);
		return token;
	}

	public void setFloppy(String imageFile) throws Exception {
		// "Connecting ..." has no newline so "Done" completes the line; when the start call
		// returns false nothing more is printed.
		MOut.G().printf("Connecting ...");
		String token = getToken();
		if (getIUSBRedirSession()
				.simpleStartFloppyImageRedir(config.getIp(), token, imageFile)) {
			MOut.G().println("Done");
		}
	}

	public void setUSBKey(String driveLetter) throws Exception {
		// Drive letters are upper-cased before use, so "e" and "E" name the same drive.
		driveLetter = driveLetter.toUpperCase();
		MOut.G().printf("Connecting ...");
		String token = getToken();
		if (getIUSBRedirSession()
				.simpleStartFloppyRedir(config.getIp(), token, driveLetter)) {
			MOut.G().println("Done");
		}
	}

	public void setISO(String isoFile) throws Exception {
		MOut.G().printf("Connecting ...");
		String token = getToken();
		if (getIUSBRedirSession()
				.simpleStartISORedir(config.getIp(), token, isoFile)) {
			MOut.G().println("Done");
		}
	}

	public void setCD(String driveLetter) throws Exception {
		// Same upper-casing as setUSBKey.
		driveLetter = driveLetter.toUpperCase();
		MOut.G().printf("Connecting ...");
		String token = getToken();
		if (getIUSBRedirSession()
				.simpleStartCDROMRedir(config.getIp(), token, driveLetter)) {
			MOut.G().println("Done");
		}
	}

	public void stopFloppy() throws Exception {
		MOut.G().printf("Disconnecting ...");
		// "Done" is printed whenever this returns without throwing; there is no result to check.
		getIUSBRedirSession().StopFloppyRedir();
		MOut.G().println("Done");
	}

	public void stopCD() throws Exception {
		MOut.G().printf("Disconnecting ...");
		getIUSBRedirSession().StopCDROMRedir();
		MOut.G().println("Done");
	}

	public void showStatus() {
		// Prints one report per session in the manager's hosts map; an empty map prints "empty"
		// instead.
		if (SMCVMManager.getInstance().hosts.size() == 0) {
			MOut.G().println("empty");
		}
		for (String ip : SMCVMManager.getInstance().hosts.keySet()) {
			showStatus(ip, SMCVMManager.getInstance().hosts.get(ip));
		}
	}

	/**
	 * Builds a floppy and a CD report from the same session; read counts get a "KB" suffix and
	 * become "n/a" when the status code is 0. A code other than 0, 1 or 2 leaves the status text
	 * empty. For example, a floppy at code 1 with 512 read shows "512KB" and "Connected".
	 */
	private void showStatus(String ip, IUSBRedirSession iusb) {
		String bytes = "";
		String source = "";
		String status = "";

		bytes = iusb.getFloppyReadBytes() + "KB";
		source = iusb.getFloppySource();
		// 0 = not connected, 1 = connected, 2 = transferring
		switch (iusb.getFloppyRedirStatus()) {
			case 0:
				status = "Not Connected";
				bytes =  "n/a";
				break;
	
			case 1:
				status = "Connected";
				break;
	
			case 2:
				status = "Transfering";
				break;
		}
	
		String cdrom_bytes = iusb.getCDROMReadBytes() + "KB";
		String cdrom_source = iusb.getCDROMSource();
		String cdrom_status = "";
		// Uses the same 0/1/2 codes as the floppy switch above.
		switch (iusb.getCDROMRedirStatus()) {
	
			case 0:
				cdrom_status = "Not Connected";
				cdrom_bytes = "n/a";
				break;
	
			case 1:
				cdrom_status = "Connected";
				break;
	
			case 2:
				cdrom_status = "Transfering";
				break;
		}
	
		MOut.G().println("\nIP           : " + ip);
		MOut.G().println("Target Drive : Virtual Floppy");
		MOut.G().println("Read Bytes   : " + bytes);
		MOut.G().println("Status       : " + status);
		MOut.G().println("Connected to : " + source);
		MOut.G().println("");
		MOut.G().println("Target Drive : Virtual CD");
		MOut.G().println("Read Bytes   : " + cdrom_bytes);
		MOut.G().println("Status       : " + cdrom_status);
		MOut.G().println("Connected to : " + cdrom_source);
	
	}
	
	
	public static void main(String args[]) {
	}

}
