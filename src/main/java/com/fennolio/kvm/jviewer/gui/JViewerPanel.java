/*
 * Builds the viewer's content panel: a top strip of two toolbars, a status bar at the bottom and,
 * after attachView, a scroll pane around the app's remote view in the center. Each toolbar button
 * gets an adapter object whose actionPerformed calls the matching *_actionPerformed method here,
 * which forwards to a single app method. The set*UIStatus methods switch seven toolbar buttons
 * together to match the connection state. The full-screen message label and the scroll pane both
 * use the CENTER region.
 */
package com.fennolio.kvm.jviewer.gui;

import com.fennolio.kvm.jviewer.Debug;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class JViewerPanel extends JPanel implements JViewerContainer {
	public JViewerApp app;
	/**
	 * Stays null until attachView runs; detachView checks for that.
	 */
	JScrollPane m_viewSP;
	JVStatusBar m_status;
	FSMenu m_fsMenu;
	/**
	 * Taken from FSMenu in constructUserIf and shown by PopupListener when the menu button is
	 * pressed.
	 */
	JPopupMenu m_popupMenu;

	ImageIcon start, pause, stop, screenshot, fullscreen, refresh, vmedia,softkb;
	ImageIcon menu;
	public JButton jStartButton = new JButton();

	BorderLayout borderLayout1 = new BorderLayout();

	JToolBar jToolBar = new JToolBar();

	JButton jStopButton = new JButton();

	JPanel jPanel1 = new JPanel();

	BorderLayout borderLayout2 = new BorderLayout();

	JToolBar jMenuToolBar = new JToolBar();

	JButton jMenuButton = new JButton();

	JButton jFullScreenButton = new JButton();

	JButton jScreenShotButton = new JButton();

	JButton jRefreshButton = new JButton();

	JButton jVirtualMediaButton = new JButton();
	
	/**
	 * Added as a disabled button by helpShowFullScreenModeMessage; its text is fixed rather than
	 * looked up through LocaleStrings.
	 */
	javax.swing.JButton label = new javax.swing.JButton("Full screen mode");
	
	/**
	 * Sits at the left end of the right-hand toolbar; its text comes only from setWndLabel.
	 */
	javax.swing.JLabel jfpsLabel = new javax.swing.JLabel();

	javax.swing.JButton jSoftKeyboardButton = new JButton();

	public JViewerPanel(JViewerApp application) {
		this.start = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/start.gif"));
		this.pause = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/pause.gif"));
		this.stop = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/stop.gif"));
		this.screenshot = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/screenshot.gif"));
		this.fullscreen = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/fullscreen.gif"));
		this.refresh = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/refresh.gif"));
		this.vmedia = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/vmedia.gif"));
		this.softkb = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/keyboard.gif"));
		this.menu = new ImageIcon(this.getClass().getResource("/com/fennolio/kvm/jviewer/res/jviewer.jpg"));

		// Assigned before jbInit and constructUserIf because constructUserIf passes app to FSMenu.
		app = application;

		// If either step throws, the stack trace is printed and construction goes on, so
		// components that step had not yet added stay missing.
		try {
			jbInit();
			constructUserIf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up icons, tooltips, text and adapters for the buttons, then lays them out in two
	 * toolbars inside jPanel1.
	 */
	private void jbInit() throws Exception {

		this.setLayout(borderLayout1);

	
		this.jStopButton.setToolTipText(LocaleStrings.GetString("Stop"));
		this.jStopButton.setIcon(stop);
		this.jStopButton.addActionListener(new JViewerPanel_jStopButton_actionAdapter(this));

		this.jStartButton.setToolTipText(LocaleStrings.GetString("Start"));
		this.jStartButton.setIcon(start);
		this.jStartButton.addActionListener(new JViewerPanel_jStartButton_actionAdapter(this));

		// --- Main tool bar
		jPanel1.setLayout(borderLayout2);
		jMenuButton.setIcon(this.menu);
		jMenuButton.setText(LocaleStrings.GetString("Menu"));
		// Neither toolbar is floatable, so neither can be dragged out of the panel.
		jToolBar.setFloatable(false);
		jMenuToolBar.setFloatable(false);

		jFullScreenButton.setToolTipText(LocaleStrings.GetString("Full Screen"));
		jFullScreenButton.setIcon(this.fullscreen);
		jFullScreenButton.setText(LocaleStrings.GetString("Full Screen"));
		jFullScreenButton.addActionListener(new JViewerPanel_jFullScreenButton_actionAdapter(this));

		jScreenShotButton.setToolTipText(LocaleStrings.GetString("Screenshot"));
		jScreenShotButton.setIcon(this.screenshot);
		jScreenShotButton.addActionListener(new JViewerPanel_jScreenShotButton_actionAdapter(this));

		jRefreshButton.setToolTipText(LocaleStrings.GetString("Refresh"));
		jRefreshButton.setIcon(this.refresh);
		jRefreshButton.addActionListener(new JViewerPanel_jRefreshButton_actionAdapter(this));

		jVirtualMediaButton.setToolTipText(LocaleStrings.GetString("Virtual Media"));
		jVirtualMediaButton.setIcon(this.vmedia);
		jVirtualMediaButton.setText(LocaleStrings.GetString("Virtual Media"));
		jVirtualMediaButton.addActionListener(new JViewerPanel_jVirtualMediaButton_actionAdapter(this));

		jSoftKeyboardButton.setIcon(this.softkb);
		jSoftKeyboardButton.setText(LocaleStrings.GetString("Soft Keyboard"));
		jSoftKeyboardButton.addActionListener(new JViewerPanel_jSoftKeyboardButton_actionAdapter(this));

		// --- Adding components on the main toolbar
		jToolBar.add(jStartButton);
		jToolBar.add(jStopButton);
		jToolBar.addSeparator();
		jToolBar.add(jScreenShotButton);

		jToolBar.addSeparator();
		jToolBar.add(jRefreshButton);
		
		// The right-hand toolbar holds jfpsLabel, a separator and the menu button, in that order.
		jMenuToolBar.add(jfpsLabel);
		jMenuToolBar.addSeparator();
		jMenuToolBar.add(jMenuButton);

		jToolBar.addSeparator();
		jToolBar.add(jFullScreenButton);
		jToolBar.add(jVirtualMediaButton);
		jToolBar.add(jSoftKeyboardButton);
		// --- Final adding all components on the primary panel
		this.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jToolBar, BorderLayout.WEST);
		jPanel1.add(jMenuToolBar, BorderLayout.EAST);
	}

	/**
	 * Makes the remote view focusable, clears whichever component held focus, such as a toolbar
	 * button, and then asks for focus in the view so key events reach it.
	 */
	public void getWindowFocus() {
		app.getRCView().setFocusable(true);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		app.getRCView().requestFocusInWindow();

	}

	/**
	 * jVirtualMediaButton is not touched by this method or by the other two set*UIStatus methods,
	 * so it keeps whatever enabled state it had.
	 */
	public void setConnectedUIStatus() {
		jStartButton.setEnabled(false);
		jStopButton.setEnabled(true);
		jFullScreenButton.setEnabled(true);
		jScreenShotButton.setEnabled(true);
		jRefreshButton.setEnabled(true);
		jMenuButton.setEnabled(true);
		jSoftKeyboardButton.setEnabled(true);
	}

	public void setDisconnectedUIStatus() {
		jStartButton.setEnabled(true);
		jStopButton.setEnabled(false);
		jFullScreenButton.setEnabled(false);
		jScreenShotButton.setEnabled(false);
		jRefreshButton.setEnabled(false);
		jMenuButton.setEnabled(false);
		jSoftKeyboardButton.setEnabled(false);
	}

	public void setAllDisableUIStatus() {
		jStartButton.setEnabled(false);
		jStopButton.setEnabled(false);
		jFullScreenButton.setEnabled(false);
		jScreenShotButton.setEnabled(false);
		jRefreshButton.setEnabled(false);
		jMenuButton.setEnabled(false);
		jSoftKeyboardButton.setEnabled(false);
	}

	public void attachView()
	{
		// Arrow clicks scroll 10 pixels, and both borders are removed so the view sits flush with
		// the panel.
		m_viewSP = new javax.swing.JScrollPane(app.getRCView());
		m_viewSP.getHorizontalScrollBar().setUnitIncrement(10);
		m_viewSP.getVerticalScrollBar().setUnitIncrement(10);
        m_viewSP.setViewportBorder(null);
        m_viewSP.setBorder(null);
		this.add(m_viewSP, BorderLayout.CENTER);
		// validate is needed because the panel may already be showing; without it the new child is
		// not laid out.
		this.validate();
	}
	
	public void detachView()
	{
		// Calling this twice, or after attachView's pane was already removed, does no harm,
		// because Container.remove ignores a component that is not a child.
		if(m_viewSP != null) remove(m_viewSP);
		this.validate();		
	}
	
	public void showFullScreenModeMessage()
	{
		// invokeLater runs this task on the event dispatch thread, so the 500 ms sleep happens
		// there before the message is shown.
		Runnable task = new Runnable(){
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				helpShowFullScreenModeMessage();
			}};
		
		SwingUtilities.invokeLater(task);
	}
	
	/**
	 * The label is disabled so it draws greyed and ignores clicks. BorderLayout keeps one
	 * component per region, so adding it at CENTER takes the slot the scroll pane held.
	 */
	public void helpShowFullScreenModeMessage()
	{
		label.setEnabled(false);
		this.add(label, BorderLayout.CENTER);
	    validate();
	    label.repaint();
	}
	
	
	public void hideFullScreenModeMessage()
	{
		// invalidate only marks the layout as stale; the change appears at the next validation.
		remove(label);
		invalidate();
	}
	
	/**
	 * The menu button opens FSMenu's popup through PopupListener rather than an action listener.
	 * The status bar goes at PAGE_END, with starting text built from two localized strings
	 * followed by "... ".
	 */
	private void constructUserIf() {
		m_fsMenu = new FSMenu(app);
		m_popupMenu = m_fsMenu.getPopupMenu();
		jMenuButton.addMouseListener(new PopupListener());
		m_status = new JVStatusBar();

		this.add(m_status.getStatusBar(), java.awt.BorderLayout.PAGE_END);
		m_status.setStatus(LocaleStrings.GetString("A_1_GLOBAL") + LocaleStrings.GetString("Z_1_MISC") + "... ");
	}

	public JVMenu getMenu() {
		return m_fsMenu;
	}

	/**
	 * m_status is created in constructUserIf, so this and resetStatus need construction to have
	 * reached that step.
	 */
	public void setStatus(String message) {
		m_status.setStatus(message);
	}

	public void resetStatus() {
		m_status.resetStatus();
	}

	public void exitApp() {

	}
	
	public void setWndLabel(String message)
	{
		jfpsLabel.setText(message);
	}

	// ------------------------------------
	// --- Listeners for button controls
	// ------------------------------------
	public void jStartButton_actionPerformed(ActionEvent e) {
		app.OnVideoStartRedirection();
	}

	public void jPauseButton_actionPerformed(ActionEvent e) {
		app.OnVideoPause();
	}

	public void jStopButton_actionPerformed(ActionEvent e) {
		app.OnVideoStopRedirection();
	}

	/**
	 * Passes true, the only value this panel sends to OnVideoFullScreen.
	 */
	public void jFullScreenButton_actionPerformed(ActionEvent e) {
		app.OnVideoFullScreen(true);
	}

	public void jScreenShotButton_actionPerformed(ActionEvent e) {
		app.OnVideoCapture();
	}

	public void jRefreshButton_actionPerformed(ActionEvent e) {
		app.OnVideoRefresh();
	}

	public void jVirtualMediaButton_actionPerformed(ActionEvent e) {
		app.OnvMedia();
	}

	public void jSoftKeyboardButton_actionPerformed(ActionEvent e) {
		app.OnSoftKeyboard();
	}
	
	/**
	 * Swing still sends mouse events to listeners on disabled components, so the enabled check
	 * keeps the menu shut while the button is disabled. The popup opens on press, at the press
	 * point relative to the button.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			if (((JComponent) e.getSource()).isEnabled() == false) {
				return;
			}
			Debug.out.println("Popup event");
			m_popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

} // ---end class
