/*
 * Fills the sensor table for the MB_BHDME board with one addRaw row per sensor. It adds two CPU
 * temperatures and the system temperature with their high limits, then two CPU core voltages and
 * six board voltages. A CPU temperature of zero makes it overwrite that CPU's core voltage in the
 * entity with zero before the Vcore rows are built.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_BHDME_SensorEntity;

import javax.swing.JTable;

public class MB_BHDME_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

    public MB_BHDME_SensorTableUIHelper(JTable jTable, TableSorter ts) {
        super(jTable, ts);
    }

    @Override
    public void createTable(AbstractMBSensorEntity entity) {

        // Throws ClassCastException if the entity is not an MB_BHDME_SensorEntity.
        MB_BHDME_SensorEntity s = (MB_BHDME_SensorEntity) entity;

        // CPU Temperature
        addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", "" + showCandF(s.getRemoteCPU1Temp()), "N/A", "" + showCandF(s.getRemoteCPU1TempHighLimit()));

        // Both CPU rows take their high limit from the entity through the inherited showCandF,
        // with N/A as the low limit.
        addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", "" + showCandF(s.getRemoteCPU2Temp()), "N/A", "" + showCandF(s.getRemoteCPU2TempHighLimit()));

        // System Temp
        addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // Here the trigger is a temperature of 0x0, and only the core voltage is zeroed. For
        // example, CPU2 at 0 makes the CPU2 Vcore row below read zero.
        if (s.getRemoteCPU1Temp() == 0x0) {
            s.setCpu1CoreVoltage((byte) 0x0);
        }
        if (s.getRemoteCPU2Temp() == 0x0) {
            s.setCpu2CoreVoltage((byte) 0x0);
        }

        // CPU and board voltages
        addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpu1CoreVoltageLowLimit()), d2StrV(s.getCpu1CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpu2CoreVoltageLowLimit()), d2StrV(s.getCpu2CoreVoltageHighLimit()));

        addRaw(toIcon(s.checkV1p2()), "1.2V", d2StrV(s.getV1p2Formula()), d2StrV(s.getV1p2LowLimit()), d2StrV(s.getV1p2HighLimit()));

        addRaw(toIcon(s.checkV3p3()), "3.3V", d2StrV(s.getV3p3Formula()), d2StrV(s.getV3p3LowLimit()), d2StrV(s.getV3p3HighLimit()));

        addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));

        addRaw(toIcon(s.checkV5()), "5V", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));

        addRaw(toIcon(s.checkV5sb()), "5VSB", d2StrV(s.getV5sbFormula()), d2StrV(s.getV5sbLowLimit()), d2StrV(s.getV5sbHighLimit()));

        addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));
	}
}
