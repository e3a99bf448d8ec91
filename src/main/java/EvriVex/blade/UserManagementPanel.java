/*
 * Lists and edits the CMM's IPMI users on the LAN channel. Every read or change runs on a new
 * thread through runAction, which opens a session of its own, runs one UserAction and closes the
 * session on every path. loadUsers collects IDs, names, privileges and enabled flags off the event
 * thread, then swaps them into rowIDs, names and the table model on it. The add, password and
 * privilege handlers show a PasswdDialog on the event thread and then send the change; add and
 * privilege changes reload the list afterwards.
 */
package EvriVex.blade;

import EvriVex.CMMSessionPanel;
import EvriVex.CMMUIPanel;
import EvriVex.L;
import EvriVex.PasswdDialog;
import EvriVex.group.TableSorter;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIUserCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Logon management tab of a CMM: the user IDs that hold a name (IPMIUserCommand, LAN channel), with
 * their privilege and state. Add User, Change Password and Change Privilege go through PasswdDialog
 * (modes 1, 0 and 2); a new user starts enabled with the User privilege. The list is read when the
 * panel is preset (the micro-blade session never calls present) and again after each change.
 */
public class UserManagementPanel extends CMMUIPanel {
	/** privilege levels in the order the privilege dialog lists them */
	static final int[] PRIVILEGES = { 1, 2, 3, 4, IPMIUserCommand.PRIVILEGE_NO_ACCESS };
	/**
	 * Parallel to PRIVILEGES: entry i is the text key of PRIVILEGES[i], so both arrays must keep
	 * the same order and length.
	 */
	static final String[] PRIVILEGE_KEYS = { "cmm.user.callback", "cmm.user.user", "cmm.user.operator",
			"cmm.user.administrator", "cmm.user.no_access" };
	/**
	 * Text keys of the table columns, turned into headers in jbInit; their order matches the
	 * values of each row built in loadUsers.
	 */
	static final String[] COLUMNS = { "cmm.user.id", "cmm.user.name", "cmm.user.privilege", "cmm.user.state" };

	/** user ID, name and privilege of each row of the model */
	ArrayList<int[]> rowIDs = new ArrayList<int[]>();
	/**
	 * Parallel to rowIDs: names.get(i) belongs to rowIDs.get(i), and both are replaced together.
	 */
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * The ID count reported in ID 1's access record; it stays 0 until the first successful read,
	 * so freeUserID finds no slot before then.
	 */
	int maxUsers = 0;
	/**
	 * Set only after a successful read, so present() tries again after a failed one.
	 */
	boolean loaded = false;
	/**
	 * Volatile because the reading thread clears it. While a read runs, further loadUsers calls
	 * are dropped, not queued.
	 */
	volatile boolean loading = false;

	JPanel jSouthPanel = new JPanel();
	JButton jAddUserButton = new JButton();
	JButton jChangePasswordButton = new JButton();
	JButton jChangePrivilegeButton = new JButton();
	JButton jRefreshButton = new JButton();
	JLabel jStatusLabel = new JLabel();
	/**
	 * Read-only cells; every edit goes through the buttons.
	 */
	DefaultTableModel tableModel = new DefaultTableModel(0, COLUMNS.length) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	/**
	 * The table shows the sorter's order, so a view row must map back to a model row before
	 * indexing rowIDs or names.
	 */
	TableSorter ts = new TableSorter(tableModel);
	JTable jTable = new JTable(ts);
	JScrollPane jScrollPane = new JScrollPane();

