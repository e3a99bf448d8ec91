/*
 * Hosts a remote console from the nn.pp.rc library, with an optional drive redirection pane below
 * it. The constructor stores the credentials and installs a listener that refocuses the console
 * whenever the panel gains an ancestor. createUI builds the console from a fixed parameter list,
 * replaces the loading button with the console panel, attaches the drive pane when one loads and
 * applies a branding image. start and setOEMLogo dereference scpb, which exists only after
 * createUI; close and the focus call check for null.
 */
package EvriVex;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import nn.pp.rc.CloseablePanel;
import nn.pp.rc.DriveRedirectionContainer;
import nn.pp.rc.JVMVersionInfo;
import nn.pp.rc.RFBProfile;
import nn.pp.rc.RemoteConsoleApplication;
import nn.pp.rc.RemoteConsoleLoader;
import nn.pp.rc.ServerConsolePanelBase;

public class KVMPanel extends JPanel implements DriveRedirectionContainer
{
	BorderLayout borderLayout1 = new BorderLayout();
	String userID;
	String userPassword;
	String ip;
	boolean isCreateUI = false;
	RemoteConsoleApplication app;
	/**
	 * The console panel taken from the loader inside createUI; it stays null until then.
	 */
	ServerConsolePanelBase scpb;

	/**
	 * Null when the loader returns nothing, in which case showDriveRedirection does nothing.
	 */
	CloseablePanel drvRedirPanel;

