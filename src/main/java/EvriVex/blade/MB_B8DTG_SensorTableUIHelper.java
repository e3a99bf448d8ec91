/*
 * Fills a sensor table from one MB_B8DTG_SensorEntity with the row helpers inherited from
 * MB_B7DBE_SensorTableUIHelper. createTable adds five temperature rows, two of them for GPUs. It
 * then zeroes a CPU core voltage in the entity when that CPU's temperature reads 7, with no PECI
 * branch, and adds ten voltage rows with per-CPU DIMM voltages.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B8DTG_SensorEntity;

import javax.swing.JTable;

public class MB_B8DTG_SensorTableUIHelper extends
		MB_B7DBE_SensorTableUIHelper {

	public MB_B8DTG_SensorTableUIHelper(JTable jTable,
			TableSorter ts) {
		super(jTable, ts);		
	}

	/**
	 * The entity must be an MB_B8DTG_SensorEntity or the cast throws ClassCastException. Row order
	 * follows call order.
	 */
	@Override
	public void createTable(AbstractMBSensorEntity entity) {
		MB_B8DTG_SensorEntity s = (MB_B8DTG_SensorEntity)entity;
		// CPU rows are formatted by the entity's showCPUTempString and have no limits. The GPU and
		// system rows show a high limit from their own limit getters.
		addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", s.showCPUTempString(s.getRemoteCPU1Temp()), "N/A", "N/A");
		addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", s.showCPUTempString(s.getRemoteCPU2Temp()), "N/A", "N/A");
		addRaw(toIcon(s.checkGPU1Temp()), "GPU1 Temp",	showCandF(s.getGPU1Temp()), "N/A", ""+showCandF(s.getGPU1TempLimit()));
		addRaw(toIcon(s.checkGPU2Temp()), "GPU2 Temp",	showCandF(s.getGPU2Temp()), "N/A", ""+showCandF(s.getGPU2TempLimit())); 
		addRaw(toIcon(s.checkSystemTemp()), "System Temp", ""+showCandF(s.getSystemTemp()), "N/A", ""+showCandF(s.getSystemTempHighLimit())); 
			
		//zero the Vcore of a CPU whose temperature reads 7
		if(s.getRemoteCPU1Temp() == 7) s.setCpu1CoreVoltage((byte) 0);
		if(s.getRemoteCPU2Temp() == 7) s.setCpu2CoreVoltage((byte) 0);

		
		// These Vcore checks run after the zeroing above, so a CPU whose temperature read 7 is
		// checked and shown with a zero core voltage.
		addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore",			d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpu1CoreVoltageLowLimit()), d2StrV(s.getCpu1CoreVoltageHighLimit()));
		addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore",			d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpu2CoreVoltageLowLimit()), d2StrV(s.getCpu2CoreVoltageHighLimit()));
		// The VTT value is the V1p2 reading, compared against the CPU VTT limits.
		addRaw(toIcon(s.checkCPUVTT()), "CPU VTT",						d2StrV(s.getV1p2Formula()),			   d2StrV(s.getCPUVTTLowLimit()),		   d2StrV(s.getCPUVTTHighLimit()));
		// Each CPU's DIMM row has its own value, low limit and high limit getters.
		addRaw(toIcon(s.checkCPU1DIMMVoltage()), "CPU1 DIMM voltage",	d2StrV(s.getCPU1DIMMVoltageFormula()),	   d2StrV(s.getCPU1DIMMVoltageLowLimit()),		   d2StrV(s.getCPU1DIMMVoltageHighLimit()));
		addRaw(toIcon(s.checkCPU2DIMMVoltage()), "CPU2 DIMM voltage",	d2StrV(s.getCPU2DIMMVoltageFormula()),	   d2StrV(s.getCPU2DIMMVoltageLowLimit()),		   d2StrV(s.getCPU2DIMMVoltageHighLimit()));
		addRaw(toIcon(s.checkV3p3()), "3.3V",							d2StrV(s.getV3p3Formula()),				   d2StrV(s.getV3p3LowLimit()),				   d2StrV(s.getV3p3HighLimit()));		
		addRaw(toIcon(s.checkV12()), "12V",								d2StrV(s.getV12Formula()),  				   d2StrV(s.getV12LowLimit()), 					  d2StrV(s.getV12HighLimit()));
		addRaw(toIcon(s.checkV5()), "5V",								d2StrV(s.getV5Formula()),					   d2StrV(s.getV5LowLimit()), 					  d2StrV(s.getV5HighLimit()));
        addRaw(toIcon(s.checkV5sb()), "5VSB",							d2StrV(s.getV5sbFormula()),					   d2StrV(s.getV5sbLowLimit()),  				  d2StrV(s.getV5sbHighLimit()));
	    addRaw(toIcon(s.checkBatteryVoltage()), "VBAT",					d2StrV(s.getBatteryVoltageFormula()),   	   d2StrV(s.getBatteryVoltageLowLimit()), 		  d2StrV(s.getBatteryVoltageHighLimit()));	   
	}
}
