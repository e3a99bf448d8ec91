package smc.ext;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

/**
 * Moves the blade chassis' KVM between blades through the CMM: the blade that holds the KVM and
 * the present blades come from the blade system query, a switch is a CMM KVM request for the
 * wanted blade (1-based). Left and right skip absent blades and wrap around. Every call opens its
 * own IPMI session and throws when the CMM cannot be reached or refuses.
 */
public class BladeKVMSwitch {
	IPMIInterfaceConfig config;
	BladeSystemEntity bladeSystemEntity;

	public class CurrentAndNextKVM {
		public int current;
	}

	public void init(String ip, String id, String password) {
		config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(id);
		config.setPassword(password);
	}

	/** The last blade system read; null before the first query. */
	public BladeSystemEntity getBladeSystemEntity() {
		return bladeSystemEntity;
	}

	/** Reads the blades (and switch bays) of the chassis. */
	private BladeEntity[] queryBlades() throws Exception {
		BladeSystemEntity bladeSystem = new BladeSystemEntity(config);
		bladeSystem.setIsQueryCMMModuleEntity(false);
		bladeSystem.setIsQueryPowerSupplyEntity(false);
		bladeSystem.getData();
		// Both the login and the logout of the query must succeed. On failure bladeSystemEntity
		// keeps the previous query's result.
		if (!bladeSystem.isLoginSuccessful || !bladeSystem.isLogoutSuccessful) {
			throw new Exception("no blade information from " + config.getIp());
		}
		bladeSystemEntity = bladeSystem;
		return bladeSystem.getBlades();
	}

	/** current: the blade (1-based) that holds the KVM */
	public CurrentAndNextKVM getCurrentAndNextKVM() throws Exception {
		BladeEntity[] blades = queryBlades();
		CurrentAndNextKVM kvm = new CurrentAndNextKVM();
		for (int i = 0; i < blades.length; i++) {
			if (blades[i].getPresent() != 0 && blades[i].getKvmEnable() != 0) {
				kvm.current = i + 1;
				return kvm;
			}
		}
		throw new Exception("no blade holds the KVM");
	}

	/** index is 1-based */
	public boolean isBladePresent(int index) throws Exception {
		BladeEntity[] blades = queryBlades();
		// An index outside 1 to blades.length gives false instead of an exception.
		return index >= 1 && index <= blades.length && blades[index - 1].getPresent() != 0;
	}

	/** Moves the KVM to the blade (1-based). */
	public void requestKVM(int index) throws Exception {
		IPMICMMOEMCommand cmd = new IPMICMMOEMCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(config, cmd);
		if (session == null) {
			throw new Exception("login to " + config.getIp() + " failed");
		}
		try {
			// The 1-based blade number is sent as a single byte.
			IPMIMessage reply = cmd.getKVMRequestCommand((byte) index);
			if (reply == null || reply.completionCode != 0) {
				throw new Exception("KVM request for blade " + index + " failed");
			}
		} finally {
			// The session is closed even when the request fails or throws.
			session.closeSession();
		}
	}

	public int switchToRight() throws Exception {
		return switchBy(1);
	}

	public int switchToLeft() throws Exception {
		return switchBy(-1);
	}

	/** Requests the next present blade in the given direction and returns its number. */
	private int switchBy(int step) throws Exception {
		BladeEntity[] blades = queryBlades();
		// with no blade holding the KVM, right starts at the first blade and left at the last
		int current = step > 0 ? -1 : blades.length;
		// No break here, so if several blades report the KVM, the last one counts.
		// getCurrentAndNextKVM takes the first.
		for (int i = 0; i < blades.length; i++) {
			if (blades[i].getPresent() != 0 && blades[i].getKvmEnable() != 0) {
				current = i;
			}
		}
		// k runs up to blades.length, so the current blade is tried last. If it is the only
		// present blade, it is requested again.
		for (int k = 1; k <= blades.length; k++) {
			// Adding blades.length before the second modulo keeps the index non-negative. With 10
			// blades, current 0 and step -1: (-1 % 10 + 10) % 10 = 9.
			int i = ((current + step * k) % blades.length + blades.length) % blades.length;
			if (blades[i].getPresent() != 0) {
				requestKVM(i + 1);
				return i + 1;
			}
		}
		throw new Exception("no blade present");
	}
}
