/*
 * Embeds a JViewerApp console in a Swing panel. The constructor only stores the credentials;
 * createUI shows a disabled loading button, builds and connects the viewer, then swaps in its
 * JViewerPanel. stopVM and close forward to the app only once createUI has created it, so calling
 * them earlier does nothing.
 */
package EvriVex;

import com.fennolio.kvm.jviewer.gui.JViewerApp;
import com.fennolio.kvm.jviewer.gui.JViewerPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class KVMAMIPanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	String userID;
	String userPassword;
	String ip;
	byte priv;

	/**
	 * Set at the end of createUI, so any later call returns at once and no second viewer is built.
	 */
	boolean isCreateUI = false;

	public JViewerApp app = null;
	public JViewerPanel jviewerPanel = null;

	public KVMAMIPanel( String userID, String userPassword, String ip, byte priv )
	{
		this.userID = userID;
		this.userPassword = userPassword;
		this.ip = ip;
		this.priv = priv;

		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		setLayout(borderLayout1);
	}

	public void createUI()
	{

		if (isCreateUI)
			return;

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		JButton label = new JButton(L.t("kvm.Loading"));
		label.setEnabled(false);
		add(label, BorderLayout.CENTER);

		app = new JViewerApp();
		// A fixed privilege mask goes into the params, while the priv field is passed separately
		// at connect time.
		app.getParams().SetUserPriv(0x01FF);

		app.getParams().SetKVMEnabled(1);
		app.createUI();

		app.setFrame(EvriVex.getInstance());
		app.setPanelMode(true);

		try {
			// A connection failure only shows a dialog, and the code still goes on to embed the
			// viewer panel.
			app.helpConnectToServer(ip, userID, userPassword, priv);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Failed to connect to KVM server", "Error", JOptionPane.ERROR_MESSAGE);
		}

		remove(label);

		jviewerPanel = app.getJViewerPanel(EvriVex.getInstance());

		add(jviewerPanel, BorderLayout.CENTER);

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		// getParent() is dereferenced, so the panel must already sit in a container before
		// createUI runs.
		getParent().repaint();
		jviewerPanel.getWindowFocus();

		isCreateUI = true;
	}

	/**
	 * Resolves ipStr to a dotted address and splits it into four bytes, or returns null for a
	 * blank string or one without four parts. If the lookup fails, the raw string is parsed
	 * instead.
	 */
	private static byte[] getServerIP(String ipStr)
	{
		byte[] ipDgt = null;
		boolean invalidIP = false;

		try {
			InetAddress hostAddress = InetAddress.getByName(ipStr);
			ipStr = hostAddress.getHostAddress();
		} catch (UnknownHostException e) {
		}

		if (ipStr.trim().length() <= 0)
			return null;

		String[] ipDgtStr = ipStr.split("\\.");
		if (ipDgtStr.length != 4)
			return null;

		ipDgt = new byte[4];

		for (int i = 0; i < 4; i++) {
			try {
				// A part such as 200 wraps to -56 in the byte cast. An empty part, as in 1..2.3,
				// throws here and yields null.
				ipDgt[i] = (byte)Short.parseShort(ipDgtStr[i]);
			} catch (NumberFormatException e) {
				return null;
			}

			if (ipDgt[i] > 255)
				return null;
		}

		return ipDgt;
	}

	public void stopVM()
	{
		if (app != null)
			app.stopVM();
	}

	public void close()
	{
		if (app != null)
			app.OnVideoStopRedirection();
	}
}
