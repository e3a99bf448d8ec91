/*
 * Holds one blade's sensor readings as a fixed array of DATA_SIZE bytes and turns them into
 * values, limits and status codes for display. A caller gets the subclass for a board from
 * create(mbModel), fills it with fromRaw or the single setters, and then reads through the
 * getters. Every getter goes back to the same raw array, through volts, lowLimit/highLimit,
 * checkVolts or checkTemp. Temperature and power getters hand back the raw byte, while voltage
 * getters convert with the NOMINAL table. Until fromRaw succeeds every byte is 0, so every
 * check...() method returns 2.
 */
package com.velvera.ipmi.blade;

/**
 * The sensor readings of one blade as the CMM reports them (IPMICMMOEMCommand.getBladeSensorData),
 * for the blade card's sensor table. One layout serves every board model: DATA_SIZE bytes, one
 * byte per reading at the offsets below (READING_NAMES gives their names, the BMC stand-in's seed
 * uses them); a board fills the readings it has. The subclass per board model (create(mbModel),
 * codes as in MBSensorTableUIHelperFactory) only picks the table layout.
 * <ul>
 * <li>temperatures: degrees C, unsigned; 0x81 = no reading (0 too). Boards mark an absent CPU in
 * its temperature byte (0x81, 7 or 0, depending on the board).</li>
 * <li>voltages: unsigned, 200 = the nominal voltage of the rail (NOMINAL): volts = raw * nominal /
 * 200; 0 = no reading. Limits are the nominal voltage minus and plus 10 per cent.</li>
 * <li>POWER: watts consumed (signed byte); PECI: non-zero when the CPU temperatures come from
 * PECI (one per CPU) instead of two core sensors per CPU.</li>
 * </ul>
 * check...() gives 0 ok, 1 out of its limit, 2 no reading.
 */
public abstract class AbstractMBSensorEntity {
    /**
     * Offsets 0..47 hold temperatures. Their NOMINAL entries are 0, so volts() on them yields 0,
     * and they are judged only by checkTemp against one of the *_TEMP_LIMIT constants.
     */
    public static final int CPU1_TEMP = 0;
    public static final int CPU2_TEMP = 1;
    public static final int CPU3_TEMP = 2;
    public static final int CPU4_TEMP = 3;
    public static final int SYSTEM_TEMP = 4;
    public static final int SYSTEM2_TEMP = 5;
    public static final int PCH_TEMP = 6;
    public static final int CPU1_VRM_TEMP = 7;
    public static final int CPU2_VRM_TEMP = 8;
    public static final int DIMM_AB_VRM_TEMP = 9;
    public static final int DIMM_CD_VRM_TEMP = 10;
    public static final int DIMM_EF_VRM_TEMP = 11;
    public static final int DIMM_GH_VRM_TEMP = 12;
    /**
     * The slot temperatures DIMM_A1_TEMP..DIMM_H2_TEMP (13..36) have no check of their own; a
     * caller passes the byte to checkDIMMTemp.
     */
    public static final int DIMM_A1_TEMP = 13;
    public static final int DIMM_B1_TEMP = 14;
    public static final int DIMM_C1_TEMP = 15;
    public static final int DIMM_D1_TEMP = 16;
    public static final int DIMM_E1_TEMP = 17;
    public static final int DIMM_F1_TEMP = 18;
    public static final int DIMM_G1_TEMP = 19;
    public static final int DIMM_H1_TEMP = 20;
    public static final int DIMM_I1_TEMP = 21;
    public static final int DIMM_J1_TEMP = 22;
    public static final int DIMM_K1_TEMP = 23;
    public static final int DIMM_L1_TEMP = 24;
    public static final int DIMM_M1_TEMP = 25;
    public static final int DIMM_N1_TEMP = 26;
    public static final int DIMM_O1_TEMP = 27;
    public static final int DIMM_P1_TEMP = 28;
    public static final int DIMM_A2_TEMP = 29;
    public static final int DIMM_B2_TEMP = 30;
    public static final int DIMM_C2_TEMP = 31;
    public static final int DIMM_D2_TEMP = 32;
    public static final int DIMM_E2_TEMP = 33;
    public static final int DIMM_F2_TEMP = 34;
    public static final int DIMM_G2_TEMP = 35;
    public static final int DIMM_H2_TEMP = 36;
    /**
     * GPU1..GPU3 are judged against GPU_TEMP_LIMIT (90) by checkGPU1Temp..checkGPU3Temp.
     */
    public static final int GPU1_TEMP = 37;
    public static final int GPU2_TEMP = 38;
    public static final int GPU3_TEMP = 39;
    public static final int HDD0_TEMP = 40;
    public static final int HDD1_TEMP = 41;
    public static final int HDD2_TEMP = 42;
    public static final int HDD3_TEMP = 43;
    public static final int HDD4_TEMP = 44;
    public static final int HDD5_TEMP = 45;
    public static final int IB_TEMP = 46;
    public static final int LSI_TEMP = 47;
    /**
     * Offsets 48..82 are voltages. Each has a non-zero NOMINAL entry, from 1.05 to 12.0, so
     * volts(), lowLimit() and highLimit() give real numbers only on these offsets.
     */
    public static final int CPU1_VCORE = 48;
    public static final int CPU2_VCORE = 49;
    public static final int CPU3_VCORE = 50;
    public static final int CPU4_VCORE = 51;
    public static final int CPU1_DIMM = 52;
    public static final int CPU2_DIMM = 53;
    public static final int CPU3_DIMM = 54;
    public static final int CPU4_DIMM = 55;
    /**
     * VDIMM1..VDIMM_GH (56..63) all carry 1.5 in NOMINAL, so each is judged against 1.35..1.65 V.
     */
    public static final int VDIMM1 = 56;
    public static final int VDIMM2 = 57;
    public static final int VDIMM3 = 58;
    public static final int VDIMM4 = 59;
    public static final int VDIMM_AB = 60;
    public static final int VDIMM_CD = 61;
    public static final int VDIMM_EF = 62;
    public static final int VDIMM_GH = 63;
    public static final int VDDQ_P1 = 64;
    public static final int VDDQ_P2 = 65;
    public static final int VTT_P1 = 66;
    public static final int VTT_P2 = 67;
    public static final int V1P05 = 68;
    public static final int V1P1 = 69;
    public static final int V1P2 = 70;
    public static final int V1P2_H1 = 71;
    public static final int V1P2_H2 = 72;
    public static final int V1P2_BMC = 73;
    public static final int V1P5 = 74;
    public static final int V1P5_PCH = 75;
    public static final int V1P8 = 76;
    public static final int V3P3 = 77;
    public static final int V3P3_SB = 78;
    public static final int V5 = 79;
    public static final int V5_SB = 80;
    public static final int V12 = 81;
    public static final int VBAT = 82;
    /**
     * POWER is read as a signed byte, so values 128..255 in the record come back negative from
     * getPwr, and checkPower counts them as out of limit.
     */
    public static final int POWER = 83;
    /**
     * The byte is kept as it arrives and is not checked against any limit.
     */
    public static final int PECI = 84;
    /**
     * DATA_SIZE is one past the last offset and also the length of raw; fromRaw refuses anything
     * shorter. A new reading needs DATA_SIZE raised and one more entry in both READING_NAMES and
     * NOMINAL, or NOMINAL[offset] in volts() throws ArrayIndexOutOfBoundsException.
     */
    public static final int DATA_SIZE = 85;

