/*
 * Builds and owns the system tray icon and popup menu for the trap viewer. It is kept as a lazily
 * created singleton that exists only when the platform supports a tray. getInstance runs init,
 * which creates the view, wires listeners for start/stop changes and incoming traps, and adds the
 * icon. The socket client later pushes properties, a script path and the receiver state through
 * the setters, and those stored values drive the OS-specific branches: Windows uses the service
 * control tool, Linux an entry under /etc/init.d. Operating systems whose name contains neither
 * Windows nor Linux get no handling in those branches.
 */
package EvriVex.trap;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.swing.GrayFilter;
import javax.swing.UIManager;

import org.tanukisoftware.wrapper.WrapperManager;

public class TrapReceiverTray {
	private static TrapReceiverTray trapReceiverTray;
	private CheckboxMenuItem autoStartServiceCheckboxMenuItem;
	private TrayIcon trayIcon;
	private Image startImage;
	private Image stopImage;
	public TrapView trapView;
	private Properties properties;
	private String script;
	private boolean trapReceiverState;
	private final String osName = System.getProperty("os.name");
	
	private TrapReceiverTray() {
	}
	
	/**
	 * If init fails, the field stays null, so every later call retries init and returns null while
	 * the tray is unsupported.
	 */
	public static TrapReceiverTray getInstance() {
		if (trapReceiverTray == null) {
			TrapReceiverTray temp = new TrapReceiverTray();
			if (temp.init()) {
				trapReceiverTray = temp;
			}
		}
		
		return trapReceiverTray;
	}
	
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	public void setScript(String script) {
		this.script = script;
	}
	
