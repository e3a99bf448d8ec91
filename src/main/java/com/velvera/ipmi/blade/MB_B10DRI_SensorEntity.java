package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B10DRI board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B10DRI_SensorTableUIHelper).
 */
public class MB_B10DRI_SensorEntity extends AbstractMBSensorEntity {
}
