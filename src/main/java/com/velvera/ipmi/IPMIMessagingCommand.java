package com.velvera.ipmi;

/**
 * App (netFn 06) requests: Get System GUID (37), also without a session, and Master Write-Read
 * (52); and the board family of a system GUID.
 * <p>
 * The family of a GUID is its byte 0 (the first byte of the Get System GUID reply data); bytes
 * 1..15 are unique to the device. Every is...GUID predicate is decided from the one table
 * {@link #FAMILIES}. Family name = code byte:
 * <pre>
 * aten-x9            = 01   isATENGUID
 * aten-renesas       = 02   isATENGUID, isRenesasATENGUID
 * aten-renesas-addon = 03   isATENGUID, isRenesasAddOnATENGUID
 * aten-x10           = 04   isATENAspeedGUID
 * aten-superblade    = 05   isATENSuperBladeGUID
 * microblade-cmm     = 06   isMicroBladeCMMGUID
 * microblade-node    = 07   isMicroBladeNodeGUID
 * cmm-normal         = 10   isCMMGUID, isNormalBladeCMMGUID   (type PEPPERCON_NORMAL_BLADE_CMM)
 * cmm-office         = 11   isCMMGUID, isOfficeBladeCMMGUID   (type PEPPERCOM_OFFICE_BLADE_CMM)
 * cmm-twin           = 12   isCMMGUID, isTwinBladeCMMGUID
 * peppercon          = 20   isPepperconGUID                   (type PEPPERCON_SIM_IPMI)
 * peppercon-nokvm    = 21   isPepperconNoneKVMGUID
 * simbl              = 22   isSIMBL                           (type PEPPERCON_SIM_IPMI)
 * osa                = 23   isOSAGUID
 * ami                = 30   isAMIGUID                         (type AMI)
 * ami-addon          = 31   isAMIAddOnGUID                    (type AMI)
 * ami-onboard        = 32   isAMIOnBoardGUID                  (type AMI)
 * ami-simbl          = 33   isAMISIMBLGUID                    (type AMI)
 * ami-x9             = 34   isAMIX9GUID                       (type AMI)
 * ami-aspeed         = 35   isAMIAspeedGUID                   (type AMI)
 * </pre>
 * Any other byte 0, a null GUID or one that is not 16 bytes long satisfies no predicate and has
 * type UNKNOWN. Only the CMM and the X9 ATEN predicates cover more than one family: isATENGUID
 * must stay false for aten-x10, whose node product key needs it false (ProductKeyActivation),
 * and isAMIGUID stays the one X8 AMI kind (the *.ima flash and virtual media checks list the others).
 */
public class IPMIMessagingCommand extends IPMICommand {

	/** The kind of a BMC as the KVM viewers see it. */
	public enum IPMIGUID {
		/**
		 * Many families map to UNKNOWN (see FAMILIES), so UNKNOWN does not mean the GUID was
		 * unrecognised.
		 */
		PEPPERCON_NORMAL_BLADE_CMM, PEPPERCOM_OFFICE_BLADE_CMM, PEPPERCON_SIM_IPMI, AMI, UNKNOWN
	}

	// the predicates, one bit each
	static final int ATEN = 1 << 0;
	/**
	 * Each predicate is its own bit so a family can OR several, e.g. aten-renesas = ATEN |
	 * RENESAS_ATEN = 0x3. A new predicate takes the next free bit; an int has 32.
	 */
	static final int RENESAS_ATEN = 1 << 1;
	static final int RENESAS_ADDON_ATEN = 1 << 2;
	static final int ATEN_ASPEED = 1 << 3;
	static final int ATEN_SUPERBLADE = 1 << 4;
	static final int MICROBLADE_CMM = 1 << 5;
	static final int MICROBLADE_NODE = 1 << 6;
	static final int CMM = 1 << 7;
	static final int NORMAL_BLADE_CMM = 1 << 8;
	static final int OFFICE_BLADE_CMM = 1 << 9;
	static final int TWIN_BLADE_CMM = 1 << 10;
	static final int PEPPERCON = 1 << 11;
	static final int PEPPERCON_NONE_KVM = 1 << 12;
	static final int SIMBL = 1 << 13;
	static final int OSA = 1 << 14;
	static final int AMI = 1 << 15;
	static final int AMI_ADDON = 1 << 16;
	static final int AMI_ONBOARD = 1 << 17;
	static final int AMI_SIMBL = 1 << 18;
	static final int AMI_X9 = 1 << 19;
	static final int AMI_ASPEED = 1 << 20;

	/** One board family: GUID byte 0, name, the predicates it satisfies, its type. */
	static class Family {
		/**
		 * Stored as a byte and compared with guid[0] as a byte, so even a code of 0x80 or above
		 * would match.
		 */
		final byte code;
		final String name;
		final int predicates;
		final IPMIGUID type;

