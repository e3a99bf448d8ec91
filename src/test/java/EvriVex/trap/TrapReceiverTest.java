/*
 * Points the trap receiver at a loopback address through a system property, starts a GreenMail
 * SMTP server there, and sends an SNMPv1 platform event trap with snmp4j from a second address.
 * The decoded Trap is taken from a listener's queue, checked, then handed to TrapEmail, and the
 * received mail must name the sending address.
 */
package EvriVex.trap;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** A platform event trap sent with an independent SNMP library is received, decoded and mailed. */
public class TrapReceiverTest {
	static final String IP = "127.0.0.33";

	/** Upper critical, going high, on temperature sensor 0x30, as a BMC sends it. */
	static void sendPlatformEventTrap(String from) throws Exception {
		// Port 0 takes any free port on the given address, so the UDP source and the agent address
		// both carry it.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(from + "/0"));
		Snmp snmp = new Snmp(transport);
		transport.listen();
		CommunityTarget target = new CommunityTarget(new UdpAddress(IP + "/162"), new OctetString("public"));
		target.setVersion(SnmpConstants.version1);
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setAgentAddress(new IpAddress(from));
		pdu.setEnterprise(new OID(Receiver.PET_ENTERPRISE));
		pdu.setGenericTrap(6);
		// Packs bytes 0x01, 0x01 and 0x09 into one int, 0x010109 or 65801.
		pdu.setSpecificTrap((0x01 << 16) | (0x01 << 8) | 0x09);
		// A 47-byte record; the bytes not set here are zero.
		byte[] record = new byte[47];
		record[26] = 0x10; // severity: critical
		record[28] = 0x30; // sensor number
		record[31] = 0x59;
		record[32] = (byte) 0xFF;
		record[33] = (byte) 0xFF;
		pdu.add(new VariableBinding(new OID(Receiver.PET_VARBIND), new OctetString(record)));
		snmp.send(pdu, target);
		snmp.close();
	}

	@Test
	public void platformEventTrapIsDecodedAndMailed() throws Exception {
		// Set before the Receiver is built, which reads the address it listens on.
		System.setProperty("trap.receiver.address", IP);
		GreenMail smtp = new GreenMail(new ServerSetup(3025, IP, ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("alerts@example.org", "alerts", "mail-pw");
		smtp.start();
		Receiver receiver = new Receiver();
		final LinkedBlockingQueue<Trap> traps = new LinkedBlockingQueue<Trap>();
		// The queue lets the test thread wait up to 10 s with poll, which returns null on timeout.
		receiver.addTrapReceiverListener(trap -> traps.add(trap));
		assertTrue(receiver.startReceiver());
		try {
			sendPlatformEventTrap("127.0.0.34");
			Trap trap = traps.poll(10, TimeUnit.SECONDS);
			assertNotNull(trap);
			assertEquals("127.0.0.34", trap.getIp());
			assertEquals("public", trap.getCommunity());
			assertTrue(trap.getDescription(), trap.getDescription().contains("Upper Critical"));

			TrapEmail email = new TrapEmail(null);
			email.setting.smtpServer = IP + ":3025";
			email.setting.from = "bmc@example.org";
			email.setting.to = "alerts@example.org";
			email.setting.username = "alerts";
			email.setting.password = "mail-pw";
			email.setting.isEmail = true;
			email.setting.isAuthentication = true;
			email.start();
			email.sendToQueue(trap);
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertTrue(String.valueOf(mail.getContent()).contains("127.0.0.34"));
		} finally {
			receiver.stopReceiver();
			smtp.stop();
		}
	}
}
