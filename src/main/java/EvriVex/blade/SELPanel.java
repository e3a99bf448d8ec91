/*
 * Shows a CMM's system event log in a sortable read-only table and lets the user save it or clear
 * it. loadSEL() parses the filter fields on the calling thread, sets the loading flag and starts a
 * worker thread; readSEL() opens its own session, reads the SDRs and then every log entry, cuts or
 * filters them, and hands the finished rows to the event thread, which replaces the table. The
 * loading flag drops any load requested while one is running. The MessageCenter observer is added
 * in preset() and removed in closePanel().
 */
package EvriVex.blade;

import EvriVex.CMMSessionPanel;
import EvriVex.CMMUIPanel;
import EvriVex.ExampleFileFilter;
import EvriVex.L;
import EvriVex.group.TableSorter;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Event log tab of a CMM: reads the system event log (IPMISELCommand) and shows all entries, the
 * entries from a date on, or the last N entries; Save writes the table to a text file, Delete clears
 * the log on the CMM. The log is read when the panel is preset (the micro-blade session never calls
 * present) and again on Get or Refresh. A MessageCenter notification whose argument is this CMM's
 * address reads the log again.
 */
public class SELPanel extends CMMUIPanel {
	/**
	 * Used to parse the From field and to format each entry's time; a new SimpleDateFormat is made
	 * at each use.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Localisation keys for the headers; their order matches the five values of each row built in
	 * readSEL().
	 */
	static final String[] COLUMNS = { "cmm.sel.number", "cmm.sel.time", "cmm.sel.sensor", "cmm.sel.sensor_type",
			"cmm.sel.description" };

	SELMessageCenterObserver messageCenterObserver = new SELMessageCenterObserver(this);
	/**
	 * Set only on the event thread after a successful read, so present() retries after a failed or
	 * skipped one.
	 */
	boolean loaded = false;
	/**
	 * Written by the worker thread's finally block and read by loadSEL() on other threads;
	 * volatile makes the clear visible.
	 */
	volatile boolean loading = false;

	JPanel jNorthPanel = new JPanel();
	JPanel jSouthPanel = new JPanel();
	JRadioButton jAllRadioButton = new JRadioButton();
	JRadioButton jFromRadioButton = new JRadioButton();
	JRadioButton jLastEventRadioButton = new JRadioButton();
	ButtonGroup buttonGroup = new ButtonGroup();
	JTextField jFromTextField = new JTextField(14);
	JTextField jLastEventTextField = new JTextField(4);
	JButton jGetSELButton = new JButton();
	JButton jSaveButton = new JButton();
	JButton jDeleteButton = new JButton();
	JButton jRefreshButton = new JButton();
	JLabel jCountLabel = new JLabel();
	DefaultTableModel tableModel = new DefaultTableModel(0, COLUMNS.length) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	/**
	 * The JTable shows the sorter's view, so saved rows follow the on-screen sort order.
	 */
	TableSorter ts = new TableSorter(tableModel);
	JTable jTable = new JTable(ts);
	JScrollPane jScrollPane = new JScrollPane();

