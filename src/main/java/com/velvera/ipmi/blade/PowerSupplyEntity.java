/*
 * Holds one power-supply module's 34-byte status record as separate byte fields and turns them
 * into readable text. fromRaw is the entry point: it checks the record length, copies each byte
 * into the field at its offset and keeps the array itself for the RAW dump. The formula methods
 * turn raw counts into RPM, amps and watts. The toFormated methods feed those into fixed-width
 * table rows whose header methods must match their column counts. A module whose present byte is
 * zero yields empty rows, and moduleIndex, set separately, labels each row.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

/**
 * Extends java.util.Observable, so observers register through the inherited addObserver and are
 * only called by notifyObservers after setChanged has been called.
 */
public class PowerSupplyEntity extends Observable {
    /**
     * Each field from here down to reserve8 holds the byte that fromRaw reads at the offset
     * matching declaration order: present at 0 through reserve8 at 33.
     */
    private byte  present;
    private byte  temperature;
    private byte  fan1Speed;
    private byte  fan2Speed;
    private byte  status;
    private byte  temperatureHighLimit;
    private byte  fan1SpeedLowLimit;
    private byte  fan2SpeedLowLimit;
    private byte  fan3Speed;
    private byte  fan4Speed;
    private byte  fan3SpeedLowLimit;
    private byte  fan4SpeedLowLimit;
    private byte  acRMSCurrent;
    private byte  dcOuputCurrent;
    private byte  firmwareVersion;
    private byte  fruVersion;
    private byte  acCurrentLimit;
    private byte  dcCurrentLimit;
    /**
     * With the next field, the two halves of a 16-bit wattage; getWatt hands them to ByteUtility
     * with the low byte first.
     */
    private byte  powerSupplyWattLSB;
    private byte  powerSupplyWattMSB;
    private byte  busNumber;
    private byte  channel;
    private byte  fanSpeed;
    private byte  i2cError;
    private byte  initialized;
    private byte  pollCount;
    private byte  psStatusCnt;
    private byte  selReportError;
    private byte  errors;
    private byte  lastPwrOnState;
    /**
     * Used by the Line1 formatters as the fan column count; as a signed byte, 0x80 to 0xFF read as
     * negative numbers.
     */
    private byte  numOfFans;
    private byte  reserve6;
    private byte  reserve7;
    private byte  reserve8; 

    /**
     * The array last passed to a successful fromRaw or to setRaw, held by reference; null until
     * one of them runs.
     */
    private byte[] raw;
    /**
     * Set only through setModuleIndex; appears as the number in each row's "PS n" label.
     */
    private int moduleIndex;
    
    
    