		Family(int code, String name, int predicates, IPMIGUID type) {
			this.code = (byte) code;
			this.name = name;
			this.predicates = predicates;
			this.type = type;
		}
	}

	/**
	 * Codes must stay unique: familyOf returns the first match, so a second entry with the same
	 * code is never reached.
	 */
	static final Family[] FAMILIES = {
			new Family(0x01, "aten-x9", ATEN, IPMIGUID.UNKNOWN),
			new Family(0x02, "aten-renesas", ATEN | RENESAS_ATEN, IPMIGUID.UNKNOWN),
			new Family(0x03, "aten-renesas-addon", ATEN | RENESAS_ADDON_ATEN, IPMIGUID.UNKNOWN),
			new Family(0x04, "aten-x10", ATEN_ASPEED, IPMIGUID.UNKNOWN),
			new Family(0x05, "aten-superblade", ATEN_SUPERBLADE, IPMIGUID.UNKNOWN),
			new Family(0x06, "microblade-cmm", MICROBLADE_CMM, IPMIGUID.UNKNOWN),
			new Family(0x07, "microblade-node", MICROBLADE_NODE, IPMIGUID.UNKNOWN),
			new Family(0x10, "cmm-normal", CMM | NORMAL_BLADE_CMM, IPMIGUID.PEPPERCON_NORMAL_BLADE_CMM),
			new Family(0x11, "cmm-office", CMM | OFFICE_BLADE_CMM, IPMIGUID.PEPPERCOM_OFFICE_BLADE_CMM),
			new Family(0x12, "cmm-twin", CMM | TWIN_BLADE_CMM, IPMIGUID.UNKNOWN),
			new Family(0x20, "peppercon", PEPPERCON, IPMIGUID.PEPPERCON_SIM_IPMI),
			new Family(0x21, "peppercon-nokvm", PEPPERCON_NONE_KVM, IPMIGUID.UNKNOWN),
			new Family(0x22, "simbl", SIMBL, IPMIGUID.PEPPERCON_SIM_IPMI),
			new Family(0x23, "osa", OSA, IPMIGUID.UNKNOWN),
			new Family(0x30, "ami", AMI, IPMIGUID.AMI),
			new Family(0x31, "ami-addon", AMI_ADDON, IPMIGUID.AMI),
			new Family(0x32, "ami-onboard", AMI_ONBOARD, IPMIGUID.AMI),
			new Family(0x33, "ami-simbl", AMI_SIMBL, IPMIGUID.AMI),
			new Family(0x34, "ami-x9", AMI_X9, IPMIGUID.AMI),
			new Family(0x35, "ami-aspeed", AMI_ASPEED, IPMIGUID.AMI) };

	public IPMIMessagingCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/** Get System GUID in the open session; null when it fails. */
	public byte[] getSystemGUID() {
		if (ipmiInterface == null) {
			return null;
		}
		// guidOf gives null for no reply, a nonzero completion code or fewer than 16 data bytes.
		return guidOf(ipmiInterface.send(guidRequest()));
	}