	public KVMPanel( String userID, String userPassword, String ip )
	{
		this.userID = userID;
		this.userPassword = userPassword;
		this.ip = ip;

		try {
			jbInit();
			myInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void start()
	{
		scpb.start();
	}

	public void close()
	{
		if (scpb != null)
			scpb.close();
		if (drvRedirPanel != null)
			drvRedirPanel.close();
	}

	/**
	 * There is no isCreateUI guard, so each call builds a new application and console.
	 */
	public void createUI()
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		JButton label = new JButton(L.t("kvm.Loading"));
		label.setEnabled(false);
		add(label, BorderLayout.CENTER);

		// Flag/value pairs. The password is trimmed but the user ID is not, the port is fixed at
		// 443, and drive redirection is requested.
		String[] params = { "/host", ip, "/port", "443", "/username", userID, "/password", userPassword.trim(),
				"/protocol_version", "01.16", "/DRIVE_REDIRECTION", "yes", "/HOTKEY_0", "confirm Ctrl+Alt+Del",
				"/HOTKEYCODE_0", "36 f0 37 f0 4e", "/HOTKEYNAME_0", "", "/VS_PERM_STD", "yes", "/VS_PERM_ADV", "yes",
				"/SelEnc", "preconf", "/FixEnc", "lanhi", "/HWENC", "yes", "/MOUSESYNC_KEY", "Alt+F12",
				"/MOUSESYNC_KEYCODE", "37 47", "/USE_IIP", "yes" };
		app = new RemoteConsoleApplication(params);
		Panel remoteConsolePanel = app.getRemoteConsole();

		try {
			// 1024 * 1024 * 25 is 26,214,400 bytes. Below that the second argument is false,
			// otherwise it is true.
			if (EvriVex.availableMemory() < 1024 * 1024 * 25) {
				app.runRemoteConsole(false, false);
			} else {
				app.runRemoteConsole(false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears the loading button, and anything else added, before the console goes in.
		removeAll();

		// Assumes the console panel is a RemoteConsoleLoader; any other type throws
		// ClassCastException here, outside the try.
		scpb = ((RemoteConsoleLoader)remoteConsolePanel).scpanel;

		// The drive redirection pane, shown below the console by its Drive Redirection button.
		RFBProfile profile = new RFBProfile();
		profile.remoteHost = ip;
		profile.username = userID;
		profile.password = userPassword.trim();
		profile.driveRedirection = true;
		drvRedirPanel = loadDrvRedirPanel(getClass().getClassLoader(), null, profile);
		if (drvRedirPanel != null)
			scpb.setDrvRedirPanel(drvRedirPanel);

		// Must run after scpb is set, since setOEMLogo hands the image to its console.
		setOEMLogo();
		add(scpb);

		isCreateUI = true;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Checks a chain of branding flags on the EvriVex singleton in order. The first true flag
	 * picks a classpath image, so the earliest wins when several are set. With none set, the
	 * console logo is left unchanged.
	 */
	public void setOEMLogo()
	{
		Image logo = null;

		if (EvriVex.getInstance().pogo) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/pogoremote_view2.jpg"));
		} else if (EvriVex.getInstance().seanix) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/seanix_view2.jpg"));
		} else if (EvriVex.getInstance().transtec) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/transtec_view2.jpg"));
		} else if (EvriVex.getInstance().boxx) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/boxx_kvm_background.jpg"));
		} else if (EvriVex.getInstance().inspur) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/inspur_view2.jpg"));
		} else if (EvriVex.getInstance().clearCube) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/cct_view2.jpg"));
		} else if (EvriVex.getInstance().lenovo) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/lenovo_view2.jpg"));
		} else if (EvriVex.getInstance().nec) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/nec_view1.jpg"));
		} else if (EvriVex.getInstance().bull) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/bull_view1.jpg"));
		} else if (EvriVex.getInstance().acer) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/acer_background.jpg"));
		} else if (EvriVex.getInstance().gateway) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/gateway_background.jpg"));
		} else if (EvriVex.getInstance().cray) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/cray_kvm_background.jpg"));
		} else if (EvriVex.getInstance().zte) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/zteLogo.jpg"));
		} else if (EvriVex.getInstance().depo) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/DEPO_kvm_background.jpg"));
		} else if (EvriVex.getInstance().itautec) {
			logo = Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("/images/Automanager_kvm_background.jpg"));
		} else if (EvriVex.getInstance().meru) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/IPMIViewb1.jpg"));
		} else if (EvriVex.getInstance().evoc) {
			logo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/EVOC_kvm_background.jpg"));
		} else
			return;

		scpb.getConsole().setLogo(logo);
	}

	/**
	 * Returns null whenever isJava14 is false, so the console then gets no drive pane; codeBase is
	 * passed through as given.
	 */
	private CloseablePanel loadDrvRedirPanel( ClassLoader classLoader, URL codeBase, RFBProfile profile )
	{
		CloseablePanel ret = null;
		if (JVMVersionInfo.getJVMVersionInfo().isJava14()) {
			J14DrvRedirStaticLoader l = new J14DrvRedirStaticLoader();
			ret = l.loadDrvRedirPanel(classLoader, codeBase, profile);
		}
		return ret;
	}

	/**
	 * Adds the pane at SOUTH and opens it, or removes it. With no pane loaded, it returns before
	 * touching the layout.
	 */
	public void showDriveRedirection( boolean show )
	{
		if (this.drvRedirPanel == null) {
			return;
		}

		if (show) {
			add(this.drvRedirPanel, BorderLayout.SOUTH);
			invalidate();
			this.drvRedirPanel.open();
		} else {
			remove(this.drvRedirPanel);
		}
		validate(); // validateTree() needs the tree lock
	}

	/**
	 * Same add-or-remove pattern at EAST for a caller-supplied panel, followed by a layout
	 * revalidation.
	 */
	public void showThumbnailPane( boolean show, Panel panel )
	{
		if (show) {
			add(panel, BorderLayout.EAST);
			invalidate();
		} else {
			remove(panel);
		}
		validateTree();
	}

	private void myInit() throws Exception
	{
		// Each time the panel gains an ancestor, focus is requested for the console. Before
		// createUI, scpb is null and the request does nothing.
		addAncestorListener(new AncestorListener() {

			public void ancestorRemoved( AncestorEvent event )
			{
			}

			public void ancestorMoved( AncestorEvent event )
			{
			}

			public void ancestorAdded( AncestorEvent event )
			{
				requestFocusForKVMConsole();
			}
		});
	}

	private void jbInit() throws Exception
	{
		setLayout(borderLayout1);
	}

	public void requestFocusForKVMConsole()
	{
		if (scpb != null) {
			scpb.requestFocusForConsole();
		}
	}
}
