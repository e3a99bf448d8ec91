package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;

/**
 * The standard user-account requests of a BMC or CMM (netFn App 06, IPMI v2.0 chapter 22): Get/Set
 * User Access (44/43) on a channel, Get/Set User Name (46/45) and Set User Password (47). User IDs
 * are 1-based; ID 1 is the null (anonymous) user. Privilege levels: 1 callback, 2 user, 3 operator,
 * 4 administrator, 5 OEM, 0x0F no access.
 */
public class IPMIUserCommand extends IPMICommand {
	public static final byte NETFN_APP = 0x06;
	public static final byte SET_USER_ACCESS = 0x43;
	public static final byte GET_USER_ACCESS = 0x44;
	public static final byte SET_USER_NAME = 0x45;
	public static final byte GET_USER_NAME = 0x46;
	public static final byte SET_USER_PASSWORD = 0x47;
	/** Set User Password operations */
	public static final byte PASSWORD_DISABLE_USER = 0x00;
	public static final byte PASSWORD_ENABLE_USER = 0x01;
	public static final byte PASSWORD_SET = 0x02;
	public static final byte PRIVILEGE_NO_ACCESS = 0x0F;
	/** the LAN channel the desktop program logs in on */
	public static final byte LAN_CHANNEL = 0x01;

	/** What Get User Access tells about one user ID on one channel. */
	public static class UserAccess {
		/** number of user IDs the device has */
		public int maxUsers;
		/** number of enabled user IDs */
		public int enabledUsers;
		/** this ID is enabled (Get User Access byte 2, bits 7..6 = 01) */
		public boolean enabled;
		/** bits 3..0 of byte 4: 1..5, or 0x0F no access */
		public int privilege;
		/** bit 4 of byte 4: IPMI messaging allowed */
		public boolean ipmiMessaging;
	}

	public IPMIUserCommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	public UserAccess getUserAccess(byte channel, int userID) throws IPMIException {
		byte[] data = send(GET_USER_ACCESS, new byte[] { channel, (byte) userID });
		if (data.length < 4) {
			throw new IPMIException("Get User Access: short reply");
		}
		UserAccess a = new UserAccess();
		// Only bits 5..0 hold the count.
		a.maxUsers = data[0] & 0x3F;
		a.enabledUsers = data[1] & 0x3F;
		// The shift sign-extends, and & 0x03 undoes it. 0x42 gives 01, enabled; 0xC2 gives -1 & 3
		// = 3, not enabled.
		a.enabled = ((data[1] >> 6) & 0x03) == 0x01;
		// data[3] is byte 4 of the reply.
		a.privilege = data[3] & 0x0F;
		a.ipmiMessaging = (data[3] & 0x10) != 0;
		return a;
	}

	/** Sets the privilege limit (and IPMI messaging on) of a user on a channel. */
	public void setUserAccess(byte channel, int userID, int privilege) throws IPMIException {
		// byte 1: bit 7 = change the bits that follow, bit 4 = IPMI messaging, bits 3..0 = channel
		send(SET_USER_ACCESS, new byte[] { (byte) (0x90 | (channel & 0x0F)), (byte) (userID & 0x3F),
				(byte) (privilege & 0x0F), 0 });
	}

	/** The name, without trailing zeros; "" for an empty slot. */
	public String getUserName(int userID) throws IPMIException {
		// The ID is masked to 6 bits, so user 65 addresses user 1.
		byte[] data = send(GET_USER_NAME, new byte[] { (byte) (userID & 0x3F) });
		int n = 0;
		// The name field is 16 bytes; reading stops at the first zero.
		while (n < data.length && n < 16 && data[n] != 0) {
			n++;
		}
		return new String(data, 0, n, StandardCharsets.ISO_8859_1);
	}

	/** At most 16 characters; "" empties the slot. */
	public void setUserName(int userID, String name) throws IPMIException {
		// The user ID plus 16 name bytes, zero-padded. Longer names are cut to 16 bytes, and ""
		// sends all zeros.
		byte[] req = new byte[17];
		req[0] = (byte) (userID & 0x3F);
		// Characters outside ISO-8859-1 become '?'.
		byte[] b = name.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, req, 1, Math.min(16, b.length));
		send(SET_USER_NAME, req);
	}

	/** Up to 16 characters as a 16-byte password, up to 20 as a 20-byte one (user ID bit 7). */
	public void setUserPassword(int userID, String password) throws IPMIException {
		byte[] b = password.getBytes(StandardCharsets.ISO_8859_1);
		// 17 to 20 bytes use the 20-byte form, zero-padded; anything past 20 bytes is cut. An
		// 18-byte password sends two padding zeros.
		int size = b.length > 16 ? 20 : 16;
		byte[] req = new byte[2 + size];
		// Bit 7 of the user ID byte selects the 20-byte form.
		req[0] = (byte) ((userID & 0x3F) | (size == 20 ? 0x80 : 0));
		req[1] = PASSWORD_SET;
		System.arraycopy(b, 0, req, 2, Math.min(size, b.length));
		send(SET_USER_PASSWORD, req);
	}

	/** Enables or disables a user ID (Set User Password operation 01 / 00). */
	public void setUserEnabled(int userID, boolean enable) throws IPMIException {
		// Enable and disable carry no password bytes.
		send(SET_USER_PASSWORD, new byte[] { (byte) (userID & 0x3F),
				enable ? PASSWORD_ENABLE_USER : PASSWORD_DISABLE_USER });
	}

	/** Sends one App request; returns the reply data, or throws on no reply or an error code. */
	private byte[] send(byte cmd, byte[] data) throws IPMIException {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) (NETFN_APP << 2), cmd, data);
		IPMIMessage reply = ipmiInterface.send(request);
		if (reply == null) {
			throw new IPMIException("No reply (user " + ByteUtility.byteToHex(cmd) + ")");
		}
		if (reply.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(reply.completionCode), reply);
		}
		return reply.data;
	}
}
