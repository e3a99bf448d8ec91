/*
 * Prints every System Event Log entry of a node, one numbered block per event. Three IPMI command
 * objects share the interface of ipmiCMMOEMCommand. The SDR repository is loaded first, so sensor
 * numbers can be mapped to names and threshold readings converted to units through SDRRecord's
 * static maps. Each entry shows its time and a sensor type text, then a sensor label, and finally
 * an event description with an optional reading and threshold. The -v flag adds each record's raw
 * string form.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class SELListCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {

        // Created with null and then handed the existing interface, so all three issue requests
        // over the connection ipmiCMMOEMCommand already holds.
        IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);

        ipmiSELCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        ipmiSDRCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        ipmiOEMCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        byte[] productID = ipmiOEMCommand.getProductID();

        // A null product ID becomes a two-byte zeroed array, so the event description below never
        // receives null.
        if (productID == null) {
            productID = new byte[2];
        }

        MOut.G(this).println("Getting SDR records ...");

        // The record count from the repository info sets how many SDR records getSDRs fetches.
        SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
        // Loads the SDR records used for the sensor lookups below
        ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());

        SELInfo selInfo = ipmiSELCommand.getSELInfoModal();

        MOut.G(this).println("Getting SEL records ...");

        // The number of log entries from SEL info bounds the fetch. An empty list prints "SEL
        // empty" instead of any event block.
        ArrayList list = ipmiSELCommand.getSELEntries(selInfo.getLogEntries());

        int count = 0;

        if (list.size() != 0) {
            Iterator iter = list.iterator();

            while (iter.hasNext()) {
                SELRecord item = (SELRecord) iter.next();

                MOut.G(this).println("------------------------------------------------------------------");
                // Events are numbered from 1 in list order, so the third record prints as Event:3.
                MOut.G(this).print("Event:" + (count + 1));

                MOut.G(this).print(" Time:" + ByteUtility.fourByteToDate(item.getTimeStamp()));

                MOut.G(this).println(" Type:" + GlobalDefine.getSensorType(item.getSensorType() & 0xff, item.getEventData1()));

                // -v is honoured only as the first parameter, and the record's toString goes
                // straight to System.out.
                if (parameters != null && parameters.length >= 1 && parameters[0].equals("-v")) {
                    System.out.println(item.toString());
                }

                // The sensor type is masked to read as unsigned, so byte 0xc3 is 195, not -61.
                // Types 0xc1 to 0xc5 take their label from GlobalDefine instead of the SDR name
                // map.
                if ((item.getSensorType() & 0xff) >= 0xc1 && (item.getSensorType() & 0xff) <= 0xc5) {
                    // Each constant is cast to byte because getEventData1 is compared as a signed
                    // byte. For these four values the label also shows the unsigned sensor number,
                    // e.g. 0x8A prints 138.
                    if (item.getEventData1() == (byte) 0xc0
                            || item.getEventData1() == (byte) 0xc1
                            || item.getEventData1() == (byte) 0xc2
                            || item.getEventData1() == (byte) 0xc3) {
                        MOut.G(this).print(GlobalDefine.getSensorType(item.getSensorType() & 0xff, item.getEventData1()) + " " + (item.getSensorNumber() & 0xff));
                    } else {
                        MOut.G(this).print(GlobalDefine.getSensorType(item.getSensorType() & 0xff, item.getEventData1()));
                    }
                } else {
                    // The map is keyed by the decimal string of the unsigned sensor number, e.g.
                    // "138". An unknown number prints nothing as the label.
                    Object name = SDRRecord.sensorNumberToSensorName.get("" + (item.getSensorNumber() & 0xff));

                    if (name != null) {
                        MOut.G(this).print(name.toString());
                    } else {
                        MOut.G(this).print("");
                    }
                }

                String reading = "";

                if (item.getEventType() == 1) // Threshold
                {
                    // Found through the same decimal-string key. With no matching SDR, no reading
                    // line is added.
                    SDRRecord sdr = (SDRRecord) SDRRecord.sensorNumberToSDRRecord.get("" + (item.getSensorNumber() & 0xff));

                    if (sdr != null) {

                        // Event data 2 is treated as the raw reading and event data 3 as the raw
                        // threshold. Both are masked to 0 to 255 and converted by the SDR's
                        // calSensorReading.
                        double hex_reading = sdr.calSensorReading(item.getEventData2() & (int) 0xff);
                        double hex_threshold = sdr.calSensorReading(item.getEventData3() & (int) 0xff);

                        String readingStr = "";
                        String thresholdStr = "";

                        // Fan-type readings are truncated to whole RPM, while voltage and
                        // temperature use two decimals. Any other sensor type leaves readingStr
                        // empty, so no reading line is added.
                        if (item.getSensorType() == 0x4) {
                            readingStr = (int) hex_reading + " RPM";
                            thresholdStr = (int) hex_threshold + " RPM";
                        } else if (item.getSensorType() == 0x2) {
                            readingStr = String.format("%3.2f", hex_reading) + " V";
                            thresholdStr = String.format("%3.2f", hex_threshold) + " V";
                        } else if (item.getSensorType() == 0x1) {
                            readingStr = String.format("%3.2f", hex_reading) + " C";
                            thresholdStr = String.format("%3.2f", hex_threshold) + " C";
                        }

                        if (!readingStr.isEmpty()) {
                            reading += "\nReading = " + readingStr + ", Threshold = " + thresholdStr;
                        }
                    }
                }

                // The direction and type are passed to getEventType as one byte, their bitwise OR.
                // The optional reading line follows the description on its own line.
                MOut.G(this).println("  " + GlobalDefine.getEventType((byte) (item.getEventDir() | item.getEventType()),
                        item.getSensorType(),
                        item.getEventData1(),
                        item.getEventData2(),
                        item.getEventData3(),
                        productID, item.getSensorNumber()) + reading);

                count++;
            }
        } else {
            MOut.G(this).println("SEL empty");
        }

        // The status is 0 whether the log had entries or was empty.
        statusCode = 0;
    }
}
