package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B9DRGX board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B9DRGX_SensorTableUIHelper).
 */
public class MB_B9DRGX_SensorEntity extends AbstractMBSensorEntity {
}
