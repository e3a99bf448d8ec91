package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B8DT6E board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B8DT6E_SensorTableUIHelper).
 */
public class MB_B8DT6E_SensorEntity extends AbstractMBSensorEntity {
}
