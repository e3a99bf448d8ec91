package com.fennolio.kvm.jviewer.gui;

import java.net.InetAddress;

import javax.swing.JFrame;

/**
 * Base of the viewer's own windows (WindowFrame, FSFrame): holds the address of the device being
 * viewed (null while no session runs) for their titles.
 */
public abstract class JVFrame extends JFrame implements JViewerContainer {
	/**
	 * Shared by all frames, so both titles show the same device.
	 */
	private static byte[] m_serverIP;

	public static void setServerIP(byte[] serverIP) {
		m_serverIP = serverIP;
	}

	/** Product name, device address when connected, and the label (frame rate). */
	protected static String title(String label) {
		String title = LocaleStrings.GetString("A_1_GLOBAL");
		try {
			// An address of the wrong length leaves the title without it.
			if (m_serverIP != null)
				title += " - " + InetAddress.getByAddress(m_serverIP).getHostAddress();
		} catch (Exception ignore) {
		}
		return label == null ? title : title + " - " + label.trim();
	}
}
