/*
 * Fills the sensor table for the MB_B10DRT board. It reuses the name-keyed row upsert, temperature
 * and voltage formatting and icon mapping of MB_B7DBE_SensorTableUIHelper, and replaces only the
 * row layout. The inherited updateTable calls this createTable, so each pass rewrites the same
 * rows in place. Temperature rows are written first. Then some voltage values on the entity are
 * zeroed, depending on the CPU temperature readings. Last come the voltage rows and a power row.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B10DRT_SensorEntity;

import javax.swing.JTable;

public class MB_B10DRT_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {
	
	public MB_B10DRT_SensorTableUIHelper(JTable jTable, TableSorter ts) {
		super(jTable, ts);
	}
	
	/**
	 * Casts to MB_B10DRT_SensorEntity, so passing any other entity type throws ClassCastException.
	 * Each row gets a status icon from the entity's check method, a label, the current reading, a
	 * low limit and a high limit. Every temperature row puts the literal text N/A in the low limit
	 * column.
	 */
	public void createTable(AbstractMBSensorEntity sensor){
		MB_B10DRT_SensorEntity tmp = (MB_B10DRT_SensorEntity)sensor;
		
		// The CPU1, CPU2 and PCH readings are formatted by the entity's own showCandF. The other
		// temperature rows use the helper's showCandF, which prints 0x81 as N/A and otherwise
		// shows unsigned Celsius with rounded Fahrenheit.
		this.addRaw( this.toIcon(tmp.checkRemoteCPU1Temp()), "CPU1 Temp", tmp.showCandF(tmp.getRemoteCPU1Temp()), "N/A", ""+this.showCandF(tmp.getCpu1TempLimit()));
		this.addRaw(this.toIcon(tmp.checkRemoteCPU2Temp()), "CPU2 Temp", tmp.showCandF(tmp.getRemoteCPU2Temp()), "N/A", ""+this.showCandF(tmp.getCpu2TempLimit()));
		this.addRaw(this.toIcon(tmp.checkSystemTemp()), "System Temp", ""+this.showCandF(tmp.getSystemTemp()), "N/A", ""+this.showCandF(tmp.getSystemHighTempLimit()));
		// The peripheral row reads the second system temperature but shows the same system high
		// limit as the row above.
		this.addRaw(this.toIcon(tmp.checkSystemTemp2()), "Peripheral", ""+this.showCandF(tmp.getSystem2Temp()), "N/A", ""+this.showCandF(tmp.getSystemHighTempLimit()));
		this.addRaw(this.toIcon(tmp.checkCPU1VRMTemp()), "CPU1 VRM", this.showCandF(tmp.getCpu1vrmT()), "N/A", ""+this.showCandF(tmp.getCPUVRMTempHighLimit()));
		this.addRaw(this.toIcon(tmp.checkCPU2VRMTemp()), "CPU2 VRM", this.showCandF(tmp.getCpu2vrmT()), "N/A", ""+this.showCandF(tmp.getCPUVRMTempHighLimit()));
		// The four paired DIMM rows share one high limit and pass their own reading into
		// checkDIMMXXTemp to choose the icon.
		this.addRaw(this.toIcon(tmp.checkDIMMXXTemp(tmp.getDimABTemp())), "DIMMAB VRM", this.showCandF(tmp.getDimABTemp()), "N/A", ""+this.showCandF(tmp.getDIMXXVRMHighTemp()));
		this.addRaw(this.toIcon(tmp.checkDIMMXXTemp(tmp.getDimCDTemp())), "DIMMCD VRM", this.showCandF(tmp.getDimCDTemp()), "N/A", ""+this.showCandF(tmp.getDIMXXVRMHighTemp()));
		this.addRaw(this.toIcon(tmp.checkDIMMXXTemp(tmp.getDimEFTemp())), "DIMMEF VRM", this.showCandF(tmp.getDimEFTemp()), "N/A", ""+this.showCandF(tmp.getDIMXXVRMHighTemp()));
		this.addRaw(this.toIcon(tmp.checkDIMMXXTemp(tmp.getDimGHTemp())), "DIMMGH VRM", this.showCandF(tmp.getDimGHTemp()), "N/A", ""+this.showCandF(tmp.getDIMXXVRMHighTemp()));		
		this.addRaw(this.toIcon(tmp.checkPCHTemp()), "PCH", tmp.showCandF(tmp.getPchTemp()), "N/A", ""+tmp.showCandF(tmp.getControllerHighTempLimit()));
		this.addRaw(this.toIcon(tmp.checkIBTemp()), "IB Controller", this.showCandF(tmp.getIbTemp()), "N/A", ""+this.showCandF(tmp.getIBControllerHighLimit()));
		// The eight single-DIMM rows show a fixed limit of 85, which showCandF renders as 85C /
		// 185F (85 * 1.8 + 32 = 185).
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmA1Temp())), "DIMM_A1", this.showCandF(tmp.getDimmA1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmB1Temp())), "DIMM_B1", this.showCandF(tmp.getDimmB1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmC1Temp())), "DIMM_C1", this.showCandF(tmp.getDimmC1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmD1Temp())), "DIMM_D1", this.showCandF(tmp.getDimmD1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmE1Temp())), "DIMM_E1", this.showCandF(tmp.getDimmE1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmF1Temp())), "DIMM_F1", this.showCandF(tmp.getDimmF1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmG1Temp())), "DIMM_G1", this.showCandF(tmp.getDimmG1Temp()), "N/A", ""+this.showCandF((byte)85));
		this.addRaw(this.toIcon(tmp.checkDIMMTemp(tmp.getDimmH1Temp())), "DIMM_H1", this.showCandF(tmp.getDimmH1Temp()), "N/A", ""+this.showCandF((byte)85));		

		// When the CPU1 temperature reads exactly 7, three voltage values on the entity are set to
		// zero before any voltage row is built. This must stay ahead of the rows below, and the
		// change remains on the entity after this call returns.
		if(tmp.getRemoteCPU1Temp() == 7){
			tmp.setVccp0((byte)0);
			tmp.setvDIMMABVoltage((byte)0);
			tmp.setvDIMMCDVoltage((byte)0);
		}
		
		// The CPU2 rule clears four values, including the CPU2 core voltage, while the CPU1 rule
		// above leaves the CPU1 core voltage as it is.
		if(tmp.getRemoteCPU2Temp() == 7){
			tmp.setVccp1((byte)0);
			tmp.setCpu2CoreVoltage((byte)0);
			tmp.setvDIMMEFVoltage((byte)0);
			tmp.setvDIMMGHVoltage((byte)0);
		}
		
		// Voltage rows go through d2StrV, which shows zero as N/A and otherwise truncates to two
		// decimals with a V suffix.
		this.addRaw(this.toIcon(tmp.checkCpu1CoreVoltage()), "VCPU1", this.d2StrV(tmp.getCpu1CoreVoltageFormula()), this.d2StrV(tmp.getVccpLowLimit()), this.d2StrV(tmp.getVccpHighLimit()));
		this.addRaw(this.toIcon(tmp.checkCpu2CoreVoltage()), "VCPU2", this.d2StrV(tmp.getCpu2CoreVoltageFormula()), this.d2StrV(tmp.getVccpLowLimit()), this.d2StrV(tmp.getVccpHighLimit()));
		this.addRaw(this.toIcon(tmp.checkVDIMMABVoltage()), "VDIMMAB", this.d2StrV(tmp.getVDIMMABVoltageFormula()), this.d2StrV(tmp.getVDIMMLowLimit()), this.d2StrV(tmp.getVDIMMHighLimit()));
		this.addRaw(this.toIcon(tmp.checkVDIMMCDVoltage()), "VDIMMCD", this.d2StrV(tmp.getVDIMMCDVoltageFormula()), this.d2StrV(tmp.getVDIMMLowLimit()), this.d2StrV(tmp.getVDIMMHighLimit()));
		this.addRaw(this.toIcon(tmp.checkVDIMMEFVoltage()), "VDIMMEF", this.d2StrV(tmp.getVDIMMEFVoltageFormula()), this.d2StrV(tmp.getVDIMMLowLimit()), this.d2StrV(tmp.getVDIMMHighLimit()));
		this.addRaw(this.toIcon(tmp.checkVDIMMGHVoltage()), "VDIMMGH", this.d2StrV(tmp.getVDIMMGHVoltageFormula()), this.d2StrV(tmp.getVDIMMLowLimit()), this.d2StrV(tmp.getVDIMMHighLimit()));
		this.addRaw(this.toIcon(tmp.checkp1v05()), "1.05V PCH", this.d2StrV(tmp.getP1V05Formula()), this.d2StrV(tmp.getP1V05LowLimit()), this.d2StrV(tmp.getP1V05HighLimit()));
		this.addRaw(this.toIcon(tmp.checkp1v5()), "1.5V PCH",   this.d2StrV(tmp.getP1V5Formula()),   this.d2StrV(tmp.getP1V5LowLimit()),   this.d2StrV(tmp.getP1V5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkp1v2()), "1.2V BMC",   this.d2StrV(tmp.getP1V2Formula()),   this.d2StrV(tmp.getP1V2LowLimit()),   this.d2StrV(tmp.getP1V2HighLimit()));
		// The standby rails reuse the main rail limits: 3.3VSB shares the 3.3VCC limits and 5VSB
		// shares the 5VCC limits.
		this.addRaw(this.toIcon(tmp.checkV3p3()), "3.3VCC",     this.d2StrV(tmp.getV3p3Formula()),     this.d2StrV(tmp.getP3V3LowLimit()),     this.d2StrV(tmp.getP3V3HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV3p3sb()), "3.3VSB",     this.d2StrV(tmp.getV3p3sbFormula()),   this.d2StrV(tmp.getP3V3LowLimit()),   this.d2StrV(tmp.getP3V3HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV5()),   "5VCC",       this.d2StrV(tmp.getV5Formula()),       this.d2StrV(tmp.getV5LowLimit()),       this.d2StrV(tmp.getV5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV5sb()),   "5VSB",       this.d2StrV(tmp.getV5sbFormula()),     this.d2StrV(tmp.getV5LowLimit()),       this.d2StrV(tmp.getV5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV12()),   "12V",        this.d2StrV(tmp.getV12Formula()),      this.d2StrV(tmp.getV12LowLimit()),      this.d2StrV(tmp.getV12HighLimit()));
		this.addRaw(this.toIcon(tmp.checkBatteryVoltage()), "VBAT", this.d2StrV(tmp.getBatteryVoltageFormula()), this.d2StrV(tmp.getBatteryVoltageLowLimit()), this.d2StrV(tmp.getBatteryVoltageHighLimit()));
		// Power is shown as the raw getPwr value with no unit, and its low limit is the literal
		// text 0 rather than a formatted value.
		this.addRaw(this.toIcon(tmp.checkPower()), "Power Consumption", ""+tmp.getPwr(), "0", ""+tmp.getPowerHighLimit());
	}

}
