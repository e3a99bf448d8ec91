/*
 * Holds one entry of a product key list: a MAC address, an IP address, an optional IPMI id and
 * password, and the decoded key bytes. parseAProductKeyListInstance splits a semicolon-separated
 * line and checks each part with the static validators. It then decodes the Base64 key, requires
 * exactly 256 bytes and builds the instance. toString writes the same semicolon layout back, with
 * the key re-encoded.
 */
package com.velvera.swproductkey;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductKeyListInstance {
	private static Logger logger = LoggerFactory.getLogger(ProductKeyListInstance.class);

	private String macAddress = null;
	private String ipAddress = null;
	private String id = null;
	private String pw = null;
	private byte[] key = null;
	
	public ProductKeyListInstance(String macAddress, String ipAddress, String id, String pw, byte[] key) {
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.id = id;
		this.pw = pw;
		this.key = key;
		// password and key are left out of the log
		logger.debug(this.macAddress + ";" + this.ipAddress + (this.id != null ? ";" + this.id : ""));
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getId() {
		return id;
	}

	public String getPw() {
		return pw;
	}

	public byte[] getKey() {
		return key;
	}

	public static boolean validMacAddress(String mac) {
		// Accepts twelve hex digits in six pairs, each of the first five optionally followed by
		// '.', ':' or '-'. The bare form, the separated form and mixed separators all match.
		String MACPATTERN = "^([0-9A-Fa-f]{2}[\\.:-]|[0-9A-Fa-f]{2}){5}([0-9A-Fa-f]{2})$";
		return mac.matches(MACPATTERN);
	}
	
	public static boolean validIpAddress(String ip) {
		// Each octet alternative covers 0-199 (leading zeros allowed, as in "007"), 200-249 and
		// 250-255, and the four octets are joined by literal dots.
		String IPADDRESS_PATTERN = 
				"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
		return ip.matches(IPADDRESS_PATTERN);
	}
	
	public static boolean validIpmiIdOrPw(String idOrPw) {
		//only printable ASCII characters (32-126) are accepted
		String PATTERN = "\\p{Print}{3,20}";
		return idOrPw.matches(PATTERN);
	}
	
	public static ProductKeyListInstance parseAProductKeyListInstance(String text) throws InvalidProductKeyListFormatException {
		String mac = null;
		String ip = null;
		String id = null;
		String pw = null;
		String strkey = null;
		
		// split drops trailing empty strings, so "a;b;c;" yields 3 tokens, while a line ending in
		// ";;" loses its empty parts and can miss the expected count.
		String[] tokens = text.split(";");
		if(tokens.length == 3) {
			// MAC, IP, KEY
			mac = tokens[0].trim();
			ip = tokens[1].trim();
			strkey = tokens[2].trim();
		}
		else if(tokens.length == 5) {
			// MAC, IP, IPMI_ID, IPMI_PW, KEY
			mac = tokens[0].trim();
			ip = tokens[1].trim();
			id = tokens[2].trim();
			pw = tokens[3].trim();
			strkey = tokens[4].trim();
		}
		else {
			throw new InvalidProductKeyListFormatException(text, "Each product key in list file must contain 3 or 5 parts. 1)MAC;IP;KEY, or 2)MAC;IP;ID;PW;KEY.");
		}
		
		// MAC
		if(!validMacAddress(mac)) {
			throw new InvalidProductKeyListFormatException(text, "Invalid MAC address:" + mac);
		}
		
		// IP
		if(!validIpAddress(ip)) {
			throw new InvalidProductKeyListFormatException(text, "Invalid IP address:" + ip);
		}
		
		if(id != null) {
			if(!validIpmiIdOrPw(id)) {
				throw new InvalidProductKeyListFormatException(text, "Invalid IPMI ID:" + id);
			}
		}
		
		if(pw != null) {
			if(!validIpmiIdOrPw(pw)) {
				throw new InvalidProductKeyListFormatException(text, "Invalid IPMI PW:" + pw);
			}
		}
		
		byte[] keyarray = null;
		// Product Key
		if(strkey.length() == 0) {
			throw new InvalidProductKeyListFormatException(text, "Product key can not be empty!");
		}
		else {
			try {
				keyarray = Base64.decode(strkey.getBytes("UTF-8"));
				
				// 256 decoded bytes correspond to a 344-character padded Base64 string.
				if(keyarray.length != 256) {
					throw new InvalidProductKeyListFormatException(text, "Invalid product key length! [" + keyarray.length + "]");
				}
			} catch (Base64DecodingException e) {
				e.printStackTrace();
				throw new InvalidProductKeyListFormatException(text, e.getMessage());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new InvalidProductKeyListFormatException(text, e.getMessage());
			}
		}
		return new ProductKeyListInstance(mac, ip, id, pw, keyarray);
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.macAddress).append(";");
		buffer.append(this.ipAddress).append(";");
		if(this.id != null) {
			buffer.append(this.id).append(";");
		}
		if(this.pw != null) {
			buffer.append(this.pw).append(";");
		}
		// Omits the id and password when they are null, giving the three-part form for entries
		// parsed from three parts.
		buffer.append(Base64.encode(this.key));
		return buffer.toString();
	}
}