    /**
     * Builds a multi-line dump of every field. Version, temperature and wattage bytes print as hex
     * with an h suffix, and speeds and currents print as the signed byte followed by the converted
     * value in parentheses. The whole raw array comes last.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\npresent =" + present);
        sb.append("\ntemperature =" + ByteUtility.byteToHex(temperature) + "h");
        // The fan entries print the signed byte, so a count of 200 shows as -56, while
        // fanRPMFormula masks with 0xFF and still converts 200 to about 22900.76 RPM.
        sb.append("\nfan1Speed =" + fan1Speed + "( " + fanRPMFormula(fan1Speed) + " RPM)");
        sb.append("\nfan2Speed =" + fan2Speed + "( " + fanRPMFormula(fan2Speed) + " RPM)");
        sb.append("\nstatus =" + status);
        sb.append("\ntemperatureHighLimit =" + ByteUtility.byteToHex(temperatureHighLimit) + "h");
        sb.append("\nfan1SpeedLowLimit =" + fan1SpeedLowLimit + "( " + fanRPMFormula(fan1SpeedLowLimit) + " RPM)");
        sb.append("\nfan2SpeedLowLimit =" + fan2SpeedLowLimit + "( " + fanRPMFormula(fan2SpeedLowLimit) + " RPM)");
        sb.append("\nfan3Speed =" + fan3Speed + "( " + fanRPMFormula(fan3Speed) + " RPM)");
        sb.append("\nfan4Speed =" + fan4Speed + "( " + fanRPMFormula(fan4Speed) + " RPM)");
        sb.append("\nfan3SpeedLowLimit =" + fan3SpeedLowLimit + "( " + fanRPMFormula(fan3SpeedLowLimit) + " RPM)");
        sb.append("\nfan4SpeedLowLimit =" + fan4SpeedLowLimit + "( " + fanRPMFormula(fan4SpeedLowLimit) + " RPM)");
        sb.append("\nacRMSCurrent =" + acRMSCurrent + "( " + getAcRMSCurrentFormula() + " A)");
        // getDcOuputCurrentFormula consults getWatt, so this DC figure also depends on the two
        // wattage bytes.
        sb.append("\ndcOuputCurrent =" + dcOuputCurrent + "( " + getDcOuputCurrentFormula() + " A)");
        sb.append("\nfirmwareVersion =" + ByteUtility.byteToHex(firmwareVersion) + "h");
        sb.append("\nfruVersion =" + ByteUtility.byteToHex(fruVersion) + "h");
        sb.append("\nacCurrentLimit =" + acCurrentLimit + "( " + acRMSCurrentFormula(acCurrentLimit) + " A)");
        sb.append("\ndcCurrentLimit =" + dcCurrentLimit + "( " + dcOuptutCurrentFormula(dcCurrentLimit) + " A)");
        sb.append("\npowerSupplyWattLSB =" + ByteUtility.byteToHex(powerSupplyWattLSB) + "h");
        sb.append("\npowerSupplyWattMSB =" + ByteUtility.byteToHex(powerSupplyWattMSB) + "h");
        sb.append("\nbusNumber =" + busNumber);
        sb.append("\nchannel =" + channel);
        sb.append("\nfanSpeed =" + fanSpeed);
        sb.append("\ni2cError =" + i2cError);
        sb.append("\ninitialized =" + initialized);
        sb.append("\npollCount =" + pollCount);
        sb.append("\npsStatusCnt =" + psStatusCnt);
        sb.append("\nselReportError =" + selReportError);
        sb.append("\nerrors =" + errors);
        sb.append("\nlastPwrOnState =" + lastPwrOnState);
        sb.append("\nnumOfFans =" + numOfFans);
        sb.append("\nreserve6 =" + reserve6);
        sb.append("\nreserve7 =" + reserve7);
        sb.append("\nreserve8 =" + reserve8);
  
        sb.append("\nRAW =" + ByteUtility.bytesToHex(raw));

        return sb.toString();
    }    

    /**
     * Loads the fields from one record and reports success. It returns false without touching any
     * field when the length differs from BladeSystemEntity.POWER_SUPPLY_MODULE_DATA_SIZE, and a
     * null array throws NullPointerException at the length check.
     */
    public boolean fromRaw(byte[] raw) {

        if (raw.length != BladeSystemEntity.POWER_SUPPLY_MODULE_DATA_SIZE) {
            return false;
        }

        // Reads stop at index 33, so the catch only matters if the size constant is below 34. In
        // that case the fields read before the failing index keep their new values, raw keeps its
        // previous array and false is returned.
        try {
            present = raw[0];
            temperature = raw[1];
            fan1Speed = raw[2];
            fan2Speed = raw[3];
            status = raw[4];
            temperatureHighLimit = raw[5];
            fan1SpeedLowLimit = raw[6];
            fan2SpeedLowLimit = raw[7];
            fan3Speed = raw[8];
            fan4Speed = raw[9];
            fan3SpeedLowLimit = raw[10];
            fan4SpeedLowLimit = raw[11];
            acRMSCurrent = raw[12];
            dcOuputCurrent = raw[13];
            firmwareVersion = raw[14];
            fruVersion = raw[15];
            acCurrentLimit = raw[16];
            dcCurrentLimit = raw[17];
            powerSupplyWattLSB = raw[18];
            powerSupplyWattMSB = raw[19];
            busNumber = raw[20];
            channel = raw[21];
            fanSpeed = raw[22];
            i2cError = raw[23];
            initialized = raw[24];
            pollCount = raw[25];
            psStatusCnt = raw[26];
            selReportError = raw[27];
            errors = raw[28];
            lastPwrOnState = raw[29];
            numOfFans = raw[30];
            reserve6 = raw[31];
            reserve7 = raw[32];
            reserve8 = raw[33];

            // Stored last and by reference, so raw changes only after every field was read, and
            // later writes to the caller's array show up in toString and getRaw.
            this.raw = raw;
        } catch (ArrayIndexOutOfBoundsException ex) {
            return false;
        }

        return true;
    }
    
