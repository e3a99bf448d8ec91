/*
 * Fills a sensor table from one MB_B8DTT_ACER_SensorEntity through the helpers inherited from
 * MB_B7DBE_SensorTableUIHelper. createTable adds three temperature rows with high limits, zeroes a
 * CPU core voltage in the entity when that CPU's temperature reads 7, and then adds ten voltage
 * rows of icon, label, value, low and high limit.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B8DTT_ACER_SensorEntity;

import javax.swing.JTable;

public class MB_B8DTT_ACER_SensorTableUIHelper extends
		MB_B7DBE_SensorTableUIHelper {

	public MB_B8DTT_ACER_SensorTableUIHelper(JTable jTable,
			TableSorter ts) {
		super(jTable, ts);		
	}

	/**
	 * Casting fails with ClassCastException for any other entity subtype. Rows appear in call
	 * order.
	 */
	@Override
	public void createTable(AbstractMBSensorEntity entity) {
		MB_B8DTT_ACER_SensorEntity s = (MB_B8DTT_ACER_SensorEntity)entity;
		// The entity's showCandF formats each CPU temperature, and the inherited showCandF formats
		// its high limit. The low limit stays "N/A".
		addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", 	s.showCandF(s.getRemoteCPU1Temp()), "N/A", ""+showCandF(s.getRemoteCPU1TempHighLimit())); 
		addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", 	s.showCandF(s.getRemoteCPU2Temp()), "N/A", ""+showCandF(s.getRemoteCPU2TempHighLimit()));
		addRaw(toIcon(s.checkSystemTemp()), "System Temp", 		""+showCandF(s.getSystemTemp()), "N/A", ""+showCandF(s.getSystemTempHighLimit())); 
				
		if(s.getRemoteCPU1Temp() == 7) s.setCpu1CoreVoltage((byte) 0); //zero the Vcore of a CPU whose temperature reads 7
		if(s.getRemoteCPU2Temp() == 7) s.setCpu2CoreVoltage((byte) 0);

		
		// The zeroing above must come first, because these checks and values read the core
		// voltages from the same entity.
		addRaw(toIcon(s.checkCpu1CoreVoltage()), 	"CPU1 Vcore", 	d2StrV(s.getCpu1CoreVoltageFormula()), 		d2StrV(s.getCpu1CoreVoltageLowLimit()), 		d2StrV(s.getCpu1CoreVoltageHighLimit()));
		addRaw(toIcon(s.checkCpu2CoreVoltage()), 	"CPU2 Vcore", 	d2StrV(s.getCpu2CoreVoltageFormula()), 		d2StrV(s.getCpu2CoreVoltageLowLimit()), 		d2StrV(s.getCpu2CoreVoltageHighLimit()));		
		addRaw(toIcon(s.checkCpu1DIMMVoltage()), 	"CPU1 DIMM", 	d2StrV(s.getCpu1DIMMVoltageFormula()), 		d2StrV(s.getCpu1DIMMVoltageLowLimit()), 		d2StrV(s.getCpu1DIMMVoltageHighLimit()));
		addRaw(toIcon(s.checkCpu2DIMMVoltage()), 	"CPU2 DIMM", 	d2StrV(s.getCpu2DIMMVoltageFormula()), 		d2StrV(s.getCpu2DIMMVoltageLowLimit()), 		d2StrV(s.getCpu2DIMMVoltageHighLimit()));
	    // Besides the per-CPU DIMM rows, this board lists a 1.5V rail and a 3.3VSB rail but no
	    // 5VSB rail.
	    addRaw(toIcon(s.checkV1p5()), 				"1.5V", 		d2StrV(s.getV1p5Formula()), 				d2StrV(s.getV1p5LowLimit()), 					d2StrV(s.getV1p5HighLimit()));
	    addRaw(toIcon(s.checkV3p3()), 				"3.3V", 		d2StrV(s.getV3p3Formula()), 				d2StrV(s.getV3p3LowLimit()), 					d2StrV(s.getV3p3HighLimit()));		
	    addRaw(toIcon(s.checkV3vsb()), 				"3.3VSB", 		d2StrV(s.getV3vsbFormula()), 				d2StrV(s.getV3vsbLowLimit()), 					d2StrV(s.getV3vsbHighLimit()));
	    addRaw(toIcon(s.checkV5()), 				"5V", 			d2StrV(s.getV5Formula()), 					d2StrV(s.getV5LowLimit()),       				d2StrV(s.getV5HighLimit()));
	    addRaw(toIcon(s.checkV12()), 				"12V", 			d2StrV(s.getV12Formula()),  				d2StrV(s.getV12LowLimit()),      				d2StrV(s.getV12HighLimit()));
	    addRaw(toIcon(s.checkBatteryVoltage()), 	"VBAT", 		d2StrV(s.getBatteryVoltageFormula()),    	d2StrV(s.getBatteryVoltageLowLimit()), 			d2StrV(s.getBatteryVoltageHighLimit()));	   
	}
}
