/*
 * Builds the rows of a sensor table for one board model from that board's sensor entity. It uses
 * the table wiring and row helpers inherited from MB_B7DBE_SensorTableUIHelper and overrides only
 * createTable. Each row is one addRaw call taking a status icon made by toIcon from the entity's
 * check result, a label, the formatted reading, a low limit and a high limit. Rows are added in
 * three groups: board temperatures, then voltages, then DIMM temperatures. Between the temperature
 * and voltage groups the method can write zeros into the entity, so it changes the object its
 * caller passed in.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B9DRG_SensorEntity;

import javax.swing.JTable;

/**
 * Holds no fields of its own; all state lives in the parent, which receives the JTable and
 * TableSorter.
 */
public class MB_B9DRG_SensorTableUIHelper  extends
MB_B7DBE_SensorTableUIHelper{

	public MB_B9DRG_SensorTableUIHelper(JTable jTable, TableSorter ts) {
		super(jTable, ts);
	}

	/**
	 * The argument must be an MB_B9DRG_SensorEntity. Any other subtype makes the cast throw
	 * ClassCastException. A null argument passes the cast but fails at the first method call on
	 * sensors.
	 */
	@Override
	public void createTable(AbstractMBSensorEntity _sensors) {
		MB_B9DRG_SensorEntity sensors =(MB_B9DRG_SensorEntity)_sensors;
		
		//TEMP
		addRaw(toIcon(sensors.checkRemoteCPU1Temp()),"CPU1 Temp","" + sensors.showCandF(sensors.getRemoteCPU1Temp()),"N/A","" + showCandF(sensors.getCpu1TempLimit()));
		// Temperature rows have no low limit, so the fourth argument is the literal "N/A".
		// Prefixing "" turns whatever showCandF returns into a String for the table.
		addRaw(toIcon(sensors.checkRemoteCPU2Temp()),"CPU2 Temp","" + sensors.showCandF(sensors.getRemoteCPU2Temp()),"N/A","" + showCandF(sensors.getCpu2TempLimit()));
		addRaw(toIcon(sensors.checkGPU1Temp()),"GPU1 Temp","" + sensors.showCandF(sensors.getGpu1Temp()),"N/A","" + showCandF(sensors.getGpu1TempLimit()));
		addRaw(toIcon(sensors.checkGPU2Temp()),"GPU2 Temp","" + sensors.showCandF(sensors.getGpu2Temp()),"N/A","" + showCandF(sensors.getGpu2TempLimit()));

		// The System Temp and Peripheral rows both show getStaticSystemTempHighLimit as their high
		// limit. Changing that one value moves the shown limit for both rows.
		addRaw(toIcon(sensors.checkSystemTemp()),"System Temp","" + showCandF(sensors.getSystemTemp()),"N/A","" + showCandF(sensors.getStaticSystemTempHighLimit()));
		addRaw(toIcon(sensors.checkSystemTemp2()),"Peripheral","" + showCandF(sensors.getSystem2Temp()),"N/A","" + showCandF(sensors.getStaticSystemTempHighLimit()));
		addRaw(toIcon(sensors.checkPCHTemp()),"PCH Temp","" + sensors.showCandF(sensors.getPchTemp()),"N/A","" + sensors.showCandF(sensors.getStaticPCHTempHighLimit()));

		/*if cpu is absent, clean voltage reading*/
		if(sensors.getRemoteCPU1Temp()==7){
			// These setters run after the temperature rows and before any voltage row. The check
			// and formula calls below therefore see the zeros. If this block moved after the
			// voltage rows, those rows would be built from the values the entity held on entry.
			sensors.setCpu1CoreVoltage((byte)0);
			sensors.setVDDQP1Voltage((byte)0);	
			sensors.setVTTP1Voltage((byte)0);
		}
		if(sensors.getRemoteCPU2Temp()==7){
			// The second socket is tested separately, so either CPU's three voltages can be zeroed
			// while the other's stay untouched.
			sensors.setCpu2CoreVoltage((byte)0);
			sensors.setVDDQP2Voltage((byte)0);
			sensors.setVTTP2Voltage((byte)0);
		}
		
		//voltage
		addRaw(toIcon(sensors.checkCpu1CoreVoltage()),"CPU1 Vcore",d2StrV(sensors.getCpu1CoreVoltageFormula()),d2StrV(sensors.getCpu1CoreVoltageLowLimit()),d2StrV(sensors.getCpu1CoreVoltageHighLimit()));
		// Voltage rows fill both limit arguments, and d2StrV formats the reading and both limits
		// alike.
		addRaw(toIcon(sensors.checkCpu2CoreVoltage()),"CPU2 Vcore",d2StrV(sensors.getCpu2CoreVoltageFormula()),d2StrV(sensors.getCpu2CoreVoltageLowLimit()),d2StrV(sensors.getCpu2CoreVoltageHighLimit()));
		addRaw(toIcon(sensors.checkVDDQP1Voltage()),"VDDQP1 voltage",d2StrV(sensors.getVDDQP1VoltageFormula()),d2StrV(sensors.getVDDQP1VoltageLowLimit()),d2StrV(sensors.getVDDQP1VoltageHighLimit()));
		addRaw(toIcon(sensors.checkVDDQP2Voltage()),"VDDQP2 voltage",d2StrV(sensors.getVDDQP2VoltageFormula()),d2StrV(sensors.getVDDQP2VoltageLowLimit()),d2StrV(sensors.getVDDQP2VoltageHighLimit()));
		addRaw(toIcon(sensors.checkVTTP1Voltage()),"VTTP1 voltage",d2StrV(sensors.getVTTP1VoltageFormula()),d2StrV(sensors.getVTTP1VoltageLowLimit()),d2StrV(sensors.getVTTP1VoltageHighLimit()));
		addRaw(toIcon(sensors.checkVTTP2Voltage()),"VTTP2 voltage",d2StrV(sensors.getVTTP2VoltageFormula()),d2StrV(sensors.getVTTP2VoltageLowLimit()),d2StrV(sensors.getVTTP2VoltageHighLimit()));
		// The 1.5V, 3.3V, 3.3VSB, 5V, 12V and VBAT rows are not touched by the zeroing above,
		// whatever the CPU readings are.
		addRaw(toIcon(sensors.checkV1p5()),"1.5V",d2StrV(sensors.getV1p5Formula()),d2StrV(sensors.getV1p5LowLimit()),d2StrV(sensors.getV1p5HighLimit()));
		addRaw(toIcon(sensors.checkV3p3()),"3.3V",d2StrV(sensors.getV3p3Formula()),d2StrV(sensors.getV3p3LowLimit()),d2StrV(sensors.getV3p3HighLimit()));
		addRaw(toIcon(sensors.checkV3p3sb()),"3.3VSB",d2StrV(sensors.getV3p3sbFormula()),d2StrV(sensors.getV3p3sbLowLimit()),d2StrV(sensors.getV3p3sbHighLimit()));
		addRaw(toIcon(sensors.checkV5()),"5V",d2StrV(sensors.getV5Formula()),d2StrV(sensors.getV5LowLimit()),d2StrV(sensors.getV5HighLimit()));
		addRaw(toIcon(sensors.checkV12()),"12V",d2StrV(sensors.getV12Formula()),d2StrV(sensors.getV12LowLimit()),d2StrV(sensors.getV12HighLimit()));
		addRaw(toIcon(sensors.checkBatteryVoltage()),"VBAT",d2StrV(sensors.getBatteryVoltageFormula()),d2StrV(sensors.getBatteryVoltageLowLimit()),d2StrV(sensors.getBatteryVoltageHighLimit()));
		
		//DIMM
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmA1Temp())),"DIMM_A1","" + showCandFForDIMM(sensors.getDimmA1Temp()),"N/A","" + showCandF((byte)85));
		// DIMM readings go through showCandFForDIMM rather than showCandF. Every slot's high limit
		// is the same literal byte 85 rather than a getter, so changing it means editing all eight
		// rows. The status icon comes from checkDIMMTemp, which is handed the same reading that is
		// displayed.
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmB1Temp())),"DIMM_B1","" + showCandFForDIMM(sensors.getDimmB1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmC1Temp())),"DIMM_C1","" + showCandFForDIMM(sensors.getDimmC1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmD1Temp())),"DIMM_D1","" + showCandFForDIMM(sensors.getDimmD1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmE1Temp())),"DIMM_E1","" + showCandFForDIMM(sensors.getDimmE1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmF1Temp())),"DIMM_F1","" + showCandFForDIMM(sensors.getDimmF1Temp()),"N/A","" + showCandF((byte)85));
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmG1Temp())),"DIMM_G1","" + showCandFForDIMM(sensors.getDimmG1Temp()),"N/A","" + showCandF((byte)85));
		// Slots are listed A1 to H1, one row per getter, with no check for an empty slot in this
		// method.
		addRaw(toIcon(sensors.checkDIMMTemp(sensors.getDimmH1Temp())),"DIMM_H1","" + showCandFForDIMM(sensors.getDimmH1Temp()),"N/A","" + showCandF((byte)85));
	}

}