    /** the reading names by offset */
    public static final String[] READING_NAMES = { "CPU1Temp", "CPU2Temp", "CPU3Temp", "CPU4Temp", "SystemTemp", "System2Temp", "PCHTemp", "CPU1VRMTemp", "CPU2VRMTemp", "DIMMABVRMTemp", "DIMMCDVRMTemp", "DIMMEFVRMTemp", "DIMMGHVRMTemp", "DIMMA1Temp", "DIMMB1Temp", "DIMMC1Temp", "DIMMD1Temp", "DIMME1Temp", "DIMMF1Temp", "DIMMG1Temp", "DIMMH1Temp", "DIMMI1Temp", "DIMMJ1Temp", "DIMMK1Temp", "DIMML1Temp", "DIMMM1Temp", "DIMMN1Temp", "DIMMO1Temp", "DIMMP1Temp", "DIMMA2Temp", "DIMMB2Temp", "DIMMC2Temp", "DIMMD2Temp", "DIMME2Temp", "DIMMF2Temp", "DIMMG2Temp", "DIMMH2Temp", "GPU1Temp", "GPU2Temp", "GPU3Temp", "HDD0Temp", "HDD1Temp", "HDD2Temp", "HDD3Temp", "HDD4Temp", "HDD5Temp", "IBTemp", "LSITemp", "CPU1Vcore", "CPU2Vcore", "CPU3Vcore", "CPU4Vcore", "CPU1DIMM", "CPU2DIMM", "CPU3DIMM", "CPU4DIMM", "VDIMM1", "VDIMM2", "VDIMM3", "VDIMM4", "VDIMMAB", "VDIMMCD", "VDIMMEF", "VDIMMGH", "VDDQP1", "VDDQP2", "VTTP1", "VTTP2", "V1.05", "V1.1", "V1.2", "V1.2H1", "V1.2H2", "V1.2BMC", "V1.5", "V1.5PCH", "V1.8", "V3.3", "V3.3SB", "V5", "V5SB", "V12", "VBAT", "Power", "PECI" };
    /** the nominal voltage by offset (0: not a voltage) */
    public static final double[] NOMINAL = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1.2, 1.2, 1.2, 1.2, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5, 1.05, 1.05, 1.05, 1.1, 1.2, 1.2, 1.2, 1.2, 1.5, 1.5, 1.8, 3.3, 3.3, 5.0, 5.0, 12.0, 3.0, 0, 0 };

    /**
     * These temperature limits are in degrees C. A reading equal to its limit still counts as ok,
     * and only one above it makes checkTemp return 1. All of them are below 128, so they read the
     * same signed or unsigned.
     */
    public static final byte CPU_TEMP_LIMIT = 85;
    public static final byte SYSTEM_TEMP_LIMIT = 75;
    public static final byte PCH_TEMP_LIMIT = 90;
    public static final byte VRM_TEMP_LIMIT = 100;
    public static final byte DIMM_TEMP_LIMIT = 85;
    public static final byte GPU_TEMP_LIMIT = 90;
    public static final byte HDD_TEMP_LIMIT = 55;
    public static final byte IB_TEMP_LIMIT = 95;
    public static final byte LSI_TEMP_LIMIT = 95;
    /**
     * The limit is 120 W. checkPower compares the signed byte, so 1..120 is ok, while 121..127 and
     * every negative value are out of limit.
     */
    public static final byte POWER_HIGH_LIMIT = 120;
    /** the 1.2 V memory rails of the DDR4 boards (getVDIMMLowLimit/HighLimit) */
    public static final double VDIMM_DDR4_NOMINAL = 1.2;

    /**
     * Holds the record as last accepted by fromRaw or changed by a setter. It starts all zero, its
     * length DATA_SIZE never changes, and subclasses read it directly.
     */
    protected byte[] raw = new byte[DATA_SIZE];

    /** the entity for a board model code (BladeEntity.getMBModel()) */
    public static AbstractMBSensorEntity create(byte mbModel) {
        // A code not listed, including any negative byte, falls to the default entity. Several
        // codes share one class: 8, 9, 10 and 13 all give MB_B8DT6E_SensorEntity. Each call builds
        // a new object with an all-zero raw array, so fromRaw is still needed after it.
        switch (mbModel) {
        case 1:
            return new MB_BHQME_SensorEntity();
        case 5:
            return new MB_BHDME_SensorEntity();
        case 7:
            return new MB_B7DCL_SensorEntity();
        case 8:
        case 9:
        case 10:
        case 13:
            return new MB_B8DT6E_SensorEntity();
        case 11:
            return new MB_BHQIE_SensorEntity();
        case 12:
            return new MB_B8DTT_SensorEntity();
        case 14:
            return new MB_B8DT6_ACER_SensorEntity();
        case 15:
            return new MB_B8DTT_ACER_SensorEntity();
        case 16:
            return new MB_BHDGT_SensorEntity();
        case 17:
            return new MB_BHQG6_SensorEntity();
        case 18:
            return new MB_B8DTG_SensorEntity();
        case 19:
        case 23:
        case 24:
            return new MB_B9DR6_SensorEntity();
        case 20:
            return new MB_B9DRT_SensorEntity();
        case 21:
        case 25:
        case 26:
            return new MB_B9DRG_SensorEntity();
        case 22:
            return new MB_B9DRGX_SensorEntity();
        case 27:
        case 29:
        case 33:
        case 34:
            return new MB_B10DRI_SensorEntity();
        case 28:
            return new MB_B9QR7_SensorEntity();
        case 30:
        case 31:
        case 32:
            return new MB_B10DRT_SensorEntity();
        default:
            return new MB_B7DBE_SensorEntity();
        }
    }

    /** takes the readings from a record; false when it is too short */
    public boolean fromRaw(byte[] data) {
        // On null or a short record nothing is copied, so the previous readings stay in place.
        // Callers must check the returned false rather than expect a reset.
        if (data == null || data.length < DATA_SIZE) {
            return false;
        }
        // Only the first DATA_SIZE bytes are copied, so trailing bytes of a longer record are
        // ignored. Because the bytes are copied, later changes to data do not reach this entity.
        System.arraycopy(data, 0, raw, 0, DATA_SIZE);
        return true;
    }

    /**
     * The byte is taken unsigned and scaled so that 200 equals the nominal voltage. For example,
     * raw 210 on V12 gives 210 * 12.0 / 200 = 12.6 V, and raw 190 on V3P3 gives 3.135 V. The top
     * raw value, 255, is 127.5 per cent of nominal. Offsets whose NOMINAL is 0 always give 0.
     */
    protected double volts(int offset) {
        return (raw[offset] & 0xFF) * NOMINAL[offset] / 200.0;
    }

    /**
     * The low limit is ten per cent under nominal: 10.8 V for V12, 2.7 V for VBAT and 1.08 V for
     * the 1.2 V core rails. It is computed in double, so the last bits can differ from the
     * decimal.
     */
    protected double lowLimit(int offset) {
        return NOMINAL[offset] * 0.9;
    }

    /**
     * The high limit is ten per cent over nominal: 13.2 V for V12 and 5.5 V for V5.
     */
    protected double highLimit(int offset) {
        return NOMINAL[offset] * 1.1;
    }

    /**
     * Zero is tested on the raw byte before any conversion and returns 2 for no reading. Otherwise
     * the converted voltage is compared with the 90..110 per cent band. On the 12 V rail, raw 190
     * (11.4 V) gives 0 and raw 230 (13.8 V) gives 1. In raw terms the band is about 180..220 for
     * every rail.
     */
    protected int checkVolts(int offset) {
        if (raw[offset] == 0) {
            return 2;
        }
        double v = volts(offset);
        return v < lowLimit(offset) || v > highLimit(offset) ? 1 : 0;
    }

    /**
     * Only 0x81 and 0 count as no reading here; any other absent-CPU marker, such as 7, is judged
     * as that many degrees. The value is compared unsigned, so 0x90 (144) against limit 85 returns
     * 1, while 85 itself returns 0.
     */
    protected int checkTemp(byte value, byte limit) {
        if (value == (byte) 0x81 || value == 0) {
            return 2;
        }
        return (value & 0xFF) > (limit & 0xFF) ? 1 : 0;
    }

    /**
     * Works on any DIMM slot byte the caller passes in, with the 85 degree limit.
     */
    public int checkDIMMTemp(byte value) {
        return checkTemp(value, DIMM_TEMP_LIMIT);
    }

    /**
     * Uses VRM_TEMP_LIMIT (100) and fits the DIMM VRM bytes returned by
     * getDimABTemp..getDimGHTemp.
     */
    public int checkDIMMXXTemp(byte value) {
        return checkTemp(value, VRM_TEMP_LIMIT);
    }

    /**
     * Uses the 55 degree limit and fits any of the getHdd0Temp..getHdd5Temp bytes, which have no
     * check of their own.
     */
    public int checkHDDTemp(byte value) {
        return checkTemp(value, HDD_TEMP_LIMIT);
    }

    /**
     * Returns watts as the raw signed byte, without conversion.
     */
    public byte getPwr() {
        return raw[POWER];
    }

    public byte getPowerHighLimit() {
        return POWER_HIGH_LIMIT;
    }

    /**
     * A 0 byte means no reading. A negative byte (unsigned 128..255) is out of limit like anything
     * above 120: raw 100 gives 0, raw 121 gives 1 and raw 0xC8 (-56) gives 1.
     */
    public int checkPower() {
        if (raw[POWER] == 0) {
            return 2;
        }
        return raw[POWER] > POWER_HIGH_LIMIT || raw[POWER] < 0 ? 1 : 0;
    }

    /**
     * The byte is returned unchanged, so callers should test it against 0 rather than against 1.
     */
    public byte getIsPECI() {
        return raw[PECI];
    }

    /**
     * The fixed 1.2 V band, 1.08..1.32 V, does not read NOMINAL. Both methods return the same
     * values on every entity unless a subclass overrides them.
     */
    public double getVDIMMLowLimit() {
        return VDIMM_DDR4_NOMINAL * 0.9;
    }

    public double getVDIMMHighLimit() {
        return VDIMM_DDR4_NOMINAL * 1.1;
    }

    /** "35C / 95F", "N/A" for 0x81 (unsigned) */
    public String showCandF(byte c) {
        // Only 0x81 becomes "N/A"; 0 prints as "0C / 32F".
        if (c == (byte) 0x81) {
            return "N/A";
        }
        // Degrees C are taken unsigned and Fahrenheit is rounded. For example, 35 gives 35 * 1.8 +
        // 32 = 95, and 0x90 (144) gives 291.2, shown as 291F.
        return (c & 0xFF) + "C / " + Math.round((c & 0xFF) * 1.8 + 32) + "F";
    }

    /** a CPU temperature as text; "N/A" for 0x81 */
    public String showCPUTempString(byte c) {
        // Returns the same text as showCandF; a subclass may override this one name alone.
        return showCandF(c);
    }

    /**
     * The limit getters return the shared constants, and several names give one value:
     * getRemoteCPU1TempHighLimit and getCpu1TempLimit both return 85. Overriding one name in a
     * subclass leaves the other names and the matching check...() unchanged, since the checks read
     * the constants directly.
     */
    public byte getRemoteCPU1TempHighLimit() { return CPU_TEMP_LIMIT; }
    public byte getRemoteCPU2TempHighLimit() { return CPU_TEMP_LIMIT; }
    public byte getRemoteCPU3TempHighLimit() { return CPU_TEMP_LIMIT; }
    public byte getRemoteCPU4TempHighLimit() { return CPU_TEMP_LIMIT; }
    public byte getCpu1TempLimit() { return CPU_TEMP_LIMIT; }
    public byte getCpu2TempLimit() { return CPU_TEMP_LIMIT; }
    public byte getCpu3TempLimit() { return CPU_TEMP_LIMIT; }
    public byte getCpu4TempLimit() { return CPU_TEMP_LIMIT; }
    /**
     * These three names all return the 75 degree system limit, which checkSystemTemp and
     * checkSystemTemp2 both use.
     */
    public byte getSystemTempHighLimit() { return SYSTEM_TEMP_LIMIT; }
    public byte getSystemHighTempLimit() { return SYSTEM_TEMP_LIMIT; }
    public byte getStaticSystemTempHighLimit() { return SYSTEM_TEMP_LIMIT; }
    public byte getPCHTempHighLimit() { return PCH_TEMP_LIMIT; }
    public byte getStaticPCHTempHighLimit() { return PCH_TEMP_LIMIT; }
    /**
     * Returns the PCH limit, 90 degrees.
     */
    public byte getControllerHighTempLimit() { return PCH_TEMP_LIMIT; }
    /**
     * Both VRM names return 100 degrees, the limit used by checkCPU1VRMTemp, checkCPU2VRMTemp and
     * checkDIMMXXTemp.
     */
    public byte getCPUVRMTempHighLimit() { return VRM_TEMP_LIMIT; }
    public byte getDIMXXVRMHighTemp() { return VRM_TEMP_LIMIT; }
    public byte getGPU1TempLimit() { return GPU_TEMP_LIMIT; }
    public byte getGPU2TempLimit() { return GPU_TEMP_LIMIT; }
    public byte getGpu1TempLimit() { return GPU_TEMP_LIMIT; }
    public byte getGpu2TempLimit() { return GPU_TEMP_LIMIT; }
    public byte getGpu3TempLimit() { return GPU_TEMP_LIMIT; }
    public byte getHDDTempLimit() { return HDD_TEMP_LIMIT; }
    /**
     * InfiniBand and LSI temperatures share the 95 degree limit.
     */
    public byte getIBControllerHighLimit() { return IB_TEMP_LIMIT; }
    public byte getLSITempLimit() { return LSI_TEMP_LIMIT; }

    /**
     * Temperature getters return the raw byte. Values above 127 come back negative, so callers
     * needing degrees mask with 0xFF, as checkTemp and showCandF do.
     */
    public byte getRemoteCPU1Temp() { return raw[CPU1_TEMP]; }
    public int checkRemoteCPU1Temp() { return checkTemp(raw[CPU1_TEMP], CPU_TEMP_LIMIT); }
    public byte getRemoteCPU2Temp() { return raw[CPU2_TEMP]; }
    public int checkRemoteCPU2Temp() { return checkTemp(raw[CPU2_TEMP], CPU_TEMP_LIMIT); }
    public byte getRemoteCPU3Temp() { return raw[CPU3_TEMP]; }
    public int checkRemoteCPU3Temp() { return checkTemp(raw[CPU3_TEMP], CPU_TEMP_LIMIT); }
    public byte getRemoteCPU4Temp() { return raw[CPU4_TEMP]; }
    public int checkRemoteCPU4Temp() { return checkTemp(raw[CPU4_TEMP], CPU_TEMP_LIMIT); }
    public byte getSystemTemp() { return raw[SYSTEM_TEMP]; }
    public int checkSystemTemp() { return checkTemp(raw[SYSTEM_TEMP], SYSTEM_TEMP_LIMIT); }
    public byte getSystem2Temp() { return raw[SYSTEM2_TEMP]; }
    /**
     * checkSystemTemp2 judges SYSTEM2_TEMP against the same 75 degree limit as the first system
     * sensor.
     */
    public int checkSystemTemp2() { return checkTemp(raw[SYSTEM2_TEMP], SYSTEM_TEMP_LIMIT); }
    public byte getPchTemp() { return raw[PCH_TEMP]; }
    public int checkPCHTemp() { return checkTemp(raw[PCH_TEMP], PCH_TEMP_LIMIT); }
    public byte getCpu1vrmT() { return raw[CPU1_VRM_TEMP]; }
    public int checkCPU1VRMTemp() { return checkTemp(raw[CPU1_VRM_TEMP], VRM_TEMP_LIMIT); }
    public byte getCpu2vrmT() { return raw[CPU2_VRM_TEMP]; }
    public int checkCPU2VRMTemp() { return checkTemp(raw[CPU2_VRM_TEMP], VRM_TEMP_LIMIT); }
    /**
     * The DIMM VRM temperatures have no check of their own; pass them to checkDIMMXXTemp.
     */
    public byte getDimABTemp() { return raw[DIMM_AB_VRM_TEMP]; }
    public byte getDimCDTemp() { return raw[DIMM_CD_VRM_TEMP]; }
    public byte getDimEFTemp() { return raw[DIMM_EF_VRM_TEMP]; }
    public byte getDimGHTemp() { return raw[DIMM_GH_VRM_TEMP]; }
    public byte getDimmA1Temp() { return raw[DIMM_A1_TEMP]; }
    /**
     * The P1_ and P2_ names read the same bytes as getDimmA1Temp..getDimmH1Temp: A1..D1 under P1,
     * and E1..H1 under P2.
     */
    public byte getP1_DIMM_A1_Temp() { return raw[DIMM_A1_TEMP]; }
    public byte getDimmB1Temp() { return raw[DIMM_B1_TEMP]; }
    public byte getP1_DIMM_B1_Temp() { return raw[DIMM_B1_TEMP]; }
    public byte getDimmC1Temp() { return raw[DIMM_C1_TEMP]; }
    public byte getP1_DIMM_C1_Temp() { return raw[DIMM_C1_TEMP]; }
    public byte getDimmD1Temp() { return raw[DIMM_D1_TEMP]; }
    public byte getP1_DIMM_D1_Temp() { return raw[DIMM_D1_TEMP]; }
    public byte getDimmE1Temp() { return raw[DIMM_E1_TEMP]; }
    public byte getP2_DIMM_E1_Temp() { return raw[DIMM_E1_TEMP]; }
    public byte getDimmF1Temp() { return raw[DIMM_F1_TEMP]; }
    public byte getP2_DIMM_F1_Temp() { return raw[DIMM_F1_TEMP]; }
    public byte getDimmG1Temp() { return raw[DIMM_G1_TEMP]; }
    public byte getP2_DIMM_G1_Temp() { return raw[DIMM_G1_TEMP]; }
    public byte getDimmH1Temp() { return raw[DIMM_H1_TEMP]; }
    public byte getP2_DIMM_H1_Temp() { return raw[DIMM_H1_TEMP]; }
    public byte getDimmI1Temp() { return raw[DIMM_I1_TEMP]; }
    public byte getDimmJ1Temp() { return raw[DIMM_J1_TEMP]; }
    public byte getDimmK1Temp() { return raw[DIMM_K1_TEMP]; }
    public byte getDimmL1Temp() { return raw[DIMM_L1_TEMP]; }
    public byte getDimmM1Temp() { return raw[DIMM_M1_TEMP]; }
    public byte getDimmN1Temp() { return raw[DIMM_N1_TEMP]; }
    public byte getDimmO1Temp() { return raw[DIMM_O1_TEMP]; }
    public byte getDimmP1Temp() { return raw[DIMM_P1_TEMP]; }
    public byte getDimmA2Temp() { return raw[DIMM_A2_TEMP]; }
    public byte getDimmB2Temp() { return raw[DIMM_B2_TEMP]; }
    public byte getDimmC2Temp() { return raw[DIMM_C2_TEMP]; }
    public byte getDimmD2Temp() { return raw[DIMM_D2_TEMP]; }
    public byte getDimmE2Temp() { return raw[DIMM_E2_TEMP]; }
    public byte getDimmF2Temp() { return raw[DIMM_F2_TEMP]; }
    public byte getDimmG2Temp() { return raw[DIMM_G2_TEMP]; }
    public byte getDimmH2Temp() { return raw[DIMM_H2_TEMP]; }
    /**
     * getGPU1Temp and getGpu1Temp return the same byte, and so do the two GPU2 getters; GPU3 has
     * only the mixed-case name.
     */
    public byte getGPU1Temp() { return raw[GPU1_TEMP]; }
    public byte getGpu1Temp() { return raw[GPU1_TEMP]; }
    public int checkGPU1Temp() { return checkTemp(raw[GPU1_TEMP], GPU_TEMP_LIMIT); }
    public byte getGPU2Temp() { return raw[GPU2_TEMP]; }
    public byte getGpu2Temp() { return raw[GPU2_TEMP]; }
    public int checkGPU2Temp() { return checkTemp(raw[GPU2_TEMP], GPU_TEMP_LIMIT); }
    public byte getGpu3Temp() { return raw[GPU3_TEMP]; }
    public int checkGPU3Temp() { return checkTemp(raw[GPU3_TEMP], GPU_TEMP_LIMIT); }
    /**
     * The six HDD getters return raw bytes for checkHDDTemp or showCandF.
     */
    public byte getHdd0Temp() { return raw[HDD0_TEMP]; }
    public byte getHdd1Temp() { return raw[HDD1_TEMP]; }
    public byte getHdd2Temp() { return raw[HDD2_TEMP]; }
    public byte getHdd3Temp() { return raw[HDD3_TEMP]; }
    public byte getHdd4Temp() { return raw[HDD4_TEMP]; }
    public byte getHdd5Temp() { return raw[HDD5_TEMP]; }
    public byte getIbTemp() { return raw[IB_TEMP]; }
    public int checkIBTemp() { return checkTemp(raw[IB_TEMP], IB_TEMP_LIMIT); }
    public byte getLsiTemp() { return raw[LSI_TEMP]; }
    public int checkLSITemp() { return checkTemp(raw[LSI_TEMP], LSI_TEMP_LIMIT); }
    /**
     * Voltage getters convert through volts(). Setters write the raw byte straight into raw, and
     * the next successful fromRaw overwrites them. setVccp0 writes the same slot as
     * setCpu1CoreVoltage.
     */
    public double getCpu1CoreVoltageFormula() { return volts(CPU1_VCORE); }
    public int checkCpu1CoreVoltage() { return checkVolts(CPU1_VCORE); }
    public void setCpu1CoreVoltage(byte value) { raw[CPU1_VCORE] = value; }
    public void setVccp0(byte value) { raw[CPU1_VCORE] = value; }
    public double getCpu1CoreVoltageLowLimit() { return lowLimit(CPU1_VCORE); }
    public double getCpu1CoreVoltageHighLimit() { return highLimit(CPU1_VCORE); }
    /**
     * These unnumbered core limits are those of CPU1_VCORE. All four core rails have nominal 1.2
     * V, so the band, 1.08..1.32 V, fits CPU2..CPU4 as well.
     */
    public double getCpuCoreVoltageLowLimit() { return lowLimit(CPU1_VCORE); }
    public double getCpuCoreVoltageHighLimit() { return highLimit(CPU1_VCORE); }
    public double getVccpLowLimit() { return lowLimit(CPU1_VCORE); }
    public double getVccpHighLimit() { return highLimit(CPU1_VCORE); }
    public double getCpu2CoreVoltageFormula() { return volts(CPU2_VCORE); }
    public int checkCpu2CoreVoltage() { return checkVolts(CPU2_VCORE); }
    public void setCpu2CoreVoltage(byte value) { raw[CPU2_VCORE] = value; }
    /**
     * setVccp1 writes the same CPU2_VCORE slot as setCpu2CoreVoltage.
     */
    public void setVccp1(byte value) { raw[CPU2_VCORE] = value; }
    public double getCpu2CoreVoltageLowLimit() { return lowLimit(CPU2_VCORE); }
    public double getCpu2CoreVoltageHighLimit() { return highLimit(CPU2_VCORE); }
    public double getCpu3CoreVoltageFormula() { return volts(CPU3_VCORE); }
    public int checkCpu3CoreVoltage() { return checkVolts(CPU3_VCORE); }
    public void setCpu3CoreVoltage(byte value) { raw[CPU3_VCORE] = value; }
    public double getCpu3CoreVoltageLowLimit() { return lowLimit(CPU3_VCORE); }
    public double getCpu3CoreVoltageHighLimit() { return highLimit(CPU3_VCORE); }
    public double getCpu4CoreVoltageFormula() { return volts(CPU4_VCORE); }
    public int checkCpu4CoreVoltage() { return checkVolts(CPU4_VCORE); }
    public void setCpu4CoreVoltage(byte value) { raw[CPU4_VCORE] = value; }
    public double getCpu4CoreVoltageLowLimit() { return lowLimit(CPU4_VCORE); }
    public double getCpu4CoreVoltageHighLimit() { return highLimit(CPU4_VCORE); }
    /**
     * The upper-case and mixed-case CPU1 DIMM names reach the same offset and give identical
     * results; the CPU2 names pair up the same way.
     */
    public double getCPU1DIMMVoltageFormula() { return volts(CPU1_DIMM); }
    public double getCpu1DIMMVoltageFormula() { return volts(CPU1_DIMM); }
    public int checkCPU1DIMMVoltage() { return checkVolts(CPU1_DIMM); }
    public int checkCpu1DIMMVoltage() { return checkVolts(CPU1_DIMM); }
    public void setCpu1DIMMVoltage(byte value) { raw[CPU1_DIMM] = value; }
    public double getCPU1DIMMVoltageLowLimit() { return lowLimit(CPU1_DIMM); }
    public double getCPU1DIMMVoltageHighLimit() { return highLimit(CPU1_DIMM); }
    public double getCpu1DIMMVoltageLowLimit() { return lowLimit(CPU1_DIMM); }
    public double getCpu1DIMMVoltageHighLimit() { return highLimit(CPU1_DIMM); }
    public double getCPU2DIMMVoltageFormula() { return volts(CPU2_DIMM); }
    public double getCpu2DIMMVoltageFormula() { return volts(CPU2_DIMM); }
    public int checkCPU2DIMMVoltage() { return checkVolts(CPU2_DIMM); }
    public int checkCpu2DIMMVoltage() { return checkVolts(CPU2_DIMM); }
    public void setCpu2DIMMVoltage(byte value) { raw[CPU2_DIMM] = value; }
    public double getCPU2DIMMVoltageLowLimit() { return lowLimit(CPU2_DIMM); }
    public double getCPU2DIMMVoltageHighLimit() { return highLimit(CPU2_DIMM); }
    public double getCpu2DIMMVoltageLowLimit() { return lowLimit(CPU2_DIMM); }
    public double getCpu2DIMMVoltageHighLimit() { return highLimit(CPU2_DIMM); }
    public double getCPU3DIMMVoltageFormula() { return volts(CPU3_DIMM); }
    public int checkCPU3DIMMVoltage() { return checkVolts(CPU3_DIMM); }
    public void setCpu3DIMMVoltage(byte value) { raw[CPU3_DIMM] = value; }
    public double getCPU3DIMMVoltageLowLimit() { return lowLimit(CPU3_DIMM); }
    public double getCPU3DIMMVoltageHighLimit() { return highLimit(CPU3_DIMM); }
    public double getCPU4DIMMVoltageFormula() { return volts(CPU4_DIMM); }
    public int checkCPU4DIMMVoltage() { return checkVolts(CPU4_DIMM); }
    public void setCpu4DIMMVoltage(byte value) { raw[CPU4_DIMM] = value; }
    public double getCPU4DIMMVoltageLowLimit() { return lowLimit(CPU4_DIMM); }
    public double getCPU4DIMMVoltageHighLimit() { return highLimit(CPU4_DIMM); }
    public double getVDIMM1VoltageFormula() { return volts(VDIMM1); }
    public int checkVDIMM1Voltage() { return checkVolts(VDIMM1); }
    public void setVDIMM1Voltage(byte value) { raw[VDIMM1] = value; }
    /**
     * getDIMMVoltageLowLimit/HighLimit are the limits of VDIMM1, 1.35..1.65 V. VDIMM2..VDIMM_GH
     * carry the same nominal, so the band holds for them too.
     */
    public double getDIMMVoltageLowLimit() { return lowLimit(VDIMM1); }
    public double getDIMMVoltageHighLimit() { return highLimit(VDIMM1); }
    public double getVDIMM2VoltageFormula() { return volts(VDIMM2); }
    public int checkVDIMM2Voltage() { return checkVolts(VDIMM2); }
    public void setVDIMM2Voltage(byte value) { raw[VDIMM2] = value; }
    public double getVDIMM3VoltageFormula() { return volts(VDIMM3); }
    public int checkVDIMM3Voltage() { return checkVolts(VDIMM3); }
    public void setVDIMM3Voltage(byte value) { raw[VDIMM3] = value; }
    public double getVDIMM4VoltageFormula() { return volts(VDIMM4); }
    public int checkVDIMM4Voltage() { return checkVolts(VDIMM4); }
    public void setVDIMM4Voltage(byte value) { raw[VDIMM4] = value; }
    public double getVDIMMABVoltageFormula() { return volts(VDIMM_AB); }
    public int checkVDIMMABVoltage() { return checkVolts(VDIMM_AB); }
    public void setVDIMMABVoltage(byte value) { raw[VDIMM_AB] = value; }
    /**
     * The lower-case setv... names write the same slots as the setV... names above them.
     */
    public void setvDIMMABVoltage(byte value) { raw[VDIMM_AB] = value; }
    public double getVDIMMCDVoltageFormula() { return volts(VDIMM_CD); }
    public int checkVDIMMCDVoltage() { return checkVolts(VDIMM_CD); }
    public void setVDIMMCDVoltage(byte value) { raw[VDIMM_CD] = value; }
    public void setvDIMMCDVoltage(byte value) { raw[VDIMM_CD] = value; }
    public double getVDIMMEFVoltageFormula() { return volts(VDIMM_EF); }
    public int checkVDIMMEFVoltage() { return checkVolts(VDIMM_EF); }
    public void setVDIMMEFVoltage(byte value) { raw[VDIMM_EF] = value; }
    public void setvDIMMEFVoltage(byte value) { raw[VDIMM_EF] = value; }
    public double getVDIMMGHVoltageFormula() { return volts(VDIMM_GH); }
    public int checkVDIMMGHVoltage() { return checkVolts(VDIMM_GH); }
    public void setVDIMMGHVoltage(byte value) { raw[VDIMM_GH] = value; }
    public void setvDIMMGHVoltage(byte value) { raw[VDIMM_GH] = value; }
    /**
     * VDDQ_P1 and VDDQ_P2 use a 1.5 V nominal, so raw 200 reads 1.5 V and the band is 1.35..1.65
     * V.
     */
    public double getVDDQP1VoltageFormula() { return volts(VDDQ_P1); }
    public int checkVDDQP1Voltage() { return checkVolts(VDDQ_P1); }
    public void setVDDQP1Voltage(byte value) { raw[VDDQ_P1] = value; }
    public double getVDDQP1VoltageLowLimit() { return lowLimit(VDDQ_P1); }
    public double getVDDQP1VoltageHighLimit() { return highLimit(VDDQ_P1); }
    public double getVDDQP2VoltageFormula() { return volts(VDDQ_P2); }
    public int checkVDDQP2Voltage() { return checkVolts(VDDQ_P2); }
    public void setVDDQP2Voltage(byte value) { raw[VDDQ_P2] = value; }
    public double getVDDQP2VoltageLowLimit() { return lowLimit(VDDQ_P2); }
    public double getVDDQP2VoltageHighLimit() { return highLimit(VDDQ_P2); }
    /**
     * VTT_P1 and VTT_P2 use a 1.05 V nominal, giving a band of 0.945..1.155 V.
     */
    public double getVTTP1VoltageFormula() { return volts(VTT_P1); }
    public int checkVTTP1Voltage() { return checkVolts(VTT_P1); }
    public void setVTTP1Voltage(byte value) { raw[VTT_P1] = value; }
    public double getVTTP1VoltageLowLimit() { return lowLimit(VTT_P1); }
    public double getVTTP1VoltageHighLimit() { return highLimit(VTT_P1); }
    public double getVTTP2VoltageFormula() { return volts(VTT_P2); }
    public int checkVTTP2Voltage() { return checkVolts(VTT_P2); }
    public void setVTTP2Voltage(byte value) { raw[VTT_P2] = value; }
    public double getVTTP2VoltageLowLimit() { return lowLimit(VTT_P2); }
    public double getVTTP2VoltageHighLimit() { return highLimit(VTT_P2); }
    public double getP1V05Formula() { return volts(V1P05); }
    public int checkp1v05() { return checkVolts(V1P05); }
    public double getP1V05LowLimit() { return lowLimit(V1P05); }
    public double getP1V05HighLimit() { return highLimit(V1P05); }
    /**
     * V1P1 has nominal 1.1, giving 0.99..1.21 V; raw 200 reads exactly 1.1 V.
     */
    public double getV1p1Formula() { return volts(V1P1); }
    public int checkV1p1() { return checkVolts(V1P1); }
    public double getV1p1LowLimit() { return lowLimit(V1P1); }
    public double getV1p1HighLimit() { return highLimit(V1P1); }
    public double getV1p2Formula() { return volts(V1P2); }
    public int checkV1p2() { return checkVolts(V1P2); }
    /**
     * checkCPUVTT and getCPUVTTLowLimit/HighLimit read the V1P2 slot, with a band of 1.08..1.32 V.
     */
    public int checkCPUVTT() { return checkVolts(V1P2); }
    public double getV1p2LowLimit() { return lowLimit(V1P2); }
    public double getV1p2HighLimit() { return highLimit(V1P2); }
    public double getCPUVTTLowLimit() { return lowLimit(V1P2); }
    public double getCPUVTTHighLimit() { return highLimit(V1P2); }
    public double getV1p2H1Formula() { return volts(V1P2_H1); }
    public int checkV1p2H1() { return checkVolts(V1P2_H1); }
    public double getV1p2H1LowLimit() { return lowLimit(V1P2_H1); }
    public double getV1p2H1HighLimit() { return highLimit(V1P2_H1); }
    public double getV1p2H2Formula() { return volts(V1P2_H2); }
    public int checkV1p2H2() { return checkVolts(V1P2_H2); }
    public double getV1p2H2LowLimit() { return lowLimit(V1P2_H2); }
    public double getV1p2H2HighLimit() { return highLimit(V1P2_H2); }
    /**
     * The getP1V2... and checkp1v2 names read V1P2_BMC, not V1P2.
     */
    public double getP1V2Formula() { return volts(V1P2_BMC); }
    public int checkp1v2() { return checkVolts(V1P2_BMC); }
    public double getP1V2LowLimit() { return lowLimit(V1P2_BMC); }
    public double getP1V2HighLimit() { return highLimit(V1P2_BMC); }
    public double getV1p5Formula() { return volts(V1P5); }
    public int checkV1p5() { return checkVolts(V1P5); }
    public double getV1p5LowLimit() { return lowLimit(V1P5); }
    public double getV1p5HighLimit() { return highLimit(V1P5); }
    /**
     * The getP1V5... and checkp1v5 names read V1P5_PCH, not V1P5; both have a nominal of 1.5 V.
     */
    public double getP1V5Formula() { return volts(V1P5_PCH); }
    public int checkp1v5() { return checkVolts(V1P5_PCH); }
    public double getP1V5LowLimit() { return lowLimit(V1P5_PCH); }
    public double getP1V5HighLimit() { return highLimit(V1P5_PCH); }
    public double getV1p8Formula() { return volts(V1P8); }
    public int checkV1p8() { return checkVolts(V1P8); }
    public double getV1p8LowLimit() { return lowLimit(V1P8); }
    public double getV1p8HighLimit() { return highLimit(V1P8); }
    public double getV3p3Formula() { return volts(V3P3); }
    public int checkV3p3() { return checkVolts(V3P3); }
    public double getV3p3LowLimit() { return lowLimit(V3P3); }
    public double getV3p3HighLimit() { return highLimit(V3P3); }
    /**
     * The sb, VSB, 3sb and 3vsb forms all read V3P3_SB and give the same results.
     */
    public double getV3p3sbFormula() { return volts(V3P3_SB); }
    public double getV3p3VSBFormula() { return volts(V3P3_SB); }
    public double getV3sbFormula() { return volts(V3P3_SB); }
    public double getV3vsbFormula() { return volts(V3P3_SB); }
    public int checkV3p3sb() { return checkVolts(V3P3_SB); }
    public int checkV3p3VSB() { return checkVolts(V3P3_SB); }
    public int checkV3sb() { return checkVolts(V3P3_SB); }
    public int checkV3vsb() { return checkVolts(V3P3_SB); }
    public double getV3p3sbLowLimit() { return lowLimit(V3P3_SB); }
    public double getV3p3sbHighLimit() { return highLimit(V3P3_SB); }
    public double getV3p3VSBLowLimit() { return lowLimit(V3P3_SB); }
    public double getV3p3VSBHighLimit() { return highLimit(V3P3_SB); }
    public double getV3sbLowLimit() { return lowLimit(V3P3_SB); }
    public double getV3sbHighLimit() { return highLimit(V3P3_SB); }
    public double getV3vsbLowLimit() { return lowLimit(V3P3_SB); }
    public double getV3vsbHighLimit() { return highLimit(V3P3_SB); }
    /**
     * getP3V3LowLimit/HighLimit are those of V3P3_SB. V3P3 has the same 3.3 V nominal, so the band
     * is 2.97..3.63 V either way.
     */
    public double getP3V3LowLimit() { return lowLimit(V3P3_SB); }
    public double getP3V3HighLimit() { return highLimit(V3P3_SB); }
    public double getV5Formula() { return volts(V5); }
    public int checkV5() { return checkVolts(V5); }
    public double getV5LowLimit() { return lowLimit(V5); }
    public double getV5HighLimit() { return highLimit(V5); }
    /**
     * V5_SB uses a 5.0 V nominal like V5, giving a band of 4.5..5.5 V.
     */
    public double getV5sbFormula() { return volts(V5_SB); }
    public int checkV5sb() { return checkVolts(V5_SB); }
    public double getV5sbLowLimit() { return lowLimit(V5_SB); }
    public double getV5sbHighLimit() { return highLimit(V5_SB); }
    /**
     * On the 12 V rail, raw 200 reads 12.0 V, within 10.8..13.2 V.
     */
    public double getV12Formula() { return volts(V12); }
    public int checkV12() { return checkVolts(V12); }
    public double getV12LowLimit() { return lowLimit(V12); }
    public double getV12HighLimit() { return highLimit(V12); }
    /**
     * VBAT has a 3.0 V nominal, giving a band of 2.7..3.3 V. For example, raw 170 reads 2.55 V,
     * and checkBatteryVoltage returns 1.
     */
    public double getBatteryVoltageFormula() { return volts(VBAT); }
    public int checkBatteryVoltage() { return checkVolts(VBAT); }
    public double getBatteryVoltageLowLimit() { return lowLimit(VBAT); }
    public double getBatteryVoltageHighLimit() { return highLimit(VBAT); }
}
