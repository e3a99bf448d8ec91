/*
 * Shows a titled panel with an icon, a blank spacer row and a button. A click shows a wait cursor
 * for about a second on a separate thread, while the event thread passes the trimmed address and
 * credentials to AMIX9KVMLunchar.launchKVM. The panel keeps no session of its own, so stopVM and
 * close are empty.
 */
package EvriVex;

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

public class KVMAMIX9Panel extends JPanel
{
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
	/**
	 * Loaded from the classpath as each instance is built, before the constructor body runs.
	 */
	Icon icon = new ImageIcon(this.getClass().getResource("/images/device_ami_x9.gif"));

	public KVMAMIX9Panel( String userID, String userPassword, String ip )
	{
		// Any exception from building the layout is printed and swallowed, leaving a partly built
		// panel.
		try {
			this.userID = userID;
			this.userPassword = userPassword;
			this.ip = ip;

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
		jButton1.addActionListener(new KVMAMIX9Panel_jButton1_actionAdapter(this));
		jLabel1.setIcon(icon);
		jLabel1.setText("Press the button to launch the redirection console and manage the server remotely.");
		jLabel2.setToolTipText("");
		jLabel2.setText(" ");

		add(jPanel1, BorderLayout.CENTER);

		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Third row: ipadx 57 widens the button past its preferred size, and the 2-pixel left
		// inset shifts it slightly.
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

				setCursor(new Cursor(Cursor.WAIT_CURSOR));

				try {
					// The cursor resets after this one-second pause whether or not the launch on
					// the event thread has finished.
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}

				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		};

		// Start it
		thread.start();

		// Launch the KVM
		AMIX9KVMLunchar.launchKVM(ip.trim(), userID.trim(), userPassword.trim());

	}
}
