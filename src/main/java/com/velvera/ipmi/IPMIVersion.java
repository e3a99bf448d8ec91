package com.velvera.ipmi;

/**
 * Picks the session controller for a BMC; only IPMI v1.5 LAN is spoken, so it is always that one.
 */
public class IPMIVersion {
	/** @return a new IPMI v1.5 LAN session controller, never null */
	public static ISessionController getSessionController(IPMIInterfaceConfig config) {
		// config is not read, and every call returns a new controller.
		return new LANSessionController();
	}
}
