package EvriVex;

import EvriVex.help.JavaHelpWrapper;
import EvriVex.trap.Trap;
import EvriVex.trap.TrapReceiverListener;
import EvriVex.trap.TrapView;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The program's main window and its start. The left side lists the devices of the device file
 * (device.properties in the working folder); opening one asks the device for its system GUID and
 * adds a tab: a blade-chassis or micro-blade CMM gets its CMM session panel, a server board the
 * BMC device view. The status line at the bottom carries the panels' messages. One window per
 * program: getInstance() (also reached as EvriVex_2.getInstance()).
 */
public class EvriVex extends JFrame {
	/** OEM brands: each changes labels and logos only. */
	public static boolean pogo, seanix, transtec, boxx, inspur, clearCube, lenovo, nec, bull, acer, gateway, cray,
			zte, depo, itautec, meru, evoc;

	/**
	 * Size of sessionarray; when all 64 slots are taken, addSession keeps no further login.
	 */
	static final int MAX_SESSIONS = 64;
	private static EvriVex instance;

	public String BuildVersion = "1.0";
	public String BuildSeq = "1";
	public Calendar startTime = Calendar.getInstance();
	/** IPMI reply timeout (seconds) and resends for every session this window opens */
	public int socketTimeout = new IPMIInterfaceConfig().getTimeout();
	public int retryTime = new IPMIInterfaceConfig().getRetry();
	public DeviceFile xDeviceFile = new DeviceFile(new File("device.properties"));
	public DeviceStatus deviceStatus = new DeviceStatus();
	/** the logins of the open device views (CSession), null in free slots */
	public Object[] sessionarray = new Object[MAX_SESSIONS];
	JavaHelpWrapper helpWrapper;

	DefaultListModel deviceListModel = new DefaultListModel();
	JList jDeviceList = new JList(deviceListModel);
	JButton jAddButton = new JButton();
	JButton jRemoveButton = new JButton();
	JButton jOpenButton = new JButton();
	JButton jCloseButton = new JButton();
	JTabbedPane jSessionTabbedPane = new JTabbedPane();
	JLabel statusJLabel = new JLabel(" ");
	JMenuItem jExitMenuItem = new JMenuItem();
	JMenuItem jHelpMenuItem = new JMenuItem();
	JMenuItem jSystemInfoMenuItem = new JMenuItem();
	/** the trap viewer (File > Trap Receiver) and the list of its traps at the bottom */
	public TrapView trapView = new TrapView();
	QuickTrapPanel quickTrapPanel = new QuickTrapPanel();
	JMenuItem jTrapMenuItem = new JMenuItem();

	/**
	 * Not private: EvriVex_2's constructor calls it. A failure while building is printed, and the
	 * window keeps what was built.
	 */
	protected EvriVex() {
		try {
			jbInit();
			myInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronized, so two callers never build two windows.
	 */
	public static synchronized EvriVex getInstance() {
		if (instance == null) {
			instance = new EvriVex();
		}
		return instance;
	}

	/** Bytes the program may still allocate: the heap limit less what is in use. */
	public static long availableMemory() {
		Runtime rt = Runtime.getRuntime();
		// E.g. a 512 MB limit with 200 MB reserved, 50 MB of it free, gives 512 - 150 = 362 MB.
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	public static void main(String[] args) {
		// Set before the window is built; its texts come from L.
		L.setLocale(Locale.getDefault());
		// Plain fonts: the panels' fixed layouts are measured for them.
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		// The window is built and shown on the event thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				EvriVex frame = getInstance();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
				// Probing starts once the window shows and runs on its own thread.
				frame.probeDevices();
			}
		});
	}

