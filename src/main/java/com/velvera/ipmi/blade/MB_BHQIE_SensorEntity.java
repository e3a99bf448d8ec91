package com.velvera.ipmi.blade;

/**
 * Sensor readings of a BHQIE board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_BHQIE_SensorTableUIHelper).
 */
public class MB_BHQIE_SensorEntity extends AbstractMBSensorEntity {
}
