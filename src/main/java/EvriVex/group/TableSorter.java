package EvriVex.group;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows another model's rows sorted by one column. A click on a column header
 * of the table tied with setTableHeader sorts by that column: ascending, then descending, then
 * back to the model's order. Row indexes given to this model are view rows; numbers compare as
 * numbers, everything else by its text.
 */
public class TableSorter extends AbstractTableModel {
	TableModel tableModel;
	/** view row -> model row; null while unsorted */
	Integer[] viewToModel;
	int sortColumn = -1;
	/** 1 ascending, -1 descending, 0 unsorted */
	int direction = 0;

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Any change in the wrapped model drops the sort cache, so the next row read sorts
				// again. A HEADER_ROW event means the columns changed, so it is passed on as a
				// structure change.
				viewToModel = null;
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					fireTableStructureChanged();
				} else {
					fireTableDataChanged();
				}
			}
		});
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	/** Header clicks on this table header sort the rows. */
	public void setTableHeader(JTableHeader tableHeader) {
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTableHeader h = (JTableHeader) e.getSource();
				int viewColumn = h.getColumnModel().getColumnIndexAtX(e.getX());
				if (viewColumn < 0) {
					return;
				}
				int column = h.getColumnModel().getColumn(viewColumn).getModelIndex();
				// Clicking the sorted column cycles 1 -> -1 -> 0 -> 1, and a different column
				// always starts ascending. Three clicks on one column bring back model order.
				direction = column == sortColumn ? (direction == 1 ? -1 : direction == -1 ? 0 : 1) : 1;
				sortColumn = column;
				viewToModel = null;
				fireTableDataChanged();
			}
		});
	}

	/** The model row shown at a view row. */
	public int modelIndex(int viewRow) {
		// A sort column at or past the current column count, left over from a structure change,
		// shows model order.
		if (direction == 0 || sortColumn < 0 || sortColumn >= tableModel.getColumnCount()) {
			return viewRow;
		}
		// The cache is rebuilt when dropped or when the row count no longer matches it. It holds
		// Integer objects because Arrays.sort takes a Comparator only for objects. That sort is
		// stable, so equal keys keep model order.
		if (viewToModel == null || viewToModel.length != tableModel.getRowCount()) {
			viewToModel = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < viewToModel.length; i++) {
				viewToModel[i] = Integer.valueOf(i);
			}
			Arrays.sort(viewToModel, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return direction * compareValues(tableModel.getValueAt(a.intValue(), sortColumn),
							tableModel.getValueAt(b.intValue(), sortColumn));
				}
			});
		}
		return viewToModel[viewRow].intValue();
	}

	static int compareValues(Object a, Object b) {
		// null sorts before any value: first when ascending, last when descending.
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		// Mixed Number types compare by value, so Integer 3 sorts before Long 10.
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareToIgnoreCase(b.toString());
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// Only the row index is mapped; column indexes pass through unchanged.
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
