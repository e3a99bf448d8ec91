package com.velvera.ipmi;

/**
 * Where and how to log in to a BMC: address, user, password, privilege level (2 user, 3 operator,
 * 4 administrator), reply timeout in seconds and the number of resends.
 */
public class IPMIInterfaceConfig {
	private String ip;
	private String userName = "";
	private String password = "";
	/**
	 * Defaults to 4, administrator; 2 is user and 3 operator.
	 */
	private byte privilege = 4;
	/**
	 * Seconds to wait for one reply; retry counts the resends after the first try.
	 */
	private int timeout = 3;
	private int retry = 2;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte getPrivilege() {
		return privilege;
	}

	public void setPrivilege(byte privilege) {
		this.privilege = privilege;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}
}
