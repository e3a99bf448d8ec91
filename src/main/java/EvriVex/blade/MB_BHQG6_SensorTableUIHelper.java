/*
 * Fills a sensor table with one row per reading of an MB_BHQG6_SensorEntity, using addRaw
 * inherited from the B7DBE helper. Each row holds a status icon built by toIcon from the entity's
 * check method, a label, the formatted reading and two limit columns. Only createTable is
 * overridden; the constructor and the formatting helpers (toIcon, showCandF, d2StrV) come from the
 * parent. Rows go in a fixed order: five temperatures, four core voltages, four DIMM voltages,
 * then seven supply rails. Between the temperature and voltage rows it writes into the entity, so
 * a call changes the entity as well as the table.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_BHQG6_SensorEntity;

import javax.swing.JTable;

public class MB_BHQG6_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

    public MB_BHQG6_SensorTableUIHelper(JTable jTable, TableSorter ts) {
        super(jTable, ts);
    }

    /**
     * The cast throws ClassCastException for any other entity type, before any row is added.
     */
    public void createTable(AbstractMBSensorEntity e) {
        MB_BHQG6_SensorEntity s = (MB_BHQG6_SensorEntity) e;

        // CPU temperatures are formatted by the entity's own showCPUTempString and put "N/A" in
        // both limit columns. The system temperature row instead goes through showCandF and shows
        // a high limit.
        addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", s.showCPUTempString(s.getRemoteCPU1Temp()), "N/A", "N/A");
        addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", s.showCPUTempString(s.getRemoteCPU2Temp()), "N/A", "N/A");
        addRaw(toIcon(s.checkRemoteCPU3Temp()), "CPU3 Temp", s.showCPUTempString(s.getRemoteCPU3Temp()), "N/A", "N/A");
        addRaw(toIcon(s.checkRemoteCPU4Temp()), "CPU4 Temp", s.showCPUTempString(s.getRemoteCPU4Temp()), "N/A", "N/A");
        // Prefixing "" turns whatever showCandF returns into the String handed to addRaw.
        addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // When a CPU's temperature reading is exactly 7, both its core and DIMM voltages are set
        // to 0 in the entity. This block must stay after the temperature rows and before the
        // voltage rows, so the voltage rows are built from the entity after the change. For
        // example, a CPU2 reading of 7 zeroes only CPU2's two voltages, while CPU1, CPU3 and CPU4
        // keep theirs.
        if (s.getRemoteCPU1Temp() == 7) {
            s.setCpu1CoreVoltage((byte) 0);
            s.setCpu1DIMMVoltage((byte) 0);
        }
        if (s.getRemoteCPU2Temp() == 7) {
            s.setCpu2CoreVoltage((byte) 0);
            s.setCpu2DIMMVoltage((byte) 0);
        }
        if (s.getRemoteCPU3Temp() == 7) {
            s.setCpu3CoreVoltage((byte) 0);
            s.setCpu3DIMMVoltage((byte) 0);
        }
        if (s.getRemoteCPU4Temp() == 7) {
            s.setCpu4CoreVoltage((byte) 0);
            s.setCpu4DIMMVoltage((byte) 0);
        }
        // Voltage rows pass the formula-derived reading and both limit getters through d2StrV, so
        // unlike the temperature rows they fill both limit columns.
        addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpu1CoreVoltageLowLimit()), d2StrV(s.getCpu1CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpu2CoreVoltageLowLimit()), d2StrV(s.getCpu2CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu3CoreVoltage()), "CPU3 Vcore", d2StrV(s.getCpu3CoreVoltageFormula()), d2StrV(s.getCpu3CoreVoltageLowLimit()), d2StrV(s.getCpu3CoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu4CoreVoltage()), "CPU4 Vcore", d2StrV(s.getCpu4CoreVoltageFormula()), d2StrV(s.getCpu4CoreVoltageLowLimit()), d2StrV(s.getCpu4CoreVoltageHighLimit()));

        addRaw(toIcon(s.checkCPU1DIMMVoltage()), "CPU1 DIMM Voltage", d2StrV(s.getCPU1DIMMVoltageFormula()), d2StrV(s.getCPU1DIMMVoltageLowLimit()), d2StrV(s.getCPU1DIMMVoltageHighLimit()));
        addRaw(toIcon(s.checkCPU2DIMMVoltage()), "CPU2 DIMM Voltage", d2StrV(s.getCPU2DIMMVoltageFormula()), d2StrV(s.getCPU2DIMMVoltageLowLimit()), d2StrV(s.getCPU2DIMMVoltageHighLimit()));
        addRaw(toIcon(s.checkCPU3DIMMVoltage()), "CPU3 DIMM Voltage", d2StrV(s.getCPU3DIMMVoltageFormula()), d2StrV(s.getCPU3DIMMVoltageLowLimit()), d2StrV(s.getCPU3DIMMVoltageHighLimit()));
        addRaw(toIcon(s.checkCPU4DIMMVoltage()), "CPU4 DIMM Voltage", d2StrV(s.getCPU4DIMMVoltageFormula()), d2StrV(s.getCPU4DIMMVoltageLowLimit()), d2StrV(s.getCPU4DIMMVoltageHighLimit()));

        // Supply rails are added as 1.1V, 3.3V, 3.3VSB, 5V, 5VSB, 12V, VBAT, which fixes their
        // initial row order.
        addRaw(toIcon(s.checkV1p1()), "1.1V", d2StrV(s.getV1p1Formula()), d2StrV(s.getV1p1LowLimit()), d2StrV(s.getV1p1HighLimit()));
        addRaw(toIcon(s.checkV3p3()), "3.3V", d2StrV(s.getV3p3Formula()), d2StrV(s.getV3p3LowLimit()), d2StrV(s.getV3p3HighLimit()));
        addRaw(toIcon(s.checkV3sb()), "3.3VSB", d2StrV(s.getV3sbFormula()), d2StrV(s.getV3sbLowLimit()), d2StrV(s.getV3sbHighLimit()));
        addRaw(toIcon(s.checkV5()), "5V", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));
        addRaw(toIcon(s.checkV5sb()), "5VSB", d2StrV(s.getV5sbFormula()), d2StrV(s.getV5sbLowLimit()), d2StrV(s.getV5sbHighLimit()));
        addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));
        addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));
    }

}
