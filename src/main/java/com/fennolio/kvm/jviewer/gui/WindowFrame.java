package com.fennolio.kvm.jviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * The viewer's own window (window mode): the WindowMenu bar, the view in a scroll pane and a status
 * bar. It is built in JViewerApp.createUI in every mode but is shown only by attachView. Closing it
 * ends the session and the program.
 */
public class WindowFrame extends JVFrame {
	private JViewerApp app;
	private WindowMenu m_menu;
	private JVStatusBar m_status;
	private JScrollPane m_viewSP;

	public WindowFrame(JViewerApp app) {
		this.app = app;
		m_menu = new WindowMenu(app);
		m_status = new JVStatusBar();
		setJMenuBar(m_menu.getMenuBar());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_status.getStatusBar(), BorderLayout.PAGE_END);
		setTitle(title(null));
		// Closing goes only through exitApp, so the session is stopped before the program ends.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitApp();
			}
		});
	}

	public void attachView() {
		m_viewSP = new JScrollPane(app.getRCView());
		m_viewSP.getHorizontalScrollBar().setUnitIncrement(10);
		m_viewSP.getVerticalScrollBar().setUnitIncrement(10);
		getContentPane().add(m_viewSP, BorderLayout.CENTER);
		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// pack sizes the window to the view; it is then cut to the screen, and the scroll bars
		// reach the rest.
		setSize(Math.min(getWidth(), screen.width), Math.min(getHeight(), screen.height));
		setVisible(true);
		app.getRCView().requestFocusInWindow();
	}

	public void detachView() {
		if (m_viewSP != null)
			getContentPane().remove(m_viewSP);
		m_viewSP = null;
		setVisible(false);
	}

	public JVMenu getMenu() {
		return m_menu;
	}

	public void setWndLabel(String label) {
		setTitle(title(label));
	}

	public void setStatus(String message) {
		m_status.setStatus(message);
	}

	public void resetStatus() {
		m_status.resetStatus();
	}

	public void exitApp() {
		// stopVM runs first. The redirection is stopped only while connected, and the program
		// exits either way.
		app.stopVM();
		if (app.isConnected())
			app.OnVideoStopRedirection();
		System.exit(0);
	}
}
