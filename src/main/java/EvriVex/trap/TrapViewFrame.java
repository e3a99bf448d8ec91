/*
 * Runs the trap viewer window on the Swing event thread. A trap reaching the receiver's collector
 * is handed over by invokeLater to addTrap, which appends it to traps, counts it in the Group
 * leaves under the three category nodes, adds a table row when it matches the filter, queues it
 * for e-mail and may announce it. A tree selection sets filter, and fillTable rebuilds the table
 * from traps. rows mirrors the unsorted table model, so a selected view row is mapped back through
 * ts.modelIndex. Start and Stop go through the controller, and updateState then redraws the
 * buttons and the state label.
 */
package EvriVex.trap;

import EvriVex.Localizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The trap viewer window. Start/Stop open and close the receiver's port; every trap that reaches
 * the receiver's collector is listed (No., sender, community, sensor, description, local time),
 * grouped in the tree on the left by sender, community and sensor (a group picked there filters
 * the list), shown in full below the list when selected, and queued for e-mail (E-mail Alert sets
 * that up). Closing the window only hides it.
 */
public class TrapViewFrame extends JFrame {
	public TrapViewController trapViewController = new TrapViewController();
	/**
	 * Created after jbInit; every trap added is handed to it by sendToQueue.
	 */
	TrapEmail trapEmail;

	/** true: the tray program's own window; false: part of the main window */
	boolean ipmiViewStart;
	/**
	 * Created on the first announce and reused afterwards, so at most one splash window exists.
	 */
	SplashWindow splashWindow;
	/**
	 * Set while the modal error box is up, so further e-mail failures only change the status line.
	 */
	boolean emailErrorShowing;
	/**
	 * Set by startReceiver when the port could not be opened; updateState turns it into the
	 * "Cannot listen" text.
	 */
	boolean startFailed;

	/** every trap shown, in order of arrival (event thread only) */
	ArrayList<Trap> traps = new ArrayList<Trap>();
	/** the traps of the table's rows, in model order */
	ArrayList<Trap> rows = new ArrayList<Trap>();
	/** the group picked in the tree: null for all */
	Group filter;

