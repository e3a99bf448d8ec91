/*
 * Stores per-device credentials in the account.properties config, each value holding the id and
 * the hex of the AES-CBC-encrypted password joined by a comma. save and getEncryptedPassword build
 * the same ciphertext: a 16-byte key from the device name, the shared static iv, and the password
 * zero-padded to whole 16-byte blocks. getDecryptedPassword reverses those steps, and getID and
 * getPassword split the stored value at its first comma.
 */
package EvriVex;

import EvriVex.algo.AES_CBC_128;

/**
 * Encryption for config file
 * 
 */
public class DeviceNameAccount {

	static ConfigAccessor config = new ConfigAccessor(".", "account.properties");
	static AES_CBC_128 aes = new AES_CBC_128();
	/**
	 * Shared by every encrypt and decrypt call, so decryption matches only while this same iv is
	 * used.
	 */
	static byte[] iv = new byte[16];
	
	public static void save(String deviceName, String id, String password) {
		// Key is the device name's first 16 bytes at most, with the rest left zero; "123" fills 3
		// bytes plus 13 zeros, and names that agree in their first 16 bytes give the same key.
		byte[] key = new byte[16];
		
		int deviceNameLength = deviceName.getBytes().length;
		System.arraycopy(deviceName.getBytes(), 0, key, 0, (deviceNameLength>16)?16:deviceNameLength); // create key from deviceName
		
		// Always adds 1 to 16 zero bytes: a 5-byte password becomes 5+11=16, while a 16-byte one
		// becomes 16+16=32.
		byte[] input = new byte[password.getBytes().length + (16-(password.getBytes().length%16))]; // prepare input with 16 bytes unit
		System.arraycopy(password.getBytes(), 0, input, 0, password.getBytes().length); 
		
		byte[] encryptedBytes = aes.encrypt(iv, key, input);
		String passwordEncoder = ByteUtility.bytesToHexNoSpace(encryptedBytes);
		
		// Replaces any earlier entry for this device name; the hex part holds no comma.
		config.setProperty(deviceName, id+","+passwordEncoder);
	}
	
	public static void remove(String deviceName) {
		config.removeProperty(deviceName);
	}	
	
	public static String getID(String deviceName) {
		String idPw = config.getProperty(deviceName);
		if(null == idPw) {
			return null;
		}
		// With no comma, indexOf returns -1 and substring(0, -1) throws.
		return idPw.substring(0, idPw.indexOf(","));
	}
	
	public static String getPassword(String deviceName) {
		String idPw = config.getProperty(deviceName);
		if(null == idPw) {
			return null;
		}
		// With no comma, indexOf returns -1, so the whole value is returned.
		return idPw.substring(idPw.indexOf(",")+1, idPw.length());
	}	
	
	public static String getDecryptedPassword(String deviceName) {
		String idPw = config.getProperty(deviceName);
		if(null == idPw) {
			return null;
		}

		byte[] key = new byte[16];

		int deviceNameLength = deviceName.getBytes().length;
		System.arraycopy(deviceName.getBytes(), 0, key, 0, (deviceNameLength>16)?16:deviceNameLength); // create key from deviceName

		String encryptedPassword = idPw.substring(idPw.indexOf(",")+1, idPw.length());
		// The hex must decode to a multiple of 16 bytes, as written by save.
		byte[] input = ByteUtility.toBinArray(encryptedPassword);
		
		byte[] decrypted = aes.decrypt(iv, key, input);
		
		// trim removes the zero padding, but also strips any leading or trailing spaces from the
		// password itself.
		return new String(decrypted).trim();
	}	
	
	/**
	 * Same key and padding steps as save, but returns the hex instead of storing it; id is not
	 * used.
	 */
	public static String getEncryptedPassword(String deviceName, String id, String password) {
		byte[] key = new byte[16];
		
		int deviceNameLength = deviceName.getBytes().length;
		System.arraycopy(deviceName.getBytes(), 0, key, 0, (deviceNameLength>16)?16:deviceNameLength); // create key from deviceName
		
		byte[] input = new byte[password.getBytes().length + (16-(password.getBytes().length%16))]; // prepare input with 16 bytes unit
		System.arraycopy(password.getBytes(), 0, input, 0, password.getBytes().length); 
		
		byte[] encryptedBytes = aes.encrypt(iv, key, input);
		String passwordEncoder = ByteUtility.bytesToHexNoSpace(encryptedBytes);
		
		return passwordEncoder;	  	
	}	
	
	
	public static void main(String[] args) {
		if(args.length != 3) {
			System.out.println("Input  : <System Name> <Username> <Password>");
			System.out.println("Output : encrypted password for IPMIView account.properties");			
			return;
		}
		
		// Only the system name and password change the printed value.
		String value = getEncryptedPassword(args[0],args[1], args[2]);
		System.out.println(value);
	}

	/**
	 * Names never saved here read as null unless the config file already holds them.
	 */
	public static void main_test(String[] args) {
		save("123", "ADMIN", "ADMIN");		
		save("456", "ADMIN", "ADMIN");
		System.out.println("id ="+getID("123"));
		System.out.println("pw (encrypted)="+getPassword("123"));
		System.out.println("pw (decrypted)="+getDecryptedPassword("123"));
		System.out.println("id ="+getID("456"));
		System.out.println("pw (encrypted)="+getPassword("456"));
		System.out.println("pw (decrypted)="+getDecryptedPassword("456"));
		System.out.println("id ="+getID("789"));
		System.out.println("pw (encrypted)="+getPassword("789"));
		System.out.println("pw (decrypted)="+getDecryptedPassword("789"));
		
		System.out.println("id ="+getID("192.168.10.241"));
		System.out.println("pw (encrypted)="+getPassword("192.168.10.241"));
		System.out.println("pw (decrypted)="+getDecryptedPassword("192.168.10.241"));
		System.out.println("id ="+getID("192.168.10.241-1"));
		System.out.println("pw (encrypted)="+getPassword("192.168.10.241-1"));
		System.out.println("pw (decrypted)="+getDecryptedPassword("192.168.10.241-1"));		
		
		remove("123");
		remove("456");
		
		// encrypt and decrypt test 
		AES_CBC_128 aes = new AES_CBC_128();
		byte [] key = new byte[16]; // placeholder test key
		byte [] iv = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10 };
		
		String id="AAAAAAAAAAAAAAAAAAAAA";
		
		// The 21-byte string pads to 32, so the next line prints 32.
		byte[] input = new byte[id.getBytes().length + (16-(id.getBytes().length%16))]; 		
		
		System.out.println("input size ="+input.length);
		System.arraycopy(id.getBytes(), 0, input, 0, id.getBytes().length);
		
		byte[] encryptedBytes = aes.encrypt(iv, key, input);
		System.out.println("1.encrypt ="+ByteUtility.bytesToHexNoSpace(encryptedBytes));	
		
		byte[] decryptedByte = aes.decrypt(iv, key, encryptedBytes);
		System.out.println("1.decrypt ="+(new String(decryptedByte)+ ", size ="+decryptedByte.length));			
	}
}
