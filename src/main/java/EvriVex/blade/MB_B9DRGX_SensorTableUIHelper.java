/*
 * Builds the sensor table for a board model with GPU sensors. createTable casts the entity to
 * MB_B9DRGX_SensorEntity and appends rows through the inherited addRaw: five temperatures,
 * fourteen voltages, three GPU temperatures and eight DIMM temperatures. Between the temperature
 * and voltage rows, the CPU readings decide whether some of the entity's voltages are zeroed
 * before those voltages are read for display.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B9DRGX_SensorEntity;

import javax.swing.JTable;

/**
 * Extends MB_B7DBE_SensorTableUIHelper directly, as the B9DR6 helper does, not the B9DR6 helper
 * itself, so changes to the B9DR6 rows do not reach this table.
 */
public class MB_B9DRGX_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper
{
	public MB_B9DRGX_SensorTableUIHelper(JTable  jTable, TableSorter ts)
	{
		super(jTable, ts);
	}
	
	/**
	 * The cast below throws ClassCastException for any entity that is not an
	 * MB_B9DRGX_SensorEntity, before any row is added.
	 */
	public void createTable(AbstractMBSensorEntity sensor)
	{
		MB_B9DRGX_SensorEntity _sensor  = (MB_B9DRGX_SensorEntity) sensor;
		
		// The CPU1, CPU2 and PCH readings are formatted by the entity's showCandF. The CPU limits
		// and both system rows use the helper's inherited one.
		addRaw( toIcon(_sensor.checkRemoteCPU1Temp()) , "CPU1 Temp",          _sensor.showCandF(_sensor.getRemoteCPU1Temp()),"N/A","" +showCandF(_sensor.getCpu1TempLimit()));
		addRaw( toIcon(_sensor.checkRemoteCPU2Temp()) , "CPU2 Temp",          _sensor.showCandF(_sensor.getRemoteCPU2Temp()),"N/A","" +showCandF(_sensor.getCpu2TempLimit()));
		addRaw( toIcon(_sensor.checkPCHTemp()) , "PCH Temp",               _sensor.showCandF(_sensor.getPchTemp()),"N/A","" +_sensor.showCandF(_sensor.getStaticPCHTempHighLimit()));
		addRaw( toIcon(_sensor.checkSystemTemp()),"System Temp",          "" +showCandF(_sensor.getSystemTemp()),"N/A","" +showCandF(_sensor.getStaticSystemTempHighLimit()));
		addRaw( toIcon(_sensor.checkSystemTemp2()),"Peripheral",           "" +showCandF(_sensor.getSystem2Temp()),"N/A","" +showCandF(_sensor.getStaticSystemTempHighLimit()));
		// A CPU temperature reading of 7 clears the voltages tied to that CPU
		if(_sensor.getRemoteCPU1Temp() == 7)
		{
			_sensor.setCpu1CoreVoltage((byte) 0);
			_sensor.setVDIMMABVoltage((byte) 0);
			_sensor.setVDIMMCDVoltage((byte) 0);
		}
		
		// This check is independent of the CPU1 check: a CPU2 reading of 7 on its own zeroes only
		// CPU2's core voltage and the DIMM EF and GH voltages.
		if(_sensor.getRemoteCPU2Temp() == 7)
		{
			_sensor.setCpu2CoreVoltage((byte) 0);
			_sensor.setVDIMMEFVoltage((byte) 0);
			_sensor.setVDIMMGHVoltage((byte) 0);
		}
		
		addRaw( toIcon(_sensor.checkCpu1CoreVoltage()),"CPU1 Vcore",          d2StrV(_sensor.getCpu1CoreVoltageFormula()),				d2StrV(_sensor.getCpu1CoreVoltageLowLimit()),				d2StrV(_sensor.getCpu1CoreVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkCpu2CoreVoltage()),"CPU2 Vcore",          d2StrV(_sensor.getCpu2CoreVoltageFormula()),				d2StrV(_sensor.getCpu2CoreVoltageLowLimit()),				d2StrV(_sensor.getCpu2CoreVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMABVoltage()),"DIMM AB voltage",       d2StrV(_sensor.getVDIMMABVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMCDVoltage()),"DIMM CD voltage",       d2StrV(_sensor.getVDIMMCDVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMEFVoltage()),"DIMM EF voltage",       d2StrV(_sensor.getVDIMMEFVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkVDIMMGHVoltage()),"DIMM GH voltage",       d2StrV(_sensor.getVDIMMGHVoltageFormula()),				d2StrV(_sensor.getDIMMVoltageLowLimit()),					d2StrV(_sensor.getDIMMVoltageHighLimit()));
		addRaw( toIcon(_sensor.checkV1p1()),"1.1V",                      d2StrV(_sensor.getV1p1Formula()),							d2StrV(_sensor.getV1p1LowLimit()),							d2StrV(_sensor.getV1p1HighLimit()));
		// CPU VTT takes its reading from getV1p2Formula and its limits from the CPUVTT getters.
		addRaw( toIcon(_sensor.checkCPUVTT()),"CPU VTT",                    d2StrV(_sensor.getV1p2Formula()),							d2StrV(_sensor.getCPUVTTLowLimit()),						d2StrV(_sensor.getCPUVTTHighLimit()));
		addRaw( toIcon(_sensor.checkV1p5()),"1.5V",                       d2StrV(_sensor.getV1p5Formula()),							d2StrV(_sensor.getV1p5LowLimit()),							d2StrV(_sensor.getV1p5HighLimit()));
		addRaw( toIcon(_sensor.checkV3p3()),"3.3V",                       d2StrV(_sensor.getV3p3Formula()),							d2StrV(_sensor.getV3p3LowLimit()),							d2StrV(_sensor.getV3p3HighLimit()));
		addRaw( toIcon(_sensor.checkV3p3sb()),"3.3VSB",                     d2StrV(_sensor.getV3p3sbFormula()),						d2StrV(_sensor.getV3p3sbLowLimit()),						d2StrV(_sensor.getV3p3sbHighLimit()));
		addRaw( toIcon(_sensor.checkV5()),"5V",                         d2StrV(_sensor.getV5Formula()),							d2StrV(_sensor.getV5LowLimit()),							d2StrV(_sensor.getV5HighLimit()));
		// No 5VSB row follows 5V here, so this table has fourteen voltage rows where the B9DR6
		// table has fifteen.
		addRaw( toIcon(_sensor.checkV12()),"12V",                        d2StrV(_sensor.getV12Formula()),							d2StrV(_sensor.getV12LowLimit()),							d2StrV(_sensor.getV12HighLimit()));
		addRaw( toIcon(_sensor.checkBatteryVoltage()),"VBAT",                           d2StrV(_sensor.getBatteryVoltageFormula()),				d2StrV(_sensor.getBatteryVoltageLowLimit()),				d2StrV(_sensor.getBatteryVoltageHighLimit()));
		// GPU rows format both the reading and the limit through the entity's showCandF. They take
		// the limit from per-GPU getters and put "N/A" in the low-limit slot.
		addRaw( toIcon(_sensor.checkGPU1Temp()),"GPU1 Temp",   _sensor.showCandF(_sensor.getGpu1Temp()),"N/A","" +_sensor.showCandF(_sensor.getGpu1TempLimit()));
		addRaw( toIcon(_sensor.checkGPU2Temp()),"GPU2 Temp",   _sensor.showCandF(_sensor.getGpu2Temp()),"N/A","" +_sensor.showCandF(_sensor.getGpu2TempLimit()));
		addRaw( toIcon(_sensor.checkGPU3Temp()),"GPU3 Temp",   _sensor.showCandF(_sensor.getGpu3Temp()),"N/A","" +_sensor.showCandF(_sensor.getGpu3TempLimit()));
		// DIMM readings come from P1_ and P2_ getters, one slot for each letter from A to H, eight
		// rows in all. Each row passes the same fixed high limit, byte 0x55 (85), to the helper's
		// showCandF.
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP1_DIMM_A1_Temp())),"DIMM A1 Temp",              "" +showCandFForDIMM(_sensor.getP1_DIMM_A1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP1_DIMM_B1_Temp())),"DIMM B1 Temp",              "" +showCandFForDIMM(_sensor.getP1_DIMM_B1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP1_DIMM_C1_Temp())),"DIMM C1 Temp",              "" +showCandFForDIMM(_sensor.getP1_DIMM_C1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP1_DIMM_D1_Temp())),"DIMM D1 Temp",              "" +showCandFForDIMM(_sensor.getP1_DIMM_D1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP2_DIMM_E1_Temp())),"DIMM E1 Temp",              "" +showCandFForDIMM(_sensor.getP2_DIMM_E1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP2_DIMM_F1_Temp())),"DIMM F1 Temp",              "" +showCandFForDIMM(_sensor.getP2_DIMM_F1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP2_DIMM_G1_Temp())),"DIMM G1 Temp",              "" +showCandFForDIMM(_sensor.getP2_DIMM_G1_Temp()),"N/A","" +showCandF((byte)0x55));
		addRaw( toIcon(_sensor.checkDIMMTemp(_sensor.getP2_DIMM_H1_Temp())),"DIMM H1 Temp",              "" +showCandFForDIMM(_sensor.getP2_DIMM_H1_Temp()),"N/A","" +showCandF((byte)0x55));
		
	}
}