	/** Get System GUID without a session, with the default timeout and retry; null when nothing answers. */
	public static byte[] getSystemGUIDByIP(String ip) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		// A fresh config supplies the defaults: 3 s and 2 resends.
		return getSystemGUIDByIP(ip, config.getTimeout(), config.getRetry());
	}

	/**
	 * Get System GUID without a session.
	 *
	 * @param timeout seconds to wait for each try
	 * @param retry number of resends
	 * @return the 16 GUID bytes, or null when nothing answers
	 */
	public static byte[] getSystemGUIDByIP(String ip, int timeout, int retry) {
		if (ip == null) {
			return null;
		}
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setTimeout(timeout);
		config.setRetry(retry);
		// Closed in finally, so the interface is also released when sendSessionless throws.
		IPMINetworkInterface lan = new IPMINetworkInterface(config);
		try {
			return guidOf(lan.sendSessionless(guidRequest()));
		} finally {
			lan.close();
		}
	}

	private static IPMIMessage guidRequest() {
		IPMIMessage request = new IPMIMessage();
		// App netFn 0x06 << 2 = 0x18 with LUN 0; command 0x37 has no request data.
		request.setCommandAndData((byte) (0x06 << 2), (byte) 0x37, new byte[0]);
		return request;
	}

	private static byte[] guidOf(IPMIMessage reply) {
		// Reply bytes past the 16th are dropped.
		if (reply == null || reply.completionCode != 0 || reply.data.length < 16) {
			return null;
		}
		return ByteUtility.getBytes(reply.data, 0, 16);
	}

	/**
	 * Master Write-Read (06/52): data = bus id, slave address, read count, the bytes to write.
	 *
	 * @return the reply (data = the bytes read), or null when none came
	 */
	public IPMIMessage masterWriteReadCommand(byte busId, byte slaveAddress, byte readCount, byte[] writeData) {
		if (ipmiInterface == null) {
			return null;
		}
		// No write bytes is allowed; a pure read then sends only bus, address and count.
		if (writeData == null) {
			writeData = new byte[0];
		}
		byte[] data = new byte[3 + writeData.length];
		data[0] = busId;
		data[1] = slaveAddress;
		data[2] = readCount;
		System.arraycopy(writeData, 0, data, 3, writeData.length);
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (0x06 << 2), (byte) 0x52, data);
		return ipmiInterface.send(request);
	}

	/** The family of a GUID, or null when it has none. */
	static Family familyOf(byte[] guid) {
		// The length must be exactly 16; a 17-byte array has no family even when byte 0 matches.
		if (guid == null || guid.length != 16) {
			return null;
		}
		for (int i = 0; i < FAMILIES.length; i++) {
			if (FAMILIES[i].code == guid[0]) {
				return FAMILIES[i];
			}
		}
		return null;
	}

	private static boolean has(byte[] guid, int predicate) {
		Family family = familyOf(guid);
		// Any shared bit counts, so pass one predicate bit; OR-ed bits would mean "any of".
		return family != null && (family.predicates & predicate) != 0;
	}

	public static IPMIGUID getIPMIGUIDType(byte[] guid) {
		Family family = familyOf(guid);
		// Both a bad GUID and a known family typed UNKNOWN give UNKNOWN here.
		return family == null ? IPMIGUID.UNKNOWN : family.type;
	}

	/** ATEN firmware of the X9 generation (all its chips). */
	public static boolean isATENGUID(byte[] guid) {
		// True only for codes 01-03; 04 carries ATEN_ASPEED alone.
		return has(guid, ATEN);
	}

	public static boolean isRenesasATENGUID(byte[] guid) {
		return has(guid, RENESAS_ATEN);
	}

	public static boolean isRenesasAddOnATENGUID(byte[] guid) {
		return has(guid, RENESAS_ADDON_ATEN);
	}

	/** ATEN firmware on an Aspeed chip (X10). */
	public static boolean isATENAspeedGUID(byte[] guid) {
		return has(guid, ATEN_ASPEED);
	}

	public static boolean isATENSuperBladeGUID(byte[] guid) {
		return has(guid, ATEN_SUPERBLADE);
	}

	public static boolean isMicroBladeCMMGUID(byte[] guid) {
		return has(guid, MICROBLADE_CMM);
	}

	public static boolean isMicroBladeNodeGUID(byte[] guid) {
		return has(guid, MICROBLADE_NODE);
	}

	/** Any blade-chassis CMM: normal, office or twin blade (not the MicroBlade CMM). */
	public static boolean isCMMGUID(byte[] guid) {
		// Codes 10-12 only; 06 (microblade-cmm) has no CMM bit.
		return has(guid, CMM);
	}

	public static boolean isNormalBladeCMMGUID(byte[] guid) {
		return has(guid, NORMAL_BLADE_CMM);
	}

	public static boolean isOfficeBladeCMMGUID(byte[] guid) {
		return has(guid, OFFICE_BLADE_CMM);
	}

	public static boolean isTwinBladeCMMGUID(byte[] guid) {
		return has(guid, TWIN_BLADE_CMM);
	}

	public static boolean isPepperconGUID(byte[] guid) {
		return has(guid, PEPPERCON);
	}

	/** Peppercon without KVM (it has virtual media). */
	public static boolean isPepperconNoneKVMGUID(byte[] guid) {
		return has(guid, PEPPERCON_NONE_KVM);
	}

	public static boolean isSIMBL(byte[] guid) {
		return has(guid, SIMBL);
	}

	public static boolean isOSAGUID(byte[] guid) {
		return has(guid, OSA);
	}

	/** AMI firmware of the X8 generation. */
	public static boolean isAMIGUID(byte[] guid) {
		// Code 30 only; 31-35 share the type AMI but not this predicate.
		return has(guid, AMI);
	}

	public static boolean isAMIAddOnGUID(byte[] guid) {
		return has(guid, AMI_ADDON);
	}

	public static boolean isAMIOnBoardGUID(byte[] guid) {
		return has(guid, AMI_ONBOARD);
	}

	public static boolean isAMISIMBLGUID(byte[] guid) {
		return has(guid, AMI_SIMBL);
	}

	public static boolean isAMIX9GUID(byte[] guid) {
		return has(guid, AMI_X9);
	}

	public static boolean isAMIAspeedGUID(byte[] guid) {
		return has(guid, AMI_ASPEED);
	}
}
