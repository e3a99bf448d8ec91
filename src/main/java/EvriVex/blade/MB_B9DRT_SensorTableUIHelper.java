/*
 * Fills the sensor table for another board model with the same row format as the previous helper:
 * icon, label, reading, low limit and high limit, built by inherited helpers. Here the PCH
 * temperature row comes before the two system rows. The voltage group covers four DIMM supply
 * pairs instead of per-CPU memory voltages, plus extra 1.1V and CPU VTT rows. As before,
 * createTable can zero voltage fields on the caller's entity before the voltage rows read them.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B9DRT_SensorEntity;

import javax.swing.JTable;

/**
 * Adds no fields; it only replaces createTable and passes the table and sorter to the parent
 * constructor.
 */
public class MB_B9DRT_SensorTableUIHelper  extends
MB_B7DBE_SensorTableUIHelper{

	public MB_B9DRT_SensorTableUIHelper(JTable jTable, TableSorter ts) {
		super(jTable, ts);
	}

	/**
	 * Only an MB_B9DRT_SensorEntity is accepted; the cast throws ClassCastException for other
	 * subtypes, and null fails at the first call.
	 */
	@Override
	public void createTable(AbstractMBSensorEntity _sensors) {
		MB_B9DRT_SensorEntity sensors =(MB_B9DRT_SensorEntity)_sensors;
		
		//TEMP
		addRaw(toIcon(sensors.checkRemoteCPU1Temp()),"CPU1 Temp","" + sensors.showCandF(sensors.getRemoteCPU1Temp()),"N/A","" + showCandF(sensors.getCpu1TempLimit()));
		// Each CPU temperature row has "N/A" as its low limit and the CPU's own limit getter as
		// its high limit.
		addRaw(toIcon(sensors.checkRemoteCPU2Temp()),"CPU2 Temp","" + sensors.showCandF(sensors.getRemoteCPU2Temp()),"N/A","" + showCandF(sensors.getCpu2TempLimit()));
		addRaw(toIcon(sensors.checkPCHTemp()),"PCH Temp","" + sensors.showCandF(sensors.getPchTemp()),"N/A","" + sensors.showCandF(sensors.getStaticPCHTempHighLimit()));
		addRaw(toIcon(sensors.checkSystemTemp()),"System Temp","" + showCandF(sensors.getSystemTemp()),"N/A","" + showCandF(sensors.getStaticSystemTempHighLimit()));
		// The Peripheral row reuses the system high limit rather than a limit of its own.
		addRaw(toIcon(sensors.checkSystemTemp2()),"Peripheral","" + showCandF(sensors.getSystem2Temp()),"N/A","" + showCandF(sensors.getStaticSystemTempHighLimit()));

		/*if cpu is absent, clean voltage reading*/
		if(sensors.getRemoteCPU1Temp()==7){
			// CPU1 is tied to the AB and CD DIMM supplies and CPU2 to EF and GH. Each matching
			// reading clears its core voltage and two DIMM pair voltages. This must come before
			// the voltage rows, or those rows would show the values the entity held on entry.
			sensors.setCpu1CoreVoltage((byte)0);
			sensors.setVDIMMABVoltage((byte)0);	
			sensors.setVDIMMCDVoltage((byte)0);
		}
		if(sensors.getRemoteCPU2Temp()==7){
			sensors.setCpu2CoreVoltage((byte)0);
			sensors.setVDIMMEFVoltage((byte)0);
			sensors.setVDIMMGHVoltage((byte)0);
		}
		
		//voltage
		addRaw(toIcon(sensors.checkCpu1CoreVoltage()),"CPU1 Vcore",d2StrV(sensors.getCpu1CoreVoltageFormula()),d2StrV(sensors.getCpu1CoreVoltageLowLimit()),d2StrV(sensors.getCpu1CoreVoltageHighLimit()));
		addRaw(toIcon(sensors.checkCpu2CoreVoltage()),"CPU2 Vcore",d2StrV(sensors.getCpu2CoreVoltageFormula()),d2StrV(sensors.getCpu2CoreVoltageLowLimit()),d2StrV(sensors.getCpu2CoreVoltageHighLimit()));
		// The four DIMM supply rows all share one limit pair from getDIMMVoltageLowLimit and
		// getDIMMVoltageHighLimit. A limit change therefore affects all four rows at once.
		addRaw(toIcon(sensors.checkVDIMMABVoltage()),"DIMM AB voltage",d2StrV(sensors.getVDIMMABVoltageFormula()),d2StrV(sensors.getDIMMVoltageLowLimit()),d2StrV(sensors.getDIMMVoltageHighLimit()));
		addRaw(toIcon(sensors.checkVDIMMCDVoltage()),"DIMM CD voltage",d2StrV(sensors.getVDIMMCDVoltageFormula()),d2StrV(sensors.getDIMMVoltageLowLimit()),d2StrV(sensors.getDIMMVoltageHighLimit()));
		addRaw(toIcon(sensors.checkVDIMMEFVoltage()),"DIMM EF voltage",d2StrV(sensors.getVDIMMEFVoltageFormula()),d2StrV(sensors.getDIMMVoltageLowLimit()),d2StrV(sensors.getDIMMVoltageHighLimit()));
		addRaw(toIcon(sensors.checkVDIMMGHVoltage()),"DIMM GH voltage",d2StrV(sensors.getVDIMMGHVoltageFormula()),d2StrV(sensors.getDIMMVoltageLowLimit()),d2StrV(sensors.getDIMMVoltageHighLimit()));
		// The 1.1V and CPU VTT rows are outside the zeroing block, so a cleared CPU does not
		// change them.
		addRaw(toIcon(sensors.checkV1p1()),"1.1V",d2StrV(sensors.getV1p1Formula()),d2StrV(sensors.getV1p1LowLimit()),d2StrV(sensors.getV1p1HighLimit()));	
		addRaw(toIcon(sensors.checkCPUVTT()),"CPU VTT",d2StrV(sensors.getV1p2Formula()),d2StrV(sensors.getCPUVTTLowLimit()),d2StrV(sensors.getCPUVTTHighLimit()));
		addRaw(toIcon(sensors.checkV1p5()),"1.5V",d2StrV(sensors.getV1p5Formula()),d2StrV(sensors.getV1p5LowLimit()),d2StrV(sensors.getV1p5HighLimit()));
		addRaw(toIcon(sensors.checkV3p3()),"3.3V",d2StrV(sensors.getV3p3Formula()),d2StrV(sensors.getV3p3LowLimit()),d2StrV(sensors.getV3p3HighLimit()));
		addRaw(toIcon(sensors.checkV3p3sb()),"3.3VSB",d2StrV(sensors.getV3p3sbFormula()),d2StrV(sensors.getV3p3sbLowLimit()),d2StrV(sensors.getV3p3sbHighLimit()));
		addRaw(toIcon(sensors.checkV5()),"5V",d2StrV(sensors.getV5Formula()),d2StrV(sensors.getV5LowLimit()),d2StrV(sensors.getV5HighLimit()));
		addRaw(toIcon(sensors.checkV12()),"12V",d2StrV(sensors.getV12Formula()),d2StrV(sensors.getV12LowLimit()),d2StrV(sensors.getV12HighLimit()));
		// Battery voltage is the last voltage row; d2StrV formats its reading and both limits.
		addRaw(toIcon(sensors.checkBatteryVoltage()),"VBAT",d2StrV(sensors.getBatteryVoltageFormula()),d2StrV(sensors.getBatteryVoltageLowLimit()),d2StrV(sensors.getBatteryVoltageHighLimit()));

		//DIMM
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmA1Temp())),"DIMM_A1","" + showCandFForDIMM(sensors.getDimmA1Temp()),"N/A","" + showCandF((byte)85));
		// Each DIMM row's icon comes from checkDIMMTemp applied to that slot's reading. The high
		// limit is always showCandF of the byte 85, the same for all eight slots.
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmB1Temp())),"DIMM_B1","" + showCandFForDIMM(sensors.getDimmB1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmC1Temp())),"DIMM_C1","" + showCandFForDIMM(sensors.getDimmC1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmD1Temp())),"DIMM_D1","" + showCandFForDIMM(sensors.getDimmD1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmE1Temp())),"DIMM_E1","" + showCandFForDIMM(sensors.getDimmE1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmF1Temp())),"DIMM_F1","" + showCandFForDIMM(sensors.getDimmF1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmG1Temp())),"DIMM_G1","" + showCandFForDIMM(sensors.getDimmG1Temp()),"N/A","" + showCandF((byte)85));
		// Slot H1 closes the table; adding a slot means adding another row of the same form here.
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmH1Temp())),"DIMM_H1","" + showCandFForDIMM(sensors.getDimmH1Temp()),"N/A","" + showCandF((byte)85));
	}

}