	public void setTrapReceiverState(boolean trapReceiverState) {
		this.trapReceiverState = trapReceiverState;
	}
	/**
	 * Returns false without building any UI when there is no tray; otherwise it returns true, even
	 * if adding the icon failed.
	 */
	private boolean init() {
		if (SystemTray.isSupported()) {
			// set look and feel is the same as native system
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			
			trapView = new TrapView();
			trapView.frame.setIPMIViewStart(true);
			trapView.frame.addTrapReceiverStartStopListener(new TrapReceiverStartStopListener() {
				@Override
				public void action(boolean start) {
					// On Windows the icon follows the frame's own started flag. On Linux the
					// receiver is stopped first, and then the icon and buttons follow the stored
					// state and the start argument.
					if (osName.contains("Windows")) {
						if (trapView.frame.isReceiverStart()) {
							trayIcon.setImage(startImage);
						} else {
							trayIcon.setImage(stopImage);
						}
					} else if (osName.contains("Linux")) {
						trapView.frame.trapViewController.receiver.stopReceiver();
						// With the stored state false, the view shows stopped whatever start says.
						if (!trapReceiverState) {
							trayIcon.setImage(stopImage);
							trapView.frame.jStartButton.setEnabled(true);
							trapView.frame.jStopButton.setEnabled(false);
						} else {
							if (start) {
								trayIcon.setImage(startImage);
								trapView.frame.jStartButton.setEnabled(false);
								trapView.frame.jStopButton.setEnabled(true);
							} else {
								trayIcon.setImage(stopImage);
								trapView.frame.jStartButton.setEnabled(true);
								trapView.frame.jStopButton.setEnabled(false);
							}
						}
					}
				}
			});
			
			trapView.frame.trapViewController.receiver.addTrapReceiverListener(new TrapReceiverListener() {

				@Override
				public void action(Trap trap) {
					// Shows the description of each received trap as an info balloon on the tray
					// icon.
					trapReceiverTray.showMessage(trap.getDescription());
				}
				
			});
			
			// create the menu items of the tray popup
			MenuItem showMenuItem = new MenuItem("Show");
			showMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					trapView.frame.setVisible(true);
					trapView.frame.setState(Frame.NORMAL);
				}
			});
			
			MenuItem hideMenuItem = new MenuItem("Hide");
			hideMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					trapView.frame.setVisible(false);
				}
			});
			
			autoStartServiceCheckboxMenuItem = new CheckboxMenuItem("Auto Start Service");
			
			autoStartServiceCheckboxMenuItem.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Builds one shell command from the new checkbox state. For example, with
					// service name X on Windows, checking gives "sc config X start= auto" and
					// unchecking gives "... start= demand". On Linux, checking links the script
					// into /etc/init.d and unchecking removes the entry named by wrapper.name.
					// Properties, and on Linux the script, must have been received first.
					String command = new String();
					if (osName.contains("Windows")) {
						command = "sc config " + properties.getProperty("wrapper.ntservice.name", "") + " start= ";
						if (e.getStateChange() == ItemEvent.SELECTED) {
							command += "auto";
						} else {
							command += "demand";
						}
					} else if (osName.contains("Linux")) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							command = "ln -s " + script + " " + "/etc/init.d/";
						} else {
							command = "rm /etc/init.d/" + properties.getProperty("wrapper.name", "");
						}
					}
					
					try {
						System.out.println("command :" + command);
						// The process is started without waiting for it or reading its output, so
						// a failing command is not reported here.
						Runtime.getRuntime().exec(command);
					} catch (IOException ex) {
						ex.printStackTrace(System.err);
					}
				}
			});
			
			MenuItem exitMenuItem = new MenuItem("Exit");
			exitMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// On Windows, shutdown goes through the service wrapper; on Linux, the tray
					// tears down its own UI before exiting.
					if (osName.contains("Windows")) {
						WrapperManager.stop(0);
					} else if (osName.contains("Linux")) {						
						stop();
						System.exit(0);
					}
				}
			});
			
			// construct a TrayIcon
			PopupMenu popup = new PopupMenu();
			popup.add(showMenuItem);
			popup.add(hideMenuItem);
			popup.add(new MenuItem("-"));
			popup.add(autoStartServiceCheckboxMenuItem);
			popup.add(new MenuItem("-"));
			popup.add(exitMenuItem);
			startImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("Middle.gif"));
			// The stopped image is a greyed copy of the same picture, so both states come from one
			// resource.
			stopImage = GrayFilter.createDisabledImage(startImage);
			trayIcon = new TrayIcon(startImage, "Trap Receiver", popup);
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					trapView.frame.setVisible(true);
					trapView.frame.setState(Frame.NORMAL);
				}
			});
			
			try {
				SystemTray.getSystemTray().add(trayIcon);
			} catch (AWTException ex) {
				ex.printStackTrace(System.err);
			}
			
			// Invokes the start handler once so the receiver starts at launch and the icon
			// reflects that.
			trapView.frame.jStartButton_actionPerformed(null);
			
			return true;
		}
		
		System.out.println("Not support system tray.");
		return false;
	}
	
	/**
	 * Stops the receiver only if it is running, then hides the window and removes the icon; the
	 * Linux Exit path calls this before System.exit.
	 */
	public void stop() {
		if (trapView.frame.isReceiverStart()) {
			trapView.frame.stopReceiver();
		}
		trapView.frame.setVisible(false);
		SystemTray.getSystemTray().remove(trayIcon);
	}
	
	/**
	 * Requires a successful init; if the frame does not report the receiver as started afterwards,
	 * the icon is greyed.
	 */
	public void startReceiver() {
		trapView.frame.startReceiver();
		if (!trapView.frame.isReceiverStart()) {
			trayIcon.setImage(stopImage);
		}
	}
	
	public void showMessage(String msg) {
		trayIcon.displayMessage("Trap Receiver", msg, TrayIcon.MessageType.INFO);
	}
	
	/**
	 * Refresh Auto Start Service on Windows and Linux<br>
	 */
	public void refreshServiceState() {
		if (osName.contains("Windows")) {
			Process child = null;
			try {
				// Queries the configured service so its output can be scanned for the START_TYPE
				// line.
				child = Runtime.getRuntime().exec("sc qc " + properties.getProperty("wrapper.ntservice.name", "") + " 512");
			} catch (IOException ex) {
				ex.printStackTrace(System.err);
				return;
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(child.getInputStream()));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					// Only the first START_TYPE line is examined. The checkbox is set true when
					// that line says AUTO_START and is never cleared here, and setState fires no
					// item event, so the command listener does not run.
					if (line.contains("START_TYPE")) {
						if (line.contains("AUTO_START")) {
							autoStartServiceCheckboxMenuItem.setState(true);
						}
						break;
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace(System.err);
			}
		} else if (osName.contains("Linux")) {
			// On Linux, an existing init.d entry named by wrapper.name counts as auto start.
			if (new File("/etc/init.d/" + properties.getProperty("wrapper.name", "")).exists()) {
				autoStartServiceCheckboxMenuItem.setState(true);
			}
		}
	}
}
