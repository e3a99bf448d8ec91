/*
 * Fills a sensor table from one MB_B8DT6_ACER_SensorEntity, using the table, sorter and row
 * helpers inherited from MB_B7DBE_SensorTableUIHelper. createTable casts the entity and adds three
 * temperature rows, each with a high limit. It may then zero a CPU core voltage held by the entity
 * and adds ten voltage rows of icon, label, value, low limit and high limit.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B8DT6_ACER_SensorEntity;

import javax.swing.JTable;

public class MB_B8DT6_ACER_SensorTableUIHelper extends
		MB_B7DBE_SensorTableUIHelper {

	public MB_B8DT6_ACER_SensorTableUIHelper(JTable jTable,
			TableSorter ts) {
		super(jTable, ts);		
	}

	/**
	 * A non-matching entity subtype makes the cast throw ClassCastException. Rows are added in the
	 * order of the calls.
	 */
	@Override
	public void createTable(AbstractMBSensorEntity entity) {
		MB_B8DT6_ACER_SensorEntity s = (MB_B8DT6_ACER_SensorEntity)entity;
		// Each temperature value is formatted by the entity's own showCandF, while its high limit
		// goes through the inherited showCandF. No temperature row has a low limit.
		addRaw(toIcon(s.checkRemoteCPU1Temp()), 		"CPU1 Temp", 		s.showCandF(s.getRemoteCPU1Temp()), 		"N/A", ""+showCandF(s.getRemoteCPU1TempHighLimit())); 
		addRaw(toIcon(s.checkRemoteCPU2Temp()), 		"CPU2 Temp", 		s.showCandF(s.getRemoteCPU2Temp()), 		"N/A", ""+showCandF(s.getRemoteCPU2TempHighLimit()));
		addRaw(toIcon(s.checkSystemTemp()), 			"System Temp1", 	showCandF(s.getSystemTemp()), 			"N/A", ""+showCandF(s.getSystemTempHighLimit()));    	  
		
		
		// A positive getIsPECI ties the CPU2 Vcore to the CPU2 temperature; otherwise it is tied
		// to the CPU3 temperature. Because the setters change the entity, this block has to stay
		// ahead of the Vcore rows, whose checks and values then see zero.
		if(s.getIsPECI()> 0){
		if(s.getRemoteCPU1Temp() == -127) s.setCpu1CoreVoltage((byte) 0); //zero the Vcore of a CPU whose temperature reads -127
		if(s.getRemoteCPU2Temp() == -127) s.setCpu2CoreVoltage((byte) 0);
		}else{
		if(s.getRemoteCPU1Temp() == -127) s.setCpu1CoreVoltage((byte) 0); //zero the Vcore of a CPU whose temperature reads -127
		if(s.getRemoteCPU3Temp() == -127) s.setCpu2CoreVoltage((byte) 0);
		}

		addRaw(toIcon(s.checkCpu1CoreVoltage()), 		"CPU1 Vcore", 		d2StrV(s.getCpu1CoreVoltageFormula()), 		d2StrV(s.getCpu1CoreVoltageLowLimit()), 		d2StrV(s.getCpu1CoreVoltageHighLimit()));
		addRaw(toIcon(s.checkCpu2CoreVoltage()), 		"CPU2 Vcore", 		d2StrV(s.getCpu2CoreVoltageFormula()), 		d2StrV(s.getCpu2CoreVoltageLowLimit()), 		d2StrV(s.getCpu2CoreVoltageHighLimit()));		
		// The VTT value comes from the V1p2 formula while its limits come from the CPU VTT
		// getters.
		addRaw(toIcon(s.checkCPUVTT()), 				"CPU VTT", 			d2StrV(s.getV1p2Formula()), 				d2StrV(s.getCPUVTTLowLimit()),     	d2StrV(s.getCPUVTTHighLimit()));
		// CPU1 DIMM is fed by the V1p8 getters and CPU2 DIMM by the V1p5 getters.
		addRaw(toIcon(s.checkV1p8()), 					"CPU1 DIMM", 		d2StrV(s.getV1p8Formula()),					d2StrV(s.getV1p8LowLimit()), 					d2StrV(s.getV1p8HighLimit()));
		addRaw(toIcon(s.checkV1p5()), 					"CPU2 DIMM", 		d2StrV(s.getV1p5Formula()),					d2StrV(s.getV1p5LowLimit()), 					d2StrV(s.getV1p5HighLimit()));
		addRaw(toIcon(s.checkV3p3()), 					"3.3V", 			d2StrV(s.getV3p3Formula()),					d2StrV(s.getV3p3LowLimit()), 					d2StrV(s.getV3p3HighLimit()));		
		addRaw(toIcon(s.checkV12()), 					"12V", 				d2StrV(s.getV12Formula()),					d2StrV(s.getV12LowLimit()),      				d2StrV(s.getV12HighLimit()));
		addRaw(toIcon(s.checkV5()), 					"5V", 				d2StrV(s.getV5Formula()),					d2StrV(s.getV5LowLimit()),       				d2StrV(s.getV5HighLimit()));
	    addRaw(toIcon(s.checkV5sb()), 					"5VSB", 			d2StrV(s.getV5sbFormula()),					d2StrV(s.getV5sbLowLimit()),        			d2StrV(s.getV5sbHighLimit()));
	    addRaw(toIcon(s.checkBatteryVoltage()), 		"VBAT", 			d2StrV(s.getBatteryVoltageFormula()),    	d2StrV(s.getBatteryVoltageLowLimit()), 			d2StrV(s.getBatteryVoltageHighLimit()));	   
	
	}
}
