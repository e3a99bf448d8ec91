package EvriVex.micro;

import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The "Configuration" tab of a node card: a read-only table of the node's server name and BMC LAN
 * settings (IP source, IP, mask, gateway, MAC) as the CMM reported them when the card was built.
 */
public class NodeConfigureListPanel extends JPanel {
	static final String[] COLUMNS = {"Item", "Value"};

	/**
	 * No cell is editable. The values are set once when the panel is built and are never
	 * refreshed.
	 */
	DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	JTable table = new JTable(tableModel);
	JScrollPane scroll = new JScrollPane(table);

	public NodeConfigureListPanel(NodeSensorInfo nodesensorInfo) {
		setLayout(new BorderLayout());
		// An IP source of 2 shows as DHCP, 1 as Static, and any other value as N/A.
		String source = nodesensorInfo.getIPSource() == 2 ? "DHCP" : nodesensorInfo.getIPSource() == 1 ? "Static" : "N/A";
		tableModel.addRow(new Object[] {"Server Name", nodesensorInfo.getServerName().trim()});
		tableModel.addRow(new Object[] {"BMC IP Source", source});
		tableModel.addRow(new Object[] {"BMC IP Address", nodesensorInfo.getBMCIP()});
		tableModel.addRow(new Object[] {"BMC Subnet Mask", nodesensorInfo.getBMCMask()});
		tableModel.addRow(new Object[] {"BMC Gateway", nodesensorInfo.getBMCGateway()});
		tableModel.addRow(new Object[] {"BMC MAC Address", nodesensorInfo.getBMCMAC()});
		table.getColumnModel().getColumn(0).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(130);
		// Column reordering is off so the item names stay in the left column.
		table.getTableHeader().setReorderingAllowed(false);
		scroll.setPreferredSize(new Dimension(260, 140));
		add(scroll, BorderLayout.CENTER);
	}
}
