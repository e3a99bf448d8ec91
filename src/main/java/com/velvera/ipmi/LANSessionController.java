package com.velvera.ipmi;

/**
 * Session controller for IPMI v1.5 LAN: one {@link IPMINetworkInterface} at a time.
 */
public class LANSessionController implements ISessionController {
	private IPMINetworkInterface session;
	private boolean privilegeRefused = false;

	public synchronized IPMINetworkInterface startup(IPMIInterfaceConfig config) {
		// Cleared first so an earlier refusal never outlives a later startup.
		privilegeRefused = false;
		if (session != null) {
			// The old session is closed even when config is null and nothing replaces it.
			closeSession();
		}
		if (config == null) {
			return null;
		}
		IPMINetworkInterface s = new IPMINetworkInterface(config);
		if (!s.open()) {
			// The factory reads this to decide whether to try a lower privilege.
			privilegeRefused = s.isPrivilegeRefused();
			return null;
		}
		session = s;
		return s;
	}

	public synchronized boolean closeSession() {
		if (session == null) {
			return false;
		}
		boolean closed = session.close();
		session = null;
		return closed;
	}

	/** True when the last startup failed because the BMC refused the privilege level. */
	boolean isPrivilegeRefused() {
		return privilegeRefused;
	}
}
