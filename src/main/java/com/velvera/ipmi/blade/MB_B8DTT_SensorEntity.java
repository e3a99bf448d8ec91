package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B8DTT board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B8DTT_SensorTableUIHelper).
 */
public class MB_B8DTT_SensorEntity extends AbstractMBSensorEntity {
}
