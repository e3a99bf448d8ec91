package com.velvera.ipmi.blade;

/**
 * Sensor readings of a BHDME board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_BHDME_SensorTableUIHelper).
 */
public class MB_BHDME_SensorEntity extends AbstractMBSensorEntity {
}
