package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * One power supply of a micro-blade chassis (PSU record of
 * IPMIMicroBladeOEMCommand.CMD_GET_PSU_INFO). powerStatus 0 off, 1 on, 2 failure; error 0 none;
 * temperatures in C; dcOutputCur in A.
 */
public class PowerSupplyInfo {
	/**
	 * fromRaw reads bytes 0 to 21 and needs all of them.
	 */
	public static final int RECORD_LENGTH = 22;

	private boolean present;
	public int powerStatus;
	public int error;
	public byte temp;
	public byte tempHLimit;
	private int fan1Speed;
	private int fan1SpeedLimit;
	private int fan2Speed;
	private int fan2SpeedLimit;
	private int watt;
	private int acCurrent;
	public float dcOutputCur;
	private int firmwareMajor;
	private int firmwareMinor;
	public byte fruVer;

	public void fromRaw(byte[] r) {
		present = r[0] != 0;
		powerStatus = r[1] & 0xFF;
		error = r[2] & 0xFF;
		// Temperatures stay signed bytes, so a raw 0xFF reads as -1 C.
		temp = r[3];
		tempHLimit = r[4];
		fan1Speed = ByteUtility.twoBytesToIntLSB(r, 5);
		fan1SpeedLimit = ByteUtility.twoBytesToIntLSB(r, 7);
		fan2Speed = ByteUtility.twoBytesToIntLSB(r, 9);
		fan2SpeedLimit = ByteUtility.twoBytesToIntLSB(r, 11);
		watt = ByteUtility.twoBytesToIntLSB(r, 13);
		acCurrent = ByteUtility.twoBytesToIntLSB(r, 15);
		// In tenths of an amp, so a raw 125 gives 12.5 A.
		dcOutputCur = ByteUtility.twoBytesToIntLSB(r, 17) / 10f;
		firmwareMajor = r[19] & 0xFF;
		firmwareMinor = r[20] & 0xFF;
		fruVer = r[21];
	}

	public boolean isPresent() {
		return present;
	}

	/** output power in W */
	public int getPSWatt() {
		return watt;
	}

	/** AC RMS input current in A */
	public float getACRMSCur() {
		// In hundredths of an amp, so a raw 250 gives 2.5 A.
		return acCurrent / 100f;
	}

	/** "major.minor", the minor in two digits */
	public String getfirmwareVer() {
		// Major 1 and minor 5 give "1.05". Minor 123 stays "1.123".
		return firmwareMajor + "." + (firmwareMinor < 10 ? "0" : "") + firmwareMinor;
	}

	/** rpm, 0 = no reading */
	public int getFan1Speed() {
		return fan1Speed;
	}

	public int getFan1SpeedLimit() {
		return fan1SpeedLimit;
	}

	public int getFan2Speed() {
		return fan2Speed;
	}

	public int getFan2SpeedLimit() {
		return fan2SpeedLimit;
	}
}
