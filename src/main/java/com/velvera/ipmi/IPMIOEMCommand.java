package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * OEM requests to a server board's BMC (netFn 0x30). Fan speed mode: one request CMD_FAN_MODE whose
 * first data byte picks the operation: FAN_MODE_GET -> [mode 0-5], FAN_MODE_SET [mode] -> [],
 * FAN_MODE_GET_CAPABILITY -> [mask], where bit n set means mode n is on offer.
 * <p>
 * Configuration backup and restore move the BMC's configuration as one opaque blob in chunks of at
 * most CONFIG_CHUNK bytes; numbers are least significant byte first, the checksum is CRC-32 of the
 * whole blob:
 * <pre>
 * CMD_CONFIG_BACKUP  CONFIG_BACKUP_PREPARE                          -> [size(4) crc(4)]  (BMC takes a snapshot)
 *                    CONFIG_BACKUP_READ offset(4) count(1)          -> [bytes]
 * CMD_CONFIG_RESTORE CONFIG_RESTORE_START option(1) size(4)        -> []  (option 0 all but the MAC, 1 all but the MAC, IP and mask)
 *                    CONFIG_RESTORE_WRITE offset(4) bytes          -> []
 *                    CONFIG_RESTORE_FINISH verify(1) crc(4)         -> []  (BMC checks and applies the blob)
 * </pre>
 * A blade's management card (SIMBL, reached over IPMB from its CMM) keeps its LAN settings in one
 * record, NETWORK_INFO_SIZE bytes: ip source (1 static, 2 DHCP), IP (4), subnet mask (4), gateway
 * (4), VLAN enabled (0/1), VLAN ID (2, least significant byte first):
 * <pre>
 * CMD_NETWORK_INFO   NETWORK_INFO_GET                 -> [record]
 *                    NETWORK_INFO_SET record          -> []
 *                    NETWORK_INFO_VLAN_SUPPORT        -> [1 VLAN tagging supported, 0 not]
 * CMD_SYNC_CONFIG    []                               -> []  (a CMM copies its configuration to the other CMM)
 * </pre>
 */
public class IPMIOEMCommand extends IPMICommand {
	public static final byte NETFN_OEM = 0x30;
	public static final byte CMD_FAN_MODE = (byte) 0xA1;
	public static final byte FAN_MODE_GET = 0x00;
	public static final byte FAN_MODE_SET = 0x01;
	public static final byte FAN_MODE_GET_CAPABILITY = 0x02;
	public static final byte CMD_CONFIG_BACKUP = (byte) 0xA4;
	public static final byte CONFIG_BACKUP_PREPARE = 0x00;
	public static final byte CONFIG_BACKUP_READ = 0x01;
	public static final byte CMD_CONFIG_RESTORE = (byte) 0xA5;
	public static final byte CONFIG_RESTORE_START = 0x00;
	public static final byte CONFIG_RESTORE_WRITE = 0x01;
	public static final byte CONFIG_RESTORE_FINISH = 0x02;
	public static final int CONFIG_CHUNK = 128;

	public static final byte CMD_NETWORK_INFO = (byte) 0xA6;
	public static final byte NETWORK_INFO_GET = 0x00;
	public static final byte NETWORK_INFO_SET = 0x01;
	public static final byte NETWORK_INFO_VLAN_SUPPORT = 0x02;
	public static final int NETWORK_INFO_SIZE = 16;
	public static final byte CMD_SYNC_CONFIG = (byte) 0xA7;

	/** LAN settings of a blade's management card: ipSource 1 static, 2 DHCP; vLanID 0-4094 */
	public static class NetworkInfo {
		public byte ipSource;
		public String ip;
		public String subnet;
		public String gateway;
		public boolean isVLANEnabled;
		public int vLanID;
	}

	public IPMIOEMCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public byte getFANSpeedMode() throws IPMIException {
		byte[] data = sendOEM(CMD_FAN_MODE, new byte[] { FAN_MODE_GET });
		if (data.length < 1) {
			throw new IPMIException("Short reply to get fan speed mode");
		}
		return data[0];
	}

	public void setFANSpeedMode(byte mode) throws IPMIException {
		sendOEM(CMD_FAN_MODE, new byte[] { FAN_MODE_SET, mode });
	}

