package com.fennolio.kvm.jviewer.kvmpkts;

/**
 * Turns Java key codes into USB keyboard reports.
 */
public interface KeyProcessor {
	void setAutoKeybreakMode(boolean autoKeybreakModeOn);

	boolean getAutoKeybreakMode();

	/** @return the 8-byte report, or null for a key with no USB code */
	byte[] convertKeyCode(int keycode, int location, boolean pressed);
}
