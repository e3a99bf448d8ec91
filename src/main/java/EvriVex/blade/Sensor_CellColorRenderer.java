package EvriVex.blade;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a sensor table's reading column: red and bold when the row's status icon (column 0) is
 * the helper's failure icon, the table's colours otherwise.
 */
public class Sensor_CellColorRenderer extends DefaultTableCellRenderer {
	AbstractMBSensorTableUIHelper helper;

	public Sensor_CellColorRenderer(AbstractMBSensorTableUIHelper helper) {
		this.helper = helper;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Identity comparison: a row counts as failed only when column 0 holds the very object
		// that helper.toIcon(1) returns.
		boolean failed = table.getValueAt(row, 0) == helper.toIcon(1);
		if (failed) {
			c.setForeground(Color.red);
			c.setFont(c.getFont().deriveFont(java.awt.Font.BOLD));
		} else {
			// The renderer is shared by every cell, and setForeground on it is remembered, so
			// without this branch red would carry over to later rows. The font needs no reset
			// because super sets the table's font on each call.
			c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		}
		return c;
	}
}
