package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B9DRT board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B9DRT_SensorTableUIHelper).
 */
public class MB_B9DRT_SensorEntity extends AbstractMBSensorEntity {
}
