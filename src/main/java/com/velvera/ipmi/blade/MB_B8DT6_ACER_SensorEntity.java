package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B8DT6_ACER board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B8DT6_ACER_SensorTableUIHelper).
 */
public class MB_B8DT6_ACER_SensorEntity extends AbstractMBSensorEntity {
}
