package com.velvera.ipmi.blade;

/**
 * One blade slot of a blade chassis as the CMM reports it (IPMICMMOEMCommand.getBladeStatus).
 * Record, DATA_SIZE bytes:
 * <pre>
 * 0 present (0 = empty slot)
 * 1 power flags: bit0 12 V enabled, bit1 3.3 V present, bit2 management card (SIM) detected,
 *   bit3 error LED 1 on, bit4 running in reduced power
 * 2 KVM owner (non-zero: this blade holds the chassis KVM)
 * 3 UID LED (non-zero: on)
 * 4 I2C error (non-zero: the CMM cannot read the blade)
 * 5 board model code (the numbering of LabelBlade.setBladeIcon)
 * </pre>
 */
public class BladeEntity {
    public static final int DATA_SIZE = 6;

    private byte present;
    private byte powerFlags;
    private byte kvmEnable;
    private byte uidEnable;
    private byte i2cError;
    private byte mbModel;

    /**
     * Copies the first DATA_SIZE bytes and ignores any extra. On null or a short record it returns
     * false and changes no field, so a fresh entity still reads as an empty slot with no flags.
     */
    public boolean fromRaw(byte[] raw) {
        if (raw == null || raw.length < DATA_SIZE) {
            return false;
        }
        present = raw[0];
        powerFlags = raw[1];
        kvmEnable = raw[2];
        uidEnable = raw[3];
        i2cError = raw[4];
        mbModel = raw[5];
        return true;
    }

    public byte getPresent() {
        return present;
    }

    public byte getKvmEnable() {
        return kvmEnable;
    }

    public byte getUidEnable() {
        return uidEnable;
    }

    public byte getI2cError() {
        return i2cError;
    }

    public byte getMBModel() {
        return mbModel;
    }

    public boolean isV12vEnable() {
        // Each power flag tests one bit of byte 1. For example, 0x05 gives 12 V enabled and SIM
        // detected, and the rest false.
        return (powerFlags & 0x01) != 0;
    }

    public boolean isV3_3v() {
        return (powerFlags & 0x02) != 0;
    }

    public boolean isSimCardDetectPin() {
        return (powerFlags & 0x04) != 0;
    }

    public boolean isError1LED() {
        return (powerFlags & 0x08) != 0;
    }

    public boolean isReducedPower() {
        return (powerFlags & 0x10) != 0;
    }
}
