/*
 * Fills the sensor table for the MB_BHDGT board from an MB_BHDGT_SensorEntity. It adds two CPU
 * temperatures and the system temperature, then two core voltages, two CPU DIMM voltages and nine
 * board voltages, one addRaw row each. Before the voltage rows it zeroes a CPU's core and DIMM
 * voltage in the entity when that CPU's temperature reads 0x07, so the later rows and icons use
 * the zeroed values.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_BHDGT_SensorEntity;

import javax.swing.JTable;

public class MB_BHDGT_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

    public MB_BHDGT_SensorTableUIHelper(JTable jTable, TableSorter ts) {
        super(jTable, ts);
    }

    @Override
    public void createTable(AbstractMBSensorEntity entity) {

        // Throws ClassCastException if the entity is not an MB_BHDGT_SensorEntity.
        MB_BHDGT_SensorEntity s = (MB_BHDGT_SensorEntity) entity;

        // CPU Temperature
        addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", s.showCPUTempString(s.getRemoteCPU1Temp()), "N/A", "N/A");

        // As with CPU1, the reading is formatted by the entity's showCPUTempString and both limit
        // columns read N/A. The status icon still comes from checkRemoteCPU2Temp.
        addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", s.showCPUTempString(s.getRemoteCPU2Temp()), "N/A", "N/A");

        // System Temp
        addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // Runs after the temperature rows and before the voltage rows. For example, CPU1 reading
        // 0x07 zeroes Cpu1CoreVoltage and Cpu1DIMMVoltage, which feed the CPU1 Vcore and CPU1 DIMM
        // voltage rows below.
        if (s.getRemoteCPU1Temp() == 0x07) {
            s.setCpu1CoreVoltage((byte) 0x0);
            s.setCpu1DIMMVoltage((byte) 0x0);
        }
        if (s.getRemoteCPU2Temp() == 0x07) {
            s.setCpu2CoreVoltage((byte) 0x0);
            s.setCpu2DIMMVoltage((byte) 0x0);
        }

        // CPU and DIMM Voltages
        addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpu1CoreVoltageLowLimit()), d2StrV(s.getCpu1CoreVoltageHighLimit()));
        // Each CPU reads its own low and high core-voltage limits rather than a shared pair.
        addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpu2CoreVoltageLowLimit()), d2StrV(s.getCpu2CoreVoltageHighLimit()));

        addRaw(toIcon(s.checkCPU1DIMMVoltage()), "CPU1 DIMM voltage", d2StrV(s.getCPU1DIMMVoltageFormula()), d2StrV(s.getCPU1DIMMVoltageLowLimit()), d2StrV(s.getCPU1DIMMVoltageHighLimit()));
        addRaw(toIcon(s.checkCPU2DIMMVoltage()), "CPU2 DIMM voltage", d2StrV(s.getCPU2DIMMVoltageFormula()), d2StrV(s.getCPU2DIMMVoltageLowLimit()), d2StrV(s.getCPU2DIMMVoltageHighLimit()));

        addRaw(toIcon(s.checkV1p1()), "1.1V", d2StrV(s.getV1p1Formula()), d2StrV(s.getV1p1LowLimit()), d2StrV(s.getV1p1HighLimit()));

        addRaw(toIcon(s.checkV1p2H1()), "1.2V H1", d2StrV(s.getV1p2H1Formula()), d2StrV(s.getV1p2H1LowLimit()), d2StrV(s.getV1p2H1HighLimit()));

        addRaw(toIcon(s.checkV1p2H2()), "1.2V H2", d2StrV(s.getV1p2H2Formula()), d2StrV(s.getV1p2H2LowLimit()), d2StrV(s.getV1p2H2HighLimit()));

        addRaw(toIcon(s.checkV3p3()), "3.3V", d2StrV(s.getV3p3Formula()), d2StrV(s.getV3p3LowLimit()), d2StrV(s.getV3p3HighLimit()));

        addRaw(toIcon(s.checkV3p3VSB()), "3.3VSB", d2StrV(s.getV3p3VSBFormula()), d2StrV(s.getV3p3VSBLowLimit()), d2StrV(s.getV3p3VSBHighLimit()));

        addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));

        addRaw(toIcon(s.checkV5()), "5V", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));

        addRaw(toIcon(s.checkV5sb()), "5VSB", d2StrV(s.getV5sbFormula()), d2StrV(s.getV5sbLowLimit()), d2StrV(s.getV5sbHighLimit()));

        addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));
	}
}
