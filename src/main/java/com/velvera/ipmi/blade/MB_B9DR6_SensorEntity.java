package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B9DR6 board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B9DR6_SensorTableUIHelper).
 */
public class MB_B9DR6_SensorEntity extends AbstractMBSensorEntity {
}
