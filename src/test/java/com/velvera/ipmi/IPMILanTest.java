/*
 * Exercises session setup through SessionControllerFactory against an X10 board profile, using
 * config to build a short-timeout login. The tests read and write the TwinPro MCU serial over a
 * session. They confirm that a wrong password, an unknown user and an address nobody answers give
 * null instead of throwing. They classify the board by a GUID fetched without logging in. Finally,
 * they check that the automatic-privilege login falls back to what a level-2 user holds and writes
 * that level back into the config.
 */
package com.velvera.ipmi;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BMCStandIn;

/** The LAN session and the node-chassis MCU requests, against the BMC stand-in. */
public class IPMILanTest {
	static final String IP = "127.0.0.21";
	static BMCStandIn bmc;

	@BeforeClass
	public static void startBMC() throws Exception {
		bmc = BMCStandIn.start(IP, "aten-x10", "tester", "pw-for-test");
	}

	@AfterClass
	public static void stopBMC() {
		bmc.stop();
	}

	static IPMIInterfaceConfig config(String ip, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName("tester");
		config.setPassword(password);
		// A one-second timeout with one retry keeps the cases that end in null short.
		config.setTimeout(1);
		config.setRetry(1);
		return config;
	}

	@Test
	public void twinProMCURegistersAreReadAndWritten() throws Exception {
		IPMITwinProCommand twin = new IPMITwinProCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config(IP, "pw-for-test"), twin);
		try {
			IPMITwinProCommand.TwinProMCU mcu = twin.getTwinProMCU();
			assertEquals(4, mcu.configID);
			assertEquals("S418701294A0004", new String(mcu.systemSN).trim());
			twin.setSystemSN("MY-SERIAL-77");
			// setSystemSN changes the BMC's stored serial, so the second read returns the new
			// value. trim drops trailing spaces or zero bytes from the fixed-size field.
			assertEquals("MY-SERIAL-77", new String(twin.getTwinProMCU().systemSN).trim());
		} finally {
			sc.closeSession();
		}
	}

	@Test
	public void failedLoginsAndSilentDevicesGiveNull() {
		assertNull(SessionControllerFactory.createSessionController(config(IP, "wrong"), new IPMICommand(null)));
		IPMIInterfaceConfig config = config(IP, "pw-for-test");
		config.setUserName("nobody");
		assertNull(SessionControllerFactory.createSessionController(config, new IPMICommand(null)));
		// An address where no device answers gives a null GUID instead of an exception.
		assertNull(IPMIMessagingCommand.getSystemGUIDByIP("127.0.0.254", 1, 1));
	}

	@Test
	public void guidWithoutSessionNamesTheBoardFamily() {
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(IP, 1, 1);
		assertEquals(16, guid.length);
		assertTrue(IPMIMessagingCommand.isATENAspeedGUID(guid));
		assertFalse(IPMIMessagingCommand.isATENGUID(guid));
		assertFalse(IPMIMessagingCommand.isCMMGUID(guid));
		// isCMMGUID accepts null and answers false.
		assertFalse(IPMIMessagingCommand.isCMMGUID(null));
	}

	@Test
	public void privilegeStepsDownAndIsWrittenBack() throws Exception {
		// Adds a user holding privilege 2, so the automatic login has to settle below any higher
		// level it asks for.
		bmc.getState().addUser("viewer", "view-pw", (byte) 2);
		IPMIInterfaceConfig config = config(IP, "view-pw");
		config.setUserName("viewer");
		IPMIGlobalCommand global = new IPMIGlobalCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config, global);
		assertNotNull(sc);
		assertEquals(2, config.getPrivilege());
		// At privilege 2, coldReset returns false instead of throwing.
		assertFalse(global.coldReset());
		sc.closeSession();
	}
}
