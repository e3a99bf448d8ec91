package com.fennolio.kvm.jviewer;

import com.fennolio.kvm.jviewer.gui.JViewerApp;

/**
 * Start of the viewer in its own window (JViewerX9.jar): java -jar JViewerX9.jar ip user password.
 * Logs in over IPMI with administrator privilege for the session token and shows the device's
 * screen; closing the window ends the program.
 */
public class JViewer {
	public static void main(String[] args) throws Exception {
		// Address, user and password are passed on in that order; any further arguments are
		// ignored.
		if (args.length < 3) {
			System.err.println("usage: java -jar JViewerX9.jar ip user password");
			System.exit(1);
		}
		JViewerApp app = new JViewerApp();
		app.getParams().SetUserPriv(0x01FF);
		app.getParams().SetKVMEnabled(1);
		app.createUI();
		app.setPanelMode(false);
		app.helpConnectToServer(args[0], args[1], args[2], (byte) 4);
	}
}
