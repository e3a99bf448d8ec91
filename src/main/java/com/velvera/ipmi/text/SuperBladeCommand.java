package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;

import java.io.File;

/**
 * Base of the commands that run over one IPMI session. execute() resets the status, checks the
 * arguments (preValidate), logs in (createSession), runs the command (runCommand) and always logs
 * out. runCommand may close the session and open a new one itself (the licence checks do that).
 * Status codes: 0x92 login error, 0x93 bad argument.
 */
public abstract class SuperBladeCommand extends Command {
	public IPMICMMOEMCommand ipmiCMMOEMCommand;
	// False only for a blade-chassis CMM that says it is the slave.
	public boolean isMaster = true;

	ISessionController sessionController;
	boolean loginFailed;

	public void execute() throws Exception {
		// Reset because the shell reuses command instances.
		statusCode = 0;
		loginFailed = false;
		if (!preValidate()) {
			// 0 means preValidate set no code of its own, so it becomes 0x93.
			if (statusCode == 0) {
				statusCode = 0x93;
			}
			return;
		}
		try {
			createSession();
			runCommand();
		} catch (IPMIException ex) {
			// Only a login failure becomes a status here. Other IPMI errors go to the caller, and
			// the shell reports them as 0x95.
			if (!loginFailed) {
				throw ex;
			}
			MOut.G(this).println("Login error!");
			statusCode = 0x92;
		} finally {
			// Also closes a session that runCommand reopened itself.
			closeSessionIfExist();
		}
	}

	/** Checks and keeps the arguments; false stops the command (status 0x93 unless set). */
	public boolean preValidate() {
		return true;
	}

	public abstract void runCommand() throws Exception;

	/**
	 * Logs in with config; ipmiCMMOEMCommand then holds the session's interface. A failed login
	 * throws, and execute() reports it as "Login error!" with status 0x92.
	 */
	public void createSession() throws IPMIException {
		// Closes any earlier session first, so reopening never leaves one open.
		closeSessionIfExist();
		ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		sessionController = SessionControllerFactory.createSessionController(config, ipmiCMMOEMCommand);
		if (sessionController == null) {
			// Marks the throw as a login failure, so execute() reports it as status 0x92.
			loginFailed = true;
			throw new IPMIException("Login error!");
		}
		// Asked again on every login, so isMaster follows the latest session.
		isMaster = checkIfMaster();
	}

	public void closeSessionIfExist() {
		if (sessionController != null) {
			sessionController.closeSession();
			sessionController = null;
		}
	}

	/**
	 * Only a blade-chassis CMM can be a slave: it tells its own slot, and the master/slave state of
	 * the module in that slot. Anything else, or a CMM that cannot tell, counts as master.
	 */
	boolean checkIfMaster() {
		try {
			IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
			byte[] guid = ipmiMessagingCommand.getSystemGUID();
			if (guid == null || !IPMIMessagingCommand.isCMMGUID(guid)) {
				return true;
			}
			int slot = ipmiCMMOEMCommand.getCMMSlot();
			// A reply of 0 counts as master. Any other value counts as slave.
			return ipmiCMMOEMCommand.getCMMMasterSlave(slot) == 0;
		} catch (Exception ex) {
			return true;
		}
	}

	/**
	 * Whether the node product key is NOT activated on this board: true blocks the command; the caller
	 * prints the message and sets the status. The key is read from the board's SW FRU through
	 * SWLicenseAdapter (SFT-SUM-LIC, the node key there), in sessions of its own beside the open one.
	 * Only an activated, unexpired key gives false; no SW FRU, no key, an expired key or an error give true.
	 */
	public boolean checkIfSWProductKeyNotActivated() {
		try {
			// When the board has no SW FRU, the key is not read at all and the answer is true.
			return !(SWLicenseAdapter.isSWFRUSupported(config) && SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(config));
		} catch (SWKeyExpiredException ex) {
			// An expired key blocks the command just like a missing one.
			return true;
		}
	}

	public void printSlaveCMMUnavailableMessage() {
		MOut.G(this).println("This function is unavailable for this device or slave CMM.");
	}

	/** The folder of the jar (or class folder) that holds the class, without a trailing separator. */
	public String getJarPath(Class<?> c) {
		try {
			File f = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar location is a file, so its parent folder is used. A class folder is used as it
			// is.
			if (f.isFile()) {
				f = f.getParentFile();
			}
			return f.getAbsolutePath();
		} catch (Exception ex) {
			// Any failure falls back to the working directory.
			return new File("").getAbsolutePath();
		}
	}
}
