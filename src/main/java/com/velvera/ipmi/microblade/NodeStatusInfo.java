package com.velvera.ipmi.microblade;

/**
 * Whether a node's BMC answers the CMM (status byte of the node record).
 */
public class NodeStatusInfo {
	private boolean initialized;

	public void fromRaw(byte[] r) {
		// Only bit 0 of byte 0 counts. The other bits are ignored.
		initialized = (r[0] & 0x01) != 0;
	}

	public boolean initialized() {
		return initialized;
	}
}
