package com.fennolio.kvm.jviewer.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The full-screen window: an undecorated frame as large as the screen, a thin bar with the FSMenu
 * popup ("Menu" button), the frame-rate label and the status text, and the view. It is shown only
 * by attachView; Alt+F (or the menu) goes back.
 */
public class FSFrame extends JVFrame {
	private JViewerApp app;
	private FSMenu m_menu;
	private JScrollPane m_viewSP;
	private JLabel m_label = new JLabel();
	private JLabel m_status = new JLabel();

	public FSFrame(JViewerApp app) {
		this.app = app;
		m_menu = new FSMenu(app);
		// Must happen before the frame is first shown; Swing refuses it once the frame is
		// displayable.
		setUndecorated(true);
		setTitle(title(null));

		final JPopupMenu popup = m_menu.getPopupMenu();
		JButton menuButton = new JButton(LocaleStrings.GetString("Menu"));
		menuButton.addMouseListener(new MouseAdapter() {
			// The popup opens at the press point, on press rather than on click.
			public void mousePressed(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(menuButton);
		bar.addSeparator();
		bar.add(m_label);
		bar.addSeparator();
		bar.add(m_status);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(bar, BorderLayout.NORTH);
	}

	public void attachView() {
		// Adding the view here takes it out of any other container. detachView drops the pane, so
		// each attach builds a new one.
		m_viewSP = new JScrollPane(app.getRCView());
		m_viewSP.setBorder(null);
		getContentPane().add(m_viewSP, BorderLayout.CENTER);
		// Covers the whole default screen.
		setBounds(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height);
		validate();
		setVisible(true);
		toFront();
		// So keystrokes go to the view, not to the menu button.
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
		m_label.setText(label);
	}

	public void setStatus(String message) {
		m_status.setText(message);
	}

	public void resetStatus() {
		m_status.setText("");
	}

	/** Leaves full screen, then exits as the container below does (the panel does nothing). */
	public void exitApp() {
		app.OnVideoFullScreen(false);
		app.OnVideoExit();
	}
}
