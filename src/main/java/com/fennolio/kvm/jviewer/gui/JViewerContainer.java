package com.fennolio.kvm.jviewer.gui;

/**
 * What JViewerApp needs from the component that holds the view: the embedded panel, the window
 * frame or the full-screen frame.
 */
public interface JViewerContainer {
	JVMenu getMenu();

	void setWndLabel(String label);

	void setStatus(String message);

	void resetStatus();

	/**
	 * WindowFrame ends the program here; FSFrame first leaves full screen.
	 */
	void exitApp();
}