	public SELPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		String[] names = new String[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++)
			names[i] = L.t(COLUMNS[i]);
		tableModel.setColumnIdentifiers(names);
		ts.setTableHeader(jTable.getTableHeader());
		jTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		jTable.getColumnModel().getColumn(1).setPreferredWidth(140);
		jTable.getColumnModel().getColumn(2).setPreferredWidth(120);
		jTable.getColumnModel().getColumn(3).setPreferredWidth(140);
		jTable.getColumnModel().getColumn(4).setPreferredWidth(360);
		jNorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		jAllRadioButton.setText(L.t("cmm.sel.all"));
		jAllRadioButton.setSelected(true);
		jAllRadioButton.addActionListener(new SELPanel_jAllRadioButton_actionAdapter(this));
		jFromRadioButton.setText(L.t("cmm.sel.from"));
		jFromRadioButton.addActionListener(new SELPanel_jFromRadioButton_actionAdapter(this));
		jLastEventRadioButton.setText(L.t("cmm.sel.last"));
		jLastEventRadioButton.addActionListener(new SELPanel_jLastEventRadioButton_actionAdapter(this));
		buttonGroup.add(jAllRadioButton);
		buttonGroup.add(jFromRadioButton);
		buttonGroup.add(jLastEventRadioButton);
		jFromTextField.setText(new SimpleDateFormat(DATE_FORMAT)
				.format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000)));
		jFromTextField.setToolTipText(DATE_FORMAT);
		jLastEventTextField.setText("20");
		jGetSELButton.setText(L.t("cmm.sel.get"));
		jGetSELButton.addActionListener(new SELPanel_jGetSELButton_actionAdapter(this));
		jSaveButton.setText(L.t("cmm.sel.save"));
		jSaveButton.addActionListener(new SELPanel_jSaveButton_actionAdapter(this));
		jDeleteButton.setText(L.t("cmm.sel.delete"));
		jDeleteButton.addActionListener(new SELPanel_jDeleteButton_actionAdapter(this));
		jRefreshButton.setText(L.t("cmm.sel.refresh"));
		jRefreshButton.addActionListener(new SELPanel_jRefreshButton_actionAdapter(this));
		jNorthPanel.add(jAllRadioButton);
		jNorthPanel.add(jFromRadioButton);
		jNorthPanel.add(jFromTextField);
		jNorthPanel.add(jLastEventRadioButton);
		jNorthPanel.add(jLastEventTextField);
		jNorthPanel.add(new JLabel(L.t("cmm.sel.events")));
		jNorthPanel.add(jGetSELButton);
		jSouthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		jSouthPanel.add(jRefreshButton);
		jSouthPanel.add(jSaveButton);
		jSouthPanel.add(jDeleteButton);
		jSouthPanel.add(jCountLabel);
		jScrollPane.getViewport().add(jTable);
		this.add(jNorthPanel, BorderLayout.NORTH);
		this.add(jScrollPane, BorderLayout.CENTER);
		this.add(jSouthPanel, BorderLayout.SOUTH);
		// Only All is selected at this point, so both text fields start disabled.
		updateFilterFields();
	}

	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		// Observable.addObserver ignores an observer already registered, so presetting twice adds
		// it once.
		MessageCenter.getInstance().addObserver(messageCenterObserver);
		loadSEL();
	}

	@Override
	public void present() {
		// Reads only when no successful read has happened yet; later reads need Get, Refresh or a
		// notification.
		if (!loaded)
			loadSEL();
	}

	@Override
	public void closePanel() {
		MessageCenter.getInstance().deleteObserver(messageCenterObserver);
	}

	/** users may read the log but not clear it */
	@Override
	public void setUserPrivilege() {
		jDeleteButton.setEnabled(false);
	}

	@Override
	public void setOperatorPrivilege() {
		jDeleteButton.setEnabled(true);
	}

	@Override
	public void setAdministratorPrivilege() {
		jDeleteButton.setEnabled(true);
	}

	/** the argument names the address of a CMM whose log changed */
	void handleMessageCenterObserver(Observable o, Object arg) {
		// Notifications for other addresses, and those with a null argument, are ignored.
		if (cmmSessionPanel != null && arg != null
				&& arg.toString().equals(cmmSessionPanel.ipmiInterfaceConfig.getIp()))
			loadSEL();
	}

	void updateFilterFields() {
		jFromTextField.setEnabled(jFromRadioButton.isSelected());
		jLastEventTextField.setEnabled(jLastEventRadioButton.isSelected());
	}

	void showMessage(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jCountLabel.setText(text);
				if (xMessage != null)
					xMessage.setText(text);
			}
		});
	}

	/** Reads the whole log in the background and shows the entries that the filter lets through. */
	void loadSEL() {
		// A request made while a read runs is dropped, not queued.
		if (cmmSessionPanel == null || loading)
			return;
		final Date from;
		final int last;
		// With All selected, from is null and last is -1, so readSEL() keeps every entry; a
		// negative count typed in acts the same way.
		try {
			from = jFromRadioButton.isSelected() ? new SimpleDateFormat(DATE_FORMAT).parse(jFromTextField.getText().trim())
					: null;
			last = jLastEventRadioButton.isSelected() ? Integer.parseInt(jLastEventTextField.getText().trim()) : -1;
		} catch (ParseException ex) {
			// Bad input shows a dialog and starts nothing; loading stays false.
			JOptionPane.showMessageDialog(findParentFrame(), L.t("cmm.sel.bad_date") + " " + DATE_FORMAT);
			return;
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(findParentFrame(), L.t("cmm.sel.bad_count"));
			return;
		}
		// Set before the thread starts so a second call returns at the check above.
		loading = true;
		showMessage(L.t("cmm.sel.reading"));
		new Thread() {
			public void run() {
				try {
					readSEL(from, last);
				} finally {
					// Cleared even when readSEL() returns early or throws an unchecked exception.
					loading = false;
				}
			}
		}.start();
	}

	void readSEL(Date from, int last) {
		// The factory opens the session for this command; the OEM and SDR commands below reuse its
		// interface.
		IPMISELCommand selCommand = new IPMISELCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(cmmSessionPanel.ipmiInterfaceConfig, selCommand);
		// No session: only the message changes, and the table keeps its old rows.
		if (sessionController == null) {
			showMessage(L.t("cmm.sel.login_failed"));
			return;
		}
		final ArrayList<Object[]> rows = new ArrayList<Object[]>();
		int total = 0;
		try {
			IPMIOEMCommand oemCommand = new IPMIOEMCommand(selCommand.getIPMIInterface());
			byte[] productID = oemCommand.getProductID();
			if (productID == null)
				productID = new byte[2];
			IPMISDRCommand sdrCommand = new IPMISDRCommand(selCommand.getIPMIInterface());
			SDRInfo sdrInfo = sdrCommand.getSDRRepositoryInfoModal();
			// sensorName() looks names up in SDRRecord's static map; a failed SDR read is
			// swallowed and the log is still read.
			try {
				if (sdrInfo != null)
					sdrCommand.getSDRs(sdrInfo.getRecordCount());
			} catch (IPMIException ex) {
				// without sensor names the entries show sensor numbers
			}
			SELInfo selInfo = selCommand.getSELInfoModal();
			ArrayList<SELRecord> list = selCommand.getSELEntries(selInfo.getLogEntries());
			total = list.size();
			// Last N keeps the tail: 50 entries and last 20 give first = 30, rows numbered 31..50;
			// last 80 gives first = 0.
			int first = last >= 0 ? Math.max(0, list.size() - last) : 0;
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			for (int i = first; i < list.size(); i++) {
				SELRecord item = list.get(i);
				Date time = ByteUtility.fourByteToDate(item.getTimeStamp());
				// Entries older than From are skipped; numbers keep each entry's place in the log,
				// so they can have gaps.
				if (from != null && time.before(from))
					continue;
				rows.add(new Object[] { Integer.valueOf(i + 1), format.format(time), sensorName(item),
						GlobalDefine.getSensorType(item.getSensorType() & 0xff, item.getEventData1()),
						GlobalDefine.getEventType((byte) (item.getEventDir() | item.getEventType()),
								item.getSensorType(), item.getEventData1(), item.getEventData2(),
								item.getEventData3(), productID, item.getSensorNumber()) });
			}
		} catch (IPMIException ex) {
			// A failed read leaves the previous rows and does not set loaded.
			showMessage(L.t("cmm.sel.failed") + " " + ex.getMessage());
			return;
		} finally {
			// Closes the session on every path once it opened, including the early return above.
			sessionController.closeSession();
		}
		// Counts every entry read, so the label reads shown / total, e.g. 20 / 50.
		final int count = total;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tableModel.setRowCount(0);
				for (Object[] row : rows)
					tableModel.addRow(row);
				loaded = true;
				String text = rows.size() + " / " + count + " " + L.t("cmm.sel.events");
				jCountLabel.setText(text);
				// Clears the reading message that loadSEL() put there.
				if (xMessage != null)
					xMessage.setText(" ");
			}
		});
	}

	/** The sensor's SDR name; OEM event types C1-C5 carry no SDR */
	static String sensorName(SELRecord item) {
		int type = item.getSensorType() & 0xff;
		// Sensor types C1..C5 show only the unsigned number, e.g. sensor number 0x8A gives "#138".
		if (type >= 0xc1 && type <= 0xc5)
			return "#" + (item.getSensorNumber() & 0xff);
		// The map is keyed by the decimal text of the unsigned sensor number; a missing name falls
		// back to "#number".
		Object name = SDRRecord.sensorNumberToSensorName.get("" + (item.getSensorNumber() & 0xff));
		return name != null ? name.toString() : "#" + (item.getSensorNumber() & 0xff);
	}

	public void jGetSELButton_actionPerformed(ActionEvent e) {
		loadSEL();
	}

	public void jAllRadioButton_actionPerformed(ActionEvent e) {
		updateFilterFields();
	}

	public void jFromRadioButton_actionPerformed(ActionEvent e) {
		updateFilterFields();
	}

	public void jLastEventRadioButton_actionPerformed(ActionEvent e) {
		updateFilterFields();
	}

	public void jRefreshButton_actionPerformed(ActionEvent e) {
		loadSEL();
	}

	/** writes the rows shown, tab separated, to a file the user picks */
	public void jSaveButton_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("txt");
		filter.setDescription(L.t("cmm.sel.text_files"));
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(new File("sel.txt"));
		// Cancelling the dialog writes nothing.
		if (chooser.showSaveDialog(findParentFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		try {
			// FileOutputStream overwrites an existing file; PrintWriter reports later write errors
			// only through checkError(), so the catch sees mainly failures to open the file.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			try {
				StringBuilder header = new StringBuilder();
				for (int c = 0; c < jTable.getColumnCount(); c++)
					header.append(c == 0 ? "" : "\t").append(jTable.getColumnName(c));
				out.println(header);
				for (int r = 0; r < jTable.getRowCount(); r++) {
					StringBuilder line = new StringBuilder();
					for (int c = 0; c < jTable.getColumnCount(); c++)
						line.append(c == 0 ? "" : "\t").append(jTable.getValueAt(r, c));
					out.println(line);
				}
			} finally {
				out.close();
			}
			showMessage(L.t("cmm.sel.saved") + " " + file.getPath());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(findParentFrame(), L.t("cmm.sel.save_failed") + " " + ex.getMessage());
		}
	}

	/** clears the whole log on the CMM after a confirmation */
	public void jDeleteButton_actionPerformed(ActionEvent e) {
		if (cmmSessionPanel == null)
			return;
		if (JOptionPane.showConfirmDialog(findParentFrame(), L.t("cmm.sel.delete_confirm"), L.t("cmm.sel.delete"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// Clearing runs off the event thread with its own session, apart from any read in
		// progress.
		new Thread() {
			public void run() {
				IPMISELCommand selCommand = new IPMISELCommand(null);
				ISessionController sessionController = SessionControllerFactory
						.createSessionController(cmmSessionPanel.ipmiInterfaceConfig, selCommand);
				if (sessionController == null) {
					showMessage(L.t("cmm.sel.login_failed"));
					return;
				}
				try {
					selCommand.clearSEL();
				} catch (IPMIException ex) {
					showMessage(L.t("cmm.sel.failed") + " " + ex.getMessage());
					return;
				} finally {
					sessionController.closeSession();
				}
				// After a successful clear the log is read again with the current filter, unless a
				// read is already running.
				loadSEL();
			}
		}.start();
	}
}
