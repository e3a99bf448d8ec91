package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B9QR7 board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B9QR7_SensorTableUIHelper).
 */
public class MB_B9QR7_SensorEntity extends AbstractMBSensorEntity {
}
