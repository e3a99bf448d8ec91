package smc.ext;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

/**
 * Moves the blade chassis' KVM between blades through the CMM: the blade that holds the KVM and
 * the present blades come from the blade system query, a switch is a CMM KVM request for the
 * wanted blade (1-based). Left and right skip absent blades and wrap around.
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

	private BladeEntity[] queryBlades() throws Exception {
		BladeSystemEntity bladeSystem = new BladeSystemEntity(config);
		bladeSystem.getData();
		bladeSystemEntity = bladeSystem;
		BladeEntity[] blades = bladeSystem.getBlades();
		if (blades == null) {
			throw new Exception("no blade information from " + config.getIp());
		}
		return blades;
	}

	public CurrentAndNextKVM getCurrentAndNextKVM() throws Exception {
		BladeEntity[] blades = queryBlades();
		CurrentAndNextKVM kvm = new CurrentAndNextKVM();
		for (int i = 0; i < blades.length; i++) {
			if (blades[i] != null && blades[i].getPresent() != 0 && blades[i].getKvmEnable() > 0) {
				kvm.current = i + 1;
				return kvm;
			}
		}
		throw new Exception("no blade holds the KVM");
	}

	public boolean isBladePresent(int index) throws Exception {
		BladeEntity[] blades = queryBlades();
		return index >= 1 && index <= blades.length && blades[index - 1] != null
				&& blades[index - 1].getPresent() != 0;
	}

	public void requestKVM(int index) throws Exception {
		ISessionController session = IPMIVersion.getSessionController(config);
		if (session == null) {
			throw new Exception("login to " + config.getIp() + " failed");
		}
		IPMIInterface rmcp = session.startup(config);
		if (rmcp == null) {
			throw new Exception("login to " + config.getIp() + " failed");
		}
		try {
			if (new IPMICMMOEMCommand(rmcp).getKVMRequestCommand((byte) index) == null) {
				throw new Exception("KVM request for blade " + index + " failed");
			}
		} finally {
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
		int current = 0;
		for (int i = 0; i < blades.length; i++) {
			if (blades[i] != null && blades[i].getKvmEnable() > 0) {
				current = i;
			}
		}
		for (int k = 1; k <= blades.length; k++) {
			int i = ((current + step * k) % blades.length + blades.length) % blades.length;
			if (blades[i] != null && blades[i].getPresent() != 0) {
				requestKVM(i + 1);
				return i + 1;
			}
		}
		throw new Exception("no blade present");
	}
}
