package com.velvera.ipmi.microblade;

/**
 * One blade slot of a micro-blade chassis: present, and how many nodes the blade holds (0-4).
 */
public class BladeRemoteInfo {
	private boolean present;
	public int nodeCount;

	/** the two bytes at offset o of the blade records */
	public void fromRaw(byte[] r, int o) {
		present = r[o] != 0;
		nodeCount = Math.min(r[o + 1] & 0xFF, 4);
	}

	public boolean isPresent() {
		return present;
	}
}
