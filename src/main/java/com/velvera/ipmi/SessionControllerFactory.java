package com.velvera.ipmi;

/**
 * Opens a session for a config and hands it to a command through its (overridable)
 * setIPMIInterface.
 */
public class SessionControllerFactory {
	/** @return the controller of the open session, or null when the login failed or nothing answered */
	public static ISessionController createSessionController(IPMIInterfaceConfig config, IPMICommand cmd) {
		if (config == null) {
			return null;
		}
		// The returned controller holds the session; closeSession on it ends the session.
		LANSessionController sc = new LANSessionController();
		IPMINetworkInterface session = sc.startup(config);
		if (session == null) {
			return null;
		}
		if (cmd != null) {
			cmd.setIPMIInterface(session);
		}
		return sc;
	}

	/**
	 * Like createSessionController, trying privilege 4 (administrator), then 3 (operator), then 2
	 * (user) while the BMC refuses the level. The level that worked is written into the config; on
	 * failure the config keeps its old level.
	 */
	public static ISessionController createSessionControllerWithAutomaticllyCheckPrivilege(IPMIInterfaceConfig config,
			IPMICommand cmd) {
		if (config == null) {
			return null;
		}
		byte old = config.getPrivilege();
		byte[] levels = { 4, 3, 2 };
		for (int i = 0; i < levels.length; i++) {
			// The config is changed in place before each try, because startup reads the level from
			// it.
			config.setPrivilege(levels[i]);
			LANSessionController sc = new LANSessionController();
			IPMINetworkInterface session = sc.startup(config);
			if (session != null) {
				if (cmd != null) {
					cmd.setIPMIInterface(session);
				}
				return sc;
			}
			// Any failure other than a refused level ends the tries at once.
			if (!sc.isPrivilegeRefused()) {
				break;
			}
		}
		// Reached only when no level worked, so the caller's config is left as it was.
		config.setPrivilege(old);
		return null;
	}
}
