package com.velvera.ipmi.blade;

/**
 * Told by a polling entity (BladeSystemEntity, MicroBladeEntity) that a poll could not reach the
 * CMM; the argument is the entity.
 */
public interface DisconnectListener {
    /**
     * Called on the polling thread, once for each failed poll while polling runs.
     */
    void disconnect(Object entity);
}
