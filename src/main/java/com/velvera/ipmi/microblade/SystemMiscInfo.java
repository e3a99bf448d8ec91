package com.velvera.ipmi.microblade;

/**
 * Chassis-wide settings: the power-supply fan mode (0 auto, 1 manual) and the manual fan speed
 * index (0-9 for level 1-10).
 */
public class SystemMiscInfo {
	public int fanMode;
	public int userFanSpeed;

	public void fromRaw(byte[] r) {
		fanMode = r[0] & 0xFF;
		// Capped at 9, so a raw 12 reads as index 9, which is level 10.
		userFanSpeed = Math.min(r[1] & 0xFF, 9);
	}
}
