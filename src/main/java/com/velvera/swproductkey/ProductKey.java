/*
 * Models a software product key and converts it to and from a fixed binary layout. getByteArray
 * writes the fields in order: a 16-byte clear header (format version, SWID, zero fill), then the
 * version and SWID again, three null-terminated strings, two 4-byte second counts, two
 * length-prefixed byte arrays and a byte-sum checksum, padded with zeros to 255 bytes.
 * parseByteArray walks the same layout and checks each part. It then recomputes the checksum
 * through calculateCheckSum, which repeats the serialization steps and stores the sum in the
 * shared checksum field. The date setters drop milliseconds so that stored dates match what the
 * second-resolution encoding can carry.
 */
package com.velvera.swproductkey;

import com.velvera.ipmi.ByteUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProductKey implements Serializable {
	private static final long serialVersionUID = 6537598594253220547L;
	/**
	 * Number of 16-byte blocks at the start of the layout. With 1, the header is formatVersion,
	 * SWID and 16 - 2 = 14 zero bytes; the writers and parseByteArray all derive this width from
	 * the same constant.
	 */
	private final static int unencryptedBlock = 1;
	/**
	 * Size of the array getByteArray returns, and the largest array parseByteArray accepts.
	 */
	private final static int maxProductKeyByteArray = 255;
	
	public static int getNumOfUnencryptBlock() {
		return unencryptedBlock;
	}

	/**
	 * Concatenates the two-digit hex SWID, the version text, the expiration instant in
	 * milliseconds and each property byte in hex. For SWID 3, version "1.0", expiration 0 and
	 * property {0x0A}, the result is "031.000A".
	 */
	public String getRawSecretData() {
		String sdata = String.format("%02X", SWID.getID()) + SWVersion + expirationDate.getTime();
		if(keyProperty != null) {
			for(byte b : keyProperty) {
				sdata = sdata.concat(String.format("%02X", b));
			}
		}
		return sdata;
	}
	
	/**
	 * Each createSimple factory sets only the SWID and the current time as creation date, with
	 * milliseconds dropped by the setter. Version, invoice and expiration keep their field
	 * defaults.
	 */
	public static ProductKey createSimpleSSMProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_SSMServer);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	public static ProductKey createSimpleSD5ProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_SD5);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	public static ProductKey createSimpleSUMProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_SUM);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	public static ProductKey createSimpleSPMProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_SPM);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	public static ProductKey createSimpleSCMProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_SCM);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	public static ProductKey createSimpleALLProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_ALL);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	public static ProductKey createSimpleSITEProductKey() {
		ProductKey key = new ProductKey();
    	key.setSWID(SWIDEnum.SWID_SITE);
    	key.setKeyCreationDate(new Date());
    	return key;	
	}
	
	byte formatVersion = 0x00;
	SWIDEnum SWID = SWIDEnum.SWID_Reserved;
	String SWVersion = "";
	String invoiceNum = "";
	/**
	 * Built from four zero bytes, so both dates start at zero seconds after the epoch.
	 */
	Date keyCreationDate = fourByteToDate(new byte[4]);
	Date expirationDate = fourByteToDate(new byte[4]);
	/**
	 * Null and empty arrays are written the same way, as a single zero length byte; parsing then
	 * leaves the field null.
	 */
	byte[] keyProperty = null;
    byte[] secretData = null;
    /**
     * Set only by calculateCheckSum and getByteArray, never by the setters, so it reflects the
     * most recent serialization.
     */
    byte checksum = 0x00;

    public byte getFormatVersion() {
    	return formatVersion;
    }
    
    /**
     * Returns the numeric id of the enum constant, while setSWID takes the constant itself.
     */
    public byte getSWID() {
    	return SWID.getID();
    }
    
    public void setSWID(SWIDEnum id) {
    	this.SWID = id;
    }
    
    public String getSWName() {
    	return SWID.getDisplayName();
    }
    
    public String getSWVersion() {
    	return SWVersion;
    }
    
    public void setSWVersion(String swVersion) {
    	this.SWVersion = swVersion;
    }
    
    public String getInvoiceNum() {
    	return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }
	
    public Date getKeyCreationDate() {
        return keyCreationDate;
    }
    
    /**
     * Example: 12345 ms becomes 12000 ms, which the 4-byte seconds encoding carries exactly, so a
     * parsed key keeps the same instant.
     */
    public void setKeyCreationDate(Date keyCreationDate) {
    	//ignore ms info, ms = 0
        this.keyCreationDate = new Date((keyCreationDate.getTime() / 1000) * 1000);
    }
	
    public Date getExpirationDate() {
        return expirationDate;
    }
    
    public void setExpirationDate(Date expirationDate) {
    	//ignore ms info, ms = 0
        this.expirationDate = new Date((expirationDate.getTime() / 1000) * 1000);
    }
    
    public byte[] getKeyProperty() {
    	return keyProperty;
    }
    
    /**
     * The array is stored by reference, and serialization writes its length as a single byte.
     */
    public void setKeyProperty(byte[] keyproperty) {
    	this.keyProperty = keyproperty;
    }
    
    public byte[] getSecretData() {
        return secretData;
    }
    
    public void setSecretData(byte[] secretData) {
        this.secretData = secretData;
    }
    
    public byte getChecksum() {
    	return checksum;
    }
    
    /**
     * Rebuilds the same byte stream as getByteArray, without padding, and adds every byte into
     * checksum. Byte overflow makes the result the sum modulo 256, so bytes summing to 300 give 44
     * (0x2C). parseByteArray calls this after loading the fields and compares the result with the
     * stored byte.
     */
    public void calculateCheckSum() {
    	byte[] array = null;
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	try {
    		DataOutputStream dataOut = new DataOutputStream(out);
    		dataOut.writeByte(formatVersion);
    		dataOut.writeByte(SWID.getID());
    		// Fills the rest of the first block: 16 - 2 = 14 zero bytes after version and SWID.
    		for(int i=0; i<unencryptedBlock*16-2; i++) {
    			dataOut.writeByte(0x00);
    		}
    		dataOut.writeByte(formatVersion);
    		dataOut.writeByte(SWID.getID());
    		// writeBytes keeps only the low byte of each character. The 0x00 after each string is
    		// the delimiter that parseByteArray scans for.
    		dataOut.writeBytes(SWID.getDisplayName());
    		dataOut.writeByte(0x00);
    		dataOut.writeBytes(SWVersion);
    		dataOut.writeByte(0x00);
    		dataOut.writeBytes(invoiceNum);
    		dataOut.writeByte(0x00);
    		
    		// convert to seconds
    		long time = keyCreationDate.getTime() / 1000;
    		// The same 4-byte buffer serves both timestamps; each write copies it into the stream
    		// before it is overwritten.
    		array = new byte[4];
    		ByteUtility.longTo4Bytes(array, 0, time);
    		dataOut.write(array);
    		time = expirationDate.getTime() / 1000;
    		ByteUtility.longTo4Bytes(array, 0, time);
    		dataOut.write(array);
    		
    		if(keyProperty != null && keyProperty.length != 0) {
    			// The length goes out as one byte, matching the single length byte that
    			// parseByteArray reads back.
    			dataOut.writeByte((byte)keyProperty.length);
    			dataOut.write(keyProperty);
    		}
    		else {
    			dataOut.writeByte(0);
    		}
    		
    		if(secretData != null && secretData.length != 0) {
    			dataOut.writeByte((byte)secretData.length);
    			dataOut.write(secretData);
    		}
    		else {
    			dataOut.writeByte(0);
    		}
    		
    		// Snapshot taken before the checksum byte is appended, so the sum covers every earlier
    		// byte but not itself.
    		array = out.toByteArray();
    		checksum = 0x00;
    		for(int i=0; i<array.length; i++) {
				checksum += array[i];
			}
    		dataOut.writeByte(checksum);
    		dataOut.close();
    	}
    	catch(IOException e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Turns the four bytes into a long through ByteUtility, treats it as seconds and returns the
	 * Date at val * 1000 milliseconds; a value of 2 gives 2000 ms after the epoch.
	 */
	public static Date fourByteToDate(byte[] array) {
		long val = ByteUtility.fourBytesToLongByLSBFirst(array);
		SimpleDateFormat sdf;
		final long isYearUnion = 0x20000000; 
		if(val < isYearUnion) {
			sdf = new SimpleDateFormat("HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			val *= 1000;
			return new Date(val);
		}
		else {
			sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			val *= 1000;
			return new Date(val);
		}
    }
	
	/**
	 * Serializes in the same order as calculateCheckSum, appends the checksum and copies the
	 * result into a 255-byte buffer with a zero-filled tail. Content longer than 255 bytes
	 * overflows the buffer and is reported as InvalidProductKeyFormatException.
	 */
	public byte[] getByteArray() throws InvalidProductKeyFormatException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeByte(formatVersion);
    		dataOut.writeByte(SWID.getID());
    		for(int i=0; i<unencryptedBlock*16-2; i++) {
    			dataOut.writeByte(0x00);
    		}
    		dataOut.writeByte(formatVersion);
    		dataOut.writeByte(SWID.getID());
    		dataOut.writeBytes(SWID.getDisplayName());
    		dataOut.writeByte(0x00);
    		dataOut.writeBytes(SWVersion);
    		dataOut.writeByte(0x00);
    		dataOut.writeBytes(invoiceNum);
    		dataOut.writeByte(0x00);
    		
    		// convert to seconds
    		long time = keyCreationDate.getTime() / 1000;
    		byte[] array = new byte[4];
    		ByteUtility.longTo4Bytes(array, 0, time);
    		dataOut.write(array);
    		time = expirationDate.getTime() / 1000;
    		ByteUtility.longTo4Bytes(array, 0, time);
    		dataOut.write(array);
    		
    		if(keyProperty != null && keyProperty.length != 0) {
    			dataOut.writeByte((byte)keyProperty.length);
    			dataOut.write(keyProperty);
    		}
    		else {
    			dataOut.writeByte(0);
    		}
    		
    		if(secretData != null && secretData.length != 0) {
    			dataOut.writeByte((byte)secretData.length);
    			dataOut.write(secretData);
    		}
    		else {
    			dataOut.writeByte(0);
    		}
    		
    		array = out.toByteArray();
    		checksum = 0x00;
    		for(int i=0; i<array.length; i++) {
				checksum += array[i];
			}
    		dataOut.writeByte(checksum);
    		dataOut.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		ByteBuffer buffer = ByteBuffer.allocate(maxProductKeyByteArray);
		try {
			buffer.put(out.toByteArray());
			// out.size() already includes the checksum byte, so a 100-byte stream gets 155 zeros
			// and a 255-byte stream gets none.
			for(int i=0; i<maxProductKeyByteArray-out.size(); i++) {
				buffer.put((byte)0);
			}
		}
		catch(BufferOverflowException e) {
			throw new InvalidProductKeyFormatException("Max length of product key byte array is " + maxProductKeyByteArray + "!");
		}
		return buffer.array();
	}
	
	/**
	 * Accepts 1 to 255 bytes and rejects input that breaks the layout. That covers a version other
	 * than 0, a nonzero header fill, a repeated version or SWID that differs, a wrong checksum,
	 * nonzero padding, and data that ends before a required field.
	 */
	public static ProductKey parseByteArray(byte[] array) throws InvalidProductKeyFormatException {
		if(array == null || array.length == 0) {
			throw new InvalidProductKeyFormatException("Product key byte array is null or empty!");
		}
		
		if(array.length >= (maxProductKeyByteArray+1)) {
			throw new InvalidProductKeyFormatException("Max length of product key byte array is " + maxProductKeyByteArray + "!");
		}
		
		ProductKey key = new ProductKey();
		
		ByteArrayInputStream in = new ByteArrayInputStream(array);
		DataInputStream dataIn = new DataInputStream(in);
		// Scratch buffer reused for each null-terminated string; clear() resets its position
		// between strings.
		ByteBuffer buffer = ByteBuffer.allocate(maxProductKeyByteArray);
		try {
			key.formatVersion = dataIn.readByte();
			if(key.formatVersion != 0x00) {
				throw new InvalidProductKeyFormatException("Format version cannot be:" + String.format("0x%02X", key.formatVersion));
			}
			byte SWID = dataIn.readByte();
			for(int i=0; i< unencryptedBlock*16-2; i++) {
				byte value = dataIn.readByte();
				if(value != 0x00) {
					throw new InvalidProductKeyFormatException("Invalid data in unencrypted block!");
				}
			}
			byte tmp = dataIn.readByte();
			if(key.formatVersion != tmp) {
				throw new InvalidProductKeyFormatException("Format version do not match! " + String.format("0x%02X", key.formatVersion) + " != " + String.format("0x%02X", tmp));
			}
			tmp = dataIn.readByte();
			if(SWID != tmp) {
				throw new InvalidProductKeyFormatException("SW ID do not match! " + String.format("0x%02X", SWID) + " != " + String.format("0x%02X", tmp));
			}
			String SWName = "";
			int b;
			// Copies bytes up to and including the terminating 0x00. The string leaves out that
			// terminator, hence position() - 1.
			while((b = dataIn.read()) != -1) {
				buffer.put((byte)b);
				if(b == 0x00) {
					break;
				}
			}
			if(buffer.position() > 0) {
				SWName = new String(buffer.array(), 0, buffer.position() - 1);
			}
			// A constant is chosen only when both the id byte and the name agree with it;
			// otherwise the key keeps SWID_Reserved.
			for(SWIDEnum item : SWIDEnum.values()) {
				if(SWID == item.getID() && SWName.equals(item.getDisplayName())) {
					key.setSWID(item);
					break;
				}
			}
			buffer.clear();
			
			while((b = dataIn.read()) != -1) {
				buffer.put((byte)b);
				if(b == 0x00) {
					break;
				}
			}
			if(buffer.position() > 0) {
				key.SWVersion = new String(buffer.array(), 0, buffer.position() - 1);
			}
			buffer.clear();
			
			while((b = dataIn.read()) != -1) {
				buffer.put((byte)b);
				if(b == 0x00) {
					break;
				}
			}
			if(buffer.position() > 0) {
				key.invoiceNum = new String(buffer.array(), 0, buffer.position() - 1);
			}
			
			byte[] array1 = new byte[4];
			dataIn.read(array1, 0, array1.length);
			key.keyCreationDate = fourByteToDate(array1);
			
			dataIn.read(array1, 0, array1.length);
			key.expirationDate = fourByteToDate(array1);
			buffer.clear();
			// Only a positive length byte creates the array and reads that many bytes; zero leaves
			// the field null.
			b = dataIn.readByte();
			if(b > 0) {
				key.keyProperty = new byte[b];
				for(int i=0; i<b; i++) {
					key.keyProperty[i] = (byte)dataIn.read();
				}
			}
			buffer.clear();
			b = dataIn.readByte();
			if(b > 0) {
				key.secretData = new byte[b];
				for(int i=0; i<b; i++) {
					key.secretData[i] = (byte)dataIn.read();
				}
			}
			
			// The stored checksum is read before recomputing, because calculateCheckSum overwrites
			// key.checksum with the sum over the parsed fields.
			tmp = dataIn.readByte();
			key.calculateCheckSum();
			if(tmp != key.checksum) {
				throw new InvalidProductKeyFormatException("Checksum error! It should be " + String.format("0x%02X", key.checksum) + ", instead of " + String.format("0x%02X.", tmp));
			}
			
			// all data should be 0x00
			try {
				// Any run of zeros up to the end is accepted and the first nonzero byte is
				// rejected. Reaching EOF here is the normal exit.
				b = dataIn.readByte();
				while(b == 0x00) {
					b = dataIn.readByte();
				}
				throw new InvalidProductKeyFormatException("Padding data is not 0x00!");
			}
			catch(EOFException e) {
				// catch end of file
			}
		}
		catch(IOException e) {
			// An EOF outside the padding loop means a required field was cut short.
			if(e instanceof EOFException)
				throw new InvalidProductKeyFormatException("Length of product key byte array is " + array.length + " and EOF is reached!");
			else
				e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Prints one field per line, with arrays as comma-separated hex bytes and null arrays as {}.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("formatVersion=" + formatVersion);
		buffer.append("\n");
		buffer.append("SWID=" + SWID.getID());
		buffer.append("\n");
		buffer.append("SWName=" + SWID.getDisplayName());
		buffer.append("\n");
		buffer.append("SWVersion=" + SWVersion);
		buffer.append("\n");
		buffer.append("invoiceNum=" + invoiceNum);
		buffer.append("\n");
		buffer.append("keyCreationDate=" + keyCreationDate);
		buffer.append("\n");
		buffer.append("expirationDate=" + expirationDate);
		buffer.append("\n");
		buffer.append("keyProperty={");
		if(keyProperty != null ) {
			for(int i=0; i<keyProperty.length; i++) {
				buffer.append(String.format("%02X", keyProperty[i]));
				if(i < keyProperty.length - 1) {
					buffer.append(",");
				}
			}
		}
		buffer.append("}");
		buffer.append("\n");
		buffer.append("secretData={");
		if( secretData != null ) {
			for(int i=0; i<secretData.length; i++) {
				buffer.append(String.format("%02X", secretData[i]));
				if(i < secretData.length - 1) {
					buffer.append(",");
				}
			}
		}
		buffer.append("}");
		buffer.append("\n");
		buffer.append("checksum=" + String.format("%02X", this.checksum));
		buffer.append("\n");
		
		return buffer.toString();
	}
	
	/**
	 * HashCodeBuilder hashes the byte arrays by content.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).
				append(this.formatVersion).
				append(this.SWID.getID()).
				append(this.SWID.getDisplayName()).
				append(this.SWVersion).
				append(this.invoiceNum).
				append(this.keyCreationDate).
				append(this.expirationDate).
				append(this.keyProperty).
				append(this.secretData).
				append(this.checksum).toHashCode();
	}
	
	/**
	 * Compares dates as whole seconds, so millisecond differences are ignored; EqualsBuilder
	 * compares the byte arrays element by element.
	 */
	@Override
    public boolean equals(Object obj) {
       if (obj == null) { return false; }
       if (obj == this) { return true; }
       if (!(obj instanceof ProductKey)) {
            return false;
       }
       ProductKey rhs = (ProductKey) obj;
       return new EqualsBuilder().
    		   append(this.formatVersion, rhs.formatVersion).
    		   append(this.SWID.getID(), rhs.SWID.getID()).
    		   append(this.SWID.getDisplayName(), rhs.SWID.getDisplayName()).
    		   append(this.SWVersion, rhs.SWVersion).
    		   append(this.invoiceNum, rhs.invoiceNum).
    		   append(this.keyCreationDate.getTime() / 1000, rhs.keyCreationDate.getTime() / 1000).
    		   append(this.expirationDate.getTime() / 1000, rhs.expirationDate.getTime() / 1000).
    		   append(this.keyProperty, rhs.keyProperty).
    		   append(this.secretData, rhs.secretData).
    		   append(this.checksum, rhs.checksum).
    		   isEquals();
    }
}
