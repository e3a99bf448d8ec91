/*
 * Runs a loop that takes one trap at a time from the Storage, sends it, then reports the outcome,
 * so traps are mailed one by one in the order take() returns them. The settings are read from
 * trapEmail each time a trap is sent, so edits made in the dialog take effect from the next trap
 * on.
 */
package EvriVex.trap;

import com.velvera.ipmi.trap.MyPasswordAuthenticator;

import java.util.Date;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The trap mailer: a daemon thread that takes each queued trap from the Storage and mails it over
 * SMTP with the TrapEmail's current settings (SMTP server as host[:port], with a login when
 * authentication is on). A failure, such as a wrong password, is reported to the trap viewer, or
 * printed when there is none.
 */
public class Consumer extends Thread {
	Storage storage;
	TrapEmail trapEmail;

	public Consumer(Storage storage, TrapEmail trapEmail) {
		super("Trap e-mail");
		this.storage = storage;
		this.trapEmail = trapEmail;
		// As a daemon, this thread does not keep the JVM running while it waits in take().
		setDaemon(true);
	}

	public void run() {
		while (true) {
			Trap trap;
			try {
				trap = storage.take();
			} catch (InterruptedException ex) {
				// An interrupt while waiting for a trap ends the thread; an interrupt during send
				// does not.
				return;
			}
			try {
				send(trap);
				report("Trap " + trap.getNum() + " mailed to " + trapEmail.setting.to, false);
			} catch (AuthenticationFailedException ex) {
				report("E-mail of trap " + trap.getNum() + " failed: the SMTP server refused the username or password ("
						+ String.valueOf(ex.getMessage()).trim() + ")", true);
			} catch (MessagingException ex) {
				report("E-mail of trap " + trap.getNum() + " failed: " + ex, true);
			} catch (RuntimeException | LinkageError ex) {
				report("E-mail of trap " + trap.getNum() + " failed: " + ex, true);
			}
		}
	}

	void send(Trap trap) throws MessagingException {
		// A local reference makes one send use a single settings object, even if trapEmail.setting
		// is replaced meanwhile.
		TrapEmailSetting setting = trapEmail.setting;
		String host = setting.smtpServer == null ? "" : setting.smtpServer.trim();
		String port = "25";
		int colon = host.lastIndexOf(':');
		// The port is split off only for exactly one colon not at index 0: "mailhost:587" gives
		// mailhost and 587, while ":587" or "::1" stays whole with port 25.
		if (colon > 0 && host.indexOf(':') == colon) {
			port = host.substring(colon + 1);
			host = host.substring(0, colon);
		}
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		// These 10-second limits stop an unreachable server from holding up the queue.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		props.put("mail.smtp.auth", setting.isAuthentication ? "true" : "false");
		Session session = setting.isAuthentication
				? Session.getInstance(props, new MyPasswordAuthenticator(setting.username, setting.password))
				: Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(setting.from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(setting.to));
		message.setSubject("Trap from " + trap.getIp() + ": " + trap.getDescription());
		message.setText("Trap No. " + trap.getNum() + trap.toString() + "\nEnterprise  = " + trap.getEnterprise()
				+ "\nTrap OID    = " + trap.getOid() + "\n");
		message.setSentDate(new Date());
		Transport.send(message);
	}

	void report(String message, boolean error) {
		if (trapEmail.trapViewFrame != null) {
			trapEmail.trapViewFrame.reportEmail(message, error);
		} else if (error) {
			System.err.println(message);
		} else {
			System.out.println(message);
		}
	}
}
