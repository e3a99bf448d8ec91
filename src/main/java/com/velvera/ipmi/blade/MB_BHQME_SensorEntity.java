package com.velvera.ipmi.blade;

/**
 * Sensor readings of a BHQME board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_BHQME_SensorTableUIHelper).
 */
public class MB_BHQME_SensorEntity extends AbstractMBSensorEntity {
}
