package com.velvera.ipmi;

/**
 * What Get Device ID tells of a BMC: its firmware revision.
 */
public class DeviceInfo {
	/** Major firmware revision (binary, bits 6..0 of the reply byte). */
	public byte firmwareRevision1;
	/** Minor firmware revision (BCD, so its hex digits read as the minor number). */
	public byte firmwareRevision2;
}
