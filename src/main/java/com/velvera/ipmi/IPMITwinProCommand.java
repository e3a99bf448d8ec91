/*
 * Reads and writes registers of a microcontroller over IPMI Master Write-Read on bus 0x07, using
 * slave address 0x80 for chassis-wide fields and 0x82 for per-node blocks. Each getter writes a
 * one-byte start register and asks for a fixed count of bytes back. Each setter writes the
 * register followed by its payload, and most 0x80 setters then send a second two-byte write to the
 * register just below. getTwinProMCU checks a marker register, reads the configuration ID, and
 * collects every field into a TwinProMCU, whose per-node arrays are sized from that ID and filled
 * in dense order. The nested class's display and format methods turn that snapshot into text
 * tables, and main runs the whole path once.
 */
package com.velvera.ipmi;

public class IPMITwinProCommand extends IPMICommand{
    /**
     * Helper that issues the Master Write-Read requests; every register access in this class goes
     * through it, so it must use the same interface as the inherited ipmiInterface field.
     */
    IPMIMessagingCommand iPMIMessageCommand;

    /**
     * Bus number passed to every master write-read; both slave addresses below are reached over
     * it.
     */
    byte busID = 0x07;
    /**
     * Slave address for the chassis-wide registers: presence and power bits, names, part and
     * serial numbers, location, configuration ID and MCU version.
     */
    byte slaveAddr80h = (byte) 0x80;
    /**
     * Slave address for the per-node registers, laid out as one 0x40-byte block per node index.
     */
    byte slaveAddr82h = (byte) 0x82;
    
