package com.velvera.ipmi.blade;

/**
 * Sensor readings of a BHQG6 board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_BHQG6_SensorTableUIHelper).
 */
public class MB_BHQG6_SensorEntity extends AbstractMBSensorEntity {
}