	public byte getFANSpeedModeCapability() throws IPMIException {
		byte[] data = sendOEM(CMD_FAN_MODE, new byte[] { FAN_MODE_GET_CAPABILITY });
		if (data.length < 1) {
			throw new IPMIException("Short reply to get fan speed mode capability");
		}
		return data[0];
	}

	/**
	 * Reads the BMC's configuration into file.
	 *
	 * @param verify compare the blob's CRC-32 with the one the BMC reported
	 * @return true when the file was written
	 */
	public boolean backupConfiguration(File file, boolean verify) throws IPMIException, IOException {
		// An IPMIException is thrown before any request when there is no interface.
		if (ipmiInterface == null) {
			throw new IPMIException("No session (login failed or the host does not answer)");
		}
		byte[] info = sendOEM(CMD_CONFIG_BACKUP, new byte[] { CONFIG_BACKUP_PREPARE });
		if (info.length < 8) {
			throw new IPMIException("Short reply to configuration backup");
		}
		// The size comes from reply bytes 0-3 and the CRC from bytes 4-7.
		int size = (int) ByteUtility.fourBytesToLongByLSBFirst(info);
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		while (blob.size() < size) {
			byte[] rq = new byte[6];
			rq[0] = CONFIG_BACKUP_READ;
			ByteUtility.longTo4Bytes(rq, 1, blob.size());
			// The count fits the one-byte field since CONFIG_CHUNK is 128. A 300-byte blob is read
			// as 128, 128 and 44 bytes.
			rq[5] = (byte) Math.min(CONFIG_CHUNK, size - blob.size());
			byte[] chunk = sendOEM(CMD_CONFIG_BACKUP, rq);
			// An empty chunk would never advance the offset, so it ends the loop with an error.
			if (chunk.length == 0) {
				throw new IPMIException("Configuration backup ended early at byte " + blob.size() + " of " + size);
			}
			blob.write(chunk, 0, chunk.length);
		}
		byte[] bytes = blob.toByteArray();
		// The CRC-32 is compared as an unsigned 32-bit value held in a long.
		if (verify && crc(bytes) != ByteUtility.fourBytesToLongByLSBFirst(ByteUtility.getBytes(info, 4, 4))) {
			throw new IPMIException("Configuration backup is damaged (checksum mismatch)");
		}
		// The file is opened only after every read and the optional check succeed, so a failed
		// backup leaves an existing file untouched.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return true;
	}

	/**
	 * Sends a file written by backupConfiguration back to the BMC, which applies it.
	 *
	 * @param verify let the BMC check the blob's CRC-32 before applying it
	 * @param option 0 restores everything but the MAC, 1 everything but the MAC, IP address and subnet mask
	 * @return true when the BMC accepted the configuration
	 */
	public boolean restoreConfiguration(File file, boolean verify, byte option) throws IPMIException, IOException {
		// The file is read first, so a missing file throws IOException before any request.
		byte[] blob = Files.readAllBytes(file.toPath());
		if (ipmiInterface == null) {
			throw new IPMIException("No session (login failed or the host does not answer)");
		}
		byte[] start = new byte[6];
		start[0] = CONFIG_RESTORE_START;
		start[1] = option;
		ByteUtility.longTo4Bytes(start, 2, blob.length);
		sendOEM(CMD_CONFIG_RESTORE, start);
		// An empty file sends START with size 0, no WRITE and then FINISH.
		for (int off = 0; off < blob.length; off += CONFIG_CHUNK) {
			int n = Math.min(CONFIG_CHUNK, blob.length - off);
			// A 300-byte blob is written at offsets 0, 128 and 256 with 128, 128 and 44 bytes.
			byte[] rq = new byte[5 + n];
			rq[0] = CONFIG_RESTORE_WRITE;
			ByteUtility.longTo4Bytes(rq, 1, off);
			System.arraycopy(blob, off, rq, 5, n);
			sendOEM(CMD_CONFIG_RESTORE, rq);
		}
		byte[] finish = new byte[6];
		finish[0] = CONFIG_RESTORE_FINISH;
		finish[1] = (byte) (verify ? 1 : 0);
		// The CRC is sent even when verify is false, and the flag in byte 1 tells the BMC whether
		// to check it.
		ByteUtility.longTo4Bytes(finish, 2, crc(blob));
		sendOEM(CMD_CONFIG_RESTORE, finish);
		// This is reached only when every request got completion code 0, because sendOEM throws
		// otherwise.
		return true;
	}

