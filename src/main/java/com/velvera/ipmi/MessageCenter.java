package com.velvera.ipmi;

import java.util.Observable;

/**
 * The one place where panels register to hear about IPMI events (for example new SEL entries).
 */
public class MessageCenter extends Observable {
	private static MessageCenter instance;

	private MessageCenter() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}
}
