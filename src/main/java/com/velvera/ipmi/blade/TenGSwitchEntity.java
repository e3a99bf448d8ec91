package com.velvera.ipmi.blade;

/**
 * One switch bay at the rear of a blade chassis, holding a gigabit or a 10-gigabit switch
 * (IPMICMMOEMCommand.getSwitchStatus). Record, DATA_SIZE bytes:
 * 0 present, 1 type (1 = 10G switch, 0 = gigabit), 2 flags: bit0 powered (checked by its voltage),
 * bit1 error.
 */
public class TenGSwitchEntity {
    public static final int DATA_SIZE = 3;

    private byte present;
    private byte type;
    private byte flags;

    /**
     * Returns false on null or fewer than DATA_SIZE bytes, and then keeps the previous values.
     */
    public boolean fromRaw(byte[] raw) {
        if (raw == null || raw.length < DATA_SIZE) {
            return false;
        }
        present = raw[0];
        type = raw[1];
        flags = raw[2];
        return true;
    }

    public byte getPresent() {
        return present;
    }

    public boolean is10GSwitch() {
        // Only type 1 counts as 10G. Any other value, including 0 in an unread bay, reads as
        // gigabit.
        return type == 1;
    }

    public boolean isPowerOnCheckedByVoltage() {
        return (flags & 0x01) != 0;
    }

    public boolean isError() {
        return (flags & 0x02) != 0;
    }
}