	public UserManagementPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		String[] columnNames = new String[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++)
			columnNames[i] = L.t(COLUMNS[i]);
		tableModel.setColumnIdentifiers(columnNames);
		ts.setTableHeader(jTable.getTableHeader());
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTable.getSelectionModel().addListSelectionListener(new MyListSelectionListener(this));
		jAddUserButton.setText(L.t("cmm.user.add"));
		jAddUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jAddUserButton_actionPerformed(e);
			}
		});
		jChangePasswordButton.setText(L.t("cmm.user.change_password"));
		jChangePasswordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jChangePasswordButton_actionPerformed(e);
			}
		});
		jChangePrivilegeButton.setText(L.t("cmm.user.change_privilege"));
		jChangePrivilegeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jChangePrivilegeButton_actionPerformed(e);
			}
		});
		jRefreshButton.setText(L.t("cmm.user.refresh"));
		jRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadUsers();
			}
		});
		jSouthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		jSouthPanel.add(jAddUserButton);
		jSouthPanel.add(jChangePasswordButton);
		jSouthPanel.add(jChangePrivilegeButton);
		jSouthPanel.add(jRefreshButton);
		jSouthPanel.add(jStatusLabel);
		jScrollPane.getViewport().add(jTable);
		this.add(jScrollPane, BorderLayout.CENTER);
		this.add(jSouthPanel, BorderLayout.SOUTH);
		// With nothing selected yet, the row buttons start disabled.
		jtableValueChanged();
	}

	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		// Reads at once, so a session that never calls present still gets the list.
		loadUsers();
	}

	@Override
	public void present() {
		if (!loaded)
			loadUsers();
	}

	/** only administrators change users */
	@Override
	public void setUserPrivilege() {
		// Only the add button is set here; the row buttons follow the session's privilege in
		// jtableValueChanged.
		jAddUserButton.setEnabled(false);
	}

	@Override
	public void setOperatorPrivilege() {
		jAddUserButton.setEnabled(false);
	}

	@Override
	public void setAdministratorPrivilege() {
		jAddUserButton.setEnabled(true);
	}

	/** the table selection changed: the row buttons need a selected user */
	void jtableValueChanged() {
		boolean selected = jTable.getSelectedRow() >= 0;
		// 4 is the administrator level in PRIVILEGES. Before a session is set the check passes,
		// but with nothing selected the buttons still end up disabled.
		boolean admin = cmmSessionPanel == null || cmmSessionPanel.ipmiInterfaceConfig.getPrivilege() == 4;
		jChangePasswordButton.setEnabled(selected && admin);
		jChangePrivilegeButton.setEnabled(selected && admin);
	}

	static String privilegeName(int privilege) {
		for (int i = 0; i < PRIVILEGES.length; i++)
			if (PRIVILEGES[i] == privilege)
				return L.t(PRIVILEGE_KEYS[i]);
		// A level not in PRIVILEGES shows as its bare number.
		return "" + privilege;
	}

	void showMessage(final String text) {
		// Callers run on background threads, so the label updates are posted to the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jStatusLabel.setText(text);
				if (xMessage != null)
					xMessage.setText(text);
			}
		});
	}

	/** one change to the CMM's users, inside a session of its own */
	interface UserAction {
		void run(IPMIUserCommand command) throws IPMIException;
	}

	/** Logs in, runs the action, logs out; true when it went through. */
	boolean runAction(UserAction action) {
		IPMIUserCommand userCommand = new IPMIUserCommand(null);
		// cmmSessionPanel must already be set. Callers run this on their own threads, not the
		// event thread.
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(cmmSessionPanel.ipmiInterfaceConfig, userCommand);
		if (sessionController == null) {
			showMessage(L.t("cmm.user.login_failed"));
			return false;
		}
		try {
			// An IPMIException at any step stops the action there; steps already sent stay in
			// effect.
			action.run(userCommand);
			return true;
		} catch (IPMIException ex) {
			showMessage(L.t("cmm.user.failed") + " " + ex.getMessage());
			return false;
		} finally {
			// Runs on every path; a RuntimeException from the action still reaches the caller's
			// thread after the session closes.
			sessionController.closeSession();
		}
	}

	/** reads every user ID with a name, in the background */
	void loadUsers() {
		// Before preset there is no session to read from.
		if (cmmSessionPanel == null || loading)
			return;
		loading = true;
		new Thread() {
			public void run() {
				final ArrayList<int[]> ids = new ArrayList<int[]>();
				final ArrayList<String> userNames = new ArrayList<String>();
				final ArrayList<Boolean> enabled = new ArrayList<Boolean>();
				final int[] max = new int[1];
				boolean ok = runAction(new UserAction() {
					public void run(IPMIUserCommand c) throws IPMIException {
						// ID 1's access record supplies maxUsers, the number of IDs to scan.
						IPMIUserCommand.UserAccess first = c.getUserAccess(IPMIUserCommand.LAN_CHANNEL, 1);
						max[0] = first.maxUsers;
						for (int id = 1; id <= first.maxUsers; id++) {
							String name = c.getUserName(id);
							// IDs with an empty name count as unused and are left out, so the
							// table can hold fewer rows than maxUsers.
							if (name.length() == 0)
								continue;
							IPMIUserCommand.UserAccess a = c.getUserAccess(IPMIUserCommand.LAN_CHANNEL, id);
							ids.add(new int[] { id, a.privilege });
							userNames.add(name);
							enabled.add(Boolean.valueOf(a.enabled));
						}
					}
				});
				// Cleared before the result is checked, so a failed read lets the next call try
				// again; runAction has already put the failure text on the status line.
				loading = false;
				if (!ok)
					return;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						maxUsers = max[0];
						// Fresh lists replace the old ones rather than being filled in place, so
						// the handlers never see a half-built list.
						rowIDs = ids;
						names = userNames;
						tableModel.setRowCount(0);
						for (int i = 0; i < ids.size(); i++)
							tableModel.addRow(new Object[] { Integer.valueOf(ids.get(i)[0]), userNames.get(i),
									privilegeName(ids.get(i)[1]),
									L.t(enabled.get(i).booleanValue() ? "cmm.user.enabled" : "cmm.user.disabled") });
						loaded = true;
						// E.g. 3 named users out of 10 IDs shows "3 / 10" followed by the users
						// word.
						jStatusLabel.setText(ids.size() + " / " + maxUsers + " " + L.t("cmm.user.users"));
						jtableValueChanged();
					}
				});
			}
		}.start();
	}

	/** the model row of the selected user, -1 when none */
	int selectedModelRow() {
		int view = jTable.getSelectedRow();
		// The model row is the index into rowIDs and names.
		return view < 0 ? -1 : ts.modelIndex(view);
	}

	int freeUserID() {
		// Starts at 2, so ID 1 is never offered. With maxUsers 4 and rows for IDs 1, 2 and 4 the
		// result is 3; when every ID from 2 to maxUsers is taken it is -1.
		for (int id = 2; id <= maxUsers; id++) {
			boolean used = false;
			for (int[] row : rowIDs)
				if (row[0] == id)
					used = true;
			if (!used)
				return id;
		}
		return -1;
	}

	void showDialog(PasswdDialog dialog) {
		dialog.setLocationRelativeTo(findParentFrame());
		// Callers read OkSave and the entered values as soon as this returns.
		dialog.setVisible(true);
	}

	public void jAddUserButton_actionPerformed(ActionEvent e) {
		final int id = freeUserID();
		if (id < 0) {
			JOptionPane.showMessageDialog(findParentFrame(), L.t("cmm.user.no_free_id"));
			return;
		}
		// Passes the names already in use.
		PasswdDialog dialog = new PasswdDialog(L.t("cmm.user.add"), names.toArray(new String[0]));
		showDialog(dialog);
		if (!dialog.OkSave)
			return;
		final String name = dialog.UserName;
		final String password = dialog.Password;
		new Thread() {
			public void run() {
				if (runAction(new UserAction() {
					public void run(IPMIUserCommand c) throws IPMIException {
						c.setUserName(id, name);
						c.setUserPassword(id, password);
						// 2 is the User level in PRIVILEGES. Name, password, access and enable go
						// out in this order in one session, and a failure midway leaves the
						// earlier steps in place.
						c.setUserAccess(IPMIUserCommand.LAN_CHANNEL, id, 2);
						c.setUserEnabled(id, true);
					}
				})) {
					showMessage(L.t("cmm.user.added") + " " + name);
					loadUsers();
				}
			}
		}.start();
	}

	public void jChangePasswordButton_actionPerformed(ActionEvent e) {
		int row = selectedModelRow();
		if (row < 0)
			return;
		// Both values are taken before the dialog opens, so a reload while it is open cannot
		// change which user is edited.
		final int id = rowIDs.get(row)[0];
		final String name = names.get(row);
		PasswdDialog dialog = new PasswdDialog(L.t("cmm.user.change_password"), name);
		showDialog(dialog);
		if (!dialog.OkSave)
			return;
		final String password = dialog.Password;
		new Thread() {
			public void run() {
				if (runAction(new UserAction() {
					public void run(IPMIUserCommand c) throws IPMIException {
						// No reload follows, since no table column depends on the password.
						c.setUserPassword(id, password);
					}
				}))
					showMessage(L.t("cmm.user.password_changed") + " " + name);
			}
		}.start();
	}

	public void jChangePrivilegeButton_actionPerformed(ActionEvent e) {
		int row = selectedModelRow();
		if (row < 0)
			return;
		final int id = rowIDs.get(row)[0];
		final String name = names.get(row);
		String[] levels = new String[PRIVILEGES.length];
		int current = 0;
		for (int i = 0; i < PRIVILEGES.length; i++) {
			levels[i] = L.t(PRIVILEGE_KEYS[i]);
			// Preselects the user's current level; a level not in the list leaves the first entry,
			// callback, selected.
			if (PRIVILEGES[i] == rowIDs.get(row)[1])
				current = i;
		}
		PasswdDialog dialog = new PasswdDialog(L.t("cmm.user.change_privilege"), name, levels, current, 0);
		showDialog(dialog);
		// A negative AccessSel means no level was picked, and is handled like a cancel.
		if (!dialog.OkSave || dialog.AccessSel < 0)
			return;
		// Maps the list position back to the level, e.g. position 3 gives 4, administrator.
		final int privilege = PRIVILEGES[dialog.AccessSel];
		new Thread() {
			public void run() {
				if (runAction(new UserAction() {
					public void run(IPMIUserCommand c) throws IPMIException {
						c.setUserAccess(IPMIUserCommand.LAN_CHANNEL, id, privilege);
					}
				})) {
					showMessage(L.t("cmm.user.privilege_changed") + " " + name);
					loadUsers();
				}
			}
		}.start();
	}
}
