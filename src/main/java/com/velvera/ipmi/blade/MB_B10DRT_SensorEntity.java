package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B10DRT board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B10DRT_SensorTableUIHelper).
 */
public class MB_B10DRT_SensorEntity extends AbstractMBSensorEntity {
}
