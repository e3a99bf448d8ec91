/*
 * Shows a remote device's keyboard and mouse settings in Swing controls and writes edits back over
 * IPMI. getData opens a session with the stored ip, username and password, reads a
 * KeyBoardMouseSetting into the shared field km, closes the session, then maps each byte code onto
 * a control. setData maps the controls back into the same km object and sends it in a new session,
 * so it should follow a successful getData. The release timeout checkbox and the USB mouse type
 * box enable or disable their dependent controls through two small listener adapters.
 */
package nn.pp.rc;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.KeyBoardMouseSetting;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class KeyboardMouseSettingPanel extends JPanel {
	/**
	 * Replaced by each successful read in helpGetSettingFromCMM, then edited in place by setData
	 * before it is sent, so unmapped or default cases keep the last value read.
	 */
	KeyBoardMouseSetting km = new KeyBoardMouseSetting();
	/**
	 * Read at call time by every session setup, so the setters at the end take effect on the next
	 * getData, setData or isWindowUSBMouseType.
	 */
	String ip;
	String username;
	String password;
	/**
	 * Makes the two mouse speed radio buttons mutually exclusive once myInit adds them.
	 */
	ButtonGroup bg = new ButtonGroup();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JComboBox jKeyboardModelComboBox = new JComboBox();
	JCheckBox jEnabledCheckBox = new JCheckBox();
	JLabel jLabel3 = new JLabel();
	JComboBox jtimeoutComboBox = new JComboBox();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JComboBox jUsbMouseTypeComboBox = new JComboBox();
	JLabel jLabel8 = new JLabel();
	JRadioButton jAutoRadioButton = new JRadioButton();
	JRadioButton jFixedScalingRadioButton = new JRadioButton();
	JLabel jLabel9 = new JLabel();
	JComboBox jScalingComboBox = new JComboBox();
	TitledBorder titledBorder1 = new TitledBorder("");

	/**
	 * Exceptions from building the layout are printed rather than rethrown, so the caller can
	 * receive a partly built panel.
	 */
	public KeyboardMouseSettingPanel(String ip,String username,String password) {
		try {
			this.ip = ip;
			this.username = username;
			this.password = password;
			jbInit();
			// Must run after jbInit; the order of the added items fixes the indexes that getData
			// and setData translate to byte codes.
			myInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void myInit() {
		jKeyboardModelComboBox.addItem(T.__("Generic 104-Key PC"));
		jKeyboardModelComboBox.addItem(T.__("Generic 109-Key PC"));
		jKeyboardModelComboBox.addItem(T.__("Apple Macintosh"));
		// Item positions pair with the codes used in getData and setData: index 0 is 25, 1 is 50,
		// 2 is 100 and 3 ("200") is stored as -56.
		jtimeoutComboBox.addItem("25");
		jtimeoutComboBox.addItem("50");
		jtimeoutComboBox.addItem("100");
		jtimeoutComboBox.addItem("200");
		jUsbMouseTypeComboBox.addItem("Windows >=2000, Mac OS X");
		jUsbMouseTypeComboBox.addItem(T.__("Other Operating Systems"));
		jScalingComboBox.addItem("0.25");
		jScalingComboBox.addItem("0.50");
		jScalingComboBox.addItem("1.00");
		jScalingComboBox.addItem("2.00");
		jScalingComboBox.addItem("4.00");
		bg.add(jAutoRadioButton);
		bg.add(jFixedScalingRadioButton);
	}

	private void jbInit() throws Exception {
		// With a null layout every component is placed only by its setBounds rectangle, so
		// resizing or moving one means editing its coordinates by hand.
		this.setLayout(null);
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText(T.__("Keyboard Model"));
		jLabel1.setBounds(new Rectangle(9, 16, 126, 15));
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel2.setText(T.__("Key release timeout"));
		jLabel2.setBounds(new Rectangle(9, 46, 126, 15));
		jKeyboardModelComboBox.setBounds(new Rectangle(146, 12, 172, 23));
		jEnabledCheckBox.setText(T.__("enabled"));
		jEnabledCheckBox.setBounds(new Rectangle(146, 43, 85, 23));
		// Keeps the timeout combo box enabled only while this checkbox is ticked.
		jEnabledCheckBox.addChangeListener(new KeyboardMouseSetting_jenabledCheckBox_changeAdapter(this));
		jLabel3.setText(T.__("Timeout after"));
		jLabel3.setBounds(new Rectangle(146, 73, 92, 15));
		jtimeoutComboBox.setBounds(new Rectangle(243, 70, 55, 23));
		jLabel4.setText(T.__("msec"));
		jLabel4.setBounds(new Rectangle(324, 75, 84, 15));
		jLabel5.setForeground(Color.red);
		jLabel5.setText(T.__("Enable key release timeout if you experience duplicated"));
		jLabel5.setBounds(new Rectangle(147, 106, 355, 15));
		jLabel6.setForeground(Color.red);
		jLabel6.setText(T.__("keystrokes during poor network performance."));
		jLabel6.setBounds(new Rectangle(147, 124, 366, 15));
		jLabel7.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel7.setText(T.__("USB Mouse Type"));
		jLabel7.setBounds(new Rectangle(9, 154, 126, 15));
		jUsbMouseTypeComboBox.setBounds(new Rectangle(143, 149, 174, 23));
		// Registered before myInit adds items, so adding the first item selects index 0, fires
		// this listener and starts the speed controls disabled.
		jUsbMouseTypeComboBox.addItemListener(new KeyboardMouseSetting_jUserMouseTypeComboBox_itemAdapter(this));
		jLabel8.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel8.setText(T.__("Mouse speed"));
		jLabel8.setBounds(new Rectangle(11, 199, 124, 15));
		jAutoRadioButton.setText(T.__("Auto"));
		jAutoRadioButton.setBounds(new Rectangle(144, 194, 95, 23));
		jFixedScalingRadioButton.setText(T.__("Fixed scaling "));
		jFixedScalingRadioButton.setBounds(new Rectangle(144, 220, 120, 23));
		jLabel9.setText("1 : ");
		jLabel9.setBounds(new Rectangle(271, 225, 26, 15));
		jScalingComboBox.setBounds(new Rectangle(301, 220, 49, 23));
		this.setBorder(titledBorder1);
		this.setPreferredSize(new Dimension(460, 270));
		this.add(jLabel5);
		this.add(jKeyboardModelComboBox);
		this.add(jLabel6);
		this.add(jUsbMouseTypeComboBox);
		this.add(jAutoRadioButton);
		this.add(jtimeoutComboBox);
		this.add(jLabel4);
		this.add(jEnabledCheckBox);
		this.add(jLabel3);
		this.add(jScalingComboBox);
		this.add(jLabel9);
		this.add(jFixedScalingRadioButton);
		this.add(jLabel1);
		this.add(jLabel2);
		this.add(jLabel7);
		this.add(jLabel8);
	}

	/**
	 * Change events also fire on rollover and press, but the handler only mirrors isSelected, so
	 * repeated calls are harmless.
	 */
	public void jenabledCheckBox_stateChanged(ChangeEvent e) {
		if (jEnabledCheckBox.isSelected()) {
			jtimeoutComboBox.setEnabled(true);
		} else {
			jtimeoutComboBox.setEnabled(false);
		}
	}

	/**
	 * Only index 0, the first mouse type, disables the speed controls; their selections are kept,
	 * just greyed out.
	 */
	public void jUsbMouseTypeComboBox_itemStateChanged(ItemEvent e) {
		if (jUsbMouseTypeComboBox.getSelectedIndex() == 0) {
			jAutoRadioButton.setEnabled(false);
			jFixedScalingRadioButton.setEnabled(false);
			jScalingComboBox.setEnabled(false);
		} else {
			jAutoRadioButton.setEnabled(true);
			jFixedScalingRadioButton.setEnabled(true);
			jScalingComboBox.setEnabled(true);
		}
	}

	/**
	 * 获取设置，显示到界面
	 * @return 成功返回true
	 */
	public boolean getData() {
		// On failure an error dialog was already shown and the controls keep their previous state.
		boolean result = helpGetSettingFromCMM();
		if (result == false)
			return false;
		// Each switch copies one byte code to one control; a code outside the listed cases leaves
		// that control unchanged.
		switch (km.getKeyboardModel()) {
		case 0:
			jKeyboardModelComboBox.setSelectedIndex(0);
			break;
		case 1:
			jKeyboardModelComboBox.setSelectedIndex(1);
			break;
		case 2:
			jKeyboardModelComboBox.setSelectedIndex(2);
			break;
		default:
			break;
		}
		// Sets the timeout box's enabled state directly as well, since the checkbox listener only
		// runs when the selection actually changes.
		switch (km.getEnableKeyboardReleaseTimeout()) {
		case 0:
			jEnabledCheckBox.setSelected(false);
			jtimeoutComboBox.setEnabled(false);
			break;
		case 1:
			jEnabledCheckBox.setSelected(true);
			jtimeoutComboBox.setEnabled(true);
			break;
		default:
			break;
		}
		// A timeout of 200 does not fit a signed byte, so it arrives as -56; for example a stored
		// -56 selects index 3, the "200" item.
		switch (km.getKeyboardReleaseTimeout()) {
		case -56:
			jtimeoutComboBox.setSelectedIndex(3);
			break;
		case 25:
			jtimeoutComboBox.setSelectedIndex(0);
			break;
		case 50:
			jtimeoutComboBox.setSelectedIndex(1);
			break;
		case 100:
			jtimeoutComboBox.setSelectedIndex(2);
			break;
		default:
			break;
		}
		switch (km.getUsbMouseType()) {
		case 0:
			jUsbMouseTypeComboBox.setSelectedIndex(0);
			break;
		case 1:
			jUsbMouseTypeComboBox.setSelectedIndex(1);
			break;
		default:
			break;
		}
		// Both buttons are set explicitly; within the button group selecting one would clear the
		// other anyway.
		switch (km.getMouseMode()) {
		case 0:
			jAutoRadioButton.setSelected(true);
			jFixedScalingRadioButton.setSelected(false);
			break;
		case 1:
			jAutoRadioButton.setSelected(false);
			jFixedScalingRadioButton.setSelected(true);
			break;
		default:
			break;
		}
		// Scale codes 0 to 4 select items "0.25" to "4.00" in order, e.g. code 2 shows "1.00".
		switch (km.getMouseScale()) {
		case 0:
			jScalingComboBox.setSelectedIndex(0);
			break;
		case 1:
			jScalingComboBox.setSelectedIndex(1);
			break;
		case 2:
			jScalingComboBox.setSelectedIndex(2);
			break;

		case 3:
			jScalingComboBox.setSelectedIndex(3);
			break;
		case 4:
			jScalingComboBox.setSelectedIndex(4);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 判断USB类型是否为winUSB
	 * @return 如果为winUSB返回true
	 */
	public boolean isWindowUSBMouseType(){
		// Same session setup as helpGetSettingFromCMM but silent: no dialogs, km is not touched,
		// and a missing session or an IPMIException gives false just like the second mouse type.
		IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		ISessionController sessionController = SessionControllerFactory
		.createSessionController(config, ipmiCMMOEMCommand);
		if(sessionController == null){
			return false;
		}
		KeyBoardMouseSetting kmt;
			try {
				kmt = ipmiCMMOEMCommand.getKeyBoardMouseSetting();
			} catch (IPMIException ex) {
				sessionController.closeSession();
				return false;
			}
			// The session is closed on both paths before the result is examined.
			sessionController.closeSession();
			// Only type code 0, the first combo item, counts as true.
			if(kmt.getUsbMouseType()==0){
				return true;
			}
			return false;
	}
	
	/**
	 * Each call builds a fresh command and config from the current ip, username and password; a
	 * null controller from the factory means no session, reported by dialog.
	 */
	private boolean helpGetSettingFromCMM() throws HeadlessException {
		IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiCMMOEMCommand);
		if (sessionController == null) {
			JOptionPane.showMessageDialog(null, T.__("Connection unavailable"), T.__("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// The read goes through the command object that was handed to the factory, while its
			// session is open.
			km = ipmiCMMOEMCommand.getKeyBoardMouseSetting();
		} catch (IPMIException ex) {
			JOptionPane.showMessageDialog(null, T.__("This device does not support keyboard/mouse setting"),
					T.__("error"),JOptionPane.ERROR_MESSAGE);
			// Closed before returning so a failed read does not leave the session open.
			sessionController.closeSession();
			return false;
		}
		sessionController.closeSession();
		return true;
	}

	/**
	 * <p>设置信息自动存入CMM</p>
	 * @return 如果操作成功返回true
	 */
	public boolean setData() {
		// Inverse of the mappings in getData; a selected index of -1 falls to default and leaves
		// km's current code.
		switch (jKeyboardModelComboBox.getSelectedIndex()) {
		case 0:
			km
					.setKeyboardModel((byte) 0);
			break;
		case 1:
			km
					.setKeyboardModel((byte) 1);
			break;
		case 2:
			km.setKeyboardModel((byte) 2);
			break;
		default:
			break;
		}
		if (jEnabledCheckBox.isSelected()) {
			km
					.setEnableKeyboardReleaseTimeout((byte) 1);
		} else {
			km
					.setEnableKeyboardReleaseTimeout((byte) 0);
		}
		// Casting 200 to byte wraps to -56, which is why index 3 is stored as -56.
		switch (jtimeoutComboBox.getSelectedIndex()) {
		case 0:
			km
					.setKeyboardReleaseTimeout((byte) 25);
			break;
		case 1:
			km
					.setKeyboardReleaseTimeout((byte) 50);
			break;
		case 2:
			km
					.setKeyboardReleaseTimeout((byte) 100);
			break;
		case 3:
			km
					.setKeyboardReleaseTimeout((byte) -56);
			break;
		default:
			break;
		}
		switch (jUsbMouseTypeComboBox.getSelectedIndex()) {
		case 0:
			km
					.setUsbMouseType((byte) 0);
			break;
		case 1:
			km.setUsbMouseType((byte) 1);
			break;
		default:
			break;
		}
		// If neither radio button is selected this writes 1, the fixed scaling mode.
		if (jAutoRadioButton.isSelected()) {
			km.setMouseMode((byte) 0);
		} else {
			km.setMouseMode((byte) 1);
		}
		switch (jScalingComboBox.getSelectedIndex()) {
		case 0:
			km.setMouseScale((byte) 0);
			break;
		case 1:
			km.setMouseScale((byte) 1);
			break;
		case 2:
			km.setMouseScale((byte) 2);
			break;
		case 3:
			km.setMouseScale((byte) 3);
			break;
		case 4:
			km.setMouseScale((byte) 4);
			break;
		default:
			break;
		}
		// km is already updated here even if the write then fails.
		boolean result = helpSetSettingToCMM();
		return result;
	}

	/**
	 * Mirrors helpGetSettingFromCMM, but a failed write shows the exception's own message instead
	 * of a fixed text.
	 */
	private boolean helpSetSettingToCMM() throws HeadlessException {
		IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(config, ipmiCMMOEMCommand);
		if (sessionController == null) {
			JOptionPane.showMessageDialog(null, T.__("connection unavailable"), T.__("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			ipmiCMMOEMCommand.setKeyBoardMouseSetting(km);
		} catch (IPMIException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), T.__("error"),
					JOptionPane.ERROR_MESSAGE);
			sessionController.closeSession();
			return false;
		}
		sessionController.closeSession();
		return true;
	}

	/**
	 * Standalone demo: builds the panel, reads the settings, shows the panel in an OK/Cancel
	 * dialog and writes the controls back only on OK.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// arguments: the CMM's address, user and password (the device this was written against by default)
		KeyboardMouseSettingPanel k = args.length >= 3 ? new KeyboardMouseSettingPanel(args[0], args[1], args[2])
				: new KeyboardMouseSettingPanel("192.168.1.118","ADMIN","ADMIN");
		JFrame f = new JFrame();
		f.setSize(500, 400);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = f.getSize();
		// Clamping the size keeps the centering offsets below from going negative on a small
		// screen.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		// The frame is positioned but never made visible; it only serves as the dialog's parent.
		f.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		// Without a successful read the dialog is not shown and the demo ends.
		boolean b = k.getData();
		if(b==false)
			return;
		Object[] message = new Object[1];
		message[0] = k;
		int result = JOptionPane.showOptionDialog(f, message, "test",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				null, null);
		if (result == JOptionPane.OK_OPTION) {
			// The return value is ignored; failures are reported by the dialog inside
			// helpSetSettingToCMM.
			k.setData();
		}
	}

	public String getIp() {
		return ip;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Setters only store the value; no session opens until the next read or write.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