	private void jbInit() throws Exception {
		setTitle("IPMI Management");
		// Closing the window ends the program at once, like File > Exit.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(new Dimension(960, 640));

		JMenuBar jMenuBar = new JMenuBar();
		JMenu jFileMenu = new JMenu("File");
		JMenu jHelpMenu = new JMenu("Help");
		jExitMenuItem.setText("Exit");
		jExitMenuItem.addActionListener(new EvriVex_jExitMenuItem_actionAdapter(this));
		jSystemInfoMenuItem.setText("System Information");
		jSystemInfoMenuItem.addActionListener(new EvriVex_jSystemInfoMenuItem_actionAdapter(this));
		jHelpMenuItem.setText("Help Contents (F1)");
		jHelpMenuItem.addActionListener(new EvriVex_jHelpMenuItem_actionAdapter(this));
		jTrapMenuItem.setText("Trap Receiver");
		jTrapMenuItem.addActionListener(new EvriVex_jTrapMenuItem_actionAdapter(this));
		jFileMenu.add(jTrapMenuItem);
		jFileMenu.add(jExitMenuItem);
		jHelpMenu.add(jHelpMenuItem);
		jHelpMenu.add(jSystemInfoMenuItem);
		jMenuBar.add(jFileMenu);
		jMenuBar.add(jHelpMenu);
		setJMenuBar(jMenuBar);

		jAddButton.setText("Add");
		jAddButton.addActionListener(new EvriVex_jAddButton_actionAdapter(this));
		jRemoveButton.setText("Remove");
		jRemoveButton.addActionListener(new EvriVex_jRemoveButton_actionAdapter(this));
		jOpenButton.setText("Open");
		jOpenButton.addActionListener(new EvriVex_jOpenButton_actionAdapter(this));
		jCloseButton.setText("Close");
		jCloseButton.setToolTipText("Close the selected device tab");
		jCloseButton.addActionListener(new EvriVex_jCloseButton_actionAdapter(this));
		jDeviceList.addMouseListener(new EvriVex_jDeviceList_mouseAdapter(this));

		JPanel jButtonPanel = new JPanel(new GridLayout(2, 2, 2, 2));
		jButtonPanel.add(jAddButton);
		jButtonPanel.add(jRemoveButton);
		jButtonPanel.add(jOpenButton);
		jButtonPanel.add(jCloseButton);
		JPanel jWestPanel = new JPanel(new BorderLayout());
		jWestPanel.setBorder(BorderFactory.createTitledBorder("Devices"));
		// In the WEST region only the width counts; the height 10 is stretched to fill.
		jWestPanel.setPreferredSize(new Dimension(210, 10));
		jWestPanel.add(new JScrollPane(jDeviceList), BorderLayout.CENTER);
		jWestPanel.add(jButtonPanel, BorderLayout.SOUTH);

		statusJLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jWestPanel, BorderLayout.WEST);
		getContentPane().add(jSessionTabbedPane, BorderLayout.CENTER);
		JPanel jSouthPanel = new JPanel(new BorderLayout());
		quickTrapPanel.setPreferredSize(new Dimension(500, 130));
		jSouthPanel.add(quickTrapPanel, BorderLayout.CENTER);
		jSouthPanel.add(statusJLabel, BorderLayout.SOUTH);
		getContentPane().add(jSouthPanel, BorderLayout.SOUTH);
	}

	private void myInit() {
		// Runs before main's probe, so every listed IP already has a status entry.
		reloadDeviceList();
		quickTrapPanel.initialTable();
		// Each trap reaches the table through invokeLater, so the table changes only on the event
		// thread, whatever thread reports the trap.
		trapView.frame.trapViewController.receiver.addTrapReceiverListener(new TrapReceiverListener() {
			public void action(Trap trap) {
				final ArrayList traps = new ArrayList();
				traps.add(trap);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						quickTrapPanel.addContent(traps);
					}
				});
			}
		});
		// Without the help set the window still opens; only the Help menu item is turned off.
		try {
			helpWrapper = new JavaHelpWrapper(EvriVex.class.getClassLoader(), "IPMIHelp.hs");
			// F1 anywhere in the window shows the overview unless a panel names its own topic.
			String overview = JavaHelpWrapper.IPMIHelpTopic.OVERVIEW.name().toLowerCase();
			helpWrapper.enableHelpKey(getRootPane(), overview);
			helpWrapper.setHelpIDString(jHelpMenuItem, overview);
		} catch (Exception ex) {
			System.err.println("Help set IPMIHelp.hs not loaded: " + ex);
			jHelpMenuItem.setEnabled(false);
		}
	}

	/** Fills the list from the device file; each device gets a status entry. */
	void reloadDeviceList() {
		deviceListModel.clear();
		Vector devices = xDeviceFile.getDeviceVector(null);
		for (int i = 0; i < devices.size(); i++) {
			deviceListModel.addElement(devices.get(i));
			// Called only to make the IP's status entry; the result is not needed.
			deviceStatus.get(xDeviceFile.hostnameToIP((String) devices.get(i)));
		}
	}

	/** Asks every listed device for its GUID in the background, to know which ones are on. */
	void probeDevices() {
		// A copy taken now; devices added later are not probed by this run.
		final Vector devices = xDeviceFile.getDeviceVector(null);
		Thread thread = new Thread() {
			public void run() {
				for (int i = 0; i < devices.size(); i++) {
					String ip = xDeviceFile.hostnameToIP((String) devices.get(i));
					// A name removed from the file meanwhile has no IP and is skipped.
					if (ip != null) {
						// Any GUID counts as on; no answer within the timeout and resends counts
						// as off.
						deviceStatus.get(ip).isOn = IPMIMessagingCommand.getSystemGUIDByIP(ip, socketTimeout,
								retryTime) != null;
					}
				}
			}
		};
		// A daemon thread does not keep the program alive once the window has closed.
		thread.setDaemon(true);
		thread.start();
	}

	public void jAddButton_actionPerformed(ActionEvent e) {
		JTextField jIPTextField = new JTextField();
		JTextField jNameTextField = new JTextField();
		JTextField jDescriptionTextField = new JTextField();
		JPanel p = new JPanel(new GridLayout(6, 1));
		p.add(new JLabel(L.t("cmm.login.ip_address")));
		p.add(jIPTextField);
		p.add(new JLabel(L.t("cmm.login.system_name") + " (default: the IP address)"));
		p.add(jNameTextField);
		p.add(new JLabel(L.t("cmm.login.desc")));
		p.add(jDescriptionTextField);
		if (JOptionPane.showConfirmDialog(this, p, "Add Device", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		String ip = jIPTextField.getText().trim();
		String name = jNameTextField.getText().trim();
		// An empty IP adds nothing and shows no message.
		if (ip.length() == 0) {
			return;
		}
		if (name.length() == 0) {
			name = ip;
		}
		xDeviceFile.addDevice(name, ip, jDescriptionTextField.getText().trim());
		reloadDeviceList();
		// After the reload, so the new name is in the list to be selected.
		jDeviceList.setSelectedValue(name, true);
		statusJLabel.setText(name + " (" + ip + ") added");
	}

	public void jRemoveButton_actionPerformed(ActionEvent e) {
		String name = (String) jDeviceList.getSelectedValue();
		// A device with an open tab stays, so every tab keeps its list entry.
		if (name == null || findDeviceTab(name) >= 0) {
			statusJLabel.setText(name == null ? "Select a device first" : "Close the device's tab first");
			return;
		}
		// The IP is looked up before the file entry goes; afterwards it would be null, and
		// removing a null key throws.
		deviceStatus.device.remove(xDeviceFile.hostnameToIP(name));
		xDeviceFile.removeDevice(name);
		reloadDeviceList();
	}

	public void jOpenButton_actionPerformed(ActionEvent e) {
		String name = (String) jDeviceList.getSelectedValue();
		if (name != null) {
			openDevice(name);
		}
	}

	public void jDeviceList_mouseClicked(MouseEvent e) {
		// Only a double click opens; a single click just selects.
		if (e.getClickCount() == 2) {
			jOpenButton_actionPerformed(null);
		}
	}

	public void jCloseButton_actionPerformed(ActionEvent e) {
		int index = jSessionTabbedPane.getSelectedIndex();
		if (index < 0) {
			return;
		}
		Component c = jSessionTabbedPane.getComponentAt(index);
		// The view's login is ended before its tab goes.
		if (c instanceof BMCSessionPanel) {
			((BMCSessionPanel) c).logout();
		} else if (c instanceof CMMSessionPanel) {
			((CMMSessionPanel) c).closeCMM();
		}
		jSessionTabbedPane.removeTabAt(index);
	}

	/**
	 * Asks the device for its GUID off the event thread, then opens the view its family needs; a
	 * device that does not answer gets the "does not respond" message.
	 */
	void openDevice(final String hostname) {
		// Tabs are found by title, which is the device name; an open device is only brought to the
		// front.
		int index = findDeviceTab(hostname);
		if (index >= 0) {
			jSessionTabbedPane.setSelectedIndex(index);
			return;
		}
		final String ip = xDeviceFile.hostnameToIP(hostname);
		final String description = xDeviceFile.getDescription(hostname);
		statusJLabel.setText(L.t("cmm.login.retrieving") + ": " + hostname + " (" + ip + ") ...");
		// Turned back on in the answer handler, whatever the answer.
		jOpenButton.setEnabled(false);
		Thread thread = new Thread() {
			public void run() {
				// A network wait with timeout and resends, kept off the event thread so the window
				// stays responsive.
				final byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip, socketTimeout, retryTime);
				deviceStatus.get(ip).isOn = guid != null;
				// Tabs and dialogs are made on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jOpenButton.setEnabled(true);
						if (guid == null) {
							String message = L.f("main.No_Response", new Object[] { hostname + " (" + ip + ")" });
							statusJLabel.setText(message);
							JOptionPane.showMessageDialog(EvriVex.this, message);
						} else if (IPMIMessagingCommand.isCMMGUID(guid) || IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) {
							deviceStatus.get(ip).deviceType = DeviceStatus.TYPE_IPMI;
							openCMMSession(hostname, ip, description);
						} else {
							BMCSessionPanel bmcSessionPanel = new BMCSessionPanel(hostname, ip, description, guid,
									statusJLabel);
							addDeviceTab(hostname, bmcSessionPanel);
							bmcSessionPanel.setDefaultButton();
							statusJLabel.setText(" ");
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * A blade-chassis or micro-blade CMM: its session panel logs in and builds its own tabs.
	 */
	void openCMMSession(String hostname, String ip, String description) {
		CMMSessionPanel cmmSessionPanel = new CMMSessionPanel(hostname, ip, description, statusJLabel, xDeviceFile);
		addDeviceTab(hostname, cmmSessionPanel);
		cmmSessionPanel.setDefaultButton();
		if (helpWrapper != null) cmmSessionPanel.initJavaHelp(helpWrapper);
	}

	void addDeviceTab(String hostname, Component panel) {
		// The tab title is the device name; findDeviceTab and the Remove check depend on that.
		jSessionTabbedPane.add(panel, hostname);
		jSessionTabbedPane.setSelectedComponent(panel);
	}

	int findDeviceTab(String hostname) {
		for (int i = 0; i < jSessionTabbedPane.getTabCount(); i++) {
			if (jSessionTabbedPane.getTitleAt(i).equals(hostname)) {
				return i;
			}
		}
		return -1;
	}

	/** Keeps a login in the first free slot of sessionarray. */
	synchronized void addSession(Object session) {
		// When every slot is full, the login is not kept and the caller is not told.
		for (int i = 0; i < sessionarray.length; i++) {
			if (sessionarray[i] == null) {
				sessionarray[i] = session;
				return;
			}
		}
	}

	synchronized void removeSession(Object session) {
		for (int i = 0; i < sessionarray.length; i++) {
			// Compares by identity, and does not stop at the first match, so an object kept twice
			// is freed in every slot.
			if (sessionarray[i] == session) {
				sessionarray[i] = null;
			}
		}
	}

	/**
	 * Ends the login of the device view in the selected tab (after a configuration restore, when the
	 * BMC resets) and shows its login again.
	 */
	public void closeActivatelySession() {
		// Runs later on the event thread, so callers may be on any thread; it acts on the tab
		// selected at that time.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Component c = jSessionTabbedPane.getSelectedComponent();
				if (c instanceof BMCSessionPanel) {
					((BMCSessionPanel) c).logout();
				}
			}
		});
	}

	/** Shows the trap viewer, where the trap receiver is started and stopped. */
	public void jTrapMenuItem_actionPerformed(ActionEvent e) {
		trapView.frame.setLocationRelativeTo(this);
		trapView.frame.setVisible(true);
		// Restores the viewer when it was iconified.
		trapView.frame.setState(NORMAL);
		trapView.frame.toFront();
	}

	public void jExitMenuItem_actionPerformed(ActionEvent e) {
		// Ends at once; open device views are not logged out first.
		System.exit(0);
	}

	public void jHelpMenuItem_actionPerformed(ActionEvent e) {
		// Nothing happens when the help set did not load.
		if (helpWrapper != null) {
			helpWrapper.createDisplayHelpFromSource().actionPerformed(e);
		}
	}

	/** System properties, environment variables and run-time figures, one tab each. */
	public void jSystemInfoMenuItem_actionPerformed(ActionEvent e) {
		SystemPropertiesPanel systemPanel = new SystemPropertiesPanel();
		systemPanel.setTitle("System Properties");
		systemPanel.getSystemProperties();
		SystemPropertiesPanel envPanel = new SystemPropertiesPanel();
		envPanel.setTitle("Environment Variables");
		envPanel.getEnv();
		SystemPropertiesPanel runTimePanel = new SystemPropertiesPanel();
		runTimePanel.setTitle("Run Time");
		runTimePanel.getRunTime();
		JTabbedPane tabs = new JTabbedPane();
		tabs.add(runTimePanel, "Run Time");
		tabs.add(systemPanel, "System Properties");
		tabs.add(envPanel, "Environment");
		// Not modal: the main window stays usable while it is open.
		JDialog dialog = new JDialog(this, "System Information", false);
		dialog.getContentPane().add(tabs);
		dialog.setSize(560, 440);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
