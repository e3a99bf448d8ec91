package com.velvera.ipmi.blade;

/**
 * Sensor readings of a B7DCL board: the common layout of AbstractMBSensorEntity; the class only
 * picks the board's table (MB_B7DCL_SensorTableUIHelper).
 */
public class MB_B7DCL_SensorEntity extends AbstractMBSensorEntity {
}
