package com.velvera.ipmi;

/**
 * Base of the command classes: they send their requests through the interface they hold.
 */
public class IPMICommand {
	/**
	 * May be null if constructed that way; each command class decides how to react to that.
	 */
	protected IPMIInterface ipmiInterface;

	public IPMICommand(IPMIInterface pIPMIInterface) {
		this.ipmiInterface = pIPMIInterface;
	}

	/**
	 * Only later requests use the new interface. Subclasses holding helpers built on it override
	 * this.
	 */
	public void setIPMIInterface(IPMIInterface pIPMIInterface) {
		this.ipmiInterface = pIPMIInterface;
	}

	public IPMIInterface getIPMIInterface() {
		return ipmiInterface;
	}
}