    public IPMITwinProCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
        // The helper is built from the same interface given to the superclass, so both start out
        // in step.
        iPMIMessageCommand = new IPMIMessagingCommand(ipmiInterface);
    }

    public void setIPMIInterface(IPMIInterface ipmiInterface){
        // Updates the inherited field and the helper together; changing only one would send
        // register transfers through a different interface than other commands use.
        this.ipmiInterface = ipmiInterface;
        this.iPMIMessageCommand.setIPMIInterface(ipmiInterface);
    }

    /**************************************************************************************************
     * Re-used functions
     **************************************************************************************************/
    public byte[] sendTwinPro80hCommand(byte readCount, byte[] dataToWrite) throws Exception{
        // Sends dataToWrite to slave 0x80 and asks for readCount bytes back. The first written
        // byte selects the register, so a read is a one-byte write plus a count, and a write is
        // the register followed by its payload with a count of zero.
        IPMIMessage resMessage = iPMIMessageCommand.masterWriteReadCommand(
                busID,
                slaveAddr80h,
                readCount,
                dataToWrite);
        // A null response and a non-zero completion code both end in IPMIException, so callers
        // only get data from a response whose completion code was 0x00; the message text comes
        // from GlobalDefine.getCompletionCodeString.
        if(resMessage != null){
            if(resMessage.completionCode == 0x00){
                return resMessage.data;
            }else{
                throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            }
        }
        throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
    }

    public byte[] sendTwinPro82hCommand(byte readCount, byte[] dataToWrite) throws Exception{
        // Same contract as sendTwinPro80hCommand; only the slave address differs, and callers pass
        // a register inside one node's 0x40 block.
        IPMIMessage resMessage = iPMIMessageCommand.masterWriteReadCommand(
                busID,
                slaveAddr82h,
                readCount,
                dataToWrite);
        if(resMessage != null){
            if(resMessage.completionCode == 0x00){
                return resMessage.data;
            }else{
                throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            }
        }
        throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
    }

    /**************************************************************************************************
     * 
     *   0x80 I2C registers
     *   0x00 , Node ID
     *   0x01 , Present (Bit[3:0], Node1~Node4 , 1:Exist)
     *   0x11 , PSON (Bit[3:0], Node1~Node4 , 1:ON)
     *   0x21 , 12V (Bit[3:0], Node1~Node4 , 1:ON)
     *   0x29 , User Define System Name, 20 byte
     *   0x41 , System Product Number, 24 byte
     *   0x61 , System Serial Number, 24 byte
     *   0x81 , Chassis Product Number, 24 byte
     *   0xA1 , Chassis Serial Number, 24 byte
     *   0xC1 , Back Plane Product Number, 24 byte
     *   0xE1 , Back Plane Serial Number, 24 byte
     *   0xBB , Chassis Location, 5 byte
     *   0xFE , MCU code version, 2 byte
     **************************************************************************************************/

    
    public boolean isSupportTwinProCommand() throws Exception{
        // Reads register 0xFD and returns true only when the value is 0xA5; any other value gives
        // false, while a failed transfer throws instead of returning.
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0xFD;
        byte[] hexString = sendTwinPro80hCommand(readCount, dataToWrite);
        // Relies on the response carrying at least one byte, as every single-byte getter here does
        // when it indexes element 0.
        if(hexString[0] == (byte)0xA5){
            return true;
        }
        return false;
    }


    public byte getNodeID() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x00;
        // Returned as the raw register byte; getTwinProMCU may lower it by one for configurations
        // 0x02 and 0x06.
        byte[] nodeID = sendTwinPro80hCommand(readCount, dataToWrite);
        return nodeID[0];
    }

    public byte getNodePresent() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x01;
        // Consumers test single bits of this byte through TwinProMCU.slotMask; for example 0x05
        // has slots 0 and 2 set.
        byte[] nodePresent = sendTwinPro80hCommand(readCount, dataToWrite);
        return nodePresent[0];
    }

    public byte getNodePSOn() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x11;
        // Same bit layout as the presence byte; the display methods consult it only after the
        // slot's presence bit is set.
        byte[] nodePSOn = sendTwinPro80hCommand(readCount, dataToWrite);
        return nodePSOn[0];
    }

    public byte getNode12V() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x21;
        byte[] node12V = sendTwinPro80hCommand(readCount, dataToWrite);
        return node12V[0];
    }

    public byte[] getUserDefineSystemName() throws Exception{
        // The bytes come back untrimmed; toFieldString later decodes and trims them, and shows
        // "(Empty)" when the first byte is 0xFF.
        byte readCount = 20;//Read 20 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x29;
        byte[] userDefineSystemName = sendTwinPro80hCommand(readCount, dataToWrite);
        return userDefineSystemName;
    }

    public byte[] getSystemPN() throws Exception{
        // The six 24-byte identity reads for system, chassis and backplane P/N and S/N all follow
        // this pattern and differ only in their start register.
        byte readCount = 24;//Read 24 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x41;
        byte[] systemPN = sendTwinPro80hCommand(readCount, dataToWrite);
        return systemPN;
    }

    public byte[] getSystemSN() throws Exception{
        byte readCount = 24;//Read 24 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x61;
        byte[] systemSN = sendTwinPro80hCommand(readCount, dataToWrite);
        return systemSN;
    }

    public byte[] getChassisPN() throws Exception{
        byte readCount = 24;//Read 24 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x81;
        byte[] chassisPN = sendTwinPro80hCommand(readCount, dataToWrite);
        return chassisPN;
    }

    public byte[] getChassisSN() throws Exception{
        byte readCount = 24;//Read 24 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0xA1;
        byte[] chassisSN = sendTwinPro80hCommand(readCount, dataToWrite);
        return chassisSN;
    }

    public byte[] getBackplanPN() throws Exception{
        byte readCount = 24;//Read 24 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0xC1;
        byte[] backplanPN = sendTwinPro80hCommand(readCount, dataToWrite);
        return backplanPN;
    }

    public byte[] getBackplanSN() throws Exception{
        // getChassisName and setChassisName also use 0xE1 as their start register on the same
        // slave.
        byte readCount = 24;//Read 24 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0xE1;
        byte[] backplanSN = sendTwinPro80hCommand(readCount, dataToWrite);
        return backplanSN;
    }

    public void set80hValue(String value,int nMaxBytes, byte startAddr) throws Exception{
        // String.getBytes uses the platform default charset, so the byte count can exceed
        // value.length() for non-ASCII text; a null value throws before anything is sent.
        byte []hex = value.getBytes();
        // Longer input is cut to nMaxBytes. Shorter input leaves the rest of the buffer as the
        // zeros of a new Java array, so the whole field is overwritten: "ABC" with nMaxBytes 20
        // writes the register, then 'A', 'B', 'C' and 17 zero bytes.
        int len = hex.length >= nMaxBytes ? nMaxBytes : hex.length;
        byte readCount = 0;
        // One extra byte at index 0 carries the start register; the payload begins at index 1.
        byte [] dataToWrite = new byte[nMaxBytes+1];
        dataToWrite[0] = startAddr;
        System.arraycopy(hex, 0, dataToWrite, 1, len);

        sendTwinPro80hCommand(readCount, dataToWrite);

        // Write again to commit
        byte [] dataToWrite2 = new byte[2];
        // The commit write targets the register just below the field and repeats that address as
        // its data byte; for startAddr 0x29 it sends 0x28, 0x28. If the first write throws, the
        // commit is never sent.
        dataToWrite2[0] = (byte) (startAddr - 1 );
        dataToWrite2[1] = (byte) (startAddr - 1 );
        sendTwinPro80hCommand(readCount, dataToWrite2);
    }




    public void setUserDefineSystemName(String value) throws Exception{
        // The widths 20 and 24 passed below match the counts the matching getters read back.
        set80hValue(value, 20, (byte) 0x29);
    }

    public void setSystemPN(String value) throws Exception{
        set80hValue(value, 24, (byte) 0x41);
    }


    public void setSystemSN(String value) throws Exception{
        set80hValue(value, 24, (byte) 0x61);
    }

    public void setChassisPN(String value) throws Exception{
        set80hValue(value, 24, (byte) 0x81);
    }

    public void setChassisSN(String value) throws Exception{
        set80hValue(value, 24, (byte) 0xA1);
    }

    public void setBackplanePN(String value) throws Exception{
        set80hValue(value, 24, (byte) 0xC1);
    }

    public void setBackplaneSN(String value) throws Exception{
        set80hValue(value, 24, (byte) 0xE1);
    }

    public void setChassisLocation(byte [] hex) throws Exception{
        byte readCount = 0;
        byte [] dataToWrite = new byte[2];
        byte addr = (byte) 0xBB;
        // Sends one two-byte write per input byte at consecutive registers, so a 5-byte array goes
        // to 0xBB through 0xBF. An empty array sends nothing, and no commit write follows, unlike
        // the other 0x80 setters.
        for(int i=0;i<hex.length;i++){
            // addr is a negative byte, so the sum is computed as an int and cast back; for i from
            // 0 to 4 the low byte is still 0xBB plus i.
            dataToWrite[0] = (byte) (addr + (byte)i);
            dataToWrite[1] = hex[i];
            sendTwinPro80hCommand(readCount, dataToWrite);
        }
    }

    public byte[] getChassisLocation() throws Exception{
        // Reads back the 5 bytes that setChassisLocation writes one at a time from the same start
        // register.
        byte readCount = 5;//Read 5 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0xBB;
        byte[] chassisLocation = sendTwinPro80hCommand(readCount, dataToWrite);
        return chassisLocation;
    }


    public byte getBPLocation() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        // displayBPLocation gives names to 0x10 and 0x01 from this register and shows any other
        // value in hex.
        dataToWrite[0] = (byte) 0xFB;
        byte[] bpLocation = sendTwinPro80hCommand(readCount, dataToWrite);
        return bpLocation[0];
    }

    public void setBPLocation(byte hex) throws Exception{
        byte readCount = 0;
        byte [] dataToWrite = new byte[2];
        dataToWrite[0] = (byte) 0xFB;
        dataToWrite[1] = hex;
        sendTwinPro80hCommand(readCount, dataToWrite);
        // Write again to commit
        byte [] dataToWrite2 = new byte[2];
        // The commit for 0xFB uses the register below it, 0xFA, repeated as the data byte, the
        // same scheme set80hValue follows.
        dataToWrite2[0] = (byte) 0xFA;
        dataToWrite2[1] = (byte) 0xFA;
        sendTwinPro80hCommand(readCount, dataToWrite2);
    }



    public byte getConfigID() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        // The result decides nodeSize in the TwinProMCU constructor and whether node indexes skip
        // a slot.
        dataToWrite[0] = (byte) 0xFC;
        byte[] configID = sendTwinPro80hCommand(readCount, dataToWrite);
        return configID[0];
    }

    public void setConfigID(int hex) throws Exception{
        byte readCount = 0;
        byte [] dataToWrite = new byte[2];
        dataToWrite[0] = (byte) 0xFC;
        // Only the low 8 bits of hex are sent; for example 0x106 is written as 0x06.
        dataToWrite[1] = (byte) hex;
        sendTwinPro80hCommand(readCount, dataToWrite);

        // Write again to commit
        byte [] dataToWrite2 = new byte[2];
        // The commit write uses 0xFB, the register one below 0xFC.
        dataToWrite2[0] = (byte) 0xFB;
        dataToWrite2[1] = (byte) 0xFB;
        sendTwinPro80hCommand(readCount, dataToWrite2);
    }

    public byte getBPNID() throws Exception{
        byte readCount = 1;//Read one byte after write
        byte [] dataToWrite = new byte[1];
        // 0x7A and 0x7B are both read on slave 0x80; displayBPNRevision prints the two revision
        // bytes as the first in decimal, a dot, and the second in hex.
        dataToWrite[0] = (byte) 0x7A;
        byte[] bpnID = sendTwinPro80hCommand(readCount, dataToWrite);
        return bpnID[0];
    }

    public byte[] getBPNRevision() throws Exception{
        byte readCount = 2;//Read 2 bytes after write
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0x7B;
        byte[] bpnRevision = sendTwinPro80hCommand(readCount, dataToWrite);
        return bpnRevision;
    }

    /**************************************************************************************************
     * 
     *  0x82 I2C registers, one 0x40 block per node
     *  0x00 , Node P/N, 24 byte
     *  0x18 , Node S/N, 24 byte
     *  0x30 , IP, 4 byte
     *  0x34 , Power, 2 byte
     *  0x36 , Current, 2 byte
     *  0x38 , CPU1 Temp
     *  0x39 , CPU2 Temp
     *  0x3A , System Temp
     *
     **************************************************************************************************/
    public byte[] getNodePN(byte nNode) throws Exception{
        byte readCount = 24;
        byte [] dataToWrite = new byte[1];
        // The node index scales to a 0x40 block, so nNode 2 reads from 0x80. The result is cast to
        // a byte, so only indexes 0 to 3 give distinct blocks and 4 wraps back to 0x00.
        // getTwinProMCU passes the physical block index, already shifted for skipped slots.
        dataToWrite[0] = (byte) (0x00 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data;
    }

    public void setNodePN(byte nNode, String value) throws Exception{
        byte []hex = value.getBytes();
        int len = hex.length >= 24 ? 24 : hex.length;
        byte readCount = 0;
        // The payload is zero-padded or truncated to 24 bytes as in set80hValue, but no commit
        // write is sent for the 0x82 registers.
        byte [] dataToWrite = new byte[24+1];
        dataToWrite[0] = (byte) (0x00 + (nNode * 0x40));
        System.arraycopy(hex, 0, dataToWrite, 1, len);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }
    
    public void setNodePN(String value) throws Exception{
        byte []hex = value.getBytes();
        int len = hex.length >= 24 ? 24 : hex.length;
        byte readCount = 0;
        byte [] dataToWrite = new byte[24+1];
        // Always writes block 0, the same as calling the two-argument form with nNode 0.
        dataToWrite[0] = (byte) (0x00);
        System.arraycopy(hex, 0, dataToWrite, 1, len);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }

    public byte[] getNodeSN(byte nNode) throws Exception{
        byte readCount = 24;
        byte [] dataToWrite = new byte[1];
        // The serial number starts 0x18 into each block, right after the 24-byte part number;
        // nNode 1 reads from 0x58.
        dataToWrite[0] = (byte) (0x18 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data;
    }

    public void setNodeSN(byte nNode, String value) throws Exception{
        byte []hex = value.getBytes();
        int len = hex.length >= 24 ? 24 : hex.length;
        byte readCount = 0;
        byte [] dataToWrite = new byte[24+1];
        dataToWrite[0] = (byte) (0x18 + (nNode * 0x40));
        System.arraycopy(hex, 0, dataToWrite, 1, len);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }

    public void setNodeSN(String value) throws Exception{
        byte []hex = value.getBytes();
        int len = hex.length >= 24 ? 24 : hex.length;
        byte readCount = 0;
        byte [] dataToWrite = new byte[24+1];
        // Always writes block 0, register 0x18.
        dataToWrite[0] = (byte) (0x18);
        System.arraycopy(hex, 0, dataToWrite, 1, len);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }


    public byte[] getNodeIP(byte nNode) throws Exception{
        byte readCount = 4;
        byte [] dataToWrite = new byte[1];
        // displayIP turns these four bytes into dotted decimal, one byte per field.
        dataToWrite[0] = (byte) (0x30 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data;
    }

    public byte[] getNodePower(byte nNode) throws Exception{
        byte readCount = 2;
        byte [] dataToWrite = new byte[1];
        // Two raw bytes; displayWatts combines them with ByteUtility.twoBytesToInt and treats 0xFF
        // 0xFF as no reading.
        dataToWrite[0] = (byte) (0x34 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data;
    }

    public byte[] getNodeCurrent(byte nNode) throws Exception{
        byte readCount = 2;
        byte [] dataToWrite = new byte[1];
        // Same two-byte form as power; displayCurrent divides the combined value by ten.
        dataToWrite[0] = (byte) (0x36 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data;
    }

    public byte getNodeCPU1Temp(byte nNode) throws Exception{
        byte readCount = 1;
        byte [] dataToWrite = new byte[1];
        // Each temperature is one byte; nNode 3 with offset 0x38 gives register 0xF8.
        dataToWrite[0] = (byte) (0x38 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data[0];
    }

    public byte getNodeCPU2Temp(byte nNode) throws Exception{
        byte readCount = 1;
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) (0x39 + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data[0];
    }

    public byte getNodeSystemTemp(byte nNode) throws Exception{
        byte readCount = 1;
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) (0x3A + (nNode * 0x40));
        byte[] data = sendTwinPro82hCommand(readCount, dataToWrite);
        return data[0];
    }

    /**
     * 0xE1 , Chassis Name
     * @return
     * @throws Exception 
     */
    public byte[] getChassisName() throws Exception{
        // Reads 20 bytes from register 0xE1 on slave 0x80, the start register that getBackplanSN
        // and setBackplaneSN also use.
        byte readCount = 20;
        byte [] dataToWrite = new byte[1];
        dataToWrite[0] = (byte) 0xE1;
        byte[] data = sendTwinPro80hCommand(readCount, dataToWrite);
        return data;
    }
    
    public void setChassisName(String value) throws Exception{
        byte []hex = value.getBytes();
        // Same truncation and zero padding as set80hValue at a width of 20, and the commit at 0xE0
        // follows the one-below rule.
        int len = hex.length >= 20 ? 20 : hex.length;
        byte readCount = 0;
        byte [] dataToWrite = new byte[20+1];
        dataToWrite[0] = (byte) 0xE1;
        System.arraycopy(hex, 0, dataToWrite, 1, len);
        sendTwinPro80hCommand(readCount, dataToWrite);
        // Write again to commit
        byte [] dataToWrite2 = new byte[2];
        dataToWrite2[0] = (byte) (0xE0 );
        dataToWrite2[1] = (byte) (0xE0 );
        sendTwinPro80hCommand(readCount, dataToWrite2);
    }
    
    /**
     * 0xFE , 0x80 MCU Version 
     * @return
     * @throws Exception 
     */
    public byte[] getMCUVersion() throws Exception{
        byte readCount = 2;
        byte [] dataToWrite = new byte[1];
        // displayMCUVersion prints these two bytes as the first in decimal, a dot, and the second
        // in hex.
        dataToWrite[0] = (byte) 0xFE;
        byte[] data = sendTwinPro80hCommand(readCount, dataToWrite);
        return data;
    }
    
    
    /**
     * 0xFC , Node size (same register as the configuration ID)
     * @return
     * @throws Exception 
     */
    public byte[] getNodeSize() throws Exception{
        byte readCount = 1;
        byte [] dataToWrite = new byte[1];
        // Same read as getConfigID, but returns the whole response array instead of its first
        // byte.
        dataToWrite[0] = (byte) 0xFC;
        byte[] data = sendTwinPro80hCommand(readCount, dataToWrite);
        return data;
    }
    
    
    public void setNodeSize(int hex) throws Exception{
        byte readCount = 0;
        byte [] dataToWrite = new byte[2];
        // Sends the same two writes as setConfigID: the value to 0xFC, then 0xFB twice.
        dataToWrite[0] = (byte) 0xFC;
        dataToWrite[1] = (byte) hex;
        sendTwinPro80hCommand(readCount, dataToWrite);
        
        // Write again to commit
        byte [] dataToWrite2 = new byte[2];
        dataToWrite2[0] = (byte) (0xFB );
        dataToWrite2[1] = (byte) (0xFB );
        sendTwinPro80hCommand(readCount, dataToWrite2);
    }
    
    /**
     * 0x29 , Back Plane Model Number,
     * @return
     * @throws Exception 
     */
    public byte[] getBackPlaneModelNumber() throws Exception{
        byte readCount = 20;
        byte [] dataToWrite = new byte[1];
        // 0x29 is also the start of the 20-byte field that getUserDefineSystemName reads, so both
        // getters cover the same range.
        dataToWrite[0] = (byte) 0x29;
        byte[] data = sendTwinPro80hCommand(readCount, dataToWrite);
        return data;
    }
    
    public void setBackPlaneModelNumber(String value) throws Exception{
        // Sends the same two writes as setUserDefineSystemName, which is set80hValue with width 20
        // at 0x29 and a commit at 0x28.
        byte []hex = value.getBytes();
        int len = hex.length >= 20 ? 20 : hex.length;
        byte readCount = 0;
        byte [] dataToWrite = new byte[20+1];
        dataToWrite[0] = (byte) 0x29;
        System.arraycopy(hex, 0, dataToWrite, 1, len);
        sendTwinPro80hCommand(readCount, dataToWrite);
        // Write again to commit
        byte [] dataToWrite2 = new byte[2];
        dataToWrite2[0] = (byte) (0x28 );
        dataToWrite2[1] = (byte) (0x28 );
        sendTwinPro80hCommand(readCount, dataToWrite2);
    }


    public TwinProMCU getTwinProMCU() throws Exception{

        // The capability check runs first, so no other register is touched on a device that does
        // not return the marker. A false result and any transfer failure are both replaced by one
        // generic exception, without the original attached as its cause.
        try{
            if(isSupportTwinProCommand() == false){
                throw new Exception("Not TwinPro");
            }
        }catch(Exception ex){
            throw new Exception("Cannot get TwinPro MCU Info");
        }

        // configID must be read before construction, because the constructor sizes every per-node
        // array from it.
        byte configID = getConfigID();

        TwinProMCU twinProMCU = new TwinProMCU(configID);
        twinProMCU.nodeID = getNodeID();
        twinProMCU.present = getNodePresent();

        // For configurations 0x02 and 0x06, an ID above 1 is lowered by one, so 3 becomes 2.
        // toFieldString then labels the result with 'A' plus ID minus one.
        if(twinProMCU.nodeID > 1 && (twinProMCU.configID == 0x02 || twinProMCU.configID == 0x06) ){
            twinProMCU.nodeID --;
        }
        
        twinProMCU.pson = getNodePSOn();
        twinProMCU.p12v = getNode12V();
        twinProMCU.chassisLocation = getChassisLocation();
        twinProMCU.bpLocation = getBPLocation();
        twinProMCU.userDefineSystemName = getUserDefineSystemName();
    
        twinProMCU.systemPN = getSystemPN();
        twinProMCU.systemSN = getSystemSN();

        twinProMCU.chassisPN = getChassisPN();
        twinProMCU.chassisSN = getChassisSN();

        twinProMCU.backplanePN = getBackplanPN();
        twinProMCU.backplaneSN = getBackplanSN();

        twinProMCU.bpnID = getBPNID();
        twinProMCU.bpnRevision = getBPNRevision();


        // Walks dense indexes 0 to nodeSize-1. An unknown configID gives nodeSize 0, so no node
        // block is read. Each pass makes eight separate transfers on slave 0x82.
        for(int i=0; i<twinProMCU.nodeSize; i++){
            // Configurations 2 and 6 skip the second EEPROM block
            int offset = i;
            // For configurations 0x02 and 0x06, every index after the first moves up one slot:
            // 0x06 with nodeSize 3 reads blocks 0, 2 and 3, and 0x02 reads blocks 0 and 2.
            // TwinProMCU.slotMask applies the same shift to presence bits, so the two must change
            // together.
            if(i>0){
                if(twinProMCU.configID == 0x02){
                    offset++;
                }else if(twinProMCU.configID == 0x06){
                    offset++;
                }
            }
            // Results are stored at dense index i, not at the shifted offset, so each array holds
            // exactly nodeSize entries.
            twinProMCU.nodePN[i] = getNodePN((byte) offset);
            twinProMCU.nodeSN[i] = getNodeSN((byte) offset);
            twinProMCU.ip[i] = getNodeIP((byte) (offset));
            twinProMCU.power[i] = getNodePower((byte) (offset));
            twinProMCU.current[i] = getNodeCurrent((byte) (offset));
            twinProMCU.cpu1Temp[i] = getNodeCPU1Temp((byte) (offset));
            twinProMCU.cpu2Temp[i] = getNodeCPU2Temp((byte) (offset));
            twinProMCU.systemTemp[i] = getNodeSystemTemp((byte) (offset));
        }

        // These reads run last; a failure here or anywhere earlier throws, and the caller gets no
        // partial snapshot.
        twinProMCU.backPlaneModelNumber = getBackPlaneModelNumber();
        twinProMCU.chassisName = getChassisName();
        twinProMCU.mcuVersion = getMCUVersion();

        return twinProMCU;
    }


    /**
     * Holds one full read, filled field by field by getTwinProMCU. As an inner class it keeps a
     * reference to the enclosing command object and can only be created through one. The display
     * methods format single fields, and the format methods build tables from them.
     */
    public class TwinProMCU {
        public static final int TWIN_PRO_2_NODE = 0;
        public static final int ULTRA_TWIN_2_NODE = 1;
        /**
         * Stays TWIN_PRO_2_NODE until checkTwoNodeType runs; getTwinProMCU does not call it.
         */
        public int twoNodeType = TWIN_PRO_2_NODE;
        
        public int configID;
        public int nodeSize;
        public byte nodeID;
        public byte present;
        public byte pson;
        public byte p12v;
        public byte [] userDefineSystemName;
        public byte [] systemPN;
        public byte [] systemSN;
        public byte [] chassisPN;
        public byte [] chassisSN;
        public byte [] backplanePN;
        public byte [] backplaneSN;

        public byte [] mcuVersion;
        public byte [] chassisLocation;
        public byte bpLocation;
        public byte bpnID;

        public byte [] bpnRevision;




        /**
         * Indexed by dense node index from 0 to nodeSize-1; each inner array is the raw response
         * for that node.
         */
        public byte [][] nodePN;
        public byte [][] nodeSN;
        public byte [][] ip;
        public byte [][] power;
        public byte [][] current;

        /**
         * One byte per node, filled in the same dense order as the arrays above.
         */
        public byte [] cpu1Temp;
        public byte [] cpu2Temp;
        public byte [] systemTemp;


        public byte [] chassisName;
        public byte [] backPlaneModelNumber;  
        
        public TwinProMCU(int configID) {
            this.configID = configID;

            // Maps each known configuration to a node count: 0x05 and 0x06 both mean 3 nodes, and
            // 0x02 and 0x03 both mean 2. Any other value gives 0, which leaves every per-node
            // array empty.
            switch(configID){
                case 0x01: this.nodeSize = 1; break;
                case 0x02: this.nodeSize = 2; break;
                case 0x03: this.nodeSize = 2; break;
                case 0x04: this.nodeSize = 4; break;
                case 0x05: this.nodeSize = 3; break;
                case 0x06: this.nodeSize = 3; break;
                default: this.nodeSize = 0;
            }

            // Only the outer arrays are allocated here; the inner arrays stay null until
            // getTwinProMCU fills them, so the display methods expect a snapshot filled by that
            // method.
            nodePN = new byte [nodeSize][];
            nodeSN = new byte [nodeSize][];
            ip = new byte [nodeSize][];
            power = new byte [nodeSize][];
            current = new byte [nodeSize][];

            cpu1Temp = new byte [nodeSize];
            cpu2Temp = new byte [nodeSize];
            systemTemp = new byte [nodeSize];
        }

        // Configurations 2 and 6 skip the second slot, so dense index i>0 maps to bit i+1.
        private byte slotMask(byte iNode){
            // Converts a dense index back to its physical bit. With configuration 0x02, index 1
            // becomes slot 2 and mask 0x04; with 0x04, index 3 gives 0x08. An index of 8 or more
            // shifts out of the byte and gives mask 0 after the cast.
            int slot = iNode;
            if(iNode > 0 && (configID == 0x02 || configID == 0x06)){
                slot++;
            }
            return (byte) (1 << slot);
        }

        public String displayIsPresent(byte iNode){
            // The physical slot bit of dense node iNode is checked in present. The display
            // methods index the arrays directly, so iNode must also be below nodeSize.
            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            return "Present";
        }

        public String displayPsonString(byte iNode){
            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            // Presence is checked first, so a missing node shows N/A even if its power bit is set.
            if((pson & slotMask(iNode)) > 0 ){
                return "Active";
            }
            return "Inactive";
        }

        public String displayP12vString(byte iNode){
            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            if((p12v & slotMask(iNode)) > 0 ){
                return "Active";
            }
            return "Inactive";
        }

        public String displayIP(byte iNode){
            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }

            // Each byte is masked with 0xff so values above 0x7F print unsigned; for example byte
            // 0xC8 prints as 200, not -56.
            String strIP = (ip[iNode][0]&0xff) + "." + (ip[iNode][1]&0xff) + "." + (ip[iNode][2]&0xff) + "." + (ip[iNode][3]&0xff);
            return strIP;
        }

        public String displayWatts(byte iNode){
            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            // Power, current and temperatures are shown only for a node that is present and has
            // its power bit set; either bit clear gives N/A.
            if((pson & slotMask(iNode)) == 0 ){
                return "N/A";
            }

            // Both bytes equal to 0xFF mark a missing reading; a single 0xFF byte is still
            // converted.
            if(power[iNode][0] == (byte)0xFF && power[iNode][1] == (byte)0xFF  ){
                return "N/A";
            }


            return "" + ByteUtility.twoBytesToInt(power[iNode]) + "W";
        }

        public String displayCurrent(byte iNode){

            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            if((pson & slotMask(iNode)) == 0 ){
                return "N/A";
            }

            // Same missing-reading rule as displayWatts, tested on the two current bytes.
            if(current[iNode][0] == (byte)0xFF && current[iNode][1] == (byte)0xFF  ){
                return "N/A";
            }

            // Raw value is in tenths of an ampere
            String fString  =  String.format("%3.1f", (float)(ByteUtility.twoBytesToInt(current[iNode])/10.0f));

            // A combined value of 125 becomes 12.5f and formats as 12.5, giving 12.5A; %3.1f sets
            // only a minimum width, so larger values are not cut.
            return fString + "A";

        }

        public String displayCPU1Temp(byte iNode){

            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            if((pson & slotMask(iNode)) == 0 ){
                return "N/A";
            }

            // Both 0xFF and 0x00 count as no reading, so a stored zero also shows N/A.
            if(cpu1Temp[iNode] == (byte)0xFF   ){
                return "N/A";
            }
            if(cpu1Temp[iNode] == (byte)0x00   ){
                return "N/A";
            }
            double fp = (cpu1Temp[iNode])*1.8+32;

            // The byte is widened with its sign and printed in decimal; for example 0x2D prints as
            // 45C.
            int t = cpu1Temp[iNode];

            return t  + "C";
        }

        public String displayCPU2Temp(byte iNode){

            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            if((pson & slotMask(iNode)) == 0 ){
                return "N/A";
            }

            if(cpu2Temp[iNode] == (byte)0xFF   ){
                return "N/A";
            }
            if(cpu2Temp[iNode] == (byte)0x00   ){
                return "N/A";
            }
            double fp = (cpu2Temp[iNode])*1.8+32;

            // Same output as CPU1: the byte's decimal value followed by C, so 0x32 prints 50C.
            return cpu2Temp[iNode]  + "C";
        }

        public String displaySystemTemp(byte iNode){

            if((present & slotMask(iNode)) == 0 ){
                return "N/A";
            }
            if((pson & slotMask(iNode)) == 0 ){
                return "N/A";
            }

            // Uses the same 0xFF and 0x00 no-reading rule as the CPU temperatures.
            if(systemTemp[iNode] == (byte)0xFF ){
                return "N/A";
            }

            if(systemTemp[iNode] == (byte)0x00 ){
                return "N/A";
            }
            double fp = (systemTemp[iNode])*1.8+32;
            
            return systemTemp[iNode] + "C";
        }

        public String displayBPLocation(){
            // Only 0x10 and 0x01 have names; any other value, such as 0x11, falls through to N/A
            // with its hex value in brackets.
            if(bpLocation == 0x10){
                return "Left";
            }
            if(bpLocation == 0x01){
                return "Right";
            }
            return "N/A (" + ByteUtility.byteToHex(bpLocation) + "h)";
        }

        public String displayMCUVersion(){
            // The first byte is concatenated as a signed decimal and the second goes through
            // ByteUtility.byteToHex; mcuVersion must hold at least two bytes, as getMCUVersion
            // requests.
            return "" + mcuVersion[0] + "." + ByteUtility.byteToHex(mcuVersion[1]);
        }

        public String displayBPNID(){
            // The byte is widened with its sign before printing; for example 0x0A shows as 10.
            return Integer.toString(bpnID);
        }

        public String displayBPNRevision(){
            return "" + bpnRevision[0] + "." + ByteUtility.byteToHex(bpnRevision[1]);
        }

        public void checkTwoNodeType(){
            // Applies only to two-node configurations. Bit 0x4 (slot 2) is tested before bit 0x2
            // (slot 1), so if both are set the result is TWIN_PRO_2_NODE; any other nodeSize, or
            // neither bit set, gives -1.
            if(this.nodeSize == 2 && (present&0x4) > 0){
                this.twoNodeType = TWIN_PRO_2_NODE;
            }else if(this.nodeSize == 2 && (present&0x2) > 0){
                this.twoNodeType = ULTRA_TWIN_2_NODE;
            }else{
                this.twoNodeType = -1;
            }
        }

        public int getTwoNodeType(){
            return this.twoNodeType;
        }
    
        /**
         * The header and the rows share this template so the ten columns line up. The widths are
         * minimums, so a longer value pushes the later columns to the right.
         */
        String formatTemplate = "%5s | %-9s | %-8s | %-8s | %-14s | %5s | %7s | %4s | %4s | %6s\n";

        public String toFormatedHeader(){

            StringBuffer formatedString = new StringBuffer();

            formatedString.append(String.format(formatTemplate,
                                                "Node",
                                                "isPresent",
                                                "Power",
                                                "12V",
                                                "IP",
                                                "Watts",
                                                "Current",
                                                "CPU1",
                                                "CPU2",
                                                "System"));

            formatedString.append(String.format(formatTemplate,
                                                 "----",
                                                 "---------",
                                                 "-----",
                                                 "---",
                                                 "-----------",
                                                 "-----",
                                                 "-------",
                                                 "----",
                                                 "----",
                                                 "------"));

            return formatedString.toString();
        }
        

        public String toFormatedString(){

            StringBuffer formatedString = new StringBuffer();

            // Each row label joins the 1-based number and a letter, so i 2 gives "3(C)". Rows use
            // dense indexes, so with configuration 0x06 the third row shows data read from
            // physical block 3.
            for( byte i=0; i<this.nodeSize; i++ ){

                formatedString.append(String.format(formatTemplate, 
                                                    ((i+1) + "(" + String.format("%c",(int) ('A' + i)) +")"),
                                                    displayIsPresent(i),
                                                    displayPsonString(i),
                                                    displayP12vString(i),
                                                    displayIP(i),
                                                    displayWatts(i),
                                                    displayCurrent(i),
                                                    displayCPU1Temp(i),
                                                    displayCPU2Temp(i),
                                                    displaySystemTemp(i)));
            }



            return formatedString.toString();
        }

        String nodeFormatTemplate = "%5s | %-25s | %-25s \n";

        public String toNodeFormatedHeader(){

            StringBuffer stringBuffer = new StringBuffer();

            // Uses its own three-column template, so this table's widths do not depend on the
            // status table.
            stringBuffer.append(String.format(nodeFormatTemplate,
                                                "Node",
                                                "Node P/N",
                                                "Node S/N"));

            stringBuffer.append(String.format(nodeFormatTemplate,
                                                 "----",
                                                 "--------",
                                                 "--------"));

            return stringBuffer.toString();
        }



        public String toNodeFormatedString(){

            StringBuffer stringBuffer = new StringBuffer();

            // Each P/N and S/N is decoded with the platform default charset and then trimmed. trim
            // removes characters up to and including space at both ends, which drops the zero
            // padding a short setNodePN leaves.
            for( byte i=0; i<this.nodeSize; i++ ){

                stringBuffer.append(String.format(nodeFormatTemplate,
                        ((i+1) + "(" + String.format("%c",(int) ('A' + i)) +")"),
                        new String(nodePN[i]).trim(),
                        new String(nodeSN[i]).trim()));

            }



            return stringBuffer.toString();
        }


        public String toFieldString(){

            StringBuffer formatedString = new StringBuffer();
            formatedString.append("Configuration ID   : " + this.configID + "\n");
            // The letter comes from nodeID after any decrement in getTwinProMCU, so nodeID 1 gives
            // "1(A)" and 3 gives "3(C)".
            formatedString.append("Current Node ID    : " + this.nodeID + "(" + String.format("%c",(int) ('A' + (this.nodeID-1))) + ")" + "\n");
            // A first byte of 0xFF shows "(Empty)"; otherwise the whole array is decoded and
            // trimmed. The same rule applies to each text field below.
            formatedString.append("System Name        : " + ( stringIs0xFF(this.userDefineSystemName) ? "(Empty)" + "\n" : new String(this.userDefineSystemName ).trim() + "\n"));
            formatedString.append("System P/N         : " + ( stringIs0xFF(this.systemPN) ? "(Empty)" + "\n" : new String(this.systemPN ).trim() + "\n"));
            formatedString.append("System S/N         : " + ( stringIs0xFF(this.systemSN) ? "(Empty)" + "\n" : new String(this.systemSN ).trim() + "\n"));
            formatedString.append("Chassis P/N        : " + ( stringIs0xFF(this.chassisPN) ? "(Empty)" + "\n" : new String(this.chassisPN ).trim() + "\n"));
            formatedString.append("Chassis S/N        : " + ( stringIs0xFF(this.chassisSN) ? "(Empty)" + "\n" : new String(this.chassisSN ).trim() + "\n"));
            formatedString.append("Backplane P/N      : " + ( stringIs0xFF(this.backplanePN) ? "(Empty)" + "\n" : new String(this.backplanePN ).trim() + "\n"));
            formatedString.append("Backplane S/N      : " + ( stringIs0xFF(this.backplaneSN) ? "(Empty)" + "\n" : new String(this.backplaneSN ).trim() + "\n"));
            // chassisLocation is shown as raw hex through ByteUtility.bytesToHex, not as text.
            formatedString.append("Chassis Location   : " + ByteUtility.bytesToHex(this.chassisLocation) + "\n");
            formatedString.append("BP Location        : " + displayBPLocation() + "\n");
            formatedString.append("MCU Version        : " + displayMCUVersion() + "\n");
            formatedString.append("BPN ID             : " + displayBPNID() + "\n");
            formatedString.append("BPN Revision       : " + displayBPNRevision());


            return formatedString.toString();
        }


        public boolean stringIs0xFF(byte [] strBytes){
            // Only the first byte decides. The array must hold at least one byte; a null or empty
            // array throws.
            if((strBytes[0] & 0xFF ) == 0xFF){
                return true;
            }
            return false;
        }

    }

    public static void main(String [] args){

        // Builds the connection settings, then passes both the settings and this command object to
        // SessionControllerFactory; a null controller ends the run before any register is read.
        IPMIInterfaceConfig ipmiConfig = new IPMIInterfaceConfig();
        ipmiConfig.setIp("172.31.10.156");
        ipmiConfig.setUserName("ADMIN");
        ipmiConfig.setPassword("ADMIN");
        ipmiConfig.setPrivilege((byte) 4);
        // Created with a null interface; the register calls need a usable interface to reach this
        // object before getTwinProMCU runs.
        IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(ipmiConfig, ipmiTwinProCommand);
        if(sessionController == null){
            return;
        }

        try{
            // One call collects the snapshot, and three tables then print in order: node status,
            // node P/N and S/N, and chassis fields.
            TwinProMCU twinProMCU = ipmiTwinProCommand.getTwinProMCU();
            System.out.print(twinProMCU.toFormatedHeader());
            System.out.println(twinProMCU.toFormatedString());
            System.out.print(twinProMCU.toNodeFormatedHeader());
            System.out.println(twinProMCU.toNodeFormatedString());
            System.out.print(twinProMCU.toFieldString());
        }catch(Exception ex){
            ex.printStackTrace();
        }
 
        // Runs after the try/catch, so the session is closed whether the read succeeded or an
        // Exception was printed.
        sessionController.closeSession();
    }
}