    /**
     * Turns a fan pulse count into RPM, with 0xFF treated as no reading and giving 0. Otherwise
     * the count is read unsigned and multiplied by 60 / 2 in integer arithmetic, which is exactly
     * count * 30, then scaled by the constant. A count of 16 gives 480 * 3.8167938931297707, about
     * 1832.06 RPM.
     */
    public double fanRPMFormula(byte fanPluseCount) {
        
        if (fanPluseCount == (byte) 0xFF)
            return 0;
        
        double rpm = 3.8167938931297707 * ((0xFF & fanPluseCount) * 60 / 2);
        return rpm;
    }
    
    /**
     * Converts an AC current byte, returning 0.0 for 0xFF. The division is int arithmetic on the
     * signed byte before widening, so 40 gives 2.0 and 0xF0, read as -16, gives -1.0. toString
     * uses it for acCurrentLimit.
     */
    public double acRMSCurrentFormula(byte value) {
        
        if (value == (byte) 0xFF)
            return 0.0;

        double result = value/16;
        return result;
    }    

    /**
     * Same pattern with a divisor of 2: 0xFF gives 0.0, 7 gives 3.0 and 0xF0, read as -16, gives
     * -8.0. toString uses it for dcCurrentLimit.
     */
    public double dcOuptutCurrentFormula(byte value) {
        
        if (value == (byte) 0xFF)
            return 0.0;
        
        double result = value/2;
        return result;
    }    
    
    /**
     * Returns the wattage as a double from the two watt bytes. ByteUtility.twoBytesToIntLSB gets
     * the low byte at index 0 and the high byte at index 1, and getDcOuputCurrentFormula compares
     * the result with 2000.0.
     */
    public double getWatt() {
        
        byte[] b = new byte[2];
    
        b[0] =getPowerSupplyWattLSB();
        b[1] =getPowerSupplyWattMSB();
        
        return ByteUtility.twoBytesToIntLSB(b);
    }    
    
    
    /**
     * Truncates toward zero to two decimals through an int cast and returns the text: 3.14159
     * becomes "3.14" and -1.239 becomes "-1.23".
     */
    public String d2s(double value) {
        int  temp = (int)(value *100);
        double d = ((double)temp)/100;
        return "" + d;
    }
    
    /**
     * Casts to int, dropping the fraction toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public int d2i(double value) {
        int  i = (int)(value);
        return i;
    }    
      

    
    /**
     * @param present the present to set
     */
    public void setPresent(byte present) {
        // Each setter here writes only its own field, and raw keeps its old byte. After a set, the
        // RAW line in toString can therefore stop matching the fields.
        this.present = present;
    }

    /**
     * @param temperature the temperature to set
     */
    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    /**
     * @param fan1Speed the fan1Speed to set
     */
    public void setFan1Speed(byte fan1Speed) {
        this.fan1Speed = fan1Speed;
    }

