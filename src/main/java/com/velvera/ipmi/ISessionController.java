package com.velvera.ipmi;

/**
 * Opens and closes one IPMI session with a BMC.
 */
public interface ISessionController {
	/** @return the open session, or null when the login failed */
	IPMINetworkInterface startup(IPMIInterfaceConfig config);

	/** @return true when the BMC confirmed the close */
	boolean closeSession();
}
