/*
 * Acts as the central controller of a remote KVM viewer. It holds the connection settings and
 * credentials, owns the view, the three interchangeable containers (window frame, full-screen
 * frame, embeddable panel) and the video/HID client, and routes menu actions to them. createUI
 * builds the UI objects first. helpConnectToServer then resolves the address and calls
 * OnConnectToServer, which picks the container and starts either video redirection or the virtual
 * media dialog. jviewerContainer, m_frame and m_wndMode are shared state that the mode setters
 * swap together, so status, labels and menu updates reach the container currently showing the
 * view. Keyboard shortcuts become USB keyboard reports sent through the KVM client, while
 * mouse-mode and session-token requests each open a short IPMI session with the stored
 * credentials.
 */
package com.fennolio.kvm.jviewer.gui;

import com.fennolio.iusb.IUSBRedirSession;
import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.hid.KVMClient;
import com.fennolio.kvm.jviewer.kvmpkts.USBKeyboardRep;
import com.fennolio.kvm.jviewer.kvmpkts.USBMouseRep;
import com.fennolio.kvm.jviewer.video.JVVideo;
import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.softkeyboard.SoftKeyboardDialog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class JViewerApp {
	/**
	 * Created at construction time, before createUI, so the soft keyboard exists even before any
	 * connection; in a headless environment it stays null.
	 */
	SoftKeyboardDialog softKeyboardDialog = java.awt.GraphicsEnvironment.isHeadless() ? null : new SoftKeyboardDialog(); // none on a console (vmw)

	/**
	 * Credentials and target kept by helpConnectToServer or the setters; every IPMI call here
	 * (session token, mouse mode get/set) builds its config from these four fields.
	 */
	private String serverIP;
	private String userID;
	private String password;
	private byte priv;

	/**
	 * Static test switch; when true, each successful start of redirection spawns a thread that
	 * runs cmTest and ends the process with its result code.
	 */
	public static boolean cmTest = false;

	public static final int FULL_FRAME_MODE = 0;
	public static final int WINDOW_FRAME_MODE = 1;
	public static final int PANEL_MODE = 2;
	private JViewerParams params;	

	private JFrame m_frame = null;
	private JViewerContainer jviewerContainer;
	private WindowFrame m_wndFrame = null;
	private JViewerPanel jViewerPanel = null;
	private KVMClient m_KVMClnt = null;
	public JViewerView m_view = null;
	private FSFrame m_fsFrame = null;
	private IUSBRedirSession m_IUSBSession = null;
	public vMediaDialog m_mediaDlg = null;

	/**
	 * Holds one of FULL_FRAME_MODE, WINDOW_FRAME_MODE or PANEL_MODE and is updated together with
	 * jviewerContainer and m_frame by the mode setters.
	 */
	private int m_wndMode;
	
	/**
	 * Chooses the embedded-panel path over the window path; it also keeps fatal dialogs from
	 * calling System.exit, so the host application survives a failed or stopped session.
	 */
	private boolean panelMode;
	private String m_session_token;
	private boolean m_bUseSSL = false;
	public JViewerApp()
	{
		// Only the parameters exist after construction; createUI must run before any method that
		// touches the view, the frames or the USB redirection session.
		params=new JViewerParams();
	}

	/**
	 * Builds both frames, the panel and the USB redirection session, and makes the window frame
	 * the initial container. The view starts at 1024x768.
	 */
	public void createUI()
	{			
		m_wndFrame = new WindowFrame(this);
		m_fsFrame = new FSFrame(this);
		m_IUSBSession = new IUSBRedirSession(this);	
		jViewerPanel = new JViewerPanel(this);
		jviewerContainer = m_wndFrame;
		m_view = new JViewerView(1024, 768, this);			
	}
	
	public JViewerView getRCView()
	{
		return m_view;
	}
	
	
	public KVMClient getKVMClient()
	{
		return m_KVMClnt;
	}
	/**
	 * Returns the menu of whichever container is current, so it follows mode switches.
	 */
	public JVMenu getJVMenu()
	{
		if(isPanelMode())
			return jviewerContainer.getMenu();
		else
			return jviewerContainer.getMenu();
	}
	
	
	public void setFrame(JFrame frm)
	{
		m_frame = frm;
	}
	public JFrame getFrame()
	{
		return m_frame;
	}
	/**
	 * Four-byte IPv4 address produced by getServerIP; OnVideoStartRedirection passes it to the KVM
	 * client and OnvMedia turns it back into text.
	 */
	private byte[] m_serverIP;
	private int m_serverPort;
	private int m_HIDPort;
	private int m_cdPort;
	private int m_fdPort;
	public boolean m_FullKeyboard = false;
	private boolean m_bVMUseSSL = false;
	private boolean m_bVideoPaused = false;
	/**
	 * Static, so the cursor flag is shared by every JViewerApp instance; OnShowCursor,
	 * OnUSBMouseSyncCursor and setShowCursor all write it.
	 */
	public static boolean showCursor = false;
	
	/**
	 * Fetches the token lazily over IPMI and caches it. On failure it shows an error and returns
	 * null, leaving the cache empty so the next call tries again. OnVideoStopRedirection clears
	 * the cache, so a later session asks for a new token.
	 */
	public String getSessionToken() {
		if (m_session_token == null) {
			try {
				m_session_token = helpGetKVMSessionToken();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Failed to get session token", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		return m_session_token;
	}

	public void setStatus(String s) {
		jviewerContainer.setStatus(s);
	}

	public void resetStatus() {
		jviewerContainer.resetStatus();
	}

	public boolean isFullScreenMode() {
		return (m_wndMode == FULL_FRAME_MODE);
	}

	/**
	 * Builds the title from an SSL marker and the host name, e.g. "(SSL)  host" with SSL or "
	 * host" without. Any exception, such as a null view, is swallowed so a label update never
	 * breaks the caller.
	 */
	public void setAppWndLabel(String hostName) {
		try {
			String sslStr = "";			
			if (m_bUseSSL == true)
				sslStr = "(SSL) ";
			else
				sslStr = " ";
			
			m_view.GetUSBMouseMode();

			jviewerContainer.setWndLabel(sslStr + " " + hostName);

		} catch (Exception e) {
		}
	}

	public void setAppWndLabelPowerOff() {
		jviewerContainer.setWndLabel(" "	+ LocaleStrings.GetString("D_1_JVAPP"));
	}

	public int getCDPort() {
		return m_cdPort;
	}

	public int getFDPort() {
		return m_fdPort;
	}

	public boolean isSecureConnection() {
		return m_bUseSSL;
	}

	/**
	 * Stores the credentials first, because the IPMI calls made afterwards read them from the
	 * fields. The session token is passed as null, so getSessionToken fetches one over IPMI on
	 * first use.
	 */
	public void helpConnectToServer(String serverIp, String user, String password, byte priv,int jViewerPort,int jViewerHidPort,int cdPort, int fdPort) throws Exception {
		this.serverIP = serverIp;
		this.userID = user;
		this.password = password;
		this.priv=priv;
		OnConnectToServer(getServerIP(serverIp), jViewerPort,jViewerHidPort , null, false, false, cdPort, fdPort,0x01FF);
		try {
			// The mouse mode is read from the BMC so the menu matches it; if that IPMI query
			// fails, both mouse-mode menu items are disabled instead.
			byte currentmousemode = getMouseMode();
			getJVMenu().setMouseMode(currentmousemode);
		}catch(Exception ex) {
				getJVMenu().menuItemMouseModeAbsolute.setEnabled(false);
				getJVMenu().menuItemMouseModeRelative.setEnabled(false);
			}

	}
	
	/**
	 * Convenience overload that passes the default video, HID, CD and floppy ports 5901, 5900,
	 * 5120 and 5123.
	 */
	public void helpConnectToServer(String serverIp, String user, String password, byte priv) throws Exception {
		helpConnectToServer(serverIp, user, password, priv, 5901, 5900, 5120, 5123);
	}
	
	/**
	 * Opens an IPMI session at the stored privilege, asks for the KVM session token and closes the
	 * session before returning. If startup yields no network interface it throws, which
	 * getSessionToken turns into an error dialog.
	 */
	public String helpGetKVMSessionToken() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(serverIP);
		config.setUserName(userID);
		config.setPassword(password);
		config.setPrivilege(priv);
		
		ISessionController sc = IPMIVersion.getSessionController(config);
		IPMIAMIOEMCommand oemCommand = new IPMIAMIOEMCommand(null);
		IPMINetworkInterface ipmiInterface;
		
		if ((ipmiInterface = sc.startup(config)) != null) {
			oemCommand.setIPMIInterface(ipmiInterface);
			String token = oemCommand.getKVMSessionToken();
			sc.closeSession();
			return token;
		}
		
		throw new Exception("Can't login");
	}
	
	/**
	 * Stores the connection values, attaches the view to the panel or the window frame, then
	 * starts the service the user is allowed to use. The container must be chosen before any
	 * dialog is shown, because m_frame is the dialogs' parent.
	 */
	public void OnConnectToServer(byte[] serverIP, int serverPort,
			int HIDPort, String session_token, boolean bUseSSL,
			boolean bVMUseSSL, int clnCDPort, int clnFDPort, int privileges) {

		m_serverIP = serverIP;
		m_serverPort = serverPort;
		m_HIDPort = HIDPort;
		m_session_token = session_token;
		
		if(panelMode){
			jViewerPanel.attachView();
			m_wndMode = JViewerApp.PANEL_MODE;
			jviewerContainer = jViewerPanel;
			jviewerContainer.getMenu().notifyFullScreen(false);
		}
		else
		{
				//for window mode
				m_wndFrame.attachView();
				m_wndMode = JViewerApp.WINDOW_FRAME_MODE;
				m_frame = m_wndFrame;
				jviewerContainer = m_wndFrame;				
				jviewerContainer.getMenu().notifyFullScreen(false);
		}
		
		m_bUseSSL = bUseSSL;
		m_cdPort = clnCDPort;
		m_fdPort = clnFDPort;
		m_bVMUseSSL = bVMUseSSL;	
		
		
		 /* KVM is not enabled: ask the user whether to go on */
		if (!getParams().isKVMEnabled()) {
			// The option type 0 is YES_NO_OPTION. Answering no ends the process in window mode but
			// only returns in panel mode; answering yes continues with KVM still disabled.
			if(JOptionPane.showConfirmDialog(m_frame, 
					LocaleStrings.GetString("D_20_JVAPP") , LocaleStrings.GetString("A_1_GLOBAL"),0) == JOptionPane.NO_OPTION) {
			
				if(!panelMode){
					System.exit(0);
				}
				else
					return;
			}
		}
		 
		// Video starts only for a KVM user while KVM is enabled; otherwise a virtual-media user
		// gets the media dialog. For example, a user who accepts the KVM-disabled prompt falls
		// through to the vMedia branch.
		if(getParams().isKVMUser() && getParams().isKVMEnabled())
			OnVideoStartRedirection();
		else if(getParams().isVMediaUser()) 
			OnvMedia();
		// The local cursor is hidden whichever branch ran.
		OnShowCursor(false);		
		Debug.out.println("isKVM User " + getParams().isKVMUser());
		Debug.out.println("isVMedia User " + getParams().isVMediaUser());
	}

	/**
	 * Creates a new video decoder and KVM client on every call, so a restart always works on fresh
	 * objects.
	 */
	public void OnVideoStartRedirection() {
		Debug.out.println("OnVideoStartRedirection");
		vidClnt = new JVVideo(this);
	
		m_KVMClnt = new KVMClient(m_serverIP, m_serverPort, m_HIDPort,
				vidClnt, m_bUseSSL, this);
	
		// A result of -1 means redirection did not start. The method returns before the listeners
		// are added, so no input is ever routed to a dead client.
		if (-1 == m_KVMClnt.startRedirection()) {
			JOptionPane.showMessageDialog(m_frame,
					LocaleStrings.GetString("D_2_JVAPP"), LocaleStrings
							.GetString("A_1_GLOBAL"),
					JOptionPane.ERROR_MESSAGE);
			if(!panelMode){
				System.exit(0);
			}
			connected = false;
			return;
		}

		// The listeners are added only after the client is running, and the refresh asks for a
		// full frame right away.
		JVFrame.setServerIP(m_serverIP);
		m_view.addKMListeners();

		Debug.out.println("End of OnVideoStartRedirection");
		OnVideoRefresh();
		if(isPanelMode())
			jViewerPanel.setConnectedUIStatus();
		
		this.connected = true;
		
		// The test runs on its own thread because cmTest sleeps for ten seconds and then exits the
		// process.
		if (cmTest) {
			Thread testThread = new Thread() {
				public void run() {
					cmTest();
				}
			};
			testThread.start();
		}
		softKeyboardDialog.setKVMClient(m_KVMClnt);
		// Centres the soft keyboard on screen after clamping its size to the screen. For example,
		// an 800x300 dialog on a 1920x1080 screen goes to (560, 390).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmSize = softKeyboardDialog.getSize();

		if (frmSize.height > screenSize.height) {
			frmSize.height = screenSize.height;
		}

		if (frmSize.width > screenSize.width) {
			frmSize.width = screenSize.width;
		}

		softKeyboardDialog.setLocation((screenSize.width - frmSize.width) / 2,
				(screenSize.height - frmSize.height) / 2);

		
	}

	/**
	 * Waits ten seconds for video to settle, sends DVO and refresh requests, then ends the JVM
	 * with testVideoSignal's code as the exit status.
	 */
	public void cmTest() {

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			// Do nothing
		}

		this.m_view.sendDVO();
		this.OnVideoRefresh();

		System.exit(testVideoSignal());
	}

	/**
	 * Working images for testVideoSignal, set back to null before it returns.
	 */
	BufferedImage orgImage = null;
	BufferedImage capImage = null;

	/**
	 * Compares the redirected screen with kvm.bmp from the working directory on an 8x8 grid of
	 * sample points. It returns 6 if the file cannot be read (after saving a capture), 1 if there
	 * is no captured image, 2 if ImageIO found no reader, 7 if a sample falls outside either
	 * image, 5 on the first colour mismatch and 0 when all 64 samples match.
	 */
	public int testVideoSignal() {

		orgImage = null;
		try {
			orgImage = ImageIO.read(new File("kvm.bmp"));
		} catch (IOException e) {
			captureScreenToFile();
			return 6;
		}
		capImage = m_view.GetRedirImage();
		if (null == capImage) {
			return 1;
		}

		if (null == orgImage) {
			return 2;
		}

		int testCount = 8;
		int capImageWidth = capImage.getWidth();
		int capImageHeight = capImage.getHeight();
		int xstep = capImageWidth / testCount;
		int ystep = capImageHeight / testCount;

		for (int i = 1; i <= testCount; i++) {
			for (int j = 1; j <= testCount; j++) {
				// Samples the centre of each grid cell. With a 1024-pixel width, xstep is 128, so
				// x runs 64, 192, ... up to 960.
				int x = i * xstep - xstep / 2;
				int y = j * ystep - ystep / 2;
				int capRGB = -1;
				int orgRGB = -1;
				boolean resolutionMisMatch = false;

				// A sample outside either image throws, which is how a size difference between the
				// two images is detected.
				try {
					capRGB = capImage.getRGB(x, y);
					orgRGB = orgImage.getRGB(x, y);
				} catch (ArrayIndexOutOfBoundsException e) {
					resolutionMisMatch = true;
				}

				// On any mismatch the current screen is saved for inspection before the failure
				// code is returned.
				if (resolutionMisMatch || capRGB != orgRGB) {
					captureScreenToFile();
					orgImage = null;
					capImage = null;
					if (resolutionMisMatch) {
						System.out.println("Resolution don't match");
						return 7;
					} else if (capRGB != orgRGB) {
						System.out.println("Color is different at (" + i + ","
								+ j + ")");
						return 5;
					}
				}
			}
		}

		orgImage = null;
		capImage = null;
		return 0;
	}
	
	/**
	 * Saves the redirected screen as "<serverIP>_<timestamp>-kvm.bmp" in the working directory. A
	 * write failure only prints a stack trace.
	 */
	private void captureScreenToFile()
	{
		BufferedImage image = m_view.GetRedirImage();		
		File file = new File(serverIP +"_" + getSystemDateTime() + "-kvm.bmp");
		try {
			ImageIO.write(image, "bmp", file);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Builds a file-name-safe timestamp in the form year-MM-DD-HH.mm.ss.millis. Every field except
	 * the year and the milliseconds is zero-padded to two digits, so 9 h gives "09", while 7 ms
	 * stays ".7".
	 */
	public static String getSystemDateTime() {
		GregorianCalendar calendar = new GregorianCalendar();
		String dateTimeString = "";
		int sysValue = -1;
		sysValue = calendar.get(GregorianCalendar.YEAR);
		dateTimeString += sysValue + "-";
		// Calendar months count from 0, hence the +1.
		sysValue = calendar.get(GregorianCalendar.MONTH) + 1;
		if (sysValue < 10)
			dateTimeString += "0";
		dateTimeString += sysValue + "-";
		sysValue = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		if (sysValue < 10)
			dateTimeString += "0";
		dateTimeString += sysValue + "-";
		sysValue = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		if (sysValue < 10)
			dateTimeString += "0";
		dateTimeString += sysValue + ".";
		sysValue = calendar.get(GregorianCalendar.MINUTE);
		if (sysValue < 10)
			dateTimeString += "0";
		dateTimeString += sysValue + ".";
		sysValue = calendar.get(GregorianCalendar.SECOND);
		if (sysValue < 10)
			dateTimeString += "0";
		dateTimeString += sysValue + ".";
		sysValue = calendar.get(GregorianCalendar.MILLISECOND);
		dateTimeString += sysValue;
		return (dateTimeString);
	}

	/**
	 * Removes the input listeners before stopping the client so no key or mouse event reaches a
	 * closing connection. It then clears the cached token and every frame buffer, hides the soft
	 * keyboard and asks for a garbage collection.
	 */
	public void OnVideoStopRedirection() {
		Debug.out.println("OnVideoStopRedirection");
		m_view.removeKMListeners();
		JVFrame.setServerIP(null);
		if (m_KVMClnt != null){
			m_KVMClnt.stopRedirection();
		}

		if(isPanelMode())
			this.jViewerPanel.setDisconnectedUIStatus();
		this.connected = false;
		m_session_token = null;
		if (vidClnt != null) vidClnt.clearBuffer();
		if (m_KVMClnt != null) m_KVMClnt.getFragReader().clearBuffer();
		m_view.clearBuffer();
		OnCloseSoftKeyboard();
		System.gc();		
	}
	/**
	 * Stop then start, so the restart gets a new video object and KVM client.
	 */
	public void OnVideoRestart() {
		Debug.out.println("OnVideoRestart");
		OnVideoStopRedirection();
		OnVideoStartRedirection();
	}

	/**
	 * In panel mode with a live session, entering full screen disables the panel controls and
	 * shows a notice. Leaving restores the connected controls before the view returns to the
	 * panel; outside panel mode the view goes back to the window frame.
	 */
	public void OnVideoFullScreen(boolean bFullScr) {
		Debug.out.println("OnVideoFullScreen =" + bFullScr);
		if (bFullScr) {
			setScreenMode(JViewerApp.FULL_FRAME_MODE);			
			if(panelMode && isConnected()){
				this.jViewerPanel.showFullScreenModeMessage();				
				jViewerPanel.setAllDisableUIStatus();
			}
		}
		else {			
			if(panelMode){
				this.jViewerPanel.hideFullScreenModeMessage();
				if(isConnected())
					this.jViewerPanel.setConnectedUIStatus();
				setScreenMode(JViewerApp.PANEL_MODE);
			}
			else{					
				setScreenMode(JViewerApp.WINDOW_FRAME_MODE );
			}			
		}
	}
	
	/**
	 * Every switch ends with a video refresh so the new container is repainted at once. An unknown
	 * mode changes nothing but still refreshes.
	 */
	public void setScreenMode(int scrMode)
	{
		switch (scrMode) {
		case FULL_FRAME_MODE:
			setFullScreenMode();
			break;
		case WINDOW_FRAME_MODE:
			setWindowScreenMode();
			break;
		case PANEL_MODE :
			setPanelScreenMode();
		}
		OnVideoRefresh();
	}
	
	
	/**
	 * m_frame stays the window frame here, so dialogs opened in panel mode use it as their parent.
	 */
	private void setPanelScreenMode()
	{
		m_fsFrame.detachView();
		m_wndFrame.detachView();
		jViewerPanel.attachView();
		
		m_frame = m_wndFrame;
		jviewerContainer = jViewerPanel;
		m_wndMode = JViewerApp.PANEL_MODE;
		jviewerContainer.getMenu().notifyFullScreen(false);
		jviewerContainer.getMenu().refreshMenu();		
	}
	

	private void setWindowScreenMode()
	{
		m_fsFrame.detachView();
		jViewerPanel.detachView();
		m_wndFrame.attachView();
		m_frame = m_wndFrame;
		jviewerContainer = m_wndFrame;
		m_wndMode = JViewerApp.WINDOW_FRAME_MODE;
		jviewerContainer.getMenu().notifyFullScreen(false);
		jviewerContainer.getMenu().refreshMenu();
	}
	/**
	 * Only the container that currently holds the view is detached before the full-screen frame
	 * takes it.
	 */
	private void setFullScreenMode()
	{
		if(m_wndMode==JViewerApp.PANEL_MODE)
			jViewerPanel.detachView();
		else if(m_wndMode == WINDOW_FRAME_MODE)
			m_wndFrame.detachView();
		
		m_fsFrame.attachView();									
		m_frame = m_fsFrame;
		jviewerContainer = m_fsFrame;
		m_wndMode = JViewerApp.FULL_FRAME_MODE;
		jviewerContainer.getMenu().notifyFullScreen(true);
		jviewerContainer.getMenu().refreshMenu();		
	}
	

	/**
	 * Exiting is left to the current container's exitApp.
	 */
	public void OnVideoExit() {
		Debug.out.println("OnVideoExit");
		jviewerContainer.exitApp();
	}

	/**
	 * Input listeners are disabled and the paused flag is set only when the pause request was sent
	 * (it returns 0). OnVideoResume mirrors this.
	 */
	public void OnVideoPause() {
		if (false == m_KVMClnt.redirection())
			return;

		if (m_KVMClnt.sendPauseVideo() == 0) {
			m_view.DisableKMListeners(true);
			m_bVideoPaused = true;
		}
	}

	/**
	 * Mirrors OnVideoPause: listeners come back and the flag clears only when the resume request
	 * returns 0.
	 */
	public void OnVideoResume() {
		if (false == m_KVMClnt.redirection())
			return;

		if (m_KVMClnt.sendResumeVideo() == 0) {
			m_view.DisableKMListeners(false);
			m_bVideoPaused = false;
		}
	}

	/**
	 * Needs a KVM client from OnVideoStartRedirection, and only sends the request while
	 * redirection is active.
	 */
	public void OnVideoRefresh() {
		if (false == m_KVMClnt.redirection())
			return;

		m_KVMClnt.sendRefreshVideo();
	}

	/**
	 * Saves the redirected screen as BMP. Cancelling the chooser ends the loop without writing.
	 * Declining to overwrite an existing file reopens the chooser, so the loop ends only on cancel
	 * or on a confirmed target.
	 */
	public void OnVideoCapture() {
		if (false == m_KVMClnt.redirection() || m_view == null)
			return;

		String fileName = "";
		try {
			boolean writeIt = false;
			do {
				JFileChooser fChooser = new JFileChooser();

				// File filter that shows directories and names ending in ".bmp"; the match is
				// case-sensitive.
				class JpegImageFilter extends FileFilter {
					@Override
					public boolean accept(File f) {
						if (f.getName().endsWith(".bmp")	|| f.isDirectory())	
							return true;
						return false;
					}

					@Override
					public String getDescription() {
						return "bmp";
					}

					/**
					 * Returns the text after the last dot, or an empty string when there is none.
					 * For example, "a.b.bmp" gives "bmp".
					 */
					public String getExtension(String file) {
						String temp = "";
						int index = file.lastIndexOf(".");
						if (index != -1)
							temp = file.substring(index + 1);
						return temp;
					}
				}
				fChooser.setFileFilter(new JpegImageFilter());
				writeIt = false;
				if (JFileChooser.APPROVE_OPTION != fChooser
						.showSaveDialog(m_frame))
					break;

				fileName = fChooser.getSelectedFile().getAbsolutePath();
				String extension = new JpegImageFilter()
						.getExtension(fileName);
				// The extension check ignores case. "shot" becomes "shot.bmp", "shot.BMP" is kept,
				// and "shot.png" becomes "shot.png.bmp".
				if (!extension.toLowerCase().equals("bmp"))
					fileName += ".bmp";

				File checkFile = new File(fileName);
				if (checkFile.exists()) {
					if (JOptionPane.showConfirmDialog(m_frame, LocaleStrings
							.GetString("D_3_JVAPP"),
							LocaleStrings.GetString("D_4_JVAPP"),
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						writeIt = true;
				} else
					writeIt = true;

			} while (false == writeIt);
			if (writeIt) {
				ImageIO.write(m_view.GetRedirImage(), "bmp", new File(fileName));
			}
		} catch (IOException errorIO) {
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_5_JVAPP")
					+ fileName, LocaleStrings.GetString("A_1_GLOBAL"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sends only a press or a release, so the key stays held on the host until called again with
	 * false. The menu is notified so its toggle shows the held state.
	 */
	public void OnKeyboardHoldRightAltKey(boolean bDown) {
		Debug.out.println("OnKeyboardHoldRightAltKey");
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT, bDown);
		m_KVMClnt.sendKMMessage(kbdPkt);
		jviewerContainer.getMenu().notifyRAlt(bDown);
	}

	public void OnKeyboardHoldLeftAltKey(boolean bDown) {
		Debug.out.println("OnKeyboardHoldLeftAltKey");
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, bDown);
		m_KVMClnt.sendKMMessage(kbdPkt);
		jviewerContainer.getMenu().notifyLAlt(bDown);
	}

	public void OnKeyboardLeftWindowsKeyHoldDown(boolean bDown) {
		Debug.out.println("OnKeyboardLeftWindowsKeyHoldDown");
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_LEFT, bDown);
		m_KVMClnt.sendKMMessage(kbdPkt);
		jviewerContainer.getMenu().notifyLWinDown(bDown);
	}

	/**
	 * One press followed by one release on the same report object; unlike the hold variant, the
	 * menu is not notified.
	 */
	public void OnKeyboardLeftWindowsKeyPressRelease() {
		Debug.out.println("OnKeyboardLeftWindowsKeyPressRelease");
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardRightWindowsKeyHoldDown(boolean bDown) {
		Debug.out.println("OnKeyboardRightWindowsKeyHoldDown");
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_RIGHT, bDown);
		m_KVMClnt.sendKMMessage(kbdPkt);
		jviewerContainer.getMenu().notifyRWinDown(bDown);
	}

	public void OnKeyboardRightWindowsKeyPressRelease() {
		Debug.out.println("OnKeyboardRightWindowsKeyPressRelease");
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_RIGHT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_RIGHT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	/**
	 * Modifiers are pressed first and released last, in reverse order, so the host sees Ctrl and
	 * Alt held while Delete is pressed. The other combination methods below follow the same
	 * nesting.
	 */
	public void OnKeyboardAltCtrlDel() {
		Debug.out.println("OnKeyboardAltCtrlDel");
		if (false == m_KVMClnt.redirection())
			return;
		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	/**
	 * Alt goes down first and up last, so the host receives Tab while Alt is held.
	 */
	public void OnKeyboardAltTab() {
		if (false == m_KVMClnt.redirection())
			return;
		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_TAB, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_TAB, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardAltEsc() {
		if (false == m_KVMClnt.redirection())
			return;
		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ESCAPE, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ESCAPE, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardCtrlEsc() {
		if (false == m_KVMClnt.redirection())
			return;
		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ESCAPE, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ESCAPE, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardAltSpace() {
		if (false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_SPACE, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_SPACE, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardAltEnter() {
		if(false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt =  new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ENTER, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ENTER, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardAltHyphen() {
		if(false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_MINUS, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_MINUS, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardAltF4() {
		if(false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_F4, KeyEvent.KEY_LOCATION_STANDARD, true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_F4, KeyEvent.KEY_LOCATION_STANDARD, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	public void OnKeyboardAltPrntScrn() {
		if(false == m_KVMClnt.redirection())
			return;

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_ALT,KeyEvent.KEY_LOCATION_LEFT,true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_PRINTSCREEN,KeyEvent.KEY_LOCATION_STANDARD,true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_PRINTSCREEN,KeyEvent.KEY_LOCATION_STANDARD,false);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_ALT,KeyEvent.KEY_LOCATION_LEFT,false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}

	/**
	 * Unlike the combination methods, this one sends without checking redirection and relies on
	 * m_KVMClnt already existing.
	 */
	public void OnKeyboardPrntScrn() {

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_PRINTSCREEN,KeyEvent.KEY_LOCATION_STANDARD,true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_PRINTSCREEN,KeyEvent.KEY_LOCATION_STANDARD,false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}
	
	public void OnKeyboardF1() {

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_F1,KeyEvent.KEY_LOCATION_STANDARD,true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_F1,KeyEvent.KEY_LOCATION_STANDARD,false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}
	
	public void OnKeyboardPause() {

		USBKeyboardRep kbdPkt;
		kbdPkt = new USBKeyboardRep();
		kbdPkt.set(KeyEvent.VK_PAUSE,KeyEvent.KEY_LOCATION_STANDARD,true);
		m_KVMClnt.sendKMMessage(kbdPkt);
		kbdPkt.set(KeyEvent.VK_PAUSE,KeyEvent.KEY_LOCATION_STANDARD,false);
		m_KVMClnt.sendKMMessage(kbdPkt);
	}
	/**
	 * Press then release of one key on a report object the caller supplies.
	 */
	private void SendKey(int aKey, int loc, USBKeyboardRep kbdRec) {

		kbdRec.set(aKey, loc, true);
		m_KVMClnt.sendKMMessage(kbdRec);
		kbdRec.set(aKey, loc, false);
		m_KVMClnt.sendKMMessage(kbdRec);
	}

	/**
	 * Only records the flag in the public field; nothing is sent to the host.
	 */
	public void OnKeyboardFullKeyboard(boolean bToggle) {
		Debug.out.println("OnKeyboardFullKeyboard");
		m_FullKeyboard = bToggle;
	}

	/**
	 * The menu shows mouse redirection as on only when sync was requested and the view reports
	 * that it succeeded. A failed sync or a request with false both show it as off. showCursor is
	 * set to true in every case.
	 */
	public void OnUSBMouseSyncCursor(boolean bSync) {
		Debug.out.println("OnUSBMouseSyncCursor");
		showCursor = true;
		boolean isSync = m_view.USBsyncCursor(bSync);
		if (bSync && !isSync) {
			jviewerContainer.getMenu().notifyMouseRedir(false);
		} else if (bSync && isSync) {
			jviewerContainer.getMenu().notifyMouseRedir(true);
		} else if (!bSync) {
			jviewerContainer.getMenu().notifyMouseRedir(false);
		}
	}

	public void OnShowCursor(boolean bSync) {
		Debug.out.println("OnShowCursor");
		if (bSync) {
			showCursor = true;
			m_view.ShowCursor(true);
		}else{
			showCursor = false;
			m_view.ShowCursor(false);
		}
	}

	public void OnHelpAboutJViewer() {
		Debug.out.println("OnHelpAboutJViewer");
		JOptionPane.showMessageDialog(m_frame, LocaleStrings
				.GetString("A_1_GLOBAL")
				+ " "
				+ LocaleStrings.GetString("D_7_JVAPP")
				+ " "
				+ "1.33.01 (SMC 2.04)"
				+ "\n"
				+ LocaleStrings.GetString("D_8_JVAPP"), LocaleStrings
				.GetString("D_9_JVAPP"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Codes 1 to 7 each pick a localized message (code 1 with an error icon, the rest as
	 * information), and any other code gets a default message. The process then exits unless
	 * running in panel mode.
	 */
	public void OnSessionStopCmd(short s_code) {
		if (s_code == 1){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_12_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.ERROR_MESSAGE);
		}else if(s_code == 2){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_13_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);
			
		}else if(s_code == 4){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_14_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);

		}else if(s_code == 3){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_15_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);

		}else if(s_code == 5){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_16_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);

		}else if(s_code == 6){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_17_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);

		}
		else if(s_code == 7){
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_21_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);

		}		
		else{
			JOptionPane.showMessageDialog(m_frame, LocaleStrings
					.GetString("D_18_JVAPP"), LocaleStrings
					.GetString("A_1_GLOBAL"), JOptionPane.INFORMATION_MESSAGE);
		}
		
		if(!panelMode)
		{
			System.exit(0);
		}
	}

	/**
	 * Status 0 applies the reported mode and syncs the cursor; any other status marks the mode
	 * invalid in the view.
	 */
	public void OnGetMouseMode(short status, byte mouseMode) {
		Debug.out.println("Mouse mode response packet received");
		if(status == 0) {
			m_view.SetUSBMouseMode(mouseMode);
			OnUSBMouseSyncCursor(true);
		} else {
			m_view.SetUSBMouseMode(USBMouseRep.INVALID_MOUSE_MODE);
		}
	}

	/**
	 * Turns the stored address back into dotted text. If that fails strServer stays null and is
	 * still passed on. m_mediaDlg is set only while the dialog is built and displayed, so the
	 * abnormal-stop reports below check it for null.
	 */
	public void OnvMedia() { 
		String strServer =null;
		try {
			strServer = InetAddress.getByAddress(m_serverIP).getHostAddress();
		} catch (UnknownHostException e) {
			Debug.out.println("Invalid IP address");	
		}	
		m_mediaDlg = new vMediaDialog(m_frame, m_IUSBSession, strServer, getCDPort(), getFDPort(), m_bVMUseSSL, getSessionToken(),this);
		m_mediaDlg.DisplayDialog();
		m_mediaDlg = null;
	}
	public void OnSoftKeyboard() {
		softKeyboardDialog.setVisible(true);		
	}
	public void OnCloseSoftKeyboard() {
		softKeyboardDialog.setVisible(false);		
	}
	
	/**
	 * The menu is notified with the view's current colour mode before the packet asking for the
	 * new mode is sent.
	 */
	public void OnChangeColorMode(byte colorMode) {
		getJVMenu().notifyColorMode(m_view.m_current_color_mode);
	    m_KVMClnt.send_color_mode_pkt(colorMode);
	}
	
	public void reportCDROMAbnormal() {
		m_IUSBSession.stopCDROMAbnormal();
		if (m_mediaDlg != null) {
			m_mediaDlg.updateCDROMRedirStatus();
		}
	}

	public void reportFloppyAbnormal() {
		m_IUSBSession.stopFloppyAbnormal();
		if (m_mediaDlg != null) {
			m_mediaDlg.updateFloppyRedirStatus();
		}
	}

	/**
	 * Only a status value of 1 counts as running; every other value gives false. The floppy check
	 * below uses the same rule.
	 */
	public boolean IsCDROMRedirRunning() {
		

		if (m_IUSBSession.getCDROMRedirStatus() == 1)
			return true;
		else
			return false;
	}

	public boolean IsFloppyRedirRunning() {
		if (m_IUSBSession.getFloppyRedirStatus() == 1)
			return true;
		else
			return false;
	}
	/**
	 * Set true after a successful start of redirection and false when it fails or stops; the
	 * panel-mode full-screen logic reads it.
	 */
	private boolean connected;
	
	JVVideo vidClnt = null;
	public JViewerParams getParams() {
		return params;
	}
	
	/**
	 * Used when the viewer is embedded: the given frame becomes the parent for dialogs, and the
	 * shared panel is returned.
	 */
	public JViewerPanel getJViewerPanel(JFrame frame)
	{
		this.m_frame=frame;
		return jViewerPanel;
	}
	public boolean isPanelMode() {		
		return panelMode;
	}
	public boolean isConnected(){
		return connected;
	}

	public String getUserID() {
		return userID;
	}

	public String getPassword() {
		return password;
	}

	public String getServerIP() {
		return serverIP;
	}
	public void setPanelMode(boolean panelMode) {
		this.panelMode = panelMode;		
	}
	
	public void setUserID(String user)
	{
		this.userID=user;
	}
	public void setPassword(String password)
	{
		this.password=password;
	}
	public void setServerIP(String serverip)
	{
		this.serverIP=serverip;
	}
	public void generalErrorMessage(String message){		
			JOptionPane.showMessageDialog(m_frame, message,
					LocaleStrings.GetString("A_1_GLOBAL"), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Resolves a host name to its address text, then splits it into exactly four dotted parts,
	 * returning null on empty input, a part count other than four or a non-numeric part. Each part
	 * is cast to a byte, so 200 becomes -56, which is the same octet in two's complement.
	 */
	private static byte[] getServerIP(String ip) {
		// Convert host name to IP address
		try {
			ip = InetAddress.getByName(ip).getHostAddress();
		} catch (UnknownHostException e) {
		}

		// Check if the ip is an empty string
		if (ip.trim().length() <= 0)
			return null;

		// The dot must be escaped because split takes a regular expression.
		String[] bytes = ip.split("\\.");
		if (bytes.length != 4)
			return null;

		// Parse the IP to bytes
		byte[] serverIP = new byte[4];
		for (int i = 0; i < 4; i++) {
			try {
				serverIP[i] = (byte) Short.parseShort(bytes[i]);
			} catch (NumberFormatException e) {
				return null;
			}

			if (serverIP[i] > 255)
				return null;
		}

		return serverIP;
	}

	/**
	 * If the BMC already reports mode 2, only the menu is synced. If the query fails,
	 * currentmousemode stays 0 and the user is asked anyway. Option type 2 is OK_CANCEL_OPTION and
	 * 0 is OK, so any other answer resets the menu and returns. The change then runs on a
	 * background thread that stops the session, writes mode 2 over IPMI, reads it back into the
	 * menu and restarts, with one-second pauses between steps.
	 */
	public void OnMouseModeAbsolute() {
		byte currentmousemode = 0;
		
		try
		{
			currentmousemode = getMouseMode();
			if(currentmousemode == 2)
			{
				getJVMenu().setMouseMode(currentmousemode);
				return;
			}
			
		} catch(Exception ex) {
		
		}
		
		int choice = JOptionPane.showConfirmDialog(jViewerPanel, "It needs to restart KVM session. Are you sure to continue ?", "Info", 2);
		if (choice != 0) {
			getJVMenu().setMouseMode(currentmousemode);
		 	return;	
	   	}
		
		// The view switches mode locally before the BMC is told, so it is already set when
		// redirection restarts.
		m_view.SetUSBMouseMode(USBMouseRep.ABSOLUTE_MOUSE_MODE);
		Thread mouseModeChangeThread = new Thread() {
			public void run() {
				try {
					jViewerPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					OnVideoStopRedirection();
					jViewerPanel.jStartButton.setEnabled(false);
					sleep1Sec();
					setMouseMode((byte)2);
					byte newmousemode = getMouseMode();
					getJVMenu().setMouseMode(newmousemode);
					sleep1Sec();
					OnVideoStartRedirection();
					jViewerPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}catch (Exception ex) {
					// Bring the session back so the viewer is not left stopped
					if (!isConnected())
						OnVideoStartRedirection();
					jViewerPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};
		mouseModeChangeThread.start();			
	}

	/**
	 * Same flow as OnMouseModeAbsolute, with mode 1 for relative. The session is restarted on
	 * failure only if it is not already connected.
	 */
	public void OnMouseModeRelative() {
		byte currentmousemode = 0;
		
		try
		{
			currentmousemode = getMouseMode();
			if(currentmousemode == 1)
			{
				getJVMenu().setMouseMode(currentmousemode);
				return;
			}
		} catch(Exception ex) {
		
		}
		int choice = JOptionPane.showConfirmDialog(jViewerPanel, "It needs to restart KVM session. Are you sure to continue ?", "Info", 2);
		if (choice != 0) {
			getJVMenu().setMouseMode(currentmousemode);
			return;	
		}
		
		m_view.SetUSBMouseMode(USBMouseRep.RELATIVE_MOUSE_MODE);
		Thread mouseModeChangeThread = new Thread() {
			public void run() {
				try {
					jViewerPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					OnVideoStopRedirection();
					jViewerPanel.jStartButton.setEnabled(false);
					sleep1Sec();
					setMouseMode((byte)1);
					byte newmousemode = getMouseMode();
					getJVMenu().setMouseMode(newmousemode);
					sleep1Sec();
					OnVideoStartRedirection();
					jViewerPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}catch (Exception ex) {
					// Bring the session back so the viewer is not left stopped
					if (!isConnected())
						OnVideoStartRedirection();
					jViewerPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};
		mouseModeChangeThread.start();			
	}
	
	/**
	 * Pause used between stopping the session, changing the mode and restarting; an interrupt just
	 * shortens the wait.
	 */
	private void sleep1Sec() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			//Do Nothing
		}
	}
	/**
	 * Stops CD-ROM, floppy and ISO redirection, and does nothing before createUI has created the
	 * session.
	 */
	public void stopVM()
	{
		if(m_IUSBSession != null)
		{			
			m_IUSBSession.StopCDROMRedir();
			m_IUSBSession.StopFloppyRedir();
			m_IUSBSession.StopISORedir();		
		}
	}
	/**
	 * Opens its own IPMI session for each call, reads the mouse mode through the OEM command and
	 * closes the session. It throws IPMIException when no session controller can be created.
	 */
	public byte getMouseMode() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(serverIP);
		config.setUserName(userID);
		config.setPassword(password);
		// IPMI administrator privilege level
		config.setPrivilege((byte) 4);
		
		IPMIAMIOEMCommand oemCommand = new IPMIAMIOEMCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, oemCommand);
		if (sc==null)
			throw new IPMIException ("Cannot connect to BMC");
		
		byte mouseMode = oemCommand.getMouseMode();
		sc.closeSession();
		return mouseMode;
	}

	/**
	 * Same session pattern as getMouseMode. The result is true whenever no exception is thrown, so
	 * failures arrive only as exceptions.
	 */
	public boolean setMouseMode(byte mouseMode) throws Exception {
		IPMIInterfaceConfig config=new IPMIInterfaceConfig();
		config.setIp(serverIP);
		config.setUserName(userID);
		config.setPassword(password);
		config.setPrivilege((byte) 4);
		
		IPMIAMIOEMCommand oemCommand = new IPMIAMIOEMCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config, oemCommand);
		if (sc==null)
			throw new IPMIException ("Cannot connect to BMC");
		
		oemCommand.setMouseMode(mouseMode);
		sc.closeSession();
		return true;
	}

	public boolean isShowCursor() {
		return showCursor;
	}
	
	/**
	 * Writes the static field, so the change is seen by every instance.
	 */
	public void setShowCursor(boolean showCursor) {
		JViewerApp.showCursor = showCursor;
	}
}
