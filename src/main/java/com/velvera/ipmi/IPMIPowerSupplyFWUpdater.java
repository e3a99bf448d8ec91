/*
 * Updates a power supply's firmware over PMBus through IPMI and reads its firmware data. update()
 * checks the slave address, reads the supply's details and capability into a PWSInfo, loads and
 * checks the image file, then streams the file in blocks and reads the final upload status. The
 * three command helpers are built from the same IPMIInterface and are rebuilt together whenever it
 * changes. Every PMBus read and write uses the slave address set on the shared I2C/PMBus helper,
 * so that address is set before each group of reads.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.RandomAccessFile;

public class IPMIPowerSupplyFWUpdater extends IPMICommand {

    /**
     * Destination for the report and progress text; setMOut replaces it, and the static main
     * methods print to System.out instead.
     */
    MOut mout = MOut.G();

    public void setMOut(MOut mout) {
        this.mout = mout;
    }

    /**
     * Builds the messaging, I2C/PMBus and chassis helpers from the same interface that is handed
     * to the superclass.
     */
    public IPMIPowerSupplyFWUpdater(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
        ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
        ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(ipmiInterface);
        ipmiChassisCommand = new IPMIChassisCommand(ipmiInterface);
    }

    IPMIMessagingCommand ipmiMessageCommand;
    IPMII2CPMBusCommand ipmiI2CPMBusCommand;
    IPMIChassisCommand ipmiChassisCommand;
    /**
     * Path of the image file that update() loads; setFirmwareName must be called before update().
     */
    String firmwareName;

    /**
     * Rebuilds all three helpers so that none of them keeps sending through the old interface.
     */
    @Override
    public void setIPMIInterface(IPMIInterface ipmiInterface) {
        this.ipmiInterface = ipmiInterface;
        ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
        ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(ipmiInterface);
        ipmiChassisCommand = new IPMIChassisCommand(ipmiInterface);
    }

    /**
     * Checks run before anything is written: a working slave address, firmware update support, a
     * matching model name, and power-off when the supply lacks PSON update. Any of these failures
     * throws before update mode is entered.
     */
    public void update(byte slaveAddr) throws Exception {
        int currentProgress = 0;
        int lastProgress = 0;

        long start = System.currentTimeMillis();

        ipmiI2CPMBusCommand.detectBusID();
        if (!ipmiI2CPMBusCommand.checkIfPMBusSlaveAddrWorks(slaveAddr)) {
            throw new Exception("Invalid Slave address");
        }
        PWSInfo pwsInfo = getPWSInfo(slaveAddr);

        if (!pwsInfo.isSupportFWUpdate) {
            throw new Exception("This power supply does not support firmware update");
        }

        FirmwareFile fwfile = new FirmwareFile(firmwareName);
        fwfile.load();

        // Both names are built from raw bytes, so they must match in length and content, trailing
        // padding included; the header name is always 12 bytes.
        if (!pwsInfo.getModelNameString().equals(fwfile.getFirmwareImageHeader().getModelNameString())) {
            throw new Exception("Model type mismatch");
        }

        // A supply without PSON update support is only updated while the chassis reports power
        // off.
        if (!pwsInfo.isSupportPSONUpdate()) {
            if (ipmiChassisCommand.isPowerOn()) {
                throw new Exception("This power supply doesn't support firmware update in PSON state");
            }
        }
        mout.println("PWS Info:");
        mout.println(pwsInfo.toString());
        mout.println("Firmware Info:");
        mout.println(fwfile.toString());
        // From here on, each path leaves update mode before returning or throwing: the catch
        // handles failures during upload, and both branches after it handle the status result.
        ipmiI2CPMBusCommand.enterFWUpdateMode();
        byte result;
        try {
        mout.print("Progress:|");
        int totalSize = fwfile.raw.length;
        int bSize = (int) (fwfile.getFirmwareImageHeader().getBlockSize());
        if (bSize == 0) // if read blockSize as 0, using 64 as default
        {
            bSize = 64;
        }
        int writeTime = fwfile.getFirmwareImageHeader().getWriteTime();

        // Only whole blocks are sent; with the required 32832-byte file and a 64-byte block this
        // is 513 blocks.
        for (int i = 0; i < totalSize / bSize; i++) {
            byte[] raw = new byte[bSize + 1];
            // Each write carries a leading length byte, then bSize bytes of the image, so a
            // 64-byte block goes out as 65 bytes.
            raw[0] = (byte) bSize;
            System.arraycopy(fwfile.raw, i * bSize, raw, 1, bSize);
            ipmiI2CPMBusCommand.setMFR_FWUPLOAD(raw);
            // Waits the header's write time after each block; an interrupt ends only this wait,
            // and the upload continues.
            try {
                Thread.sleep((long) writeTime);
            } catch (InterruptedException ex) {
            }

            // With 513 blocks, i=11 gives 1100/513 = 2 and prints the first marker; the last
            // block, i=512, gives 99, so the closing "| 100%" is printed separately.
            currentProgress = (int) (i * 100 / (totalSize / bSize));
            if (currentProgress > lastProgress)// avoid duplicate progress
            {
                if ((currentProgress % 2) == 0) //show progress per 2 percents
                {
                    mout.print(">");
                }
                lastProgress = currentProgress;
            }
        }
        mout.println("| 100%");

        result = ipmiI2CPMBusCommand.getMFR_FWUPLOAD_STATUS();
        } catch (Exception e) {
            ipmiI2CPMBusCommand.exitFWUpdateMode();
            throw e;
        }

        // Only bit 0 decides success; any other status is turned into the exception message.
        if (isFWUploadDone(result)) {
            mout.println(getFWUploadStatusString(result));
            ipmiI2CPMBusCommand.exitFWUpdateMode();
            mout.println("Done");

            long diff = System.currentTimeMillis() - start;
            printTimeString("Upload Time", diff);

        } else {
            ipmiI2CPMBusCommand.exitFWUpdateMode();
            throw new Exception(getFWUploadStatusString(result));
        }
    }

    /**
     * Prints nothing when the elapsed time is exactly zero; the printed text holds only minutes
     * and seconds, so 125000 ms prints "2 min 5 sec(s)".
     */
    private void printTimeString(String label, long diffMillis) {
        if (diffMillis == 0) {
            return;
        }
        long diffDays = diffMillis / (24 * 60 * 60 * 1000);
        long leftHours = (diffMillis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long leftMins = ((diffMillis % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        long leftSecs = (((diffMillis % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / (1000);

        mout.println(label + ": " + leftMins + " min " + leftSecs + " sec(s)");
    }

    /**
     * Snapshot of the supply's upload capability byte, firmware version, model name and revision,
     * plus the result of the live upload-mode probe; getPWSInfo fills it.
     */
    public class PWSInfo {

        public boolean isSupportFWUpdate;
        public byte compatibility;
        public byte[] fwVer;
        public byte[] modelName;
        public byte[] pwsRevision;

        public String getModelNameString() {
            return new String(modelName);
        }

        /**
         * fwVer must hold at least three bytes; the first is printed in decimal and the other two
         * in hex.
         */
        public String toString() {
            String result = "";
            result += "Capability   = " + ByteUtility.byteToHex(compatibility) + "\n";
            result += "FW Version   = " + fwVer[0] + "." + ByteUtility.byteToHex(fwVer[1]) + "." + ByteUtility.byteToHex(fwVer[2]) + "\n";
            result += "Model Name   = " + new String(modelName) + "\n";
            result += "PWS Revision = " + new String(pwsRevision) + "\n";
            return result;
        }

        /**
         * For example, 0x02 or 0x04 gives true and 0x01 gives false; the byte is masked, so its
         * sign does not matter.
         */
        public boolean isSupportPSONUpdate() {
            //bit 1-2 support PSON update
            if ((compatibility & 0x06) > 0) {
                return true;
            }
            return false;
        }
    }

    //use IPMI MC to get pws info
    public PWSInfo getPWSInfo(byte slaveAddr) throws Exception {
        // Detects the bus and sets the slave address itself, so it can be called without update(),
        // as the static main does.
        ipmiI2CPMBusCommand.detectBusID();

        //get capability
        ipmiI2CPMBusCommand.setSlaveAddr(slaveAddr);
        byte compatibility = ipmiI2CPMBusCommand.getMFR_FWUPLOAD_CAPABILITY();
        byte[] fwVerBytes = ipmiI2CPMBusCommand.getMFR_FW_REVISION();
        byte[] hwVerBytes = ipmiI2CPMBusCommand.getMFR_REVISION();
        byte[] modelBytes = ipmiI2CPMBusCommand.getMFR_MODEL();
        // This probe switches the supply into upload mode and back, so reading the info has a side
        // effect on the device.
        boolean isSupportFWUpdate = checkIfSupportFWUpdate(slaveAddr);

        PWSInfo pwsInfo = new PWSInfo();
        pwsInfo.isSupportFWUpdate = isSupportFWUpdate;
        pwsInfo.compatibility = compatibility;
        pwsInfo.fwVer = fwVerBytes;
        pwsInfo.pwsRevision = hwVerBytes;
        pwsInfo.modelName = modelBytes;
        return pwsInfo;
    }

    /**
     * The supply counts as supporting updates only if it reports upload mode 0x01 after being
     * asked to enter it, and its capability byte is in range.
     */
    public boolean checkIfSupportFWUpdate(byte slaveAddr) throws Exception {
        ipmiI2CPMBusCommand.detectBusID();

        ipmiI2CPMBusCommand.setSlaveAddr(slaveAddr);
        ipmiI2CPMBusCommand.setMFR_FWUPLOAD_MODE((byte) 0x01); //Enter firmware upload mode.
        try {
            // Gives the supply 500 ms to switch modes before the mode is read back.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
        }
        byte mode = ipmiI2CPMBusCommand.getMFR_FWUPLOAD_MODE();
        // Upload mode is left before the capability check, so the probe does not leave the supply
        // in that mode.
        ipmiI2CPMBusCommand.setMFR_FWUPLOAD_MODE((byte) 0x00); //Exit firmware upload mode.

        boolean result2 = true;

        try {
            byte cap = ipmiI2CPMBusCommand.getMFR_FWUPLOAD_CAPABILITY();

            // The comparison is on signed bytes, so 0x09 to 0x7F fail here while 0x80 to 0xFE are
            // negative and pass; together with the explicit checks, 0x01 to 0x08 are accepted.
            if (cap == (byte) 0xFF || cap == 0x00 || cap > (byte) 0x08) {
                result2 = false;
            }
        } catch (Exception e) {
            // A failed capability read counts as no support instead of ending the probe.
            result2 = false;
        }

        if (mode == 0x01 && result2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, 0x01 and 0x03 both count as done, while 0x02 does not.
     */
    public boolean isFWUploadDone(byte result) {
        //bit 0
        if ((result & 0x01) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Matches exact single-bit values only, so a status with several bits set, such as 0x03, gives
     * the unknown-status text with its hex value.
     */
    public String getFWUploadStatusString(byte result) {
        String str = "";
        switch (result) {
            case 0x01:
                str = "Full image received successfully";
                break;
            case 0x02:
                str = "Full image not received yet.The PSU will keep this bit asserted until the full image is received by the PSU.";
                break;
            case 0x04:
                str = "Full image received but image is bad or corrupt. Power supply can power ON, but only in \u2018safe mode\u2019 with minimal operating capability";
                break;
            case 0x08:
                str = "Full image received but image is bad or corrupt. Power supply can power ON and support full features";
                break;
            case 0x10:
                str = "FW image not supported by PSU. If the PSU receives the image header and determines that the PSU HW does not support the image being sent by the system; it shall not accept the image and it shall assert this bit.";
                break;
            default:
                str = "Unknown status (" + ByteUtility.byteToHex(result) + "h)";
                break;
        }
        return str;
    }

    /**
     * Holds an image file's path, its parsed 32-byte header and, after load(), the whole file
     * content that update() sends.
     */
    public class FirmwareFile {

        FirmwareImageHeader firmwareImageHeader;
        String filename;
        byte raw[];

        public FirmwareFile(String filename) {
            this.filename = filename;
            firmwareImageHeader = new FirmwareImageHeader();
        }

        public void load() throws Exception {
            File f = new File(filename);
            if (!f.exists()) {
                throw new Exception("File is not exist");
            }

            // The size must be exactly 32832 bytes, which is the 32-byte header plus 32768 bytes.
            if (f.length() != 32832) {
                throw new Exception("File size is not correct");
            }
            RandomAccessFile raf = new RandomAccessFile(filename, "r");

            // the first 32 bytes are the image header
            byte[] header = new byte[32];

            raf.read(header);
            // fromRaw reads exactly 32 bytes, so this header buffer must stay that size.
            firmwareImageHeader.fromRaw(header);

            // the whole file, header included, is uploaded
            raf.seek(0);
            // The file length here has already been checked, so the cast to int cannot overflow.
            raw = new byte[(int) raf.length()];
            raf.read(raw);
            raf.close();

        }

        public FirmwareImageHeader getFirmwareImageHeader() {
            return firmwareImageHeader;
        }

        public String toString() {
            String result = "";
            result += "Filename     = " + filename + "\n";
            result += firmwareImageHeader.toDisplayString();
            return result;
        }

    }

    /**
     * Fixed 32-byte image header layout: CRC bytes 0-1, image info 2-9, model name 10-21, one byte
     * skipped at 22, version and revision bytes 23-27, block size 28-29 and write time 30-31.
     */
    public class FirmwareImageHeader {

        byte[] crcByte = new byte[2];
        byte[] imageInfo = new byte[8];
        byte[] modelName = new byte[12];
        byte fwMajor, fwMinorPrimary, fwMinorSecondary, hwRevisionFirst, hwRevisionSecond;
        byte[] blockSize = new byte[2], writeTime = new byte[2];

        public String getModelNameString() {
            return new String(modelName);
        }

        /**
         * The block size and write time are each decoded from two raw bytes by ByteUtility;
         * update() uses a block size of 64 when this returns 0.
         */
        public int getBlockSize() {
            return ByteUtility.twoBytesToInt(blockSize);
        }

        public int getWriteTime() {
            return ByteUtility.twoBytesToInt(writeTime);
        }

        public String getImageInfo() {
            return new String(imageInfo);
        }

        public void fromRaw(byte[] raw) throws Exception {
            int index = 0;
            System.arraycopy(raw, index, crcByte, 0, crcByte.length);
            index += crcByte.length;
            System.arraycopy(raw, index, imageInfo, 0, imageInfo.length);
            index += imageInfo.length;
            System.arraycopy(raw, index, modelName, 0, modelName.length);
            index += modelName.length;
            // Byte 22 is not stored in any field, so fwMajor is read from byte 23.
            index += 1;
            fwMajor = raw[index];
            index++;
            fwMinorPrimary = raw[index];
            index++;
            fwMinorSecondary = raw[index];
            index++;
            hwRevisionFirst = raw[index];
            index++;
            hwRevisionSecond = raw[index];
            index++;
            System.arraycopy(raw, index, blockSize, 0, blockSize.length);
            index += blockSize.length;
            System.arraycopy(raw, index, writeTime, 0, writeTime.length);
            index += writeTime.length;
        }

        /**
         * Short form shown to users; toString instead dumps every field in hex.
         */
        public String toDisplayString() {
            String result = "";
            result += "FW Version   = " + fwMajor + "." + ByteUtility.byteToHex(fwMinorPrimary) + "." + ByteUtility.byteToHex(fwMinorSecondary) + "\n";
            result += "Model Name   = " + new String(modelName) + "\n";
            result += "Image Info   = " + new String(imageInfo) + "\n";
            result += "block Size   = " + ByteUtility.twoBytesToInt(blockSize) + " bytes \n";
            result += "write Time   = " + ByteUtility.twoBytesToInt(writeTime) + " ms \n";
            return result;
        }

        public String toString() {
            String result = "";
            result += "crcByte =" + ByteUtility.bytesToHex(crcByte) + "\n";
            result += "imageInfo =" + new String(imageInfo) + ", " + ByteUtility.bytesToHex(imageInfo) + "\n";
            result += "modelName =" + new String(modelName) + ", " + ByteUtility.bytesToHex(modelName) + "\n";
            result += "fwMajor =" + ByteUtility.byteToHex(fwMajor) + "\n";
            result += "fwMinorPrimary =" + ByteUtility.byteToHex(fwMinorPrimary) + "\n";
            result += "fwMinorSecondary =" + ByteUtility.byteToHex(fwMinorSecondary) + "\n";
            result += "hwRevisionFirst =" + ByteUtility.byteToHex(hwRevisionFirst) + "\n";
            result += "hwRevisionSecond =" + ByteUtility.byteToHex(hwRevisionSecond) + "\n";
            result += "blockSize =" + ByteUtility.bytesToHex(blockSize) + "\n";
            result += "writeTime =" + ByteUtility.bytesToHex(writeTime) + "\n";
            return result;
        }
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    /**
     * Reads the supply's details and parses a local image header without uploading anything; the
     * updater is created with no interface and then passed to the session factory.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        //1.set ip address of your test machine
        config.setIp("10.133.176.140");
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);

        IPMIPowerSupplyFWUpdater ipmiPowerSupplyFWUpdater = new IPMIPowerSupplyFWUpdater(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiPowerSupplyFWUpdater);
        // A null session controller ends the run before any command is sent.
        if (sessionController == null) {
            return;
        }

        try {
            //2.set slave address of the power supply
            byte slaveAddr = (byte) 0xb0;
            PWSInfo pwsInfo = ipmiPowerSupplyFWUpdater.getPWSInfo(slaveAddr);
            System.out.println(pwsInfo.toString());

            System.out.println("FW File Info: ");
            //3.set path of the firmware file
            IPMIPowerSupplyFWUpdater.FirmwareFile f = ipmiPowerSupplyFWUpdater.new FirmwareFile("c:\\PWS2.bin");
            f.load();
            System.out.println(f.getFirmwareImageHeader().toDisplayString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The session is closed whether or not the calls above failed, because their exceptions
        // are caught and printed.
        sessionController.closeSession();
    }

    /**
     * Works only on a local file and sends no IPMI command, so the null interface is never used
     * here.
     */
    public static void main_file(String[] args) throws Exception {
        IPMIPowerSupplyFWUpdater ipmiPowerSupplyFWUpdater = new IPMIPowerSupplyFWUpdater(null);
        IPMIPowerSupplyFWUpdater.FirmwareFile f = ipmiPowerSupplyFWUpdater.new FirmwareFile("c:\\PWS.bin");
        f.load();

        System.out.println(f.getFirmwareImageHeader().toString());
        System.out.println(f.getFirmwareImageHeader().toDisplayString());

        System.out.println(ByteUtility.bytesToHex(f.raw));
        System.out.println("raw size =" + f.raw.length);
    }

}
