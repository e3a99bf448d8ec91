/*
 * Lets the user move the chassis KVM to a blade, or reset a blade, and keeps the button marks in
 * step with what the CMM reports. preset copies the session panel's login into config and
 * subscribes to the blade system entity, whose updates are handed to showBlades on the event
 * thread. showBlades finds the blade that holds the KVM and, when it differs from the one marked,
 * calls select, which recolours the buttons and notifies the listeners. Button presses go through
 * bladeButtonPressed to a worker thread, where sendRequest opens a session, sends one command and
 * closes it again. preset must run before any press, since a null config makes sendRequest return
 * null without sending anything.
 */
package EvriVex;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.blade.BladeEntity;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Observable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The blade switch above the KVM and text-console tabs: one button per blade slot (1-20, as many as
 * the chassis has: setBladeType 0/1/2 = 10/14/20). A blade button moves the chassis KVM (and the
 * serial console that goes with it) to that blade with the CMM's KVM request; while the Reset toggle
 * is down it resets that blade instead (after a confirmation). The buttons of blades 7, 8 and 9 are
 * named jR7/jR8/jR9. Owners (the text console) hear of every selected blade through addActionListener,
 * the action command being the blade number.
 */
public class CMMKVMSwitchSubPanel extends CMMUIPanel {
	/**
	 * Twenty buttons are always built; setBladeType only hides the ones past the chassis size.
	 */
	static final int MAX_BLADES = 20;
	/**
	 * Indexed by blade type, so type 1 gives 14 visible buttons.
	 */
	static final int[] BLADE_COUNTS = { 10, 14, 20 };

	/**
	 * Holds the login of the session panel; each request opens a fresh IPMI session with it.
	 */
	IPMIInterfaceConfig config = null;
	int bladeCount = 10;
	/** blade that holds the KVM, 1-based; 0 = not known */
	int selectedBlade = 0;
	boolean enableControls = true;
	/**
	 * Notified in order of registration each time select runs.
	 */
	ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

	JPanel jBladePanel = new JPanel();
	JPanel jActionPanel = new JPanel();
	/**
	 * Replaced in jbInit by the ordered array, after which index i is the button of blade i+1.
	 */
	JButton[] jBButtons = new JButton[MAX_BLADES];
	JButton jB1Button = new JButton();
	JButton jB2Button = new JButton();
	JButton jB3Button = new JButton();
	JButton jB4Button = new JButton();
	JButton jB5Button = new JButton();
	JButton jB6Button = new JButton();
	JButton jB10Button = new JButton();
	JButton jB11Button = new JButton();
	JButton jB12Button = new JButton();
	JButton jB13Button = new JButton();
	JButton jB14Button = new JButton();
	JButton jB15Button = new JButton();
	JButton jB16Button = new JButton();
	JButton jB17Button = new JButton();
	JButton jB18Button = new JButton();
	JButton jB19Button = new JButton();
	JButton jB20Button = new JButton();
	JButton jR7Button = new JButton();
	JButton jR8Button = new JButton();
	JButton jR9Button = new JButton();
	JToggleButton jResetToggleButton = new JToggleButton();
	JLabel jStatusLabel = new JLabel();
	Color normalBackground;

	public CMMKVMSwitchSubPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// jR7 to jR9 sit at indices 6 to 8 so that the array index still equals blade number minus
		// one.
		jBButtons = new JButton[] { jB1Button, jB2Button, jB3Button, jB4Button, jB5Button, jB6Button, jR7Button,
				jR8Button, jR9Button, jB10Button, jB11Button, jB12Button, jB13Button, jB14Button, jB15Button,
				jB16Button, jB17Button, jB18Button, jB19Button, jB20Button };
		// Two rows: blade buttons on top, the Reset toggle and status text below.
		this.setLayout(new GridLayout(2, 1));
		this.setBorder(BorderFactory.createTitledBorder(L.t("cmm.kvmswitch.title")));
		jBladePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		jActionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
		for (int i = 0; i < MAX_BLADES; i++) {
			jBButtons[i].setText("" + (i + 1));
			jBButtons[i].setMargin(new Insets(2, 6, 2, 6));
			jBButtons[i].setToolTipText(L.t("cmm.kvmswitch.blade") + " " + (i + 1));
			jBladePanel.add(jBButtons[i]);
		}
		// Taken before any selection colour is applied, so markSelected can restore the original
		// look.
		normalBackground = jB1Button.getBackground();
		jB1Button.addActionListener(new CMMKVMSwitchSubPanel_jB1Button_actionAdapter(this));
		jB2Button.addActionListener(new CMMKVMSwitchSubPanel_jB2Button_actionAdapter(this));
		jB3Button.addActionListener(new CMMKVMSwitchSubPanel_jB3Button_actionAdapter(this));
		jB4Button.addActionListener(new CMMKVMSwitchSubPanel_jB4Button_actionAdapter(this));
		jB5Button.addActionListener(new CMMKVMSwitchSubPanel_jB5Button_actionAdapter(this));
		jB6Button.addActionListener(new CMMKVMSwitchSubPanel_jB6Button_actionAdapter(this));
		jR7Button.addActionListener(new CMMKVMSwitchSubPanel_jR7Button_actionAdapter(this));
		jR8Button.addActionListener(new CMMKVMSwitchSubPanel_jR8Button_actionAdapter(this));
		jR9Button.addActionListener(new CMMKVMSwitchSubPanel_jR9Button_actionAdapter(this));
		jB10Button.addActionListener(new CMMKVMSwitchSubPanel_jB10Button_actionAdapter(this));
		jB11Button.addActionListener(new CMMKVMSwitchSubPanel_jB11Button_actionAdapter(this));
		jB12Button.addActionListener(new CMMKVMSwitchSubPanel_jB12Button_actionAdapter(this));
		jB13Button.addActionListener(new CMMKVMSwitchSubPanel_jB13Button_actionAdapter(this));
		jB14Button.addActionListener(new CMMKVMSwitchSubPanel_jB14Button_actionAdapter(this));
		jB15Button.addActionListener(new CMMKVMSwitchSubPanel_jB15Button_actionAdapter(this));
		jB16Button.addActionListener(new CMMKVMSwitchSubPanel_jB16Button_actionAdapter(this));
		jB17Button.addActionListener(new CMMKVMSwitchSubPanel_jB17Button_actionAdapter(this));
		jB18Button.addActionListener(new CMMKVMSwitchSubPanel_jB18Button_actionAdapter(this));
		jB19Button.addActionListener(new CMMKVMSwitchSubPanel_jB19Button_actionAdapter(this));
		jB20Button.addActionListener(new CMMKVMSwitchSubPanel_jB20Button_actionAdapter(this));
		jResetToggleButton.setText(L.t("cmm.kvmswitch.reset"));
		jResetToggleButton.setToolTipText(L.t("cmm.kvmswitch.reset_tip"));
		jResetToggleButton.addActionListener(new CMMKVMSwitchSubPanel_jResetToggleButton_actionAdapter(this));
		jActionPanel.add(jResetToggleButton);
		jActionPanel.add(jStatusLabel);
		this.add(jBladePanel);
		this.add(jActionPanel);
		// Starts with 10 visible buttons until the owner sets the real chassis type.
		setBladeType(0);
	}

	/** 0 = 10 blades, 1 = 14 blades, 2 = 20 blades */
	public void setBladeType(int type) {
		// Any type outside 0 to 2 falls back to 10 blades, e.g. type 5 shows buttons 1 to 10.
		if (type < 0 || type >= BLADE_COUNTS.length)
			type = 0;
		bladeCount = BLADE_COUNTS[type];
		for (int i = 0; i < MAX_BLADES; i++)
			jBButtons[i].setVisible(i < bladeCount);
		revalidate();
	}

	/** the button of blade index (1-based) */
	public AbstractButton getPowerButton(int index) {
		// index is 1-based; 0 or anything above 20 throws ArrayIndexOutOfBoundsException.
		return jBButtons[index - 1];
	}

	/** false on a slave CMM: nothing here may change the chassis */
	public void setEnableControls(boolean enable) {
		enableControls = enable;
		for (int i = 0; i < MAX_BLADES; i++)
			jBButtons[i].setEnabled(enable);
		// The Reset toggle follows the same switch as the blade buttons.
		jResetToggleButton.setEnabled(enable);
	}

	/** hears of each blade selected; the action command is the blade number */
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		config = new IPMIInterfaceConfig();
		config.setIp(cmmSessionPanel.ip);
		config.setUserName(cmmSessionPanel.loginID);
		config.setPassword(cmmSessionPanel.loginPassword);
		// The privilege checked at login is reused, so requests need no new privilege negotiation.
		config.setPrivilege(cmmSessionPanel.ipmiInterfaceConfig.getPrivilege());
		// Without blade data nothing is observed and the buttons keep their default look.
		if (cmmSessionPanel.bladeSystemEntity != null) {
			cmmSessionPanel.bladeSystemEntity.addObserver(this);
			showBlades();
		}
	}

	@Override
	public void setUserPrivilege() {
		// Only the reset is withheld from user privilege; KVM switching stays available.
		jResetToggleButton.setEnabled(false);
	}

	@Override
	public void closePanel() {
		// Stops further updates and drops owners, so a closed panel no longer reacts to polls.
		if (cmmSessionPanel != null && cmmSessionPanel.bladeSystemEntity != null)
			cmmSessionPanel.bladeSystemEntity.deleteObserver(this);
		listeners.clear();
	}

	/** new blade data: mark the blade that holds the KVM and dim empty slots */
	@Override
	public void update(Observable o, Object arg) {
		if (CMMDebug.notifyDebug)
			Logger.printLog("[CMMKVMSwitchSubPanel] [Notify]");
		// Notifications can come from the polling thread, so the Swing work is posted to the event
		// thread.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showBlades();
			}
		});
	}

	void showBlades() {
		if (cmmSessionPanel == null || cmmSessionPanel.bladeSystemEntity == null)
			return;
		BladeEntity[] blades = cmmSessionPanel.bladeSystemEntity.getBlades();
		if (blades == null)
			return;
		int owner = 0;
		// Bounded by both lengths: entries past the twentieth have no button and are skipped.
		for (int i = 0; i < blades.length && i < MAX_BLADES; i++) {
			boolean present = blades[i] != null && blades[i].getPresent() != 0;
			jBButtons[i].setForeground(present ? Color.black : Color.gray);
			// The last present blade reporting KVM enabled wins; if blades 3 and 5 both report it,
			// owner becomes 5.
			if (present && blades[i].getKvmEnable() > 0)
				owner = i + 1;
		}
		// Listeners hear only of changes; an owner of 0 keeps the previous mark rather than
		// clearing it.
		if (owner != 0 && owner != selectedBlade)
			select(owner);
		else
			markSelected();
	}

	void markSelected() {
		for (int i = 0; i < MAX_BLADES; i++)
			jBButtons[i].setBackground(i + 1 == selectedBlade ? Color.green : normalBackground);
		// With no blade selected the status text is emptied.
		jStatusLabel.setText(selectedBlade == 0 ? "" : L.t("cmm.kvmswitch.selected") + " " + selectedBlade);
	}

	void select(int blade) {
		selectedBlade = blade;
		markSelected();
		// The command is the bare number, e.g. "7" for blade 7.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "" + blade);
		// Iterates over a copy so a listener may add or remove listeners while being notified.
		for (ActionListener l : new ArrayList<ActionListener>(listeners))
			l.actionPerformed(e);
	}

	/** What one blade request sends; returns the reply, or null when the login or the request failed. */
	interface BladeRequest {
		IPMIMessage send(IPMICMMOEMCommand command);
	}

	/** Logs in, sends one request, logs out; the status line tells the result. */
	IPMIMessage sendRequest(String what, BladeRequest request) {
		if (config == null)
			return null;
		// A new controller per request; no session stays open between presses.
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		IPMIInterface ipmi = sessionController.startup(config);
		// A failed login ends the request here with a status message and no command sent.
		if (ipmi == null) {
			showMessage(L.t("cmm.kvmswitch.login_failed"));
			return null;
		}
		IPMIMessage reply = null;
		try {
			reply = request.send(new IPMICMMOEMCommand(ipmi));
		} finally {
			// The session is closed even when the command throws; the exception then leaves the
			// worker thread without a status message.
			sessionController.closeSession();
		}
		// A nonzero completion code counts as failure and is shown in hex after the failure text.
		if (reply == null || reply.completionCode != 0) {
			showMessage(what + ": " + L.t("cmm.kvmswitch.failed")
					+ (reply == null ? "" : " (" + ByteUtility.byteToHex(reply.completionCode) + ")"));
			return null;
		}
		showMessage(what + ": " + L.t("cmm.kvmswitch.done"));
		return reply;
	}

	/**
	 * Called from worker threads, so both labels are updated on the event thread; xMessage is
	 * optional.
	 */
	void showMessage(final String text) {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jStatusLabel.setText(text);
				if (xMessage != null)
					xMessage.setText(text);
			}
		});
	}

	/** a blade button: KVM to that blade, or reset it while the Reset toggle is down */
	void bladeButtonPressed(final int blade) {
		// The confirmation runs on the event thread before any worker starts; declining sends
		// nothing.
		if (jResetToggleButton.isSelected()) {
			int answer = JOptionPane.showConfirmDialog(this, L.t("cmm.kvmswitch.reset_confirm") + " " + blade + "?",
					L.t("cmm.kvmswitch.reset"), JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION)
				return;
			// A reset leaves the KVM selection and its mark unchanged.
			new Thread() {
				public void run() {
					sendRequest(L.t("cmm.kvmswitch.reset") + " " + blade, new BladeRequest() {
						public IPMIMessage send(IPMICMMOEMCommand c) {
							return c.resetBladeCommand((byte) blade);
						}
					});
				}
			}.start();
			// Without this return the confirmed reset would also move the KVM to the blade.
			return;
		}
		new Thread() {
			public void run() {
				IPMIMessage reply = sendRequest(L.t("cmm.kvmswitch.kvm_to") + " " + blade, new BladeRequest() {
					public IPMIMessage send(IPMICMMOEMCommand c) {
						return c.getKVMRequestCommand((byte) blade);
					}
				});
				// The mark moves only after the CMM confirmed the request, and select runs back on
				// the event thread.
				if (reply != null) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							select(blade);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Each handler passes a fixed blade number; that number, not the button's place in the row,
	 * decides the target blade.
	 */
	public void jB1Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(1);
	}

	public void jB2Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(2);
	}

	public void jB3Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(3);
	}

	public void jB4Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(4);
	}

	public void jB5Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(5);
	}

	public void jB6Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(6);
	}

	public void jB10Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(10);
	}

	public void jB11Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(11);
	}

	public void jB12Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(12);
	}

	public void jB13Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(13);
	}

	public void jB14Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(14);
	}

	public void jB15Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(15);
	}

	public void jB16Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(16);
	}

	public void jB17Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(17);
	}

	public void jB18Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(18);
	}

	public void jB19Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(19);
	}

	public void jB20Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(20);
	}

	/**
	 * Toggling only changes the hint text; the mode is read from the toggle at each blade press.
	 */
	public void jResetToggleButton_actionPerformed(ActionEvent e) {
		jStatusLabel.setText(jResetToggleButton.isSelected() ? L.t("cmm.kvmswitch.reset_tip") : "");
	}

	/**
	 * Blades 7 to 9 behave exactly like the others despite their different button names.
	 */
	public void jR7Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(7);
	}

	public void jR8Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(8);
	}

	public void jR9Button_actionPerformed(ActionEvent e) {
		bladeButtonPressed(9);
	}
}
