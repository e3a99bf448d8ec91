package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B7DBE board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B7DBE_SensorTableUIHelper).
 */
public class MB_B7DBE_SensorEntity extends AbstractMBSensorEntity {
}
