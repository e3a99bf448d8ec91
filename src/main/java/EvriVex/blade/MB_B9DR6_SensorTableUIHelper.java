/*
 * Fills a sensor table for one board model. createTable casts the generic sensor entity to
 * MB_B9DR6_SensorEntity and appends one row per reading through the inherited addRaw. Each row
 * holds a status icon from the entity's check method, a label, the formatted reading, a low-limit
 * column and a high-limit column. Five temperature rows come first, then fifteen voltage rows,
 * then sixteen DIMM temperature rows. Between the temperature and voltage rows the method may zero
 * some of the entity's voltages, so one call reads the entity's state, changes it and reads it
 * again.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B9DR6_SensorEntity;

import javax.swing.JTable;

/**
 * Adds no fields. The table, the sorter and the row helpers (addRaw, toIcon, showCandF,
 * showCandFForDIMM, d2StrV) all come from MB_B7DBE_SensorTableUIHelper, since none of them is
 * declared here.
 */
public class MB_B9DR6_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper
{
	/**
	 * Hands the JTable and TableSorter straight to the parent constructor and keeps nothing of its
	 * own.
	 */
	public MB_B9DR6_SensorTableUIHelper(JTable  jTable, TableSorter ts)
	{
		super(jTable, ts);
	}
	
	/**
	 * The cast below throws ClassCastException for any entity that is not an
	 * MB_B9DR6_SensorEntity, and it does so before any row is added, so callers must pair this
	 * helper with that entity type.
	 */
	public void createTable(AbstractMBSensorEntity sensor)
	{
		MB_B9DR6_SensorEntity _sensor  = (MB_B9DR6_SensorEntity) sensor;
		
		// Temperature rows pass the literal "N/A" in the fourth slot, the slot that voltage rows
		// fill from a low-limit getter, so these rows show only a high limit. Both CPU rows format
		// through the helper's inherited showCandF.
		addRaw( toIcon(_sensor.checkRemoteCPU1Temp()) , "CPU1 Temp",          showCandF(_sensor.getRemoteCPU1Temp()),"N/A","" +showCandF(_sensor.getCpu1TempLimit()));
		addRaw( toIcon(_sensor.checkRemoteCPU2Temp()) , "CPU2 Temp",          showCandF(_sensor.getRemoteCPU2Temp()),"N/A","" +showCandF(_sensor.getCpu2TempLimit()));
		// PCH is formatted through the entity's own showCandF for both the reading and the limit,
		// not through the helper's inherited one used by the rows around it.
		addRaw( toIcon(_sensor.checkPCHTemp()) , "PCH Temp",               _sensor.showCandF(_sensor.getPchTemp()),"N/A","" +_sensor.showCandF(_sensor.getStaticPCHTempHighLimit()));
		// The leading "" + turns the formatted value into a String, whatever showCandF returns.
		addRaw( toIcon(_sensor.checkSystemTemp()),"System Temp",         "" +showCandF(_sensor.getSystemTemp()),"N/A","" +showCandF(_sensor.getStaticSystemTempHighLimit()));
		// The Peripheral row reads getSystem2Temp but shows the same static system high limit as
		// the System Temp row above.
		addRaw( toIcon(_sensor.checkSystemTemp2()),"Peripheral",          "" +showCandF(_sensor.getSystem2Temp()),"N/A","" +showCandF(_sensor.getStaticSystemTempHighLimit()));
		
		// A CPU temperature of -127 clears the voltages tied to that CPU
		if(_sensor.getRemoteCPU1Temp() == -127)
		{
			_sensor.setCpu1CoreVoltage((byte) 0);
			_sensor.setVDIMMABVoltage((byte) 0);
			_sensor.setVDIMMCDVoltage((byte) 0);
		}
		// The same rule for CPU2 covers its core voltage and the DIMM EF and GH voltages. The two
		// checks are independent, so either, both or neither may apply.
		if(_sensor.getRemoteCPU2Temp() == -127)
		{
			_sensor.setCpu2CoreVoltage((byte) 0);
			_sensor.setVDIMMEFVoltage((byte) 0);
			_sensor.setVDIMMGHVoltage((byte) 0);
		}
		
		// Voltage rows pass every value, both limits included, through d2StrV. The reading comes
		// from the entity's Formula getter, while the set calls above take a raw byte.
		addRaw( toIcon(_sensor.checkCpu1CoreVoltage()),"CPU1 Vcore",          d2StrV(_sensor.getCpu1CoreVoltageFormula()),				d2StrV(_sensor.getCpu1CoreVoltageLowLimit()),				d2StrV(_sensor.getCpu1CoreVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkCpu2CoreVoltage()),"CPU2 Vcore",          d2StrV(_sensor.getCpu2CoreVoltageFormula()),				d2StrV(_sensor.getCpu2CoreVoltageLowLimit()),				d2StrV(_sensor.getCpu2CoreVoltageHighLimit()));
		// All four DIMM voltage rows share one pair of DIMM limit getters, so changing those
		// getters moves every DIMM voltage row together.
		addRaw( toIcon(_sensor.checkVDIMMABVoltage()),"DIMM AB voltage",       d2StrV(_sensor.getVDIMMABVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMCDVoltage()),"DIMM CD voltage",       d2StrV(_sensor.getVDIMMCDVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMEFVoltage()),"DIMM EF voltage",       d2StrV(_sensor.getVDIMMEFVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMGHVoltage()),"DIMM GH voltage",       d2StrV(_sensor.getVDIMMGHVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkV1p1()),"1.1V",                       d2StrV(_sensor.getV1p1Formula()),							d2StrV(_sensor.getV1p1LowLimit()),							d2StrV(_sensor.getV1p1HighLimit()));
		// CPU VTT takes its reading from getV1p2Formula and its limits from the CPUVTT getters.
		addRaw( toIcon(_sensor.checkCPUVTT()),"CPU VTT",                     d2StrV(_sensor.getV1p2Formula()),							d2StrV(_sensor.getCPUVTTLowLimit()),						d2StrV(_sensor.getCPUVTTHighLimit()));
		addRaw( toIcon(_sensor.checkV1p5()),"1.5V",                       d2StrV(_sensor.getV1p5Formula()),							d2StrV(_sensor.getV1p5LowLimit()),							d2StrV(_sensor.getV1p5HighLimit()));
		addRaw( toIcon(_sensor.checkV3p3()),"3.3V",                       d2StrV(_sensor.getV3p3Formula()),							d2StrV(_sensor.getV3p3LowLimit()),							d2StrV(_sensor.getV3p3HighLimit()));
		addRaw( toIcon(_sensor.checkV3p3sb()),"3.3VSB",                     d2StrV(_sensor.getV3p3sbFormula()),						d2StrV(_sensor.getV3p3sbLowLimit()),						d2StrV(_sensor.getV3p3sbHighLimit()));
		addRaw( toIcon(_sensor.checkV5()),"5V",                         d2StrV(_sensor.getV5Formula()),							d2StrV(_sensor.getV5LowLimit()),							d2StrV(_sensor.getV5HighLimit()));
		addRaw( toIcon(_sensor.checkV5sb()),"5VSB",                       d2StrV(_sensor.getV5sbFormula()),							d2StrV(_sensor.getV5sbLowLimit()),							d2StrV(_sensor.getV5sbHighLimit()));
		addRaw( toIcon(_sensor.checkV12()),"12V",                        d2StrV(_sensor.getV12Formula()),							d2StrV(_sensor.getV12LowLimit()),							d2StrV(_sensor.getV12HighLimit()));
		addRaw( toIcon(_sensor.checkBatteryVoltage()),"VBAT",                           d2StrV(_sensor.getBatteryVoltageFormula()),				d2StrV(_sensor.getBatteryVoltageLowLimit()),				d2StrV(_sensor.getBatteryVoltageHighLimit()));
		
		
		// Each DIMM row is checked by the shared checkDIMMTemp with that slot's reading and
		// formatted by showCandFForDIMM. Every DIMM row shows the same fixed high limit, byte 0x55
		// (85), not a value read from the entity, so changing that limit means editing all sixteen
		// lines.
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmA1Temp())),"DIMM A1 Temp",              "" +showCandFForDIMM(_sensor.getDimmA1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmA2Temp())),"DIMM A2 Temp",              "" +showCandFForDIMM(_sensor.getDimmA2Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmB1Temp())),"DIMM B1 Temp",              "" +showCandFForDIMM(_sensor.getDimmB1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmB2Temp())),"DIMM B2 Temp",              "" +showCandFForDIMM(_sensor.getDimmB2Temp()),"N/A","" +showCandF((byte)0x55));		
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmC1Temp())),"DIMM C1 Temp",              "" +showCandFForDIMM(_sensor.getDimmC1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmC2Temp())),"DIMM C2 Temp",              "" +showCandFForDIMM(_sensor.getDimmC2Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmD1Temp())),"DIMM D1 Temp",              "" +showCandFForDIMM(_sensor.getDimmD1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmD2Temp())),"DIMM D2 Temp",              "" +showCandFForDIMM(_sensor.getDimmD2Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmE1Temp())),"DIMM E1 Temp",              "" +showCandFForDIMM(_sensor.getDimmE1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmE2Temp())),"DIMM E2 Temp",              "" +showCandFForDIMM(_sensor.getDimmE2Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmF1Temp())),"DIMM F1 Temp",              "" +showCandFForDIMM(_sensor.getDimmF1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmF2Temp())),"DIMM F2 Temp",              "" +showCandFForDIMM(_sensor.getDimmF2Temp()),"N/A","" +showCandF((byte)0x55));		
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmG1Temp())),"DIMM G1 Temp",              "" +showCandFForDIMM(_sensor.getDimmG1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmG2Temp())),"DIMM G2 Temp",              "" +showCandFForDIMM(_sensor.getDimmG2Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmH1Temp())),"DIMM H1 Temp",              "" +showCandFForDIMM(_sensor.getDimmH1Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getDimmH2Temp())),"DIMM H2 Temp",              "" +showCandFForDIMM(_sensor.getDimmH2Temp()),"N/A","" +showCandF((byte)0x55));
		
	}
}
