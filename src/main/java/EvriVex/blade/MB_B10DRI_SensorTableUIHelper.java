/*
 * Fills the sensor table for one board type by turning a MB_B10DRI_SensorEntity into rows, each
 * with a status icon, a label, the current reading, a low limit and a high limit. It overrides
 * only createTable and reuses the constructor and the row helpers addRaw, toIcon, showCandF and
 * d2StrV from MB_B7DBE_SensorTableUIHelper. Rows are appended in a fixed order: temperatures, then
 * voltages, then power consumption. Between the temperature and voltage rows, the passed entity
 * itself is modified when a CPU temperature reads 7.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B10DRI_SensorEntity;

import javax.swing.JTable;

/**
 * This class is the UI helper under B10DRI of thermal blade card
 * 
 *
 */
public class MB_B10DRI_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

	/**
	 * This is the constructor
	 * 
	 * @param jTable
	 * @param ts
	 */
	public MB_B10DRI_SensorTableUIHelper(JTable jTable, TableSorter ts) {
		// Hands the table and sorter to the parent, since this class keeps no state of its own.
		super(jTable,ts);
	}

	/**
	 * Create table for MB_B10DRI
	 */
	@Override
	public void createTable(AbstractMBSensorEntity entity) {
		
		// The entity must match this helper's board codes (27, 29, 33 and 34 in the factory), or
		// the cast throws ClassCastException.
		MB_B10DRI_SensorEntity s = (MB_B10DRI_SensorEntity)entity;
		
		// Temperature rows pass the literal "N/A" as the low limit, so only a high limit is shown.
		// The CPU and PCH rows call the entity's own showCandF, and the other rows call the
		// inherited one.
		addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", s.showCandF(s.getRemoteCPU1Temp()), "N/A", "" + showCandF(s.getCpu1TempLimit()));
		addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", s.showCandF(s.getRemoteCPU2Temp()), "N/A", "" + showCandF(s.getCpu2TempLimit()));
		addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemHighTempLimit()));
		// The Peripheral row reuses the System Temp high limit.
		addRaw(toIcon(s.checkSystemTemp2()), "Peripheral", "" + showCandF(s.getSystem2Temp()), "N/A", "" + showCandF(s.getSystemHighTempLimit()));
		
		addRaw(toIcon(s.checkCPU1VRMTemp()), "CPU1 VRM", showCandF(s.getCpu1vrmT()), "N/A", "" + showCandF(s.getCPUVRMTempHighLimit()));
		addRaw(toIcon(s.checkCPU2VRMTemp()), "CPU2 VRM", showCandF(s.getCpu2vrmT()), "N/A", "" + showCandF(s.getCPUVRMTempHighLimit()));
		// Each of the four DIMM-pair VRM rows passes its own reading to the shared checkDIMMXXTemp
		// and shows one common limit from getDIMXXVRMHighTemp.
		addRaw(toIcon(s.checkDIMMXXTemp(s.getDimABTemp())), "DIMMAB VRM", showCandF(s.getDimABTemp()), "N/A", "" + showCandF(s.getDIMXXVRMHighTemp()));
		addRaw(toIcon(s.checkDIMMXXTemp(s.getDimCDTemp())), "DIMMCD VRM", showCandF(s.getDimCDTemp()), "N/A", "" + showCandF(s.getDIMXXVRMHighTemp()));
		addRaw(toIcon(s.checkDIMMXXTemp(s.getDimEFTemp())), "DIMMEF VRM", showCandF(s.getDimEFTemp()), "N/A", "" + showCandF(s.getDIMXXVRMHighTemp()));
		addRaw(toIcon(s.checkDIMMXXTemp(s.getDimGHTemp())), "DIMMGH VRM", showCandF(s.getDimGHTemp()), "N/A", "" + showCandF(s.getDIMXXVRMHighTemp()));
		
		addRaw(toIcon(s.checkPCHTemp()), "PCH", s.showCandF(s.getPchTemp()), "N/A", "" + s.showCandF(s.getControllerHighTempLimit()));
		
		
		addRaw(toIcon(s.checkIBTemp()), "IB Controller", showCandF(s.getIbTemp()), "N/A", "" + showCandF(s.getIBControllerHighLimit()));
		addRaw(toIcon(s.checkLSITemp()), "LSI Temp", showCandF(s.getLsiTemp()), "N/A", "" + showCandF(s.getLSITempLimit()));
		
		// All sixteen DIMM rows show the same literal high limit (byte)0x55. checkDIMMTemp
		// receives only the reading, never this literal, so changing the literal here alters only
		// the limit shown in the table.
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmA1Temp())), "DIMM_A1", showCandF(s.getDimmA1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmA2Temp())), "DIMM_A2", showCandF(s.getDimmA2Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmB1Temp())), "DIMM_B1", showCandF(s.getDimmB1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmB2Temp())), "DIMM_B2", showCandF(s.getDimmB2Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmC1Temp())), "DIMM_C1", showCandF(s.getDimmC1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmC2Temp())), "DIMM_C2", showCandF(s.getDimmC2Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmD1Temp())), "DIMM_D1", showCandF(s.getDimmD1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmD2Temp())), "DIMM_D2", showCandF(s.getDimmD2Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmE1Temp())), "DIMM_E1", showCandF(s.getDimmE1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmE2Temp())), "DIMM_E2", showCandF(s.getDimmE2Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmF1Temp())), "DIMM_F1", showCandF(s.getDimmF1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmF2Temp())), "DIMM_F2", showCandF(s.getDimmF2Temp()), "N/A", "" + showCandF((byte)0x55));		
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmG1Temp())), "DIMM_G1", showCandF(s.getDimmG1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmG2Temp())), "DIMM_G2", showCandF(s.getDimmG2Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmH1Temp())), "DIMM_H1", showCandF(s.getDimmH1Temp()), "N/A", "" + showCandF((byte)0x55));
		addRaw(toIcon(s.checkDIMMTemp(s.getDimmH2Temp())), "DIMM_H2", showCandF(s.getDimmH2Temp()), "N/A", "" + showCandF((byte)0x55));
		
		// The six HDD slots, 0 to 5, share one check method and one limit.
		addRaw(toIcon(s.checkHDDTemp(s.getHdd0Temp())), "HDD0 Temp", showCandF(s.getHdd0Temp()), "N/A", "" + showCandF(s.getHDDTempLimit()));
		addRaw(toIcon(s.checkHDDTemp(s.getHdd1Temp())), "HDD1 Temp", showCandF(s.getHdd1Temp()), "N/A", "" + showCandF(s.getHDDTempLimit()));
		addRaw(toIcon(s.checkHDDTemp(s.getHdd2Temp())), "HDD2 Temp", showCandF(s.getHdd2Temp()), "N/A", "" + showCandF(s.getHDDTempLimit()));
		addRaw(toIcon(s.checkHDDTemp(s.getHdd3Temp())), "HDD3 Temp", showCandF(s.getHdd3Temp()), "N/A", "" + showCandF(s.getHDDTempLimit()));
		addRaw(toIcon(s.checkHDDTemp(s.getHdd4Temp())), "HDD4 Temp", showCandF(s.getHdd4Temp()), "N/A", "" + showCandF(s.getHDDTempLimit()));
		addRaw(toIcon(s.checkHDDTemp(s.getHdd5Temp())), "HDD5 Temp", showCandF(s.getHdd5Temp()), "N/A", "" + showCandF(s.getHDDTempLimit()));
		// A CPU temperature reading of 7 clears the voltages belonging to that CPU
		if(s.getRemoteCPU1Temp()== 7)
		{
			// These setters write into the caller's entity, so the zeroed fields remain on it
			// after the table is built.
			s.setVccp0((byte)0);
			s.setvDIMMABVoltage((byte)0);
			s.setvDIMMCDVoltage((byte)0);
		}
		
		// This test runs independently of the CPU1 test, so both blocks can run in the same call.
		if(s.getRemoteCPU2Temp()== 7)
		{
			s.setVccp1((byte)0);
			s.setCpu2CoreVoltage((byte)0);
			s.setvDIMMEFVoltage((byte)0);
			s.setvDIMMGHVoltage((byte)0);
		}

		// Kept after the zeroing blocks so the voltage rows read the entity after any clearing,
		// and moving these rows above it would show values read before the clear. Voltage rows
		// carry real low and high limits formatted by d2StrV. VCPU1 and VCPU2 share the Vccp
		// limits, and the four VDIMM rows share the VDIMM limits.
		addRaw(toIcon(s.checkCpu1CoreVoltage()), "VCPU1", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getVccpLowLimit()), d2StrV(s.getVccpHighLimit()));
		addRaw(toIcon(s.checkCpu2CoreVoltage()), "VCPU2", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getVccpLowLimit()), d2StrV(s.getVccpHighLimit()));
		addRaw(toIcon(s.checkVDIMMABVoltage()), "VDIMMAB", d2StrV(s.getVDIMMABVoltageFormula()), d2StrV(s.getVDIMMLowLimit()), d2StrV(s.getVDIMMHighLimit()));
		addRaw(toIcon(s.checkVDIMMCDVoltage()), "VDIMMCD", d2StrV(s.getVDIMMCDVoltageFormula()), d2StrV(s.getVDIMMLowLimit()), d2StrV(s.getVDIMMHighLimit()));
		addRaw(toIcon(s.checkVDIMMEFVoltage()), "VDIMMEF", d2StrV(s.getVDIMMEFVoltageFormula()), d2StrV(s.getVDIMMLowLimit()), d2StrV(s.getVDIMMHighLimit()));
		addRaw(toIcon(s.checkVDIMMGHVoltage()), "VDIMMGH", d2StrV(s.getVDIMMGHVoltageFormula()), d2StrV(s.getVDIMMLowLimit()), d2StrV(s.getVDIMMHighLimit()));
		
		addRaw(toIcon(s.checkp1v05()), "1.05V PCH", d2StrV(s.getP1V05Formula()), d2StrV(s.getP1V05LowLimit()), d2StrV(s.getP1V05HighLimit()));
		addRaw(toIcon(s.checkp1v5()), "1.5V PCH", d2StrV(s.getP1V5Formula()), d2StrV(s.getP1V5LowLimit()), d2StrV(s.getP1V5HighLimit()));
		addRaw(toIcon(s.checkp1v2()), "1.2V BMC", d2StrV(s.getP1V2Formula()), d2StrV(s.getP1V2LowLimit()), d2StrV(s.getP1V2HighLimit()));
		
		// 3.3VCC and 3.3VSB share the P3V3 limits, and 5VCC and 5VSB share the V5 limits.
		addRaw(toIcon(s.checkV3p3()), "3.3VCC", d2StrV(s.getV3p3Formula()), d2StrV(s.getP3V3LowLimit()), d2StrV(s.getP3V3HighLimit()));
		addRaw(toIcon(s.checkV3p3sb()), "3.3VSB", d2StrV(s.getV3p3sbFormula()), d2StrV(s.getP3V3LowLimit()), d2StrV(s.getP3V3HighLimit()));
		addRaw(toIcon(s.checkV5()), "5VCC", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));
		addRaw(toIcon(s.checkV5sb()), "5VSB", d2StrV(s.getV5sbFormula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));
		addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));
		
		addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));
		
		// The power row is always last: the byte from getPwr is converted to text, with a fixed
		// low limit of "0" and the high limit from getPowerHighLimit.
		addRaw(toIcon(s.checkPower()), "Power Consumption", Byte.toString(s.getPwr()) ,"0","" + s.getPowerHighLimit());
	}
}
