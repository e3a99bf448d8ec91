/*
 * Manages software product keys kept in the BMC's software FRU areas, reaching the BMC through OEM
 * IPMI commands sent by SsmIPMI. The constructor first requires isSWFRUSupported to pass. It then
 * caches FRU 0 as a 256-entry SWID list and parses the FRU 255 record, together with the board ID,
 * into an AESSWFru255Data object. FRU 0 holds one SWID byte per key slot, with 0xFF marking an
 * empty slot, and FRUs 1 to 254 each hold one encrypted key that is read back as 256 bytes.
 * Activating, setting and clearing keys update both the BMC and the cached list, and later calls
 * such as slot lookup and duplicate checks rely on that cache being current.
 */
package com.velvera.swproductkey;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ssm.ipmi.SsmIPMI;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductKeyActivation {
	static Logger logger = LoggerFactory.getLogger(ProductKeyActivation.class);
	String userName;
	String password;
    String ip;

	static public boolean isIpmiLoginable(String ip, String userName,
			String password) {

		// Builds a temporary interface config from the arguments and uses no instance state, so it
		// can be called before an instance exists.
		IPMIInterfaceConfig iic = new IPMIInterfaceConfig();
		iic.setIp(ip);
		iic.setUserName(userName);
		iic.setPassword(password);

		boolean isLoginable = SsmIPMI.isLoginable(iic);

		if (!isLoginable)
			logger.debug("Can not log in IPMI at {}.", ip);

		return isLoginable;
	}
	
	/*
	 * To check if the system supports SW product key by examining the GUID and the SW FRU,
	 * initializing the SW FRU when it is needed.
	 */
	static public boolean isSWFRUSupported(String ip, String userName,
			String password) throws NoSWFRUSupportException {
		// A GUID that matches any of the listed family checks ends this method with an exception,
		// unless it also passes the check repeated just below.
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
		boolean guidSupported = true;
		// sb is filled only when the GUID matches a listed family, so for other systems the GUID
		// in the later "not supported" logs is empty.
		StringBuffer sb = new StringBuffer(); 

		if (IPMIMessagingCommand.isAMIAddOnGUID(guid)
				|| 
			IPMIMessagingCommand.isAMIAspeedGUID(guid)
				||
			IPMIMessagingCommand.isAMIGUID(guid)
				||
			IPMIMessagingCommand.isAMIOnBoardGUID(guid)
				||
			IPMIMessagingCommand.isAMISIMBLGUID(guid)
				||
			IPMIMessagingCommand.isAMIX9GUID(guid)
				||
			IPMIMessagingCommand.isCMMGUID(guid)
				||
			IPMIMessagingCommand.isNormalBladeCMMGUID(guid)
				||
			IPMIMessagingCommand.isOfficeBladeCMMGUID(guid)
				||
			IPMIMessagingCommand.isOSAGUID(guid)
				||
			IPMIMessagingCommand.isPepperconGUID(guid)
				||
			IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)
				||
			IPMIMessagingCommand.isRenesasAddOnATENGUID(guid)
				||
			IPMIMessagingCommand.isRenesasATENGUID(guid)
				||
			IPMIMessagingCommand.isSIMBL(guid)
				||
			IPMIMessagingCommand.isTwinBladeCMMGUID(guid)
				||
			IPMIMessagingCommand.isATENGUID(guid)
			) {
			
			for 
			(byte b:guid)	{
				sb.append(String.format("%02X ", b));
			}
			
			// A GUID of this family is not rejected outright: guidSupported turns false and the
			// FRU probes still run. Such a system can still return true and only throws at the end
			// if the probes also fail.
			if (IPMIMessagingCommand.isAMIX9GUID(guid)) {
				logger.debug("({}) GUID[{}] should not have SW product key support!", ip, sb.toString());
				guidSupported = false;				
			} else {
				logger.debug("({}) GUID[{}] does not have SW product key support!", ip, sb.toString());
				throw new NoSWFRUSupportException("This system does not support SW prodcut key.");
			}
		}
		
		// A second, local session is opened because this method is static and cannot use the
		// instance's ssmIpmi.
		SsmIPMI ssmIPMI = new SsmIPMI(ip, userName, password);
		
		boolean supported = true;		
		// Check if SW FRU read/write is enabled (sending OEM cmd to check if the FRU is support now?)
		IPMIMessage im0 = ssmIPMI.sendOEMCommandEx("30 68 14 00 00 00 01");
		// A failed one-byte read of FRU 0 (in the read format used by readSWFRURawData2) marks the
		// area as needing initialisation rather than as unsupported.
		if (im0.completionCode != 0) 
			supported = false;
		
		// Check the status of FR255 is enabled
		IPMIMessage im2 = ssmIPMI.sendOEMCommandEx("30 68 15 00 00 00 FF");
		
		// The status probe passes when it completes and its reply is not the single byte 0, and a
		// missing or longer reply counts as enabled. For example, data {1} passes, while data {0}
		// falls to the else branch.
		if (im2.completionCode == 0 &&
				(im2.data == null || im2.data.length != 1 || im2.data[0] == 1)) {
			if (supported) {
				// check if initialize
				int c = 0;				
				// Each read reply starts with a count byte (the checks below expect 0x80 in a
				// 129-byte reply), so zeros can only come from the payload: 127 bytes here at
				// offsets 1 to 127, and 128 bytes in the next read at offsets 128 to 255.
				IPMIMessage im3 = ssmIPMI.sendOEMCommandEx("30 68 14 00 01 00 7F");				
				for(byte b:im3.data) {					
					if (b==0)
						c++;
				}
				IPMIMessage im4 = ssmIPMI.sendOEMCommandEx("30 68 14 00 80 00 80");				
				for(byte b:im4.data) {					
					if (b==0)
						c++;
				}		
				// c reaches 255 only when all 255 payload bytes, offsets 1 through 255 of FRU 0,
				// are zero. That is treated as an uninitialised list and sends control into the
				// reset path below.
				if (c==255) {
					logger.info("({}) Need to reset SW product key.", ip);
					supported=false;
				}
			} 
			if (!supported) {
				// First of all, need to initialize the SW FRU
				logger.info("({}) Initialize SW product key.", ip);
				// Before anything is overwritten, both halves are read back and must be zero. Any
				// other reply returns false without writing.
				IPMIMessage im3 = ssmIPMI.sendOEMCommandEx("30 68 14 00 00 00 80");
				if (im3.data[0]!=(byte)0x80 || im3.data.length!=129) {
					logger.debug("("+ip+") Double check of 1st 128-byte of SW prodcut key fails. data[0]={}, data.length={}", String.format("0x%02X", im3.data[0]), im3.data.length);
					return false; 
				} else {
					for (int i=2;i<129; i++) {
						if (im3.data[i]!=0) {
							logger.debug("(" + ip + ") Double check of 1st 128-byte of SW prodcut key fails. Data at index[{}]={}", i, im3.data[i]);
							return false;
						}
					}
				}
				im3 = ssmIPMI.sendOEMCommandEx("30 68 14 00 80 00 80");
				if (im3.data[0]!=(byte)0x80 || im3.data.length!=129) {
					logger.debug("("+ip+") Double check of 2nd 128-byte of SW prodcut key fails. data[0]={}, data.length={}", String.format("0x%02X", im3.data[0]), im3.data.length);
					return false; 
				} else {
					for (int i=1;i<129; i++) {
						if (im3.data[i]!=0) {
							logger.debug("(" + ip + ") Double check of 2nd 128-byte of SW prodcut key fails. Data at index[{}]={}", i, im3.data[i]);
							return false;
						}
					}
				}
				 
				// Reset all the SW FRU data
				IPMIMessage im4 = ssmIPMI.sendOEMCommandEx("30 68 15 00 00 00 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF");
				// The completion codes of the two reset writes are only logged, and the method
				// returns true whether or not they succeeded.
				logger.info("(" + ip + ") Reset 1st 128-byte of SW product key. Completion code={}, len={}", im4.completionCode, im4.data[0] & 0xff);
				
				IPMIMessage im5 = ssmIPMI.sendOEMCommandEx("30 68 15 00 80 00 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF");
				logger.info("(" + ip + ") Reset 2nd 128-byte of SW product key. Completion code={}, len={}", im5.completionCode, im5.data[0] & 0xff);
				
				return true;
			}
			// Reached when FRU 0 was readable and not all zero, so no reset is needed.
			return true;
		} else {			
			// SW FRU 255 is either not supported or not initialized
			if (im2.completionCode == 0 && im2.data != null && im2.data.length == 1 && im2.data[0] == 0) {
				// A one-byte zero reply means the status probe answered disabled. Any other
				// failure is logged with its completion code alone.
				logger.debug(String.format("(%s) SW product key is not supported. Completion code=0x%02X, Return value=0x%02X, GUID[%s]", ip, im2.completionCode, im2.data[0], sb.toString()));
			}
			else {
				logger.debug(String.format("(%s) SW product key is not supported. Completion code=0x%02X, GUID[%s]", ip, im2.completionCode, sb.toString()));
			}
		}
			
		// Only the GUID family kept by the earlier branch throws here. Every other system that
		// fails the probes gets false, which the constructor turns into its own exception.
		if (!guidSupported) {
			logger.debug("(" + ip + ") System with IPMI GUID [" + sb.toString() + "] does not support SW prodcut key.");
			
			throw new NoSWFRUSupportException(
					"This system does not support SW prodcut key.");
		}

		return false;
	}

	/**
	 * Null until the constructor has parsed a non-empty FRU 255 record, and it stays null when
	 * that read or parse fails.
	 */
	public String getOriginalMac() {
		if (aesFru255Data!=null) {
			return aesFru255Data.originalMac;
		}
		
		return null;
	}
		
	/**
	 * One session shared by all instance methods; every FRU read and write goes through it.
	 */
	private SsmIPMI ssmIpmi;
	private AESSWFru255Data aesFru255Data;
	private byte [] swidList = null; // Use SwidList to store the information if the FRU has product key or not
	public ProductKeyActivation(String ip, String userName, String password)
			throws IPMICmdErrorCompletionCodeException,
			NoSWFRUSupportException {
		this.ip = ip;
		this.userName = userName;
		this.password = password;		
		this.aesFru255Data = null;
		// Allocated before the support check so it already exists if the FRU 0 read below fails
		// and clearSWFRU0 has to fill it.
		this.swidList = new byte[256];
		
		this.ssmIpmi = new SsmIPMI(this.ip, this.userName, this.password);
		
		// A false result still leads to an exception, but only after the board ID and GUID are
		// logged to help identify the board.
		if(!isSWFRUSupported(ip, userName, password)) {
			
			byte [] boardID = getBoardID2();
			byte [] g = IPMIMessagingCommand.getSystemGUIDByIP(ip);
			StringBuffer sbg = new StringBuffer();			
			for (byte b:g)
				sbg.append(String.format("%02X ", b));
			
			logger.debug("(" + ip + ") Has problem in accessing SW product key."  +
					" (Board ID: " + String.format("%02X%02X", boardID[1],boardID[0]) + ", IPMI GUID:" + sbg.toString() + ").");
			
			throw new NoSWFRUSupportException("Has problem in accessing SW product key.");
		}
		
		try {
			// An unreadable FRU 0 is treated as empty: clearSWFRU0 fills the cache with 0xFF and
			// writes it back. If that write fails, its exception propagates out of the
			// constructor.
			swidList = readSWFRURawData2(0);
		} catch (IPMICmdErrorCompletionCodeException ipmicce) {
			logger.debug("(" + ip + ") There is no data at index 0. Call clearProduckeyListSWFRU0()....");
			clearSWFRU0();			
		}
		
		byte [] bytes = null;
		
		try {
			// A failure here does not fail construction; the object stays usable for key slots,
			// with aesFru255Data left null.
			bytes = readSWFRURawData2(255);
		} catch (IPMICmdErrorCompletionCodeException e) {
			logger.debug("(" + ip + ") Can not access SW FRU 255 data in ProductKeyActivation constructor!");
			return;
		}
		
		// first byte, 0x0, is end of the record, 2nd byte is the length of this record
		assert(bytes[0]==0);		
				
		// With bytes[1] = 5, dataBytes holds bytes 2 through 6. A length of 0 skips parsing and
		// leaves aesFru255Data null.
		int len = bytes[1];
		
		byte [] dataBytes = Arrays.copyOfRange(bytes, 2, 2+len);
			
		// Parse the SW FRU 255 record with the board ID
		if (len > 0) {								
			try {
				// The board ID is fetched from the BMC again for the parse. Any exception from
				// that call or from fromBytes is swallowed and leaves aesFru255Data null.
				aesFru255Data = AESSWFru255Data.fromBytes(getBoardID2(), dataBytes);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				logger.debug("("+ip+") Has problem in getting SW FRU 255 data in ProductKeyActivation constructor!");
				return;
			}
		}		
	}

	public boolean isProductKeyExpired(ProductKey productKey) {
		boolean expired = false;
		
		// An expiration time of zero epoch milliseconds means the key never expires, and no IPMI
		// command is sent.
		if (productKey.getExpirationDate().getTime()==0) {
			return false;
		}
		// The BMC's current time comes back as four bytes, which fourByteToDate turns into a Date
		// for the comparison.
		IPMIMessage im = ssmIpmi.sendOEMCommandEx("0a 48");
		
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			for (byte b : im.data)
				sb.append(String.format("%02X", b));
			
			logger.debug("("+this.ip+") IPMI cmd 0x0a 0x48  returns: ", sb.toString());
		}
		

		byte[] bmcDataBytes = Arrays.copyOf(im.data, im.data.length);
		assert (bmcDataBytes.length == 4);
		
		// The product key is expired if the BMC's date is later than its expiration date.
		Date productKeyDate = ProductKey.fourByteToDate(bmcDataBytes);
		// Only a strictly later time counts: a BMC time equal to the expiration is still valid.
		if (productKeyDate.getTime() > productKey.getExpirationDate().getTime()) {
			expired = true;
		}
		return expired;
	}
	
	public String getMacAddress() throws IPMICmdErrorCompletionCodeException {
		// BMC dedicate LAN Get MAC address
		IPMIMessage im = ssmIpmi.sendOEMCommandEx("0c 02 01 05 00 00");

		if (im.completionCode != 0) {
			throw new IPMICmdErrorCompletionCodeException(
					im.completionCode,
					"Has problem in getting MAC address at IP: " + ip);
		}
		// The reply's remaining bytes are joined as two-digit uppercase hex with no separators, so
		// a reply {0x00, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F} gives 0A0B0C0D0E0F.
		// setEncryptedProductKey uses this string as its decryption input.
		StringBuffer sb = new StringBuffer();
		boolean isFirstByte=true;
		// Skip the first byte of the response data.
		for (byte b : im.data) {
			if(isFirstByte) {
				isFirstByte=false;
				continue;
			}
			sb.append(String.format("%02X", b));
		}
		
		logger.debug("("+this.ip+") getMacAddress() returns: ", sb.toString());
		
		return sb.toString();
	}
	
	// Read the board ID, high byte first
	private byte [] getBoardID2()
		throws IPMICmdErrorCompletionCodeException 
	{		
		IPMIMessage im = ssmIpmi.sendOEMCommandEx("30 21");
		
		if (im.completionCode != 0) {
			throw new IPMICmdErrorCompletionCodeException(
					im.completionCode, 
					"Has problem in getting Board ID at IP: " + ip);
		}
		
		// The reply's two bytes are swapped, so data {0x34, 0x12} yields {0x12, 0x34}.
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.put(im.data[1]);
		bb.put(im.data[0]);
		
		logger.debug("("+this.ip+") getBoardID() returns: ", String.format("%02X%02X", im.data[1], im.data[0]));
		
		return bb.array();	
	}
	
	// 1. Clear all the data in the FRU["all product keys"], 256 bytes
	private void clearSWFRU0() throws IPMICmdErrorCompletionCodeException {
		logger.trace("(" + this.ip + ") Enter clearProduckeyListSWFRU0()");
		
		// Every entry, including entry 0, becomes 0xFF, marking all slots empty before the whole
		// list is written back to FRU 0.
		for (int i=0; i<256; i++)
			swidList[i] = (byte)0xFF;
		
		writeSWFRURawData2(0, swidList);
	}
	
	// 2. Get how many product key in the FRU0["all product keys"]
	// 2.1 Each valid product key SWID occupy 1-byte in the swidList
	// 2.2 So just check if the index has 0xFF to know if there is any SWID or not
	public int getNumOfProductKey() {
		logger.trace("(" + this.ip + ") Enter getNumOfProductKey()");
		
		int num = 0;
		// Refreshes the cache from FRU 0 on each call. On a read error, the previous cache is kept
		// and counted instead.
		try {
			swidList = readSWFRURawData2(0);
		} catch (IPMICmdErrorCompletionCodeException ipmicce) {
			// We assume none SWID exists here so just skip 
			logger.debug("(" + this.ip + ") Error in reading data from SW FRU0. Completion code: 0x" + String.format("%02X", ipmicce.completionCode));
		}
		// Entry 0 is skipped and entries 1 to 255 are counted. For example, SWIDs at entries 1 and
		// 3 with all others 0xFF give 2.
		for (int i=1; i<swidList.length; i++) {
			if (swidList[i]!=(byte)0xFF) {
				num++;
				logger.debug("(" + this.ip + ") SWID:{} at SW FRU{}", swidList[i], i);
			}			
		}
		
		return num;
	}
	
	/**
	 * Answers from the cache without asking the BMC. The value reflects the last constructor read,
	 * getNumOfProductKey refresh or local update.
	 */
	public byte getProductKeySWID(int index) {
		logger.debug("(" + this.ip + ") getProductKeySWID({}) returns {}.", index, swidList[index]);
		return swidList[index];
	}
	
	private byte [] readSWFRURawData2(int index)
			throws IPMICmdErrorCompletionCodeException {
		// Format: 30 68 14 fru id offset_low offset_high len(256)		
		IPMIMessage im0 = ssmIpmi.sendOEMCommandEx("30 68 14 "+ String.format("%02X", index) +" 00 00 80"); // Get the first 128 bytes
		if (im0.completionCode != 0) {
			throw new IPMICmdErrorCompletionCodeException(
					im0.completionCode, "Has problem in reading the first 128 bytes from SW FRU"+ index + 
					". IPMI Cmd Completion Code:" + String.format("%02X", im0.completionCode));
		}
		
		// Each reply must be a 0x80 count byte followed by 128 payload bytes. Anything else raises
		// the same exception type, carrying the completion code even when it is zero.
		if (im0.data[0] != (byte)0x80 || im0.data.length != 129) {
			throw new IPMICmdErrorCompletionCodeException(
					im0.completionCode, "Can not get 1st 128-byte data from SW FRU" + index);
		}
		
		IPMIMessage im1 = ssmIpmi.sendOEMCommandEx("30 68 14 "+ String.format("%02X", index) +" 80 00 80"); // Get the last 128 bytes
		if (im1.completionCode != 0) {
			throw new IPMICmdErrorCompletionCodeException(
					im1.completionCode, "Has problem in reading the second 128 bytes from SW FRU"+ index + 
					". IPMI Cmd Completion Code:" + String.format("%02X", im1.completionCode));
		}
		
		if (im1.data[0] != (byte)0x80 || im1.data.length != 129) {
			throw new IPMICmdErrorCompletionCodeException(
					im1.completionCode, "Can not get 2nd 128-byte data from SW FRU" + index);
		}
		
		byte [] bytes = new byte[256];
		
		// The count byte is dropped: bytes[0..127] come from im0.data[1..128] and bytes[128..255]
		// from im1.data[1..128].
		for (int i=0; i<128; i++) {
			bytes[i] = im0.data[i+1];
			bytes[i+128] = im1.data[i+1];
		}
		
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("("+this.ip+") readSWFRURawData("+ index+ "): ");
			for (byte b:bytes)
				sb.append(String.format("%02X ", b));
			
			logger.debug(sb.toString());
		}
			
		return bytes;
	}
		
	public byte [] getEncryptedProductKey(int index)
		throws InvalidSWFRUIndexException, IPMICmdErrorCompletionCodeException {
			
		// check if index in the range
		if (index<=0 || index >= 255)
			throw new InvalidSWFRUIndexException("Invalid index for product key: " + index);
		
		// Only slots 1 to 254 are key slots; 0 holds the SWID list and 255 the record the
		// constructor parses.
		return readSWFRURawData2(index);	
	}
	
	private void writeSWFRURawData2(int index, byte[] bytes)
		throws IPMICmdErrorCompletionCodeException {		
		// Format: 30 68 15 fru id offset_low offset_high len value1 value2 value3....
		String cmd = "30 68 15 "+ String.format("%02X", index) +" 00 00 ";
		String param = "";		
		for (byte b:bytes)
			param += String.format("%02X ", b);
		
		IPMIMessage im0 = ssmIpmi.sendOEMCommandEx(cmd+param);
		
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("("+this.ip+") writeSWFRURawData("+ index+ "): ");
			for (byte b:bytes)
				sb.append(String.format("%02X ", b));
			
			sb.append(", Completion code:"+im0.completionCode);
			
			logger.debug(sb.toString());
		}
		
		// The result is logged before the completion code is checked, so failed writes also appear
		// in the debug log.
		if (im0.completionCode != 0) {
			throw new IPMICmdErrorCompletionCodeException(
					im0.completionCode, "Has problem in writing at index " + index+ 
					". IPMI Cmd Completion Code:" + String.format("%02X", im0.completionCode));
		}
	}
	
	// 3. Write the product key at the index in the FRU0["all product keys"]
	public void setEncryptedProductKey(int index, byte [] bytes)
		throws InvalidSWFRUIndexException, IPMICmdErrorCompletionCodeException, BadPaddingException
	{
		// Delegates with the duplicate check turned on, the path activateProductKey uses.
		setEncryptedProductKey(index, bytes, true);		
	}

	public void setEncryptedProductKey(int index, byte[] bytes, boolean checkDuplicated)
			throws InvalidSWFRUIndexException,
			IPMICmdErrorCompletionCodeException, BadPaddingException {
		
		if (index<=0 || index >= 255)
			throw new InvalidSWFRUIndexException("Invalid index for product key: " + index);
		
		try {
			
			String encryptedProductKey = Base64.encode(bytes);
			// The raw bytes are Base64-encoded and then decrypted with this BMC's MAC address, so
			// a key that does not decrypt with it fails here and is never written. Fetching the
			// MAC sends an IPMI command, and a completion-code error from it passes out unwrapped.
			ProductKey pk = ProductKey.parseByteArray(AESTool.getBase64DecodeAndDecrypted(ProductKey.getNumOfUnencryptBlock(), getMacAddress(), encryptedProductKey));
			
			if (checkDuplicated) {
				// check the product key DB where conflicts may arise here
				for (int i=0; i<255; i++) {
					// Every cached entry from 0 to 254 is compared, including the target slot
					// itself, so re-setting a slot with the same SWID is refused while the check
					// is on.
					if (swidList[i]==pk.getSWID()) {
						throw new InvalidSWFRUIndexException("Duplicate SWID[" + pk.getSWID() + "] at index " + i + "!");
					}
				}
			}
			// The cache is updated before the BMC write of the SWID byte.
			swidList[index] = pk.getSWID();

			// Put the SWID from the product key to FRU Product Key List at the position index
			String cmd = "30 68 15 00 "+ String.format("%02X", index) +" 00 "+ String.format("%02X", pk.getSWID());
			IPMIMessage im1 = ssmIpmi.sendOEMCommandEx(cmd);
			
			if (im1.completionCode != 0) {
				throw new IPMICmdErrorCompletionCodeException(
						im1.completionCode, "Has problem in writing the SWID (" + pk.getSWID()
								+ ") at index " + index + ". IPMI Cmd Completion Code:"
								+ String.format("%02X", im1.completionCode));
			}
		} catch (InvalidProductKeyFormatException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException
				| InvalidMacAddressFormatException | Base64DecodingException e) {
			// A key that does not decrypt or parse is refused and not written; the callers print this exception.
			throw new BadPaddingException("Error! Product key is not valid. " + e.getMessage());
		}
		// Key bytes reach FRU index only after decryption and the SWID write have both succeeded.
		writeSWFRURawData2(index, bytes);
	}
	
	/**
	 * Clear the data in the given SW FRU index			
	 * @throws IPMICmdErrorCompletionCodeException 
	 */
	public void clearProductKey(int index) throws InvalidSWFRUIndexException, IPMICmdErrorCompletionCodeException {
		if (index<=0 || index >= 255)
			throw new InvalidSWFRUIndexException("Invalid index for product key: " + index);

		// Emptiness is judged from the cached list, so a slot the cache marks empty throws without
		// contacting the BMC.
		if (swidList[index]==(byte)0xFF) 
			throw new InvalidSWFRUIndexException("There is no product key at index " + index + "!");
		
		// Write zeros to the product key region
		byte [] bytes = new byte [256];
		// The key area is zeroed before the SWID entry is freed, so a failure here leaves the slot
		// still listed as taken.
		writeSWFRURawData2(index, bytes);
		
		// Write 0xFF to clear the SWID
		String cmd = "30 68 15 00 "+ String.format("%02X", index) +" 00 "+ String.format("%02X", (byte)0xFF);
		IPMIMessage im = ssmIpmi.sendOEMCommandEx(cmd);
		
		if (im.completionCode != 0) {
			throw new IPMICmdErrorCompletionCodeException(
					im.completionCode, "Has problem in writing the SWID (FF)"
							+ " at index " + index + ". IPMI Cmd Completion Code:"
							+ String.format("%02X", im.completionCode));
		}
		
		// The cache is marked empty only after both writes succeeded.
		swidList[index] = (byte)0xFF;
	}
	
	/**
	 * Find an empty slot(SWID reads 0xFF) in product key list for activation.
	 * 
	 * @return the slot index
	 * @throws InvalidSWFRUIndexException 
	 */
	private int findNextSWFRUIndex() throws InvalidSWFRUIndexException {
		int index = -1;
		// Scans slots 1 to 254 of the cache and returns the lowest empty one. With slots 1 and 2
		// taken and slot 3 free, it returns 3.
		for (int i=1; i<255; i++) {			
			if (swidList[i]==(byte)0xFF) {
				index = i;
				logger.debug("(" + this.ip + ") findNextSWFRUIndex() returns " + index);
				return index;
			}
		}		
		
		throw new InvalidSWFRUIndexException("Can not find an available space to activate a product key!");
	}
	
	public void activateProductKey(byte[] bytes)
		throws InvalidSWFRUIndexException, IPMICmdErrorCompletionCodeException, BadPaddingException {
		
		// The slot is chosen from the cache, so the choice matches FRU 0 only as far as the cache
		// is current.
		int index = findNextSWFRUIndex();
		
		setEncryptedProductKey(index, bytes);			
	}
	
}
