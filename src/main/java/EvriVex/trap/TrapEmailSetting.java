package EvriVex.trap;

/**
 * The trap e-mail settings as kept in email.properties. smtpServer is a host name or address,
 * optionally followed by ":port" (default 25).
 */
public class TrapEmailSetting {
	/**
	 * Plain public fields with no checks; a string never set stays null.
	 */
	public String smtpServer;
	public String from;
	public String to;
	public String username;
	public String password;
	public boolean isEmail;
	public boolean isAuthentication;
}
