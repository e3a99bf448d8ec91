/*
 * Fills a sensor table with rows for an MB_BHQIE_SensorEntity through the inherited addRaw,
 * toIcon, showCandF and d2StrV. Rows go in a fixed order: five temperatures, four core voltages,
 * then six supply rails. There are no DIMM rows. Before the voltage rows it may zero core voltages
 * in the entity, so the call changes the entity as well as the table.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_BHQIE_SensorEntity;

import javax.swing.JTable;

public class MB_BHQIE_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

    public MB_BHQIE_SensorTableUIHelper(JTable jTable, TableSorter ts) {
        super(jTable, ts);
    }

    /**
     * Passing any other entity type fails at the cast with ClassCastException, before anything is
     * added.
     */
    public void createTable(AbstractMBSensorEntity e) {
        MB_BHQIE_SensorEntity s = (MB_BHQIE_SensorEntity) e;

        // All five temperature rows use showCandF for the reading and the high limit. The fourth
        // argument is always the literal "N/A", so temperatures show no low limit.
        addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", "" + showCandF(s.getRemoteCPU1Temp()), "N/A", "" + showCandF(s.getRemoteCPU1TempHighLimit()));
        addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", "" + showCandF(s.getRemoteCPU2Temp()), "N/A", "" + showCandF(s.getRemoteCPU2TempHighLimit()));
        addRaw(toIcon(s.checkRemoteCPU3Temp()), "CPU3 Temp", "" + showCandF(s.getRemoteCPU3Temp()), "N/A", "" + showCandF(s.getRemoteCPU3TempHighLimit()));
        addRaw(toIcon(s.checkRemoteCPU4Temp()), "CPU4 Temp", "" + showCandF(s.getRemoteCPU4Temp()), "N/A", "" + showCandF(s.getRemoteCPU4TempHighLimit()));
        addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // A CPU whose temperature reading is 0 has only its core voltage set to 0. These writes
        // must come before the Vcore rows, which are built from the entity afterwards. For
        // example, CPU3 at 0 zeroes CPU3's core voltage only.
        if (s.getRemoteCPU1Temp() == 0) s.setCpu1CoreVoltage((byte) 0);
        if (s.getRemoteCPU2Temp() == 0) s.setCpu2CoreVoltage((byte) 0);
        if (s.getRemoteCPU3Temp() == 0) s.setCpu3CoreVoltage((byte) 0);
        if (s.getRemoteCPU4Temp() == 0) s.setCpu4CoreVoltage((byte) 0);

        addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpu1CoreVoltageLowLimit()), d2StrV(s.getCpu1CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpu2CoreVoltageLowLimit()), d2StrV(s.getCpu2CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu3CoreVoltage()), "CPU3 Vcore", d2StrV(s.getCpu3CoreVoltageFormula()), d2StrV(s.getCpu3CoreVoltageLowLimit()), d2StrV(s.getCpu3CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu4CoreVoltage()), "CPU4 Vcore", d2StrV(s.getCpu4CoreVoltageFormula()), d2StrV(s.getCpu4CoreVoltageLowLimit()), d2StrV(s.getCpu4CoreVoltageHighLimit()));
        // The rails are 1.1V, 3.3V, 3.3VSB, 5V, 12V and VBAT, each showing the reading with low
        // and high limits through d2StrV. There is no 5VSB row.
        addRaw(toIcon(s.checkV1p1()), "1.1V", d2StrV(s.getV1p1Formula()), d2StrV(s.getV1p1LowLimit()), d2StrV(s.getV1p1HighLimit()));
        addRaw(toIcon(s.checkV3p3()), "3.3V", d2StrV(s.getV3p3Formula()), d2StrV(s.getV3p3LowLimit()), d2StrV(s.getV3p3HighLimit()));
        addRaw(toIcon(s.checkV3sb()), "3.3VSB", d2StrV(s.getV3sbFormula()), d2StrV(s.getV3sbLowLimit()), d2StrV(s.getV3sbHighLimit()));
        addRaw(toIcon(s.checkV5()), "5V", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));
        addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));
        addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));
    }

}
