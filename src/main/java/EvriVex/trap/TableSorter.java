package EvriVex.trap;

/**
 * The trap tables' name for the one sorter of this program, EvriVex.group.TableSorter.
 */
public class TableSorter extends EvriVex.group.TableSorter {
	public TableSorter(javax.swing.table.TableModel tableModel) {
		// Adds nothing of its own; sorting and modelIndex come from the superclass.
		super(tableModel);
	}
}
