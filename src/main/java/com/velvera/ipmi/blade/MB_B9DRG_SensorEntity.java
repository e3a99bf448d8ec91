package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B9DRG board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B9DRG_SensorTableUIHelper).
 */
public class MB_B9DRG_SensorEntity extends AbstractMBSensorEntity {
}
