package EvriVex.micro;

import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The "Sensors" tab of a node card: a read-only table of the node's readings (CPU and system
 * temperature, power draw) from a NodeSensorInfo snapshot; update() shows a newer snapshot.
 */
public class NodeSensorListPanel extends JPanel {
	static final String[] COLUMNS = {"Sensor", "Reading"};
	static final String[] SENSORS = {"CPU Temperature", "System Temperature", "Power Consumption"};

	DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	JTable table = new JTable(tableModel);
	JScrollPane scroll = new JScrollPane(table);

	public NodeSensorListPanel(NodeSensorInfo nodesensorInfo) {
		setLayout(new BorderLayout());
		// There is one row per SENSORS entry, in that order. refresh() writes rows 0, 1 and 2 by
		// position, so both must change together.
		for (int i = 0; i < SENSORS.length; i++) {
			tableModel.addRow(new Object[] {SENSORS[i], ""});
		}
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(90);
		table.getTableHeader().setReorderingAllowed(false);
		scroll.setPreferredSize(new Dimension(260, 120));
		add(scroll, BorderLayout.CENTER);
		refresh(nodesensorInfo);
	}

	/** may be called from any thread; the table changes on the event thread */
	public void update(final NodeSensorInfo ns) {
		// The snapshot is captured now, and the table is changed later on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				refresh(ns);
			}
		});
	}

	private void refresh(NodeSensorInfo ns) {
		// the node reports 0 for a reading it does not have
		tableModel.setValueAt(ns.getCPUTemp() == 0 ? "N/A" : ns.getCPUTemp() + " C", 0, 1);
		tableModel.setValueAt(ns.getSystemTemp() == 0 ? "N/A" : ns.getSystemTemp() + " C", 1, 1);
		// Power has no zero check, so a draw of 0 shows as "0 W", not N/A.
		tableModel.setValueAt(ns.getCurPower() + " W", 2, 1);
	}
}
