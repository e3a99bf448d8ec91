package com.velvera.ipmi;

/**
 * Texts of IPMI codes, from the tables of the IPMI specification.
 */
public class GlobalDefine {
	/**
	 * The text of a completion code: the generic codes (00, C0..D6, FF) and the session codes
	 * 80..86 that the login commands return.
	 */
	public static String getCompletionCodeString(byte completionCode) {
		switch (completionCode & 0xFF) {
		case 0x00:
			return "Command Completed Normally";
		case 0x80:
			return "Requested privilege level not available for this user";
		case 0x81:
			return "Invalid user name, or no session slot available";
		case 0x82:
			return "Null user name not enabled, or no slot available for given user";
		case 0x83:
			return "No slot available to support user due to maximum privilege capability";
		case 0x84:
			return "Session sequence number out-of-range";
		case 0x85:
			return "Invalid session ID in request";
		case 0x86:
			return "Requested maximum privilege level exceeds user and/or channel privilege limit";
		case 0xC0:
			return "Node Busy";
		case 0xC1:
			return "Invalid Command";
		case 0xC2:
			return "Command invalid for given LUN";
		case 0xC3:
			return "Timeout while processing command";
		case 0xC4:
			return "Out of space";
		case 0xC5:
			return "Reservation Canceled or Invalid Reservation ID";
		case 0xC6:
			return "Request data truncated";
		case 0xC7:
			return "Request data length invalid";
		case 0xC8:
			return "Request data field length limit exceeded";
		case 0xC9:
			return "Parameter out of range";
		case 0xCA:
			return "Cannot return number of requested data bytes";
		case 0xCB:
			return "Requested Sensor, data, or record not present";
		case 0xCC:
			return "Invalid data field in Request";
		case 0xCD:
			return "Command illegal for specified sensor or record type";
		case 0xCE:
			return "Command response could not be provided";
		case 0xCF:
			return "Cannot execute duplicated request";
		case 0xD0:
			return "Command response could not be provided. SDR Repository in update mode";
		case 0xD1:
			return "Command response could not be provided. Device in firmware update mode";
		case 0xD2:
			return "Command response could not be provided. BMC initialization or initialization agent in progress";
		case 0xD3:
			return "Destination unavailable";
		case 0xD4:
			return "Cannot execute command due to insufficient privilege level or other security-based restriction";
		case 0xD5:
			return "Cannot execute command. Command, or request parameter(s), not supported in present state";
		case 0xD6:
			return "Cannot execute command. Parameter is illegal because command sub-function has been disabled or is unavailable";
		case 0xFF:
			return "Unspecified error";
		default:
			return "Unknown completion code " + ByteUtility.byteToHex(completionCode) + "h";
		}
	}
}
