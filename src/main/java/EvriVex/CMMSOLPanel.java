package EvriVex;

import com.velvera.ipmi.IPMICMMSOLCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Text console tab: the serial text of the blade chosen in the switch panel on top, carried by the
 * CMM (IPMICMMSOLCommand). While the tab is open a reader thread keeps one session and asks the CMM
 * for new text every POLL_MS; keys typed in the text area go to the blade. Another blade button
 * clears the screen and follows that blade. closeSOLUI() ends the thread and the session.
 */
public class CMMSOLPanel extends CMMUIPanel {
	/**
	 * This is the pause in milliseconds after a pass that neither sent nor received anything.
	 */
	static final int POLL_MS = 300;

	CMMKVMSwitchSubPanel cmmKVMSwitchSubPanel = new CMMKVMSwitchSubPanel();
	IPMIInterfaceConfig config = null;
	/** blade whose console is shown, 1-based; 0 = none chosen yet */
	volatile int blade = 0;
	/**
	 * Volatile because the event thread sets it and the reader thread reads it. blade is volatile
	 * for the same reason.
	 */
	volatile boolean running = false;
	/**
	 * Read only on the event thread, in consoleKeyTyped.
	 */
	boolean canType = true;
	Thread readerThread = null;
	/**
	 * sessionController and solCommand are used only by the reader thread, through login(),
	 * logout() and readLoop().
	 */
	ISessionController sessionController = null;
	IPMICMMSOLCommand solCommand = null;
	/** typed bytes not sent yet */
	ByteArrayOutputStream typed = new ByteArrayOutputStream();

	BorderLayout borderLayout1 = new BorderLayout();
	JSplitPane jSplitPane1 = new JSplitPane();
	JPanel jConsolePanel = new JPanel();
	JLabel jBladeLabel = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea jConsoleTextArea = new JTextArea();

