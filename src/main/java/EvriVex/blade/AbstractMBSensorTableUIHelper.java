package EvriVex.blade;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;

import javax.swing.Icon;

/**
 * Fills a blade card's sensor table (5 columns: status icon, name, reading, low limit, high limit)
 * from the readings of one board model; MBSensorTableUIHelperFactory picks the subclass.
 */
public abstract class AbstractMBSensorTableUIHelper {

	/** updates the rows (by name) from the readings, adding missing rows */
	public abstract void updateTable(AbstractMBSensorEntity sensor);

	/** adds or updates every row of the board's layout */
	public abstract void createTable(AbstractMBSensorEntity sensor);

	/** empties the table */
	public abstract void removeAllRaw();

	/** the status icon: 0 ok, 1 failed, else blank */
	public abstract Icon toIcon(int status);
}
