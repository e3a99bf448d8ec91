/*
 * Modal dialog for starting and stopping redirection of a CD-ROM and a floppy source, either a
 * local device or an image file, through a shared IUSBRedirSession. The constructor lists local
 * drives, builds two DevicePanel selectors and a two-row status table, then syncs the widgets with
 * the session's current state. A java.util.Timer refreshes the read-size column every second until
 * Exit or window closing cancels it. ButtonListener turns each press into a browse, start or stop
 * call on the session, then redraws through the update methods.
 */
package com.fennolio.kvm.jviewer.gui;

import com.fennolio.iusb.CDROMRedir;
import com.fennolio.iusb.FloppyRedir;
import com.fennolio.iusb.IUSBRedirSession;
import com.fennolio.iusb.RedirectionException;
import com.fennolio.kvm.jviewer.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class vMediaDialog extends JDialog
{
	JViewerApp app;

	JPanel tablePanel;
	DevicePanel cdromDevTable;
	DevicePanel floppyDevTable;
	JTable statusTable;
	JButton floppyButton, cdromButton, helpButton, exitButton;

	private Timer m_updateTimer;

	/**
	 * Every status query, start and stop in this dialog goes through this session object.
	 */
	IUSBRedirSession m_vMediaSession;
	String m_hostIp;
	String m_sessToken;
	/**
	 * m_cdPort is passed to both CD-ROM device and ISO starts; m_fdPort to both floppy device and
	 * image starts.
	 */
	int m_cdPort,m_fdPort;
	boolean m_useSSL;

	boolean mediaConnected = false;

	public vMediaDialog(JFrame owner, IUSBRedirSession cRedir, 
			String hostIp, int cdPort, int fdPort, 
			boolean useSSL, String sessToken, 
			JViewerApp app)
	{
		// The true flag makes the dialog modal, so setVisible(true) in DisplayDialog blocks its
		// caller until the dialog is hidden.
		super(owner,LocaleStrings.GetString("G_1_VMD"),true);
		this.app = app;
		m_vMediaSession = cRedir;
		m_hostIp = hostIp;
		m_cdPort = cdPort;
		m_fdPort = fdPort;
		m_useSSL = useSSL;
		m_sessToken = sessToken;

		ButtonListener buttonListener = new ButtonListener();

		JLabel l1 = new JLabel(LocaleStrings.GetString("G_2_VMD"));
		JLabel l2 = new JLabel(LocaleStrings.GetString("G_3_VMD"));		
		JLabel l3 = new JLabel(LocaleStrings.GetString("G_4_VMD"));


		// set data 

		Object[][] tableData = {
				{ LocaleStrings.GetString("G_5_VMD"),LocaleStrings.GetString("G_6_VMD"),LocaleStrings.GetString("G_7_VMD")},
				{ LocaleStrings.GetString("G_8_VMD"),LocaleStrings.GetString("G_6_VMD"),LocaleStrings.GetString("G_7_VMD")}
		};


		// Row 0 is floppy and row 1 CD-ROM; the status methods write column 1 and updateReadBytes
		// writes column 2, so any reordering here must be matched there.
		String[] s_columnNames = { LocaleStrings.GetString("G_9_VMD"), 
				LocaleStrings.GetString("G_10_VMD"),
				LocaleStrings.GetString("G_11_VMD")   };	


		// Returning false only blocks user edits; setValueAt from the update methods still changes
		// cells.
		statusTable= new JTable(tableData,s_columnNames ) {// 	read only and restrict the editing

			public boolean isCellEditable(int rowIndex, int vColIndex) {
				return false;
			}
		};


		statusTable.setShowGrid(false);
		statusTable.setCellSelectionEnabled(false);
		statusTable.setCellEditor(null);
		statusTable.setEnabled(false);

		JScrollPane statusTableScroller = new JScrollPane(statusTable);

		cdromButton = new JButton(LocaleStrings.GetString("G_12_VMD"));
		cdromButton.addActionListener(buttonListener);

		floppyButton = new JButton(LocaleStrings.GetString("G_13_VMD"));
		floppyButton.addActionListener(buttonListener);

		helpButton = new JButton(LocaleStrings.GetString("G_14_VMD"));

		exitButton = new JButton(LocaleStrings.GetString("G_15_VMD"));
		exitButton.addActionListener(buttonListener);
		
		String[] deviceList;
		deviceList = getCDROMList();
		// device type 0: CD-ROM
		cdromDevTable = new DevicePanel(deviceList, 0);
		// Both browse buttons share one listener, which tells them apart by comparing
		// e.getSource() with each button.
		cdromDevTable.m_browseButton.addActionListener(buttonListener);

		JScrollPane cdromDevTableScroller = new JScrollPane(cdromDevTable);

		deviceList = getFloppyList();
		// device type 1: floppy
		floppyDevTable = new DevicePanel(deviceList, 1);
		floppyDevTable.m_browseButton.addActionListener(buttonListener);
		JScrollPane floppyDevTableScroller = new JScrollPane(floppyDevTable);

		// panel1 floppy
		JPanel panel1=new JPanel();

		panel1.setLayout(new BorderLayout(2,2));
		panel1.add(l1,BorderLayout.NORTH);
		panel1.add(floppyDevTableScroller,BorderLayout.CENTER);

		// panel2 cdrom

		JPanel panel2=new JPanel();
		panel2.setLayout(new BorderLayout(2,2));
		panel2.add(l2,BorderLayout.NORTH);
		panel2.add(cdromDevTableScroller,BorderLayout.CENTER);

		//panel3 status

		JPanel panel3=new JPanel();
		panel3.setLayout(new BorderLayout(2,2));
		panel3.add(l3,BorderLayout.NORTH);
		panel3.add(statusTableScroller,BorderLayout.CENTER);

		// adding to content pane 

		this.setBackground(Color.WHITE);
		panel1.setBounds(10, 10, 475, 100);
		panel2.setBounds(10, 120, 475, 100);
		panel3.setBounds(10, 230, 475, 100);
		floppyButton.setBounds(500, 30, 130, 25);
		cdromButton.setBounds(500, 140, 130, 25);
		exitButton.setBounds(500, 300, 130, 25);

		// main panel
		tablePanel = new JPanel();
		// With a null layout, children appear only at the setBounds rectangles given above, and
		// the 650x375 size set below must enclose them.
		tablePanel.setLayout(null);
		tablePanel.add(panel1);
		tablePanel.add(panel2);
		tablePanel.add(panel3);
		tablePanel.add(cdromButton);
		tablePanel.add(floppyButton);
		tablePanel.add(exitButton);

		getContentPane().add(tablePanel);

		// Reflects redirections the session may already be running. For example, if the CD-ROM is
		// redirected when the dialog opens, its panel starts disabled and its button shows the
		// running-state label.
		updateCDROMRedirStatus();
		updateFloppyRedirStatus();

		setSize(650,375);
		m_updateTimer = new Timer();
		// Runs at once, then every 1000 ms on the Timer's own thread. A cancelled Timer accepts no
		// more tasks, so each dialog instance polls only until its first Exit or close.
		m_updateTimer.schedule(new UpdateReadBytesTask(),0, 1000);

		this.addWindowListener(new WindowAdapter() { // Window Adapter

			public void windowClosing(WindowEvent we) { // window closing


				m_updateTimer.cancel();
			}
		});		

	}

	public void DisplayDialog()
	{
		this.setVisible(true);
	}


	/**
	 * Returns null if the listing throws RedirectionException, and that null goes straight into
	 * the DevicePanel constructor. The redirector is built only to enumerate drives and is then
	 * dropped.
	 */
	public String[] getCDROMList()
	{
		String[] deviceData = null;
		try
		{
			CDROMRedir cdromRedir = new CDROMRedir(true, app);
			deviceData = cdromRedir.getCDROMList();

			cdromRedir= null;	
			System.gc();
		}
		catch(RedirectionException re)
		{
			Debug.out.println("Exception occured while getCDROMList()");
		}
		return deviceData;
	}

	/**
	 * Unlike the CD-ROM listing, nothing is caught here, so a runtime failure propagates out of
	 * the constructor.
	 */
	public String[] getFloppyList()
	{
		String[] deviceData = null;
		FloppyRedir floppyRedir = new FloppyRedir(true, app);
		deviceData = floppyRedir.getFloppyList();
		floppyRedir = null;	
		System.gc();
		return deviceData;
	}

	/**
	 * Brackets the blocking start calls in ButtonListener. enableAllControls unlocks everything
	 * afterwards, and the status update that follows a successful start locks the running device's
	 * panel again.
	 */
	public void disableAllControls()
	{
		cdromDevTable.disableAll();
		cdromButton.setEnabled(false);
		floppyDevTable.disableAll();
		floppyButton.setEnabled(false);
		exitButton.setEnabled(false);
	}

	public void enableAllControls()
	{
		cdromDevTable.enableAll();
		cdromButton.setEnabled(true);
		floppyDevTable.enableAll();
		floppyButton.setEnabled(true);
		exitButton.setEnabled(true);
	}

	// redirection status 1 means running, 0 means stopped
	public void updateCDROMRedirStatus()
	{
		// When running, the panel is locked, the button is relabelled, and the active source is
		// selected and shown in row 1, column 1. Otherwise the panel is unlocked, the selection is
		// cleared with an empty string, and the cell is reset to the idle text.
		if(m_vMediaSession.getCDROMRedirStatus() == 1)
		{
			cdromDevTable.disableAll();	
			cdromButton.setText(LocaleStrings.GetString("G_18_VMD"));
			cdromDevTable.SelectRadioButton(m_vMediaSession.getCDROMSource());
			statusTable.setValueAt( m_vMediaSession.getCDROMSource(),1,1);
		}
		else
		{
			cdromDevTable.enableAll();
			cdromButton.setText(LocaleStrings.GetString("G_12_VMD"));
			cdromDevTable.SelectRadioButton("");
			statusTable.setValueAt(LocaleStrings.GetString("G_6_VMD"),1,1);
		}	
	}

	public void updateFloppyRedirStatus()
	{
		// Same logic as the CD-ROM update, applied to the floppy panel and status row 0.
		if(m_vMediaSession.getFloppyRedirStatus() == 1)
		{
			floppyDevTable.disableAll();
			floppyButton.setText(LocaleStrings.GetString("G_18_VMD"));
			floppyDevTable.SelectRadioButton(m_vMediaSession.getFloppySource());
			statusTable.setValueAt(m_vMediaSession.getFloppySource(),0,1);
		}	
		else
		{
			floppyDevTable.enableAll();
			floppyButton.setText(LocaleStrings.GetString("G_13_VMD"));
			floppyDevTable.SelectRadioButton("");
			statusTable.setValueAt(LocaleStrings.GetString("G_6_VMD"),0,1);
		}

	}

	/**
	 * Only running devices are refreshed, so a stopped device keeps its last figure. For example,
	 * a CD-ROM count of 2048 becomes "2048 KB" in row 1, column 2.
	 */
	public void updateReadBytes()
	{
		if(m_vMediaSession.getCDROMRedirStatus() == 1)
			statusTable.setValueAt( m_vMediaSession.getCDROMReadBytes() + " KB",1,2);

		if(m_vMediaSession.getFloppyRedirStatus() == 1)
			statusTable.setValueAt(m_vMediaSession.getFloppyReadBytes()+ " KB",0,2);
	}

	public void updateFloppyReadBytes()
	{
		// not yet implemented 
	}

	/**
	 * Called from the Timer thread once per second with no end condition of its own; it stops only
	 * when the Timer is cancelled.
	 */
	class UpdateReadBytesTask extends TimerTask
	{
		public void run()
		{
			updateReadBytes();
		}
	}

	class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			// exit button

			if(source == exitButton)
			{
				m_updateTimer.cancel();
				setVisible(false);
				return;
			}
			else if(source == cdromDevTable.m_browseButton)
			{
			
				// A null result means nothing was chosen, and the panel keeps its previous image
				// path.
				String choosen = m_vMediaSession.isoImageSelector();
				
				if(choosen != null)
					cdromDevTable.setImagePath(choosen);
				return;
			}
			else if(source == floppyDevTable.m_browseButton)
			{
				String choosen = m_vMediaSession.floppyImageSelector();
				if(choosen != null)
					floppyDevTable.setImagePath(choosen);
				return;
			}
			
            //CDROM redirection
			else if(source == cdromButton)
			{
				// Status 0 starts redirection and any other value stops it. A selected image takes
				// precedence over the chosen device.
				if(m_vMediaSession.getCDROMRedirStatus() == 0)
				{
					Debug.out.println("Starting cdrom redirection");
					disableAllControls();
					boolean redirected = false;

					if(cdromDevTable.isImageSelected())
					{
						Debug.out.println("Starting ISO redirection "+ cdromDevTable.getImagePath());
						redirected = m_vMediaSession.StartISORedir(m_hostIp,
								m_cdPort, m_useSSL, m_sessToken, 
								cdromDevTable.getImagePath());	
					}
					else
					{
						Debug.out.println("Starting cdrom redirection "+ cdromDevTable.selectedDeviceString());
						redirected = m_vMediaSession.StartCDROMRedir(m_hostIp,
								m_cdPort, m_useSSL, m_sessToken, 
								cdromDevTable.selectedDeviceString());
					}

					enableAllControls();
					Debug.out.println("cdrom redirection should be running");
					// On failure both status methods are skipped, so the button keeps its start
					// label and the controls stay enabled as enableAllControls left them.
					if(redirected)
					{		
						updateFloppyRedirStatus();
						updateCDROMRedirStatus();	
					}	
					Debug.out.println("after updating cdrom redirection status");
					
				}
				else
				{
					// The stop result is not checked; the refresh shows whatever status the
					// session reports afterwards.
					m_vMediaSession.StopCDROMRedir();
					updateCDROMRedirStatus();
				}
			}
			//Floppy redirection
			else if(source == floppyButton)
			{
				// Mirrors the CD-ROM branch, using the floppy panel, m_fdPort and the floppy start
				// and stop calls.
				if(m_vMediaSession.getFloppyRedirStatus() == 0)
				{
					Debug.out.println("Starting floppy redirection");
					disableAllControls();
					boolean started = false;

					if(floppyDevTable.isImageSelected())
					{
						Debug.out.println("Starting floppy image redirection "+ floppyDevTable.getImagePath());
						started = m_vMediaSession.StartFloppyImageRedir(m_hostIp,
								m_fdPort, m_useSSL, m_sessToken, 
								floppyDevTable.getImagePath());	
					}
					else
					{
						Debug.out.println("Starting floppy redirection "+ floppyDevTable.selectedDeviceString());
						started = m_vMediaSession.StartFloppyRedir(m_hostIp,
								m_fdPort, m_useSSL, m_sessToken, 
								floppyDevTable.selectedDeviceString());	
					}

					enableAllControls();
					Debug.out.println("floppy redirection should be running");
					if(started)
					{		
						updateFloppyRedirStatus();
						updateCDROMRedirStatus();	
					}	
					Debug.out.println("after updating floppy redirection status");
				}
				else
				{
					m_vMediaSession.StopFloppyRedir();	
					updateFloppyRedirStatus();
				}
			}
		}
	}
}
