/*
 * Builds a titled icon, spacer and button layout and takes an optional GUID from the constructor.
 * A click shows a wait cursor for about a second on its own thread and picks a console type from
 * the GUID. It then passes the trimmed address, the credentials, port 5900 and that type to
 * iKVMLunchar.launchKVM. stopVM and close do nothing because the panel holds no session.
 */
package EvriVex;

import com.velvera.ipmi.IPMIMessagingCommand;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class KVMATENPanel extends JPanel
{
	/**
	 * Null when the three-argument constructor is used, in which case the click handler keeps the
	 * default type.
	 */
	byte[] guid = null;
	String userID;
	String userPassword;
	String ip;
	boolean isCreateUI = false;

	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	TitledBorder titledBorder1 = new TitledBorder("");
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JButton jButton1 = new JButton();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	Icon icon = new ImageIcon(this.getClass().getResource("/images/device_aten.gif"));

	public KVMATENPanel( String userID, String userPassword, String ip )
	{
		this(userID, userPassword, ip, null);
	}

	public KVMATENPanel( String userID, String userPassword, String ip, byte[] guid )
	{
		try {
			this.userID = userID;
			this.userPassword = userPassword;
			this.ip = ip;
			this.guid = guid;

			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		titledBorder1 = new TitledBorder("Console Redirection");
		setLayout(borderLayout1);
		jPanel1.setBorder(titledBorder1);
		jPanel1.setLayout(gridBagLayout1);

		jButton1.setText("Launch KVM Console");
		jButton1.addActionListener(new KVMATENPanel_jButton1_actionAdapter(this));
		jLabel1.setIcon(icon);
		jLabel1.setText("Press the button to launch the redirection console and manage the server remotely.");
		jLabel2.setToolTipText("");
		jLabel2.setText(" ");

		add(jPanel1, BorderLayout.CENTER);

		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		jPanel1.add(jButton1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 57, 0));

	}

	public void stopVM()
	{
	}

	public void close()
	{
	}

	/**
	 * ip, userID and userPassword must be non-null, since each is trimmed before the launch.
	 */
	public void jButton1_actionPerformed(ActionEvent e)
	{
		// Start the thread for changing cursor
		Thread thread = new Thread() {

			public void run()
			{
				{

					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					try {
						// The cursor resets after one second, independent of how long the launch
						// on the event thread takes.
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}

					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};

		// Start it
		thread.start();

		// Launch the KVM
		int vmType = 2;
		// Any one of the three GUID checks switches vmType from 2 to 0. A null guid, or one
		// matching none of them, keeps 2, so the three-argument constructor always launches with
		// type 2.
		if (guid != null && (IPMIMessagingCommand.isATENAspeedGUID(guid) || 
			IPMIMessagingCommand.isMicroBladeNodeGUID(guid) ||
			IPMIMessagingCommand.isATENSuperBladeGUID(guid))) {
			vmType = 0;
		}

		// The port is fixed at 5900 whatever host is given.
		iKVMLunchar.launchKVM(ip.trim(), userID.trim(), userPassword.trim(), 5900, vmType);
	}
}
