package com.velvera.ipmi.blade;

/**
 * Sensor readings of a BHDGT board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_BHDGT_SensorTableUIHelper).
 */
public class MB_BHDGT_SensorEntity extends AbstractMBSensorEntity {
}