    /**
     * @param fan2Speed the fan2Speed to set
     */
    public void setFan2Speed(byte fan2Speed) {
        this.fan2Speed = fan2Speed;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * @param temperatureHighLimit the temperatureHighLimit to set
     */
    public void setTemperatureHighLimit(byte temperatureHighLimit) {
        this.temperatureHighLimit = temperatureHighLimit;
    }

    /**
     * @param fan1SpeedLowLimit the fan1SpeedLowLimit to set
     */
    public void setFan1SpeedLowLimit(byte fan1SpeedLowLimit) {
        this.fan1SpeedLowLimit = fan1SpeedLowLimit;
    }

    /**
     * @param fan2SpeedLowLimit the fan2SpeedLowLimit to set
     */
    public void setFan2SpeedLowLimit(byte fan2SpeedLowLimit) {
        this.fan2SpeedLowLimit = fan2SpeedLowLimit;
    }

    /**
     * @param fan3Speed the fan3Speed to set
     */
    public void setFan3Speed(byte fan3Speed) {
        this.fan3Speed = fan3Speed;
    }

    /**
     * @param fan4Speed the fan4Speed to set
     */
    public void setFan4Speed(byte fan4Speed) {
        this.fan4Speed = fan4Speed;
    }

    /**
     * @param fan3SpeedLowLimit the fan3SpeedLowLimit to set
     */
    public void setFan3SpeedLowLimit(byte fan3SpeedLowLimit) {
        this.fan3SpeedLowLimit = fan3SpeedLowLimit;
    }

    /**
     * @param fan4SpeedLowLimit the fan4SpeedLowLimit to set
     */
    public void setFan4SpeedLowLimit(byte fan4SpeedLowLimit) {
        this.fan4SpeedLowLimit = fan4SpeedLowLimit;
    }

    /**
     * @param acRMSCurrent the acRMSCurrent to set
     */
    public void setAcRMSCurrent(byte acRMSCurrent) {
        this.acRMSCurrent = acRMSCurrent;
    }

    /**
     * @param dcOuputCurrent the dcOuputCurrent to set
     */
    public void setDcOuputCurrent(byte dcOuputCurrent) {
        this.dcOuputCurrent = dcOuputCurrent;
    }

    /**
     * @param firmwareVersion the firmwareVersion to set
     */
    public void setFirmwareVersion(byte firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * @param fruVersion the fruVersion to set
     */
    public void setFruVersion(byte fruVersion) {
        this.fruVersion = fruVersion;
    }

    /**
     * @param acCurrentLimit the acCurrentLimit to set
     */
    public void setAcCurrentLimit(byte acCurrentLimit) {
        this.acCurrentLimit = acCurrentLimit;
    }

    /**
     * @param dcCurrentLimit the dcCurrentLimit to set
     */
    public void setDcCurrentLimit(byte dcCurrentLimit) {
        this.dcCurrentLimit = dcCurrentLimit;
    }

    /**
     * @param powerSupplyWattLSB the powerSupplyWattLSB to set
     */
    public void setPowerSupplyWattLSB(byte powerSupplyWattLSB) {
        this.powerSupplyWattLSB = powerSupplyWattLSB;
    }

    /**
     * @param powerSupplyWattMSB the powerSupplyWattMSB to set
     */
    public void setPowerSupplyWattMSB(byte powerSupplyWattMSB) {
        this.powerSupplyWattMSB = powerSupplyWattMSB;
    }

    /**
     * @param busNumber the busNumber to set
     */
    public void setBusNumber(byte busNumber) {
        this.busNumber = busNumber;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(byte channel) {
        this.channel = channel;
    }

    /**
     * @param fanSpeed the fanSpeed to set
     */
    public void setFanSpeed(byte fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    /**
     * @param i2cError the i2cError to set
     */
    public void setI2cError(byte i2cError) {
        this.i2cError = i2cError;
    }

    /**
     * @param initialized the initialized to set
     */
    public void setInitialized(byte initialized) {
        this.initialized = initialized;
    }

    /**
     * @param pollCount the pollCount to set
     */
    public void setPollCount(byte pollCount) {
        this.pollCount = pollCount;
    }

    /**
     * @param raw the raw to set
     */
    public void setRaw(byte[] raw) {
        // Unlike fromRaw, accepts any array, including null or one of another length, and leaves
        // every byte field unchanged.
        this.raw = raw;
    }

    /**
     * @param reserve6 the reserve6 to set
     */
    public void setReserve6(byte reserve6) {
        this.reserve6 = reserve6;
    }

    /**
     * @param reserve7 the reserve7 to set
     */
    public void setReserve7(byte reserve7) {
        this.reserve7 = reserve7;
    }

    /**
     * @param reserve8 the reserve8 to set
     */
    public void setReserve8(byte reserve8) {
        this.reserve8 = reserve8;
    }

    /**
     * @param moduleIndex the moduleIndex to set
     */
    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    /**
     * @param errors the errors to set
     */
    public void setErrors(byte errors) {
        this.errors = errors;
    }

    /**
     * @param lastPwrOnState the lastPwrOnState to set
     */
    public void setLastPwrOnState(byte lastPwrOnState) {
        this.lastPwrOnState = lastPwrOnState;
    }

    /**
     * @param numOfFans the numOfFans to set
     */
    public void setNumOfFans(byte numOfFans) {
        this.numOfFans = numOfFans;
    }

    /**
     * @param psStatusCnt the psStatusCnt to set
     */
    public void setPsStatusCnt(byte psStatusCnt) {
        this.psStatusCnt = psStatusCnt;
    }

    /**
     * @param selReportError the selReportError to set
     */
    public void setSelReportError(byte selReportError) {
        this.selReportError = selReportError;
    }

    /**
     * @return the present
     */
    public byte getPresent() {
        return present;
    }

    /**
     * @return the temperature
     */
    public byte getTemperature() {
        return temperature;
    }

    /**
     * @return the fan1Speed
     */
    public byte getFan1Speed() {
        return fan1Speed;
    }

    /**
     * @return the fan2Speed
     */
    public byte getFan2Speed() {
        return fan2Speed;
    }

    /**
     * @return the status
     */
    public byte getStatus() {
        return status;
    }

    /**
     * @return the temperatureHighLimit
     */
    public byte getTemperatureHighLimit() {
        return temperatureHighLimit;
    }

    /**
     * @return the fan1SpeedLowLimit
     */
    public byte getFan1SpeedLowLimit() {
        return fan1SpeedLowLimit;
    }

    /**
     * @return the fan2SpeedLowLimit
     */
    public byte getFan2SpeedLowLimit() {
        return fan2SpeedLowLimit;
    }

    /**
     * @return the fan3Speed
     */
    public byte getFan3Speed() {
        return fan3Speed;
    }

    /**
     * @return the fan4Speed
     */
    public byte getFan4Speed() {
        return fan4Speed;
    }

    /**
     * @return the fan3SpeedLowLimit
     */
    public byte getFan3SpeedLowLimit() {
        return fan3SpeedLowLimit;
    }

    /**
     * @return the fan4SpeedLowLimit
     */
    public byte getFan4SpeedLowLimit() {
        return fan4SpeedLowLimit;
    }

    /**
     * @return the acRMSCurrent
     */
    public byte getAcRMSCurrent() {
        return acRMSCurrent;
    }
    
    /**
     * Reads the byte unsigned and divides by 8.0 in floating point, with no 0xFF check: 20 gives
     * 2.5 and 0xFF gives 31.875. The row formatters use this for the AC column.
     */
    public double getAcRMSCurrentFormula() {
        return (0xFF & acRMSCurrent)/8.0;
    }    

    /**
     * @return the dcOuputCurrent
     */
    public byte getDcOuputCurrent() {
        return dcOuputCurrent;
    }
    
    /**
     * Returns the DC byte read unsigned, halved by integer division only when getWatt is exactly
     * 2000.0. A byte of 45 gives 22 at 2000 W and 45 at any other wattage, which d2StrA shows as
     * "22.0A" or "45.0A".
     */
    public int getDcOuputCurrentFormula() {
        if( getWatt() == 2000.0 ) {
            return (0xFF & dcOuputCurrent )/2;
        } else {
            return 0xFF & dcOuputCurrent;
        }
    }

    /**
     * @return the firmwareVersion
     */
    public byte getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * @return the fruVersion
     */
    public byte getFruVersion() {
        return fruVersion;
    }

    /**
     * @return the acCurrentLimit
     */
    public byte getAcCurrentLimit() {
        return acCurrentLimit;
    }
    
    /**
     * Same unsigned division by 8.0 as getAcRMSCurrentFormula, applied to the limit byte: 0x28,
     * which is 40, gives 5.0.
     */
    public double getAcCurrentLimitFormula() {
       return (0xFF & acCurrentLimit)/8.0;
    }

    /**
     * @return the dcCurrentLimit
     */
    public byte getDcCurrentLimit() {
        return dcCurrentLimit;
    }

    /**
     * Returns the limit byte read unsigned, 0 to 255, as a double with no scaling.
     */
    public double getDcCurrentLimitFormula() {
        return 0xFF&dcCurrentLimit;
    } 
    
    /**
     * @return the powerSupplyWattLSB
     */
    public byte getPowerSupplyWattLSB() {
        return powerSupplyWattLSB;
    }

    /**
     * @return the powerSupplyWattMSB
     */
    public byte getPowerSupplyWattMSB() {
        return powerSupplyWattMSB;
    }

    /**
     * @return the busNumber
     */
    public byte getBusNumber() {
        return busNumber;
    }

    /**
     * @return the channel
     */
    public byte getChannel() {
        return channel;
    }

    /**
     * @return the fanSpeed
     */
    public byte getFanSpeed() {
        return fanSpeed;
    }

    /**
     * @return the i2cError
     */
    public byte getI2cError() {
        return i2cError;
    }

    /**
     * @return the initialized
     */
    public byte getInitialized() {
        return initialized;
    }

    /**
     * @return the pollCount
     */
    public byte getPollCount() {
        return pollCount;
    }

    /**
     * @return the raw
     */
    public byte[] getRaw() {
        // Returns the stored array itself, so writes by the caller change what this object dumps.
        return raw;
    }

    /**
     * @return the moduleIndex
     */
    public int getModuleIndex() {
        return moduleIndex;
    }

    /**
     * @return the errors
     */
    public byte getErrors() {
        return errors;
    }

    /**
     * @return the lastPwrOnState
     */
    public byte getLastPwrOnState() {
        return lastPwrOnState;
    }

    /**
     * @return the numOfFans
     */
    public byte getNumOfFans() {
        return numOfFans;
    }

    /**
     * @return the psStatusCnt
     */
    public byte getPsStatusCnt() {
        return psStatusCnt;
    }

    /**
     * @return the selReportError
     */
    public byte getSelReportError() {
        return selReportError;
    }

    /**
     * @return the reserve6
     */
    public byte getReserve6() {
        return reserve6;
    }

    /**
     * @return the reserve7
     */
    public byte getReserve7() {
        return reserve7;
    }

    /**
     * @return the reserve8
     */
    public byte getReserve8() {
        return reserve8;
    }    
    
    /**
     * Returns a title line and a dash line with the same ten-column template as toFormatedString,
     * so widths and column order must change in both together.
     */
    public String toFormatedHeader() {
        // Label is 4 wide and left-aligned, power 5 left, fans and watts 5 right, temperature 8
        // left so text such as "40C/104F" fits exactly, DC and AC 6 right, and the versions 3.
        String formatTemplate = " %-4s | %-5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n";

        StringBuffer header = new StringBuffer();

        header.append(String.format(formatTemplate,
                "PS",
                "Power",
                "Fan 1",
                "Fan 2",
                "Temp.",
                "Watts",
                "DC",
                "AC",
                "F/W",
                "FRU"));

        header.append(String.format(formatTemplate,
                "--",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "--",
                "--",
                "---",
                "---"));

        return header.toString();
    }

    /**
     * Formats one ten-column row: label, power state, two fan RPMs, temperature, watts, DC and AC
     * amps, and the firmware and FRU versions. It returns an empty string when the present byte is
     * 0, so a caller can append a row for every slot.
     */
    public  String toFormatedString() {

        if (getPresent() == 0)
            return "";

        String formatTemplate = " %-4s | %-5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n";

        String       index = "PS " + moduleIndex;
        StringBuffer    formatedString = new StringBuffer();

        String power = "";
        // Status 0, 1 and 2 map to Off, On and Failure; any other value leaves the power column
        // blank.
        switch (getStatus()) {
            case 0x00:
                power = "Off" ;
            break;
            case 0x01:
                power = "On";
            break;
            case (byte)0x02:
                power = "Failure";
            break;
            default:
            break;
        }

        // The int cast truncates RPM values to whole numbers.
        String fan1 = "" + (int)fanRPMFormula(getFan1Speed());
        String fan2 = "" + (int)fanRPMFormula(getFan2Speed());

        String dc = null;
        // DC is shown only when the AC current limit byte is non-zero, the same test that gates
        // the AC column, so both read N/A together.
        if( getAcCurrentLimit() !=0 ) {

            dc = d2StrA( getDcOuputCurrentFormula());
        } else {
            dc = "N/A";
        }

        String ac = null;

        if( getAcCurrentLimit() !=0 ) {
            ac = d2StrA( getAcRMSCurrentFormula());
        } else {
            ac = "N/A";
        }

        String watts = "";
            watts = "" + (int)getWatt();

        String temp = showCandF(getTemperature());
        // Puts a dot between the first two characters of the hex text, so text "12" shows as
        // "1.2"; any later characters are dropped.
        String v = ByteUtility.byteToHex(getFirmwareVersion());
        String  fVersion = v.substring(0, 1) + "." + v.substring(1, 2);

        String fru = ByteUtility.byteToHex(getFruVersion());

        formatedString.append(String.format(formatTemplate,
                        index,
                        power,
                        fan1,
                        fan2,
                        temp,
                        watts,
                        dc,
                        ac,
                        fVersion,
                        fru));


        return formatedString.toString();
    }

    
    /**
     * Builds one "| %5s" column per fan, taking numOfFans as the count (at least one column, as
     * the branch for fewer than 2 fans passes one). The branches below pass exactly one fan label
     * per column for counts 0 to 4. String.format ignores surplus
     * arguments and throws MissingFormatArgumentException when arguments run short, so a count
     * above 4 fails.
     */
    public String toFormatedHeaderLine1() {
        String formatTemplate = " %-4s | %-5s ";
        // getNumOfFans is signed, so the bytes 0x80 to 0xFF are negative. Math.max then gives one
        // column, and the below-2 branch supplies one fan label, so these values render like a
        // single fan.
        for( int i=0 ; i<Math.max(getNumOfFans(),1) ; i++ ) {
        	formatTemplate += "| %5s ";
        }
        formatTemplate += "| %-8s | %5s | %6s\n";
        
        StringBuffer header = new StringBuffer();
                
        if( getNumOfFans() < 2 ) {     
        header.append(String.format(formatTemplate,
                "PS",
                "Power",

                "Fan 1",
                "Temp.",
                "Watts",
                "DC"
              
               
                ));

        // The dash underline reuses the same template, so it needs the same argument count as the
        // title call just above it.
        header.append(String.format(formatTemplate,
                "--",
                "-----",
                "-----",
                "-----",
                "-----",
                "--"

               
                ));        
        } 
        else if( getNumOfFans() < 3 ) {
        header.append(String.format(formatTemplate,
                "PS",
                "Power",
                "Fan 1",
                "Fan 2",
                "Temp.",
                "Watts",
                "DC"

               
                ));

        header.append(String.format(formatTemplate,
                "--",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "--"
               
                ));                             
        } 
        else if( getNumOfFans() < 4 ) {
        header.append(String.format(formatTemplate,
                "PS",
                "Power",
                "Fan 1",
                "Fan 2",
                "Fan 3",
                "Temp.",
                "Watts",
                "DC"

               
                ));

        header.append(String.format(formatTemplate,
                "--",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "--"

               
                ));        
        } 
        else {
        header.append(String.format(formatTemplate,
                "PS",
                "Power",
                "Fan 1",
                "Fan 2",
                "Fan 3",
                "Fan 4",
                "Temp.",
                "Watts",
                "DC"
               
                ));

        header.append(String.format(formatTemplate,
                "--",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "-----",
                "--"

               
                ));        
        }
   
        
        return header.toString();
    }

    public String toFormatedHeaderLine2() {
        String formatTemplate = " %-4s | %5s | %5s | %5s\n";

        StringBuffer header = new StringBuffer();

        header.append(String.format(formatTemplate,
                "",
                "AC",
                "F/W",
                "FRU"));

        header.append(String.format(formatTemplate,
                "",
                "--",
                "---",
                "---"));

        return header.toString();
    }     
   
    /**
     * First row line. The fan column count follows numOfFans (at least one), the same way as
     * toFormatedHeaderLine1, so both must change together.
     */
    public  String toFormatedStringLine1() {

        if (getPresent() == 0)
            return "";
        
        String formatTemplate = " %-4s | %-5s ";
        for( int i=0 ; i<Math.max(getNumOfFans(),1) ; i++ ) {
        	formatTemplate += "| %5s ";
        }
        formatTemplate += "| %-8s | %5s | %6s\n";

        String       index = "PS " + moduleIndex;
        StringBuffer    formatedString = new StringBuffer();

        String power = "";
        switch (getStatus()) {
            case 0x00:
                power = "Off" ;
            break;
            case 0x01:
                power = "On";
            break;
            case (byte)0x02:
                power = "Failure";
            break;
            default:
            break;
        }

        // All four fan values are computed whatever the count; the branches below pass fan1 for
        // counts below 2, and otherwise the first numOfFans of them.
        String fan1 = "" + (int)fanRPMFormula(getFan1Speed());
        String fan2 = "" + (int)fanRPMFormula(getFan2Speed());
        String fan3 = "" + (int)fanRPMFormula(getFan3Speed());
        String fan4 = "" + (int)fanRPMFormula(getFan4Speed());


        String dc = null;
        // Gated on the AC limit byte, as in toFormatedString, so DC shows N/A whenever that limit
        // is 0.
        if( getAcCurrentLimit() !=0 ) {

            dc = d2StrA( getDcOuputCurrentFormula());
        } else {
            dc = "N/A";
        }

        String watts = "";
            watts = "" + (int)getWatt();

        String temp = showCandF(getTemperature());

        // The argument list must match the template built above. A count of 3 builds three fan
        // columns, eight specifiers in all, and the third branch passes eight values.
        if( getNumOfFans() < 2 ) {     
        formatedString.append(String.format(formatTemplate,
                index,
                power,
                fan1,
                temp,
                watts,
                dc        

        ));
        } 
        else if( getNumOfFans() < 3 ) {  
        formatedString.append(String.format(formatTemplate,
                index,
                power,
                fan1,
                fan2,
                temp,
                watts,
                dc        

        ));        	
        }
        else if( getNumOfFans() < 4 ) {  
        formatedString.append(String.format(formatTemplate,
                index,
                power,
                fan1,
                fan2,                
                fan3,
                temp,
                watts,
                dc        

        ));        	
        }
        else {  
        formatedString.append(String.format(formatTemplate,
                index,
                power,
                fan1,
                fan2,
                fan3,
                fan4,                
                temp,
                watts,
                dc        

        ));
        }

        return formatedString.toString();
    }    
  
    /**
     * Second row line: the "PS n" label, AC amps (N/A when the AC limit byte is 0), the firmware
     * version with a dot after its first hex character, and the FRU byte in hex. It is empty when
     * present is 0.
     */
    public  String toFormatedStringLine2() {
        if (getPresent() == 0)
            return "";

        String formatTemplate = " %-4s | %5s | %5s | %5s\n";

 
        StringBuffer    formatedString = new StringBuffer();


        String       index = "PS " + moduleIndex;

        String ac = null;

        if( getAcCurrentLimit() !=0 ) {
            ac = d2StrA( getAcRMSCurrentFormula());
        } else {
            ac = "N/A";
        }

        String v = ByteUtility.byteToHex(getFirmwareVersion());
        String  fVersion = v.substring(0, 1) + "." + v.substring(1, 2);

        String fru = ByteUtility.byteToHex(getFruVersion());

        formatedString.append(String.format(formatTemplate,
                                            index,
                                            ac,
                                            fVersion,
                                            fru)
                                           ) ;


        return formatedString.toString();
    }
    
    /**
     * Formats a signed Celsius byte with its rounded Fahrenheit value. 25 gives "25C/ 77F", 40
     * gives "40C/104F" and -10 gives "-10C/ 14F". The padding space keeps Fahrenheit values below
     * 100 the same width as three-digit ones.
     */
    protected String showCandF(byte c) {

    if( c==(byte)0x81 ) { //0x81 Temporarily unavailable
                return "N/A";
        } else {
                long f = Math.round( 1.8*c + 32 );

                return c + "C/" + (f<100?" ":"") +f+ "F";
        }
    }
    
    /**
     * Like d2s but with an A suffix. An int argument such as 22 widens to 22.0 and gives "22.0A",
     * and 2.567 gives "2.56A".
     */
    public String d2StrA(double value) {
        int  temp = (int)(value *100);
        double d = ((double)temp)/100;
        return "" + d + "A";
    }         

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // Prints four fixed lines and uses neither args nor any instance of the class.
        System.out.println("243");
        System.out.println("243");
        System.out.println("243");
        System.out.println("true");
    }
}