	public JButton jStartButton = new JButton("Start");
	public JButton jStopButton = new JButton("Stop");
	JButton jClearButton = new JButton("Clear");
	JButton jEmailButton = new JButton("E-mail Alert...");
	JLabel jStateLabel = new JLabel();
	JLabel jEmailLabel = new JLabel(" ");
	/**
	 * Its rows are kept in step with rows; the sorter only reorders the view.
	 */
	DefaultTableModel dtm;
	TableSorter ts;
	JTable jTable = new JTable();
	JTextArea jDetailTextArea = new JTextArea();
	/**
	 * Both category and key are null, so toString shows the total count and selecting the root
	 * clears the filter.
	 */
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new Group("All Traps", null, null));
	DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
	JTree jTree = new JTree(treeModel);
	/**
	 * Index i in this array and in groupNodes is the category CATEGORIES[i], and keys(trap)[i] is
	 * the trap's key in it.
	 */
	DefaultMutableTreeNode[] categoryNodes = new DefaultMutableTreeNode[3];
	/**
	 * Per category, a map from key to leaf node, so each sender, community or sensor gets exactly
	 * one leaf.
	 */
	HashMap<String, DefaultMutableTreeNode>[] groupNodes = new HashMap[3];
	/**
	 * The order must match the array built by keys().
	 */
	static final String[] CATEGORIES = { "Sender", "Community", "Sensor" };

	public TrapViewFrame() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		trapEmail = new TrapEmail(this);
		// The listener runs on the receiving thread, so the trap is passed to the event thread,
		// the only thread that touches traps, rows, the tree and the table.
		trapViewController.receiver.addTrapReceiverListener(new TrapReceiverListener() {
			public void action(final Trap trap) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						addTrap(trap);
					}
				});
			}
		});
		// Sets the buttons and label for a receiver that has not started yet.
		updateState();
	}

	private void jbInit() throws Exception {
		setTitle("Trap Receiver");
		// Closing only hides the window, and a hidden window is what makes addTrap show the splash
		// window.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(new Dimension(820, 520));

		jStartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jStartButton_actionPerformed(e);
			}
		});
		jStopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jStopButton_actionPerformed(e);
			}
		});
		jClearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jClearButton_actionPerformed(e);
			}
		});
		jEmailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jEmailButton_actionPerformed(e);
			}
		});
		JPanel jToolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jToolPanel.add(jStartButton);
		jToolPanel.add(jStopButton);
		jToolPanel.add(jClearButton);
		jToolPanel.add(jEmailButton);
		jToolPanel.add(jStateLabel);

		Object[] columns = { Localizer.translate("trap.control.Num"), Localizer.translate("trap.control.Sender"),
				Localizer.translate("trap.control.Community"), Localizer.translate("trap.control.Sensor"),
				Localizer.translate("trap.control.Description"), Localizer.translate("trap.control.LocalTimeStamp") };
		dtm = new DefaultTableModel(columns, 0);
		ts = new TableSorter(dtm);
		jTable.setModel(ts);
		// Clicks on the header sort the view; the model and rows keep their arrival order.
		ts.setTableHeader(jTable.getTableHeader());
		// With a single selection, showSelectedTrap only ever has one row to show.
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		jTable.getColumnModel().getColumn(1).setPreferredWidth(90);
		jTable.getColumnModel().getColumn(2).setPreferredWidth(70);
		jTable.getColumnModel().getColumn(3).setPreferredWidth(90);
		jTable.getColumnModel().getColumn(4).setPreferredWidth(280);
		jTable.getColumnModel().getColumn(5).setPreferredWidth(120);
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showSelectedTrap();
			}
		});

		for (int i = 0; i < CATEGORIES.length; i++) {
			// Category nodes have a null key, so selecting one shows all traps, like the root
			// does.
			categoryNodes[i] = new DefaultMutableTreeNode(new Group(CATEGORIES[i], CATEGORIES[i], null));
			groupNodes[i] = new HashMap<String, DefaultMutableTreeNode>();
			rootNode.add(categoryNodes[i]);
		}
		// Group leaves are created with allowsChildren false, so they draw as leaves while a
		// category node with no children yet still draws as a folder.
		treeModel.setAsksAllowsChildren(true);
		jTree.expandRow(0);
		jTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = jTree.getSelectionPath();
				Group group = path == null ? null
						: (Group) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				// The root and the category nodes carry a null key, so selecting them, or clearing
				// the selection, sets filter to null and the table lists every trap.
				filter = group == null || group.key == null ? null : group;
				fillTable();
			}
		});

		jDetailTextArea.setEditable(false);
		jDetailTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		jDetailTextArea.setLineWrap(true);
		JSplitPane jRightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jTable),
				new JScrollPane(jDetailTextArea));
		jRightSplitPane.setResizeWeight(0.7);
		jRightSplitPane.setDividerLocation(300);
		JScrollPane jTreeScrollPane = new JScrollPane(jTree);
		jTreeScrollPane.setPreferredSize(new Dimension(180, 100));
		JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jTreeScrollPane, jRightSplitPane);
		jSplitPane.setDividerLocation(180);

		jEmailLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jToolPanel, BorderLayout.NORTH);
		getContentPane().add(jSplitPane, BorderLayout.CENTER);
		getContentPane().add(jEmailLabel, BorderLayout.SOUTH);
	}

	/**
	 * true when the viewer is the tray program's own window, whose balloons announce the traps;
	 * false (the default) inside the main window, where a splash window announces a trap that
	 * comes while the viewer is hidden.
	 */
	public void setIPMIViewStart(boolean ipmiViewStart) {
		this.ipmiViewStart = ipmiViewStart;
		// the tray's icon tells the state (on Linux its trap service receives, not this window)
		jStateLabel.setVisible(!ipmiViewStart);
	}

	public void addTrapReceiverStartStopListener(TrapReceiverStartStopListener listener) {
		trapViewController.addTrapReceiverStartStopListener(listener);
	}

	public boolean isReceiverStart() {
		return trapViewController.isStarted();
	}

	/** Opens the receiver's port; the state line tells whether it listens. */
	public void startReceiver() {
		// The start result is stored because updateState cannot tell a failed start from a plain
		// stop.
		startFailed = !trapViewController.start();
		updateState();
	}

	public void stopReceiver() {
		// Cleared so that the label reads "Stopped" rather than the earlier failure.
		startFailed = false;
		trapViewController.stop();
		updateState();
	}

	public void jStartButton_actionPerformed(ActionEvent e) {
		startReceiver();
		// Listeners are told after the state is updated and whether or not the start worked; they
		// have to ask isReceiverStart for the outcome.
		trapViewController.fireStartStop(true);
	}

	public void jStopButton_actionPerformed(ActionEvent e) {
		stopReceiver();
		trapViewController.fireStartStop(false);
	}

	public void jClearButton_actionPerformed(ActionEvent e) {
		// The collector is emptied under its own monitor. An addTrap that was already queued by
		// invokeLater still runs after this handler and shows its trap again.
		TrapCollector collector = trapViewController.receiver.getTrapCollector();
		synchronized (collector) {
			collector.clear();
		}
		traps.clear();
		for (int i = 0; i < CATEGORIES.length; i++) {
			categoryNodes[i].removeAllChildren();
			groupNodes[i].clear();
		}
		// The children were removed outside the model, so the whole tree is reloaded.
		treeModel.reload();
		jTree.setSelectionPath(null);
		filter = null;
		// Called here as well, because setSelectionPath fires no event when nothing was selected.
		fillTable();
		updateCounts();
	}

	public void jEmailButton_actionPerformed(ActionEvent e) {
		trapEmail.showDialog2();
	}

	void updateState() {
		boolean started = isReceiverStart();
		jStartButton.setEnabled(!started);
		jStopButton.setEnabled(started);
		// There are three states: listening, a failed start (startFailed), or stopped.
		jStateLabel.setText(started ? "Receiving on " + Receiver.getListenAddress()
				: startFailed ? "Cannot listen on " + Receiver.getListenAddress() + " (in use, or no permission)"
						: "Stopped");
	}

	/** A trap that reached the collector: listed, grouped, queued for e-mail and announced. */
	void addTrap(Trap trap) {
		traps.add(trap);
		String[] keys = keys(trap);
		for (int i = 0; i < CATEGORIES.length; i++) {
			// Looked up per category by key, e.g. the keys {"s1", "public", "None"} of a trap
			// without a sensor.
			DefaultMutableTreeNode node = groupNodes[i].get(keys[i]);
			if (node == null) {
				// A new leaf cannot have children, which is what setAsksAllowsChildren makes the
				// tree show.
				node = new DefaultMutableTreeNode(new Group(keys[i], CATEGORIES[i], keys[i]), false);
				groupNodes[i].put(keys[i], node);
				categoryNodes[i].add(node);
				// The node was added straight into the tree node, so the model has to be told
				// before the tree will show it.
				treeModel.nodesWereInserted(categoryNodes[i], new int[] { categoryNodes[i].getIndex(node) });
			}
			((Group) node.getUserObject()).count++;
			treeModel.nodeChanged(node);
		}
		// Category nodes start out empty, so they are expanded once, when the first trap gives
		// them children.
		if (traps.size() == 1) {
			for (int i = 0; i < CATEGORIES.length; i++) {
				jTree.expandPath(new TreePath(categoryNodes[i].getPath()));
			}
		}
		// For a filter on "Community", indexOf gives 1, so the row is added only when keys[1]
		// equals the chosen community.
		if (filter == null || filter.key.equals(keys[indexOf(filter.category)])) {
			addRow(trap);
		}
		updateCounts();
		// Every trap is queued for e-mail, whether or not the filter shows it.
		trapEmail.sendToQueue(trap);
		// Only the embedded viewer uses the splash window; the tray program uses balloons instead.
		if (!ipmiViewStart && !isVisible()) {
			announce(trap);
		}
	}

	/** A splash window over the screen for 10 seconds; a click on it shows this window. */
	void announce(Trap trap) {
		String msg1 = "Trap " + trap.getNum() + " from " + trap.getIp() + " (" + trap.getCommunity() + ")";
		String msg2 = trap.getSensor().length() == 0 ? trap.getTime() : trap.getSensor() + ", " + trap.getTime();
		String msg3 = trap.getDescription();
		// Reused: new text, the 10-second timer restarted, and the window shown again.
		if (splashWindow == null) {
			splashWindow = new SplashWindow(this, msg1, msg2, msg3);
		} else {
			splashWindow.setMessage(msg1, msg2, msg3);
			splashWindow.setWatchDogTime(10);
			splashWindow.setVisible(true);
			splashWindow.repaint();
		}
	}

	static String[] keys(Trap trap) {
		// Both null and empty sensors are grouped as "None", while the table shows the raw sensor.
		String sensor = trap.getSensor() == null || trap.getSensor().length() == 0 ? "None" : trap.getSensor();
		return new String[] { trap.getIp(), trap.getCommunity(), sensor };
	}

	static int indexOf(String category) {
		for (int i = 0; i < CATEGORIES.length; i++) {
			if (CATEGORIES[i].equals(category)) {
				return i;
			}
		}
		// Never reached from the filter checks, because a non-null filter is always a leaf whose
		// category is in CATEGORIES.
		return -1;
	}

	void fillTable() {
		// The model, rows and the detail text are cleared together so that row indexes keep
		// matching rows.
		dtm.setRowCount(0);
		rows.clear();
		jDetailTextArea.setText("");
		for (Trap trap : traps) {
			if (filter == null || filter.key.equals(keys(trap)[indexOf(filter.category)])) {
				addRow(trap);
			}
		}
	}

	void addRow(Trap trap) {
		// rows gets the trap before the model row exists, so row n of the model is always
		// rows.get(n).
		rows.add(trap);
		dtm.addRow(new Object[] { Integer.valueOf(trap.getNum()), trap.getIp(), trap.getCommunity(), trap.getSensor(),
				trap.getDescription(), trap.getTime() });
	}

	void updateCounts() {
		((Group) rootNode.getUserObject()).count = traps.size();
		treeModel.nodeChanged(rootNode);
		// e.g. "Trap Receiver - 1 trap" or "Trap Receiver - 3 traps".
		setTitle("Trap Receiver - " + traps.size() + " trap" + (traps.size() == 1 ? "" : "s"));
	}

	void showSelectedTrap() {
		int row = jTable.getSelectedRow();
		if (row < 0) {
			jDetailTextArea.setText("");
			return;
		}
		// The selected row is a view index in sorted order; modelIndex turns it into an
		// arrival-order index into rows.
		Trap trap = rows.get(ts.modelIndex(row));
		trap.setRead(true);
		StringBuffer sb = new StringBuffer("Trap No.    = " + trap.getNum());
		sb.append(trap.toString());
		sb.append("\n\nEnterprise  = " + trap.getEnterprise());
		sb.append("\nTrap OID    = " + trap.getOid());
		sb.append("\nMessage     = " + trap.getMessageVersion() + ", " + trap.getMessageLength() + " bytes");
		if (trap.getDataBuff() != null) {
			sb.append("\n" + com.velvera.ipmi.ByteUtility.bytesToHex(trap.getDataBuff()));
		}
		jDetailTextArea.setText(sb.toString());
		jDetailTextArea.setCaretPosition(0);
	}

	/** The e-mail thread's word on a trap mail; a failure is also shown in a message box. */
	void reportEmail(final String message, final boolean error) {
		// Called from the e-mail thread, so the label and the dialog are moved to the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jEmailLabel.setText(message);
				// The modal dialog keeps handling events, so a later failure runs inside it; the
				// flag stops a second box from opening.
				if (error && !emailErrorShowing) {
					emailErrorShowing = true;
					// While the window is hidden the box has no parent.
					JOptionPane.showMessageDialog(isVisible() ? TrapViewFrame.this : null, message,
							"Email Alert", JOptionPane.ERROR_MESSAGE);
					emailErrorShowing = false;
				}
			}
		});
	}

	/** A node of the tree: a category (key null) or one sender, community or sensor. */
	static class Group {
		String label;
		String category;
		String key;
		int count;

		Group(String label, String category, String key) {
			this.label = label;
			this.category = category;
			this.key = key;
		}

		public String toString() {
			// Category nodes show their bare label; the root and the leaves add their count, e.g.
			// "All Traps (5)".
			return category != null && key == null ? label : label + " (" + count + ")";
		}
	}
}
