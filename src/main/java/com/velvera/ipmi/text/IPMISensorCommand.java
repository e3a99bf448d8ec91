/*
 * Lists the sensors of the system at the configured IP as a text table. It fetches the SDR records
 * once per IP and caches them in ipToSDRs. It then walks the records and reads each sensor by its
 * number. Records are sorted by sensor type into four groups: threshold, discrete, OEM and drive.
 * Each group turns its reading into a status code and a display string, then appends one row to
 * formatedString, which is printed at the end. preValidate sets showThreshold, which picks both
 * the header layout and which addRaw overload the rows use.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IPMISensorCommand extends SuperBladeCommand {

	/**
	 * Status codes passed to the addRaw methods, which map 0 to "OK", 1 to "Fail" and 2 to an
	 * empty status column.
	 */
	final static public int READING_SAFE = 0;
	final static public int READING_UNSAFE = 1;
	final static public int READING_UNKNOWN = 2;

	/**
	 * Replaced with a new buffer at the start of each runCommand; every addRaw variant appends one
	 * formatted row to it.
	 */
	StringBuffer formatedString;

	/**
	 * Five-column row (status, name, reading, low, high), used when showThreshold is false.
	 */
	String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
	/**
	 * Three-column row with a wider reading field, used for drive (0x0D) rows when showThreshold
	 * is false.
	 */
	String formatTemplateValueOnly = "  %-6s | %-24s | %-25s \n";
	/**
	 * Seven-column row carrying the four threshold columns, used when showThreshold is true.
	 */
	String formatTemplateThreshold = "  %-6s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
	/**
	 * Three-column row used by the three-argument addRaw, which only drive rows call, and only
	 * when showThreshold is true.
	 */
	String formatTemplateNonThreshold = "  %-6s | %-24s | %12s |\n";
	
	/**
	 * Maps the config IP to its ArrayList of SDRRecord. It lives as long as this instance, so
	 * repeated runs against the same IP skip the SDR download.
	 */
	HashMap ipToSDRs = new HashMap();

	
	//options
	boolean showThreshold;

	
	/**
	 * A null parameter array selects the summary layout, and a first parameter of "--full" selects
	 * the threshold layout. Any other first parameter prints an error and returns false;
	 * parameters after the first are not examined.
	 */
	public boolean preValidate() {
		if (parameters == null) {
			showThreshold = false;
			return true;
		}
		
		if (parameters[0].equals("--full")) {
			showThreshold = true;
			return true;
		}

		MOut.G(this).println("Parameter error!");
		return false;
	}

	public void runCommand() throws Exception {
		IPMISDRCommand ipmiSDRCommand = null;
		ipmiSDRCommand = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());
		ArrayList sdrList = null;
		boolean hasSensorData = false;
		
		MOut.G(this).println("Getting SDR data ...");
		// A cache miss downloads the repository; a hit reuses the list stored by an earlier
		// successful run.
		if (ipToSDRs.get(config.getIp()) == null) {
			//get repository info
			SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
			
			if (sdrInfo == null) {
				MOut.G(this).println("Get SDR Repository error");
				// Failures return before the put below, so nothing is cached and the next run
				// retries the download.
				statusCode = 0x95;
				return;
			}

			try {
				// The record count from the repository info tells getSDRsEx how many records to
				// fetch.
				sdrList = ipmiSDRCommand.getSDRsEx(sdrInfo.getRecordCount());
				
			}catch(Exception e) {
				MOut.G(this).println("Get SDR failed:" + e.getMessage());
				statusCode = 0x95;
				return;
			}
			
			ipToSDRs.put(config.getIp(), sdrList);
		}else {
			sdrList = (ArrayList)ipToSDRs.get(config.getIp());
		}

		// A fresh buffer keeps rows from an earlier run from being printed again.
		formatedString = new StringBuffer();

		// The header must match the template the rows use, so it follows the same showThreshold
		// flag as the addRaw calls below.
		if (showThreshold) {
			formatedString.append(String.format(formatTemplateThreshold, "Status", "(#)Sensor", "Reading", " Low NR ", " Low CT ", " High CT ", " High NR "));
			formatedString.append(String.format(formatTemplateThreshold, "------", "---------", "-------", "--------", "--------", "---------", "---------"));
		}else {
			formatedString.append(String.format(formatTemplate, "Status", "(#)Sensor", "Reading", "Low Limit", "High Limit"));
			formatedString.append(String.format(formatTemplate, "------", "---------", "-------", "---------", "----------"));
		}


		MOut.G(this).println("Getting sensors ...");

		for (Iterator iter = sdrList.iterator(); iter.hasNext();) {
			SDRRecord item = (SDRRecord) iter.next();

			//Threshold sensors (temperature, voltage, fan, current, other units, 0xC0)
			if (item.getSensorType() == 0x01 || item.getSensorType() == 0x02 || item.getSensorType() == 0x04 || item.getSensorType() == 0x09 || item.getSensorType() == 0x0B
			        || item.getSensorType() == (byte) 0xC0) {
				// Threshold group: a single reading byte is converted with the record's own
				// formula and compared with its limits.
				String reading = "";
				byte value = 0;

				// The byte is signed in Java, so each conversion below masks it with 0xff; a raw
				// 0xC8 is then passed as 200, not -56.
				value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());

				String hi = "";
				String low = "";

				String lnr = "";
				String lct = "";
				String hct = "";
				String hnr = "";
				switch (item.getSensorType()) {
				case 0x01:
					// Unlike voltage and fan, a raw 0x00 still produces a temperature reading
					// here; checkSensorValue, however, reports 0x00 as unknown.
					if (value == (byte) 0xFF) {
						reading = "N/A";
					} else {
						// The converted reading is cast to int before showCandF, so 36.7 degrees
						// becomes 36 and displays as "36C/97F".
						reading = showCandF((int) item.calSensorReading((value&0xff)));

					}
					
					hi = showCandF((int) item.getHiLimit());
					low = showCandF((int) item.getLowLimit());
					
					lnr = showCandF((int) item.getLowNR());
					lct = showCandF((int) item.getLowCT());
					hct = showCandF((int) item.getHighCT());
					hnr = showCandF((int) item.getHighNR());
					break;
									
				case 0x02:
					// For voltage and fan sensors, both 0x00 and 0xFF mean there is no reading.
					if (value == (byte) 0xFF || value == (byte) 0x00) {
						reading = "N/A";
					} else {
						reading = item.doubleToString(item.calSensorReading((value&0xff))) + " V";
					}
					
					hi = item.doubleToString(item.getHiLimit()) + " V";
					low = item.doubleToString(item.getLowLimit()) + " V";

					lnr = item.doubleToString(item.getLowNR()) + " V";
					lct = item.doubleToString(item.getLowCT()) + " V";
					hct = item.doubleToString(item.getHighCT()) + " V";
					hnr = item.doubleToString(item.getHighNR()) + " V";					
					break;
				
				case 0x04:
					if (value == (byte) 0xFF || value == (byte) 0x00) {
						reading = "N/A";
					} else {
						reading = "" + (int) item.calSensorReading((value&0xff)) + " RPM";
					}

					hi = "" + (int) item.getHiLimit() + " RPM";
					low = "" + (int) item.getLowLimit() + " RPM";

					lnr = "" + (int) item.getLowNR() + " RPM";
					lct = "" + (int) item.getLowCT() + " RPM";
					hct = "" + (int) item.getHighCT() + " RPM";
					hnr = "" + (int) item.getHighNR() + " RPM";
					break;
				
				case 0x09:
				case 0x0B:
					if (value == (byte) 0xFF) {
						reading = "N/A";
					} else {
						reading = (int) item.calSensorReading((value&0xff)) + " " + item.getUnit();
					}

					// A limit of exactly 0 is shown as "N/A"; any other limit is shown as its raw
					// double value, without units.
					hi = item.getHiLimit() == 0 ? "N/A" : "" + item.getHiLimit();
					low = item.getLowLimit() == 0 ? "N/A" : "" + item.getLowLimit();

					lnr = item.getLowNR() == 0 ? "N/A" : "" + item.getLowNR();
					lct = item.getLowCT() == 0 ? "N/A" : "" + item.getLowCT();
					hct = item.getHighCT() == 0 ? "N/A" : "" + item.getHighCT();
					hnr = item.getHighNR() == 0 ? "N/A" : "" + item.getHighNR();
					break;
				case (byte) 0xC0:
					// This type reads the full sensor response instead of the single byte; byte 2
					// holds the state and a bit in byte 1 can override it.
					byte[] values = ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());
					
					reading = "N/A";
					
					// A null response skips this record entirely, so it gets no row and does not
					// count toward hasSensorData.
					if (values == null) continue;
					
					
					if (values != null) {
						// The state byte is stored in value so that checkSensorValue grades it
						// below: 0-2 grade as safe and 4 grades as unsafe.
						value = values[2];

						if ((values[1] & 0x20)>0)
						{
							//Predict this value is Overheat;
							value = 0x07;
						}
						
						// States 0, 1, 2 and 4 get names; any other state leaves the reading as
						// "N/A".
						switch(value) {
							case 0x00:
								reading = "Low";
								break;
	
							case 0x01:
								reading = "Medium";
								break;
									
							case 0x02:
								reading = "High";
								break;
												
							case 0x04:
								reading = "Overheat";
								break;
									
							default:
								reading = "N/A";
								break;
						}
						
					} 					
					
							
					
					hi = item.getHiLimit() == 0 ? "N/A" : "" + item.getHiLimit();
					low = item.getLowLimit() == 0 ? "N/A" : "" + item.getLowLimit();

					lnr = item.getLowNR() == 0 ? "N/A" : "" + item.getLowNR();
					lct = item.getLowCT() == 0 ? "N/A" : "" + item.getLowCT();
					hct = item.getHighCT() == 0 ? "N/A" : "" + item.getHighCT();
					hnr = item.getHighNR() == 0 ? "N/A" : "" + item.getHighNR();
					break;
				}

				// The raw byte, not the converted reading, is graded. For 0xC0 it is the state
				// byte taken from the full response.
				if (showThreshold) {
					addRaw(checkSensorValue(value, item), getSensornameAndNumber(item), reading, lnr, lct, hct, hnr);
				}else {
					addRaw(checkSensorValue(value, item), getSensornameAndNumber(item), reading, low, hi);
				}
				
				hasSensorData = true;
			} else if (item.getSensorType() == 0x05 || item.getSensorType() == 0x08 || item.getSensorType() == 0x15 || item.getSensorType() == 0x07) {
				//physcial Security
				byte[] value = ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());

				// Discrete group: a missing response still produces a row, with unknown status and
				// "N/A" in every column.
				if (value != null) {

					int status = READING_SAFE;
					// A zero state byte grades as safe and any nonzero state byte grades as
					// unsafe; the rules below can change this for type 0x08.
					if (value[2] == 0) {
						status = READING_SAFE;
					} else {
						status = READING_UNSAFE;
					}

					// sensor type 0x08 is also healthy when value is 1
					if (item.getSensorType() == 0x08 && value[2] == 1) {
						status = READING_SAFE;
					}
					
					// on OSA systems, sensor type 0x08: 2 is healthy, 0 is unhealthy, anything else unknown
					if(item.getSensorType()== 0x08){
						// The GUID is looked up by IP for every 0x08 sensor. When it is an OSA
						// GUID, this rule overrides both earlier results, so a state of 1 becomes
						// unknown there.
						byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
						if (guid != null && IPMIMessagingCommand.isOSAGUID(guid)) {
							if(value[2] == 2){
								status = READING_SAFE;
							} else if (value[2] == 0) {
								status = READING_UNSAFE;
							} else {
								status = READING_UNKNOWN;
							}
						}
					}										
				
					if (showThreshold) {
						// The reading column shows the whole response as hex, not just the state
						// byte.
						addRaw(status, getSensornameAndNumber(item), ByteUtility.bytesToHex(value), "N/A", "N/A", "N/A", "N/A");
					}else {
						addRaw(status, getSensornameAndNumber(item), ByteUtility.bytesToHex(value), "N/A", "N/A");
					}
					
				}else {
					if(showThreshold) {
						addRaw(READING_UNKNOWN, getSensornameAndNumber(item), "N/A", "N/A", "N/A", "N/A", "N/A");
					}else {
						addRaw(READING_UNKNOWN, getSensornameAndNumber(item), "N/A", "N/A", "N/A");
					}
				}
				
				hasSensorData = true;
			} else if (item.getSensorType() == (byte) 0xf0 || item.getSensorType() == (byte) 0xf1 || item.getSensorType() == (byte) 0xf2 || item.getSensorType() == (byte) 0xf3) {
				//OEM

				byte value = 0;

				// OEM group: each of the four types reads one byte, with 0 and 1 given fixed
				// names. Any other value is shown in hex with unknown status.
				value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());
				int status = 0x00;
				switch (item.getSensorType()) {
				case (byte) 0xf0:
					if (value == 0) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "OK", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "OK", "N/A", "N/A");
						}
					} else if (value == 1) {
						status = READING_UNSAFE;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "Error", "N/A", "N/A", "N/A", "N/A");
						}else{
							addRaw(status, getSensornameAndNumber(item), "Error", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A");
						}
					}
					break;
				// For 0xf1, 0 means absent, which grades as unknown rather than as a failure; 1
				// means present and grades as safe.
				case (byte) 0xf1:
					if (value == 0) {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "Not Presence", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "Not Presence", "N/A", "N/A");
						}
					} else if (value == 1) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "Presence", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "Presence", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A");
						}
					}
					break;
				case (byte) 0xf2:
					if (value == 0) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "OK", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "OK", "N/A", "N/A");
						}
					} else if (value == 1) {
						status = READING_UNSAFE;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "Over Temp", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "Over Temp", "N/A", "N/A");
						}	
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A");
						}
					}
					break;
				case (byte) 0xf3:
					if (value == 0) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "OK", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "OK", "N/A", "N/A");
						}
					} else if (value == 1) {
						// For 0xf3, the value 1 is labelled but still graded as unknown, not as a
						// failure.
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), "Warp around", "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), "Warp around", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
						}else {
							addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A");
						}
					}
					break;

				default:
					if (showThreshold) {
						addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
					}else {
						addRaw(status, getSensornameAndNumber(item), ByteUtility.byteToHex(value), "N/A", "N/A");
					}
					break;
				}

				hasSensorData = true;
			}else if(item.getSensorType() ==  0x0D){
				//DISK Presence.
				
				byte[] value = ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());

				// Drive rows default to Fail. Only the presence bit and the consistency-check bit
				// set a safe status.
				int status = READING_UNSAFE;
				String reading = "";

				// Byte 3 is read below, so responses shorter than 4 bytes are treated as having no
				// reading.
				if((value !=null) && (value.length >= 4)) {
					//Drive Presence Bit0
					if((byte)(value[2] & 0x01) == (int) 0x01){
						reading = "Drive Presence";
						status = READING_SAFE;
					}
					//Drive Fault Bit1
					else if((byte)(value[2] & 0x02) == (int)0x02){
						reading = "Drive Fault";
					}
					//Predictive failure Bit2
					else if((byte)(value[2] & 0x04) == (int)0x04){
						reading = "Predictive Failure";
					}
					//Hot Spare Bit3
					else if((byte)(value[2] & 0x08) == (int)0x08){
						reading = "Hot Spare";
					}
					//Consistency Check/Parity Check in Progress Bit4	
					else if((byte)(value[2] & 0x10) == (int)0x10){
						reading = "Consistency Check/Parity Check in progress";
						status = READING_SAFE;
					}
					//In Critical Array State Bit5	
					else if((byte)(value[2] & 0x20) == (int)0x20){
						reading = "In Critical Array";
					}
					//In Failed Array State Bit6
					else if((byte)(value[2]& 0x40) == (int)0x40){
						reading = "In Failed Array";
					}
					//Rebuild/Remap in Process Bit7	
					else if((byte)(value[2] & 0x80) == (byte)0x80){
						reading = "Rebuild/Remap in progress";
					}	
					//Rebuild/Remap Aborted Bit8	
					else if((byte)(value[3] & 0x01) == (int)0x01){
						reading = "Rebuild/Remap Aborted (was not completed normally)";
					}
					//None Sensed	
					else if((byte)(value[2]&0xff) == (int)0x00 && (byte)(value[3]&0xff) == (int) 0x00){
						reading = "Not Present";
						status = READING_UNKNOWN;					
					}
					else{
						reading = "Unknown";
					}					
				}
				else {
					reading = "No reading";
					status = READING_UNKNOWN;
				}
				
				// Disk rows use the three-column templates.
				if (showThreshold) {
					addRaw(status, getSensornameAndNumber(item), reading);
				}else {
					addRawValueOnly(status, getSensornameAndNumber(item), reading);
				}
				hasSensorData = true;
			}
		}

		// When no record matched any group, the header alone is discarded and only the message is
		// printed.
		if (!hasSensorData) {
			MOut.G(this).println("no sensor data");
		} else {
			MOut.G(this).println(formatedString.toString());
		}

		// Success is reported even when some records produced "N/A" or were skipped.
		statusCode = 0x00;
	}

	/**
	 * Builds the name column as "(recordID) name", for example "(12) CPU Temp".
	 */
	private String getSensornameAndNumber(SDRRecord item) {
		String sensorNameAndNumber = "(" + item.getRecordID() + ") " + item.getSensorName();
		return sensorNameAndNumber;
	}

	/**
	 * Grades a one-byte reading. For type 0xC0 the byte is a state: 0, 1 and 2 are safe, 4 is
	 * unsafe, and anything else is unknown. For other types, 0x00 and 0xFF are unknown. Otherwise
	 * the converted value must lie strictly between the low and high limits; with limits of 5 and
	 * 80, a value of 80 grades as unsafe. Only these two limits are used, not the four threshold
	 * values.
	 */
	public int checkSensorValue(byte reading, SDRRecord item) {
		if (item.getSensorType() == (byte) 0xC0)
		{
			if ((reading == 0) || (reading == 1) || (reading == 2) )
				return READING_SAFE;
			else if (reading == 4) 
				return READING_UNSAFE;
			else
				return READING_UNKNOWN;
		}
			
		
		if (reading == (byte) 0x00)
			return READING_UNKNOWN;
					
		
		if (reading == (byte) 0xFF)
			return READING_UNKNOWN;
	
			
		double value = item.calSensorReading((reading&0xff));
		double hi = item.getHiLimit();
		double low = item.getLowLimit();
		
		
		// When both limits are zero the sensor has no range to check, so it is treated as safe.
		if  (hi == 0 &&  low == 0 ) 
		{
			//No limits set, treat as OK.
			return READING_SAFE;
		}else if (value < hi && value > low) {
			return READING_SAFE;
		} else {
			return READING_UNSAFE;
		}
	}

	/**
	 * Status-to-text mapping shared by all four row builders; a code outside 0-2 shows as
	 * "Unknown".
	 */
	protected void addRaw(int checkedResult, String name, String value) {
		String result = null;
		
		switch(checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		
		case READING_UNSAFE:
			result = "Fail";
			break;
			
		case READING_UNKNOWN:
			result = "";
			break;
			
		default:
			result = "Unknown";
			break;
		}
		
		formatedString.append(String.format(formatTemplateNonThreshold, result, name, value));

	}

	/**
	 * Builds the summary-layout row: the reading plus one low and one high limit.
	 */
	protected void addRaw(int checkedResult, String name, String value, String low, String high) {

		String result = null;

		switch(checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		
		case READING_UNSAFE:
			result = "Fail";
			break;
			
		case READING_UNKNOWN:
			result = "";
			break;
			
		default:
			result = "Unknown";
			break;
		}
		
		formatedString.append(String.format(formatTemplate, result, name, value, low, high));
	}

	/**
	 * Builds the threshold-layout row: the reading plus four threshold columns, in the same order
	 * as the header.
	 */
	protected void addRaw(int checkedResult, String name, String value, String lnr, String lct, String hct, String hnr) {
		String result = null;
		
		switch(checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		
		case READING_UNSAFE:
			result = "Fail";
			break;
			
		case READING_UNKNOWN:
			result = "";
			break;
			
		default:
			result = "Unknown";
			break;
		}
		
		formatedString.append(String.format(formatTemplateThreshold, result, name, value, lnr, lct, hct, hnr));
	}

	/**
	 * Builds a drive row for the summary layout, giving the reading text the whole remaining
	 * width.
	 */
	protected void addRawValueOnly(int checkedResult, String name, String value) {
		String result = null;
		
		switch(checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		
		case READING_UNSAFE:
			result = "Fail";
			break;
			
		case READING_UNKNOWN:
			result = "";
			break;
			
		default:
			result = "Unknown";
			break;
		}
		
		formatedString.append(String.format(formatTemplateValueOnly, result, name, value));
	}	
	
	/**
	 * Zero is shown as "N/A", so a true reading of 0 degrees Celsius displays as unavailable.
	 * Fahrenheit is rounded to the nearest whole degree; for example, 37 gives 98.6, which shows
	 * as "37C/99F".
	 */
	protected String showCandF(int c) {
		if (c == 0) return "N/A";
		long f = Math.round(c * 1.8 + 32);

		return c + "C/" + f + "F";
	}
	
	private void faridaWorkAround() {
		
	}
}
