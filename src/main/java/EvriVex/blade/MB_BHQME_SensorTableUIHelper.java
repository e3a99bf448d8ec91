/*
 * Fills a sensor table with rows for an MB_BHQME_SensorEntity through the inherited addRaw,
 * toIcon, showCandF and d2StrV. Rows go in a fixed order: five temperatures with high limits, four
 * core voltages, then six supply rails. Before the voltage rows it may zero core voltages in the
 * entity, so building the table also changes the entity.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_BHQME_SensorEntity;

import javax.swing.JTable;

public class MB_BHQME_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

    public MB_BHQME_SensorTableUIHelper(JTable jTable, TableSorter ts) {
        super(jTable, ts);
    }

    /**
     * The cast throws ClassCastException for any other entity type before a row is added.
     */
    public void createTable(AbstractMBSensorEntity e) {
        MB_BHQME_SensorEntity s = (MB_BHQME_SensorEntity) e;

        // Each temperature row shows the showCandF reading, "N/A" as the fourth argument and the
        // showCandF high limit.
        addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", "" + showCandF(s.getRemoteCPU1Temp()), "N/A", "" + showCandF(s.getRemoteCPU1TempHighLimit()));
        addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", "" + showCandF(s.getRemoteCPU2Temp()), "N/A", "" + showCandF(s.getRemoteCPU2TempHighLimit()));
        addRaw(toIcon(s.checkRemoteCPU3Temp()), "CPU3 Temp", "" + showCandF(s.getRemoteCPU3Temp()), "N/A", "" + showCandF(s.getRemoteCPU3TempHighLimit()));
        addRaw(toIcon(s.checkRemoteCPU4Temp()), "CPU4 Temp", "" + showCandF(s.getRemoteCPU4Temp()), "N/A", "" + showCandF(s.getRemoteCPU4TempHighLimit()));
        addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // A CPU with a temperature reading of 0 gets its core voltage set to 0, which the Vcore
        // rows then show. They read the entity only after these writes, so this block must not
        // move below them.
        if (s.getRemoteCPU1Temp() == 0) s.setCpu1CoreVoltage((byte) 0);
        if (s.getRemoteCPU2Temp() == 0) s.setCpu2CoreVoltage((byte) 0);
        if (s.getRemoteCPU3Temp() == 0) s.setCpu3CoreVoltage((byte) 0);
        if (s.getRemoteCPU4Temp() == 0) s.setCpu4CoreVoltage((byte) 0);

        addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpu1CoreVoltageLowLimit()), d2StrV(s.getCpu1CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpu2CoreVoltageLowLimit()), d2StrV(s.getCpu2CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu3CoreVoltage()), "CPU3 Vcore", d2StrV(s.getCpu3CoreVoltageFormula()), d2StrV(s.getCpu3CoreVoltageLowLimit()), d2StrV(s.getCpu3CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu4CoreVoltage()), "CPU4 Vcore", d2StrV(s.getCpu4CoreVoltageFormula()), d2StrV(s.getCpu4CoreVoltageLowLimit()), d2StrV(s.getCpu4CoreVoltageHighLimit()));

        // The rails run 1.2V, 3.3V, 12V, 5V, 5VSB, VBAT. In this order 12V comes before 5V, and
        // there is no 3.3VSB or 1.1V row.
        addRaw(toIcon(s.checkV1p2()), "1.2V", d2StrV(s.getV1p2Formula()), d2StrV(s.getV1p2LowLimit()), d2StrV(s.getV1p2HighLimit()));
        addRaw(toIcon(s.checkV3p3()), "3.3V", d2StrV(s.getV3p3Formula()), d2StrV(s.getV3p3LowLimit()), d2StrV(s.getV3p3HighLimit()));
        addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));
        addRaw(toIcon(s.checkV5()), "5V", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));
        addRaw(toIcon(s.checkV5sb()), "5VSB", d2StrV(s.getV5sbFormula()), d2StrV(s.getV5sbLowLimit()), d2StrV(s.getV5sbHighLimit()));
        addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));
    }

}
