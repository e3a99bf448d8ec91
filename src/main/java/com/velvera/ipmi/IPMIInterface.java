package com.velvera.ipmi;

/**
 * Sends one request and waits for its reply.
 */
public interface IPMIInterface {
	/** @return the reply, or null when none came */
	IPMIMessage send(IPMIMessage request);
}
