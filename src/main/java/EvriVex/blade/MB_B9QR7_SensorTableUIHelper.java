/*
 * Fills the sensor table for the MB_B9QR7 board by casting the entity to MB_B9QR7_SensorEntity and
 * adding one row per sensor through the inherited addRaw. Each row carries a status icon, a label,
 * the reading and its low and high limits. Rows come in a fixed order: four CPU, system,
 * peripheral, PCH and sixteen DIMM temperatures, then four CPU core voltages, four DIMM-bank
 * voltages, six board voltages and power. Between the temperature and voltage rows it writes zeros
 * into the entity's core and DIMM voltages for any CPU whose temperature reads 0x07, so the entity
 * passed in is changed as a side effect.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B9QR7_SensorEntity;

import javax.swing.JTable;

/**
 * Keeps the constructor and inherited row helpers of MB_B7DBE_SensorTableUIHelper and overrides
 * only createTable.
 */
public class MB_B9QR7_SensorTableUIHelper extends MB_B7DBE_SensorTableUIHelper {

    public MB_B9QR7_SensorTableUIHelper(JTable jTable, TableSorter ts) {
        super(jTable, ts);
    }

    @Override
    public void createTable(AbstractMBSensorEntity entity) {

        // The cast throws ClassCastException for any other AbstractMBSensorEntity subtype, so this
        // helper must only be given MB_B9QR7 entities.
        MB_B9QR7_SensorEntity s = (MB_B9QR7_SensorEntity) entity;

        // CPU Temps
        // CPU1
        addRaw(toIcon(s.checkRemoteCPU1Temp()), "CPU1 Temp", s.showCandF(s.getRemoteCPU1Temp()), "N/A", "" + showCandF(s.getCpu1TempLimit()));

        // CPU2
        addRaw(toIcon(s.checkRemoteCPU2Temp()), "CPU2 Temp", s.showCandF(s.getRemoteCPU2Temp()), "N/A", "" + showCandF(s.getCpu2TempLimit()));

        // CPU3
        addRaw(toIcon(s.checkRemoteCPU3Temp()), "CPU3 Temp", s.showCandF(s.getRemoteCPU3Temp()), "N/A", "" + showCandF(s.getCpu3TempLimit()));

        // CPU4
        addRaw(toIcon(s.checkRemoteCPU4Temp()), "CPU4 Temp", s.showCandF(s.getRemoteCPU4Temp()), "N/A", "" + showCandF(s.getCpu4TempLimit()));

        // System Temps
        addRaw(toIcon(s.checkSystemTemp()), "System Temp", "" + showCandF(s.getSystemTemp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // The Peripheral row shows getSystem2Temp but reuses getSystemTempHighLimit, so both
        // system rows show the same high limit.
        addRaw(toIcon(s.checkSystemTemp2()), "Peripheral", "" + showCandF(s.getSystem2Temp()), "N/A", "" + showCandF(s.getSystemTempHighLimit()));

        // The PCH reading and limit go through the entity's own showCandF, not the inherited one
        // used by the system rows above.
        addRaw(toIcon(s.checkPCHTemp()), "PCH Temp", s.showCandF(s.getPchTemp()), "N/A", "" + s.showCandF(s.getPCHTempHighLimit()));

        // DIMM Temps
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmA1Temp())), "DIMM A1 Temp", showCandF(s.getDimmA1Temp()), "N/A", "" + showCandF((byte) 85));
        // Every DIMM row, A1 included, shows a fixed limit of (byte) 85 through showCandF. That
        // limit is not read from the entity, so it stays the same whatever checkDIMMTemp compares
        // against.
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmB1Temp())), "DIMM B1 Temp", showCandF(s.getDimmB1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmC1Temp())), "DIMM C1 Temp", showCandF(s.getDimmC1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmD1Temp())), "DIMM D1 Temp", showCandF(s.getDimmD1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmE1Temp())), "DIMM E1 Temp", showCandF(s.getDimmE1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmF1Temp())), "DIMM F1 Temp", showCandF(s.getDimmF1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmG1Temp())), "DIMM G1 Temp", showCandF(s.getDimmG1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmH1Temp())), "DIMM H1 Temp", showCandF(s.getDimmH1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmI1Temp())), "DIMM I1 Temp", showCandF(s.getDimmI1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmJ1Temp())), "DIMM J1 Temp", showCandF(s.getDimmJ1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmK1Temp())), "DIMM K1 Temp", showCandF(s.getDimmK1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmL1Temp())), "DIMM L1 Temp", showCandF(s.getDimmL1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmM1Temp())), "DIMM M1 Temp", showCandF(s.getDimmM1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmN1Temp())), "DIMM N1 Temp", showCandF(s.getDimmN1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmO1Temp())), "DIMM O1 Temp", showCandF(s.getDimmO1Temp()), "N/A", "" + showCandF((byte) 85));
        addRaw(toIcon(s.checkDIMMTemp(s.getDimmP1Temp())), "DIMM P1 Temp", showCandF(s.getDimmP1Temp()), "N/A", "" + showCandF((byte) 85));

        // These checks must run after the temperature rows and before the voltage rows. Zeroing
        // here makes the Vcore and DIMM-voltage rows below, and their status icons, use the zeroed
        // values. For example, CPU3 reading 0x07 zeroes Cpu3CoreVoltage and VDIMM3Voltage, which
        // feed the CPU3 Vcore and DIMM IJKL rows.
        if (s.getRemoteCPU1Temp() == 0x07) {
            s.setCpu1CoreVoltage((byte) 0x0);
            s.setVDIMM1Voltage((byte) 0x0);
        }
        if (s.getRemoteCPU2Temp() == 0x07) {
            s.setCpu2CoreVoltage((byte) 0x0);
            s.setVDIMM2Voltage((byte) 0x0);
        }
        if (s.getRemoteCPU3Temp() == 0x07) {
            s.setCpu3CoreVoltage((byte) 0x0);
            s.setVDIMM3Voltage((byte) 0x0);
        }
        if (s.getRemoteCPU4Temp() == 0x07) {
            s.setCpu4CoreVoltage((byte) 0x0);
            s.setVDIMM4Voltage((byte) 0x0);
        }

        // CPU Vcore
        addRaw(toIcon(s.checkCpu1CoreVoltage()), "CPU1 Vcore", d2StrV(s.getCpu1CoreVoltageFormula()), d2StrV(s.getCpuCoreVoltageLowLimit()), d2StrV(s.getCpuCoreVoltageHighLimit()));
        // All four Vcore rows share one pair of core-voltage limits; only the reading and status
        // differ per CPU.
        addRaw(toIcon(s.checkCpu2CoreVoltage()), "CPU2 Vcore", d2StrV(s.getCpu2CoreVoltageFormula()), d2StrV(s.getCpuCoreVoltageLowLimit()), d2StrV(s.getCpuCoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu3CoreVoltage()), "CPU3 Vcore", d2StrV(s.getCpu3CoreVoltageFormula()), d2StrV(s.getCpuCoreVoltageLowLimit()), d2StrV(s.getCpuCoreVoltageHighLimit()));
        addRaw(toIcon(s.checkCpu4CoreVoltage()), "CPU4 Vcore", d2StrV(s.getCpu4CoreVoltageFormula()), d2StrV(s.getCpuCoreVoltageLowLimit()), d2StrV(s.getCpuCoreVoltageHighLimit()));

        // DIMM Voltages
        addRaw(toIcon(s.checkVDIMM1Voltage()), "DIMM ABCD voltage", d2StrV(s.getVDIMM1VoltageFormula()), d2StrV(s.getDIMMVoltageLowLimit()), d2StrV(s.getDIMMVoltageHighLimit()));
        // VDIMM1 to VDIMM4 map to banks ABCD, EFGH, IJKL and MNOP, all checked against the same
        // DIMM voltage limits.
        addRaw(toIcon(s.checkVDIMM2Voltage()), "DIMM EFGH voltage", d2StrV(s.getVDIMM2VoltageFormula()), d2StrV(s.getDIMMVoltageLowLimit()), d2StrV(s.getDIMMVoltageHighLimit()));
        addRaw(toIcon(s.checkVDIMM3Voltage()), "DIMM IJKL voltage", d2StrV(s.getVDIMM3VoltageFormula()), d2StrV(s.getDIMMVoltageLowLimit()), d2StrV(s.getDIMMVoltageHighLimit()));
        addRaw(toIcon(s.checkVDIMM4Voltage()), "DIMM MNOP voltage", d2StrV(s.getVDIMM4VoltageFormula()), d2StrV(s.getDIMMVoltageLowLimit()), d2StrV(s.getDIMMVoltageHighLimit()));

        // Other voltages
        addRaw(toIcon(s.checkV1p2()), "CPU VTT", d2StrV(s.getV1p2Formula()), d2StrV(s.getV1p2LowLimit()), d2StrV(s.getV1p2HighLimit()));
        addRaw(toIcon(s.checkV3p3()), "3.3V", d2StrV(s.getV3p3Formula()), d2StrV(s.getV3p3LowLimit()), d2StrV(s.getV3p3HighLimit()));
        addRaw(toIcon(s.checkV3p3sb()), "3.3VSB", d2StrV(s.getV3p3sbFormula()), d2StrV(s.getV3p3sbLowLimit()), d2StrV(s.getV3p3sbHighLimit()));
        addRaw(toIcon(s.checkV5()), "5V", d2StrV(s.getV5Formula()), d2StrV(s.getV5LowLimit()), d2StrV(s.getV5HighLimit()));
        addRaw(toIcon(s.checkV12()), "12V", d2StrV(s.getV12Formula()), d2StrV(s.getV12LowLimit()), d2StrV(s.getV12HighLimit()));
        // The power row after VBAT uses the literal "0" as its low limit. Its high limit is the
        // raw getPowerHighLimit value concatenated as text, without d2StrV.
        addRaw(toIcon(s.checkBatteryVoltage()), "VBAT", d2StrV(s.getBatteryVoltageFormula()), d2StrV(s.getBatteryVoltageLowLimit()), d2StrV(s.getBatteryVoltageHighLimit()));

        // Power Consumption
        addRaw(toIcon(s.checkPower()), "Power Consumption", d2StrV(s.getPwr()), "0", "" + s.getPowerHighLimit());
    }
}
