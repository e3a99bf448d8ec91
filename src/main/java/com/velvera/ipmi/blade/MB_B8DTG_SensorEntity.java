package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B8DTG board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B8DTG_SensorTableUIHelper).
 */
public class MB_B8DTG_SensorEntity extends AbstractMBSensorEntity {
}
