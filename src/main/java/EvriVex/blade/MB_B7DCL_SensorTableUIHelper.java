/*
 * Lays out the sensor table rows for the MB_B7DCL board. It inherits the name-keyed row upsert,
 * formatting and icon mapping from MB_B7DBE_SensorTableUIHelper and overrides only createTable,
 * which the inherited updateTable calls.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B7DCL_SensorEntity;

import javax.swing.JTable;

public class MB_B7DCL_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {	
	
	public MB_B7DCL_SensorTableUIHelper(JTable jTable, TableSorter ts){
		super(jTable, ts);
	}
	
	/**
	 * Casts to MB_B7DCL_SensorEntity, so any other entity type throws ClassCastException. Unlike
	 * the parent, it always writes exactly two CPU temperature rows, whatever isPECI holds.
	 */
	public void createTable(AbstractMBSensorEntity sensor){
		MB_B7DCL_SensorEntity tmp = (MB_B7DCL_SensorEntity)sensor;
		this.addRaw(this.toIcon(tmp.checkRemoteCPU1Temp()), "CPU1 Temp", this.showCandF(tmp.getRemoteCPU1Temp()), "N/A", ""+this.showCandF(tmp.getRemoteCPU1TempHighLimit()));
		this.addRaw(this.toIcon(tmp.checkRemoteCPU2Temp()), "CPU2 Temp", this.showCandF(tmp.getRemoteCPU2Temp()), "N/A", ""+this.showCandF(tmp.getRemoteCPU2TempHighLimit()));
		this.addRaw(this.toIcon(tmp.checkSystemTemp()), "System Temp1", this.showCandF(tmp.getSystemTemp()), "N/A", ""+this.showCandF(tmp.getSystemTempHighLimit()));		
		// System Temp2 is read from the fourth remote CPU reading and checked with
		// checkRemoteCPU4Temp, but it shows the system high limit.
		this.addRaw(this.toIcon(tmp.checkRemoteCPU4Temp()), "System Temp2", this.showCandF(tmp.getRemoteCPU4Temp()), "N/A", ""+this.showCandF(tmp.getSystemTempHighLimit()));
								         		
		// isPECI only decides which reading gates CPU2: the second in PECI mode, the third
		// otherwise. A 0x81 reading zeroes that CPU's core voltage on the entity before the
		// voltage rows below read it.
		if(tmp.getIsPECI() > 0){
			if(tmp.getRemoteCPU1Temp() == (byte)0x81){
				tmp.setCpu1CoreVoltage((byte)0);
			}
			if(tmp.getRemoteCPU2Temp() == (byte)0x81){
				tmp.setCpu2CoreVoltage((byte)0);
			}
		}else{
			if(tmp.getRemoteCPU1Temp() == (byte)0x81){
				tmp.setCpu1CoreVoltage((byte)0);
			}
			if(tmp.getRemoteCPU3Temp() == (byte)0x81){
				tmp.setCpu2CoreVoltage((byte)0);
			}
		}
		
		// The voltage rows follow the parent's layout, including CPU VTT taken from the V1p2
		// reading.
		this.addRaw(this.toIcon(tmp.checkCpu1CoreVoltage()), "CPU1 Vcore", this.d2StrV(tmp.getCpu1CoreVoltageFormula()), this.d2StrV(tmp.getCpu1CoreVoltageLowLimit()), this.d2StrV(tmp.getCpu1CoreVoltageHighLimit()));
		this.addRaw(this.toIcon(tmp.checkCpu2CoreVoltage()), "CPU2 Vcore", this.d2StrV(tmp.getCpu2CoreVoltageFormula()), this.d2StrV(tmp.getCpu2CoreVoltageLowLimit()), this.d2StrV(tmp.getCpu2CoreVoltageHighLimit()));
		this.addRaw(this.toIcon(tmp.checkCPUVTT()), "CPU VTT", this.d2StrV(tmp.getV1p2Formula()), this.d2StrV(tmp.getCPUVTTLowLimit()), this.d2StrV(tmp.getCPUVTTHighLimit()));
		this.addRaw(this.toIcon(tmp.checkV1p5()), "1.5V", this.d2StrV(tmp.getV1p5Formula()), this.d2StrV(tmp.getV1p5LowLimit()), this.d2StrV(tmp.getV1p5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV1p8()), "Memory Voltage", this.d2StrV(tmp.getV1p8Formula()), this.d2StrV(tmp.getV1p8LowLimit()), this.d2StrV(tmp.getV1p8HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV3p3()), "3.3V", this.d2StrV(tmp.getV3p3Formula()), this.d2StrV(tmp.getV3p3LowLimit()), this.d2StrV(tmp.getV3p3HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV12()), "12V", this.d2StrV(tmp.getV12Formula()), this.d2StrV(tmp.getV12LowLimit()), this.d2StrV(tmp.getV12HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV5()), "5V", this.d2StrV(tmp.getV5Formula()), this.d2StrV(tmp.getV5LowLimit()), this.d2StrV(tmp.getV5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV5sb()), "5VSB", this.d2StrV(tmp.getV5sbFormula()), this.d2StrV(tmp.getV5sbLowLimit()), this.d2StrV(tmp.getV5sbHighLimit()));
		this.addRaw(this.toIcon(tmp.checkBatteryVoltage()), "VBAT", this.d2StrV(tmp.getBatteryVoltageFormula()), this.d2StrV(tmp.getBatteryVoltageLowLimit()), this.d2StrV(tmp.getBatteryVoltageHighLimit()));		
	}

}
