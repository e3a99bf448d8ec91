/*
 * Maps a motherboard model code byte to the sensor-table UI helper that lays out that board's
 * rows, and checks whether an existing helper is the one a given code would get.
 * createMBSensorTableUIHelper builds a new helper around the supplied JTable and TableSorter.
 * checkUIHelperType compares an existing helper's class against the same grouping of codes, so a
 * caller can test first and build a new helper only on a mismatch. Both switches hold the same
 * grouping of codes, so a code added or regrouped in one must be mirrored in the other, or the
 * check will disagree with what the factory builds.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import javax.swing.JTable;

/**
 * This class is the factory class for creating UI helper for different MB of thermal blade
 * 
 *
 */
public class MBSensorTableUIHelperFactory {
	/**
	 * Picks the helper class by code, and several codes share one class: for example 0, 2, 3, 4
	 * and 6 all get MB_B7DBE. Both arguments are handed unchanged to the chosen constructor, and
	 * every path assigns a helper, so the result is never null.
	 */
	public static AbstractMBSensorTableUIHelper createMBSensorTableUIHelper(byte mbModel,JTable jtable, TableSorter ts) {

		AbstractMBSensorTableUIHelper tableUIHelper = null;

		switch (mbModel) {
		
		case 0:
		case 2:
		case 3:
		case 4:
		case 6:
			tableUIHelper = new MB_B7DBE_SensorTableUIHelper(jtable,  ts);
			break;
		case 1:
			tableUIHelper = new MB_BHQME_SensorTableUIHelper(jtable,  ts);
			break;
			
		case 5:
			tableUIHelper = new MB_BHDME_SensorTableUIHelper(jtable,  ts);
			break;

		case 7:
			tableUIHelper = new MB_B7DCL_SensorTableUIHelper(jtable,  ts);
			break;

		case 8:
		case 9:
		case 10:
		case 13:
			tableUIHelper = new MB_B8DT6E_SensorTableUIHelper(jtable,  ts);
			break;

		case 11:
			tableUIHelper = new MB_BHQIE_SensorTableUIHelper(jtable,  ts);
			break;

		case 12:
			tableUIHelper = new MB_B8DTT_SensorTableUIHelper(jtable,  ts);
			break;

		case 14:
			tableUIHelper = new MB_B8DT6_ACER_SensorTableUIHelper(jtable,  ts);
			break;

		case 15:
			tableUIHelper = new MB_B8DTT_ACER_SensorTableUIHelper(jtable,  ts);
			break;

		case 16:
			tableUIHelper = new MB_BHDGT_SensorTableUIHelper(jtable,  ts);
			break;

		case 17:
			tableUIHelper = new MB_BHQG6_SensorTableUIHelper(jtable,  ts);
			break;

		case 18:
			tableUIHelper = new MB_B8DTG_SensorTableUIHelper(jtable,  ts);
			break;

		case 19:
		case 23:
		case 24:
			tableUIHelper = new MB_B9DR6_SensorTableUIHelper(jtable,  ts);
			break;

		case 20:
			tableUIHelper = new MB_B9DRT_SensorTableUIHelper(jtable,  ts);
			break;	

		case 21:
		case 25:
		case 26:
			tableUIHelper = new MB_B9DRG_SensorTableUIHelper(jtable,  ts);
			break;

		case 22:
			tableUIHelper = new MB_B9DRGX_SensorTableUIHelper(jtable,  ts);
			break;	

		case 27:
		case 29:
		case 33:
		case 34:
			tableUIHelper = new MB_B10DRI_SensorTableUIHelper(jtable,  ts);
			break;		


		case 28:
			tableUIHelper = new MB_B9QR7_SensorTableUIHelper(jtable,  ts);	
			break;	
		case 30:
		case 31:
		case 32:
			tableUIHelper = new MB_B10DRT_SensorTableUIHelper(jtable,  ts);	
			break;			

		// Any code not listed, including negative byte values and codes above 34, gets the same
		// helper as code 0, so an unknown board still gets a table.
		default:
			tableUIHelper = new MB_B7DBE_SensorTableUIHelper(jtable,  ts);
		}

		return tableUIHelper;
	}

	/**
	 * Returns true when the exact runtime class of tableUIHelper is the one the factory picks for
	 * mbModel. The match is on the full class name, not instanceof, so a subclass does not count:
	 * MB_B10DRI_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper, yet for code 0 it yields
	 * false. tableUIHelper must be non-null for every listed code, since getClass is called on it.
	 */
	public static boolean checkUIHelperType(byte mbModel, AbstractMBSensorTableUIHelper tableUIHelper) {
		boolean result = false;
		
		switch (mbModel) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 6:

			// The literal must equal the package plus the class name exactly, so renaming or
			// moving a helper class without updating these strings makes the check return false
			// for its codes.
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B7DBE_SensorTableUIHelper"))
				result = true;
			break;
			
		case 1:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_BHQME_SensorTableUIHelper"))
				result = true;
			break;
			
			
		case 5:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_BHDME_SensorTableUIHelper"))
				result = true;
			break;
			
		case 7:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B7DCL_SensorTableUIHelper"))
				result = true;
			break;

		case 8:
		case 9:
		case 10:
		case 13:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B8DT6E_SensorTableUIHelper"))
				result = true;
			break;

		case 11:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_BHQIE_SensorTableUIHelper"))
				result = true;
			break;

		case 12:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B8DTT_SensorTableUIHelper"))
				result = true;
			break;

		case 14:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B8DT6_ACER_SensorTableUIHelper"))
				result = true;
			break;

		case 15:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B8DTT_ACER_SensorTableUIHelper"))
				result = true;
			break;

		case 16:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_BHDGT_SensorTableUIHelper"))
				result = true;
			break;

		case 17:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_BHQG6_SensorTableUIHelper"))
				result = true;
			break;

		case 18:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B8DTG_SensorTableUIHelper"))
				result = true;
			break;

		case 19:
		case 23:
		case 24:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B9DR6_SensorTableUIHelper"))
				result = true;
			break;
			
		case 20:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B9DRT_SensorTableUIHelper"))
				result = true;
			break;

		case 21:
		case 25:
		case 26:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B9DRG_SensorTableUIHelper"))
				result = true;
			break;

		case 22:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B9DRGX_SensorTableUIHelper"))
				result = true;
			break;

		case 27:
		case 29:
		case 33:
		case 34:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B10DRI_SensorTableUIHelper"))
				result = true;
			break;		

		case 28:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B9QR7_SensorTableUIHelper"))
				result = true;
			break;	

		case 30:
		case 31:
		case 32:
			if (tableUIHelper.getClass().getName().equals("EvriVex.blade.MB_B10DRT_SensorTableUIHelper"))
				result = true;
			break;		
		// Codes with no case here (unknown codes) report true for any helper, so the current helper
		// is kept.
		default:
			result = true;
		}

		return result;
	}

}
