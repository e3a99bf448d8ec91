package EvriVex;

/**
 * The login of one opened server board: its address, the login ID and password, and the privilege
 * the BMC granted in MaxLevel[0] (2 user, 3 operator, 4 administrator).
 */
public class CSession {
	public String SIP;
	public String userID;
	public char[] UserPassword;
	/**
	 * One element at index 0; every holder of this array sees a change to the privilege.
	 */
	public byte[] MaxLevel = new byte[1];

	public CSession(String SIP, String userID, char[] UserPassword, byte privilege) {
		this.SIP = SIP;
		this.userID = userID;
		this.UserPassword = UserPassword;
		this.MaxLevel[0] = privilege;
	}
}
