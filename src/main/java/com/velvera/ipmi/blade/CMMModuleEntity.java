package com.velvera.ipmi.blade;

/**
 * One CMM slot of a blade chassis (IPMICMMOEMCommand.getCMMModuleStatus). Record, DATA_SIZE bytes:
 * 0 connected (non-zero: a CMM sits in the slot and answers), 1 master/slave (0 master, 1 slave).
 */
public class CMMModuleEntity {
    public static final int DATA_SIZE = 2;

    private byte connected;
    /**
     * Starts as 1 (slave), so an unread or short record never reads as master. BladeSystemEntity
     * calls the polled CMM master only when its slot says 0.
     */
    private byte masterSlave = 1;

    public boolean fromRaw(byte[] raw) {
        if (raw == null || raw.length < DATA_SIZE) {
            return false;
        }
        connected = raw[0];
        masterSlave = raw[1];
        return true;
    }

    public boolean isConnected() {
        return connected != 0;
    }

    /** 0 = master */
    public byte getMasterSlave() {
        return masterSlave;
    }
}