	public CMMSOLPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setOneTouchExpandable(true);
		jSplitPane1.setContinuousLayout(true);
		cmmKVMSwitchSubPanel.setMinimumSize(new Dimension(1, 1));
		jConsolePanel.setLayout(new BorderLayout());
		jBladeLabel.setText(L.t("cmm.sol.choose_blade"));
		jConsoleTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		jConsoleTextArea.setBackground(Color.black);
		jConsoleTextArea.setForeground(Color.lightGray);
		jConsoleTextArea.setCaretColor(Color.white);
		jConsoleTextArea.setEditable(false);
		jConsoleTextArea.setLineWrap(true);
		jConsoleTextArea.setFocusTraversalKeysEnabled(false);
		jConsoleTextArea.getCaret().setVisible(true);
		jConsoleTextArea.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				consoleKeyTyped(e);
			}
		});
		jScrollPane1.getViewport().add(jConsoleTextArea);
		jConsolePanel.add(jBladeLabel, BorderLayout.NORTH);
		jConsolePanel.add(jScrollPane1, BorderLayout.CENTER);
		jSplitPane1.add(cmmKVMSwitchSubPanel, JSplitPane.TOP);
		jSplitPane1.add(jConsolePanel, JSplitPane.BOTTOM);
		this.add(jSplitPane1, BorderLayout.CENTER);
		cmmKVMSwitchSubPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBlade(Integer.parseInt(e.getActionCommand()));
			}
		});
	}

	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		config = new IPMIInterfaceConfig();
		config.setIp(cmmSessionPanel.ip);
		config.setUserName(cmmSessionPanel.loginID);
		config.setPassword(cmmSessionPanel.loginPassword);
		config.setPrivilege(cmmSessionPanel.ipmiInterfaceConfig.getPrivilege());
		if (cmmSessionPanel.bladeSystemEntity != null) {
			int n = cmmSessionPanel.bladeSystemEntity.getBlades().length;
			// 20 blades select type 2, 14 blades select type 1, and any other count selects type
			// 0.
			cmmKVMSwitchSubPanel.setBladeType(n == 20 ? 2 : n == 14 ? 1 : 0);
		}
		cmmKVMSwitchSubPanel.preset(cmmSessionPanel, xMessage);
	}

	/** users may watch but not type, nor switch blades */
	@Override
	public void setUserPrivilege() {
		canType = false;
		// Switch buttons 1 to 14 are disabled (getPowerButton takes a 1-based number).
		for (int i = 0; i < 14; i++)
			cmmKVMSwitchSubPanel.getPowerButton(i + 1).setEnabled(false);
		cmmKVMSwitchSubPanel.setUserPrivilege();
	}

	@Override
	public void setOperatorPrivilege() {
		canType = true;
	}

	@Override
	public void setAdministratorPrivilege() {
		canType = true;
	}

	/** the tab is shown: start reading */
	@Override
	public void present() {
		jConsoleTextArea.requestFocusInWindow();
		// present() runs every time the tab is shown. This check keeps it to one reader thread.
		if (running)
			return;
		running = true;
		readerThread = new Thread("text console " + (config == null ? "" : config.getIp())) {
			public void run() {
				readLoop();
			}
		};
		// A daemon thread, so an open console does not keep the JVM alive.
		readerThread.setDaemon(true);
		readerThread.start();
	}

	/** stops reading, closes the session and the switch panel */
	public void closeSOLUI() {
		running = false;
		// The interrupt cuts short the POLL_MS sleep, so the loop ends at once rather than after
		// the next poll.
		if (readerThread != null)
			readerThread.interrupt();
		readerThread = null;
		cmmKVMSwitchSubPanel.closePanel();
	}

	@Override
	public void closePanel() {
		closeSOLUI();
	}

	/** a blade was chosen in the switch panel */
	void showBlade(int newBlade) {
		// Choosing the same blade again keeps both the screen and the keys not yet sent.
		if (newBlade == blade)
			return;
		blade = newBlade;
		// Keys still pending were meant for the old blade, so they are dropped rather than sent to
		// the new one.
		synchronized (typed) {
			typed.reset();
		}
		jConsoleTextArea.setText("");
		jBladeLabel.setText(L.t("cmm.sol.blade") + " " + newBlade);
		jConsoleTextArea.requestFocusInWindow();
	}

	void consoleKeyTyped(KeyEvent e) {
		if (!canType || blade == 0)
			return;
		char c = e.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED)
			return;
		// Enter is sent as a carriage return.
		if (c == '\n')
			c = '\r';
		synchronized (typed) {
			// Only the low byte is sent. For example, U+20AC goes out as 0xAC.
			typed.write(c & 0xFF);
		}
		e.consume();
	}

	/** The reader thread: keeps a session, sends what was typed, shows what the blade printed. */
	void readLoop() {
		while (running) {
			// Read once, so the write and the read in this pass both go to the same blade even if
			// the user switches during the pass.
			int current = blade;
			try {
				// With no blade chosen, or the tab hidden, nothing is sent or read. The session
				// stays open meanwhile.
				if (current != 0 && isShowing()) {
					if (solCommand == null)
						login();
					byte[] toSend;
					synchronized (typed) {
						toSend = typed.toByteArray();
						typed.reset();
					}
					if (toSend.length > 0)
						solCommand.write(current, toSend);
					byte[] text = solCommand.read(current);
					// Text read for a blade that is no longer shown is thrown away.
					if (text.length > 0 && current == blade)
						showText(new String(text, StandardCharsets.ISO_8859_1));
					// After any traffic it polls again at once, without sleeping.
					if (text.length > 0 || toSend.length > 0)
						continue;
				}
			} catch (IPMIException ex) {
				showMessage(L.t("cmm.sol.failed") + " " + ex.getMessage());
				// Dropping the session means the next pass logs in again, after the usual sleep.
				logout();
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException ex) {
				break;
			}
		}
		// This runs on every exit from the loop, whether running turned false or the thread was
		// interrupted.
		logout();
	}

	void login() throws IPMIException {
		sessionController = IPMIVersion.getSessionController(config);
		IPMIInterface ipmi = sessionController.startup(config);
		// A null from startup becomes an IPMIException. readLoop reports it and retries after
		// POLL_MS.
		if (ipmi == null) {
			sessionController = null;
			throw new IPMIException(L.t("cmm.sol.login_failed"));
		}
		solCommand = new IPMICMMSOLCommand(ipmi);
	}

	void logout() {
		if (sessionController != null) {
			try {
				sessionController.closeSession();
			} catch (Exception ex) {
				// the CMM may be gone already
			}
		}
		sessionController = null;
		solCommand = null;
	}

	/** Appends blade text: CR is dropped, backspace takes back the last character of the line. */
	void showText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The whole text is rebuilt so that a backspace can remove characters appended
				// earlier.
				StringBuilder sb = new StringBuilder(jConsoleTextArea.getText());
				for (char c : text.toCharArray()) {
					if (c == '\r')
						continue;
					if (c == '\b') {
						// A backspace never removes a newline, so it cannot reach into the line
						// above.
						if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
							sb.setLength(sb.length() - 1);
						continue;
					}
					sb.append(c);
				}
				jConsoleTextArea.setText(sb.toString());
				jConsoleTextArea.setCaretPosition(sb.length());
			}
		});
	}

	void showMessage(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (xMessage != null)
					xMessage.setText(text);
			}
		});
	}
}