	public NetworkInfo createNetworkInfo() {
		return new NetworkInfo();
	}

	public boolean isVLANCommandSupported() throws IPMIException {
		byte[] d = sendOEM(CMD_NETWORK_INFO, new byte[] { NETWORK_INFO_VLAN_SUPPORT });
		if (d.length < 1) {
			throw new IPMIException("Short reply to VLAN support");
		}
		return d[0] != 0;
	}

	public NetworkInfo getAllNetworkInfo() throws IPMIException {
		byte[] d = sendOEM(CMD_NETWORK_INFO, new byte[] { NETWORK_INFO_GET });
		if (d.length < NETWORK_INFO_SIZE) {
			throw new IPMIException("Short reply to get network info");
		}
		NetworkInfo n = new NetworkInfo();
		n.ipSource = d[0];
		n.ip = dotted(d, 1);
		n.subnet = dotted(d, 5);
		n.gateway = dotted(d, 9);
		n.isVLANEnabled = d[13] != 0;
		// The VLAN ID comes from record bytes 14-15, least significant byte first.
		n.vLanID = ByteUtility.twoBytesToIntLSB(d, 14);
		return n;
	}

	/** writes every field; an address that is not dotted IPv4 is refused */
	public boolean setAllNetworkInfo(NetworkInfo n) throws IPMIException {
		// The subcommand takes byte 0, so record byte k goes to d[k + 1].
		byte[] d = new byte[1 + NETWORK_INFO_SIZE];
		d[0] = NETWORK_INFO_SET;
		d[1] = n.ipSource;
		try {
			System.arraycopy(ByteUtility.ipToBytes(n.ip), 0, d, 2, 4);
			System.arraycopy(ByteUtility.ipToBytes(n.subnet), 0, d, 6, 4);
			System.arraycopy(ByteUtility.ipToBytes(n.gateway), 0, d, 10, 4);
		} catch (RuntimeException e) {
			// Any runtime failure of the conversion is reported as an IPMIException.
			throw new IPMIException("Bad address: " + e.getMessage());
		}
		d[14] = (byte) (n.isVLANEnabled ? 1 : 0);
		// The VLAN ID goes in bytes 15-16, least significant byte first.
		ByteUtility.intTo2Bytes(d, 15, n.vLanID);
		sendOEM(CMD_NETWORK_INFO, d);
		return true;
	}

	private static String dotted(byte[] d, int off) {
		// Each byte is masked with 0xFF so octets above 127 print unsigned.
		return (d[off] & 0xFF) + "." + (d[off + 1] & 0xFF) + "." + (d[off + 2] & 0xFF) + "." + (d[off + 3] & 0xFF);
	}

	/** the CMM copies its configuration to the other CMM of the chassis */
	public boolean syncCMMCoinfiguration() throws IPMIException {
		if (ipmiInterface == null) {
			throw new IPMIException("No session (login failed or the host does not answer)");
		}
		sendOEM(CMD_SYNC_CONFIG, new byte[0]);
		return true;
	}

	static long crc(byte[] b) {
		CRC32 crc = new CRC32();
		crc.update(b);
		return crc.getValue();
	}

	/**
	 * The product ID from Get Device ID (06/01): reply data bytes 9-10, least significant byte
	 * first, as sent; null on no reply, an error or a short reply.
	 */
	public byte[] getProductID() {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (0x06 << 2), (byte) 0x01, new byte[0]);
		IPMIMessage reply = ipmiInterface.send(request);
		// Eleven bytes are needed so that data indices 9 and 10 exist.
		if (reply == null || reply.completionCode != 0 || reply.data.length < 11) {
			return null;
		}
		return ByteUtility.getBytes(reply.data, 9, 2);
	}

	/** Sends one OEM request; returns the reply data, or throws on no reply or an error code. */
	byte[] sendOEM(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		// The netFn goes in the upper six bits with LUN 0, so 0x30 is sent as 0xC0.
		request.setCommandAndData((byte) (NETFN_OEM << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (OEM " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		// The data may be empty, and callers check the length they need.
		return reply.data;
	}
}
