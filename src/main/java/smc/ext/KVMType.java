/*
 * Detects which kind of controller answers at an IP and caches the result. init builds the IPMI
 * config from the address and credentials; getKVMType probes the system GUID through
 * helpGetKVMType on first use, maps it to one of the int constants and then returns the cached
 * value.
 */
package smc.ext;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;

public class KVMType {
	public static final int KVM_UNCHECKED = 0;
	public static final int KVM_UNSUPPORTED = 1;
	public static final int KVM_PEPPERCON_IPMI = 10;
	public static final int KVM_PEPPERCON_BLADE = 20;
	public static final int KVM_AMI_IPMI = 30;
	
	/**
	 * KVM_UNCHECKED marks an empty cache; the probe never writes it back, so after one probe
	 * getKVMType stops querying.
	 */
	int bmcType = KVM_UNCHECKED;
	IPMIInterfaceConfig config;
	

	public KVMType() {
		
	}
	public KVMType(String ip, String id, String password) {
		init(ip, id, password);
	}
	
	public void init(String ip, String id, String password) {
		config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(id);
		config.setPassword(password);
	}
	
	public int getKVMType() {
		if (bmcType != KVM_UNCHECKED) {
			return bmcType;
		}
		
		return helpGetKVMType();
	}
	
	/**
	 * Needs init first, since it reads config. It probes on every call and overwrites the cache;
	 * GUID types not listed become KVM_UNSUPPORTED, which is cached like the rest.
	 */
	public int helpGetKVMType() {
		
		byte []guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp(), 15,1);
		
		IPMIMessagingCommand.IPMIGUID guidType = IPMIMessagingCommand.getIPMIGUIDType(guid);
		
		if ((guidType == IPMIMessagingCommand.IPMIGUID.PEPPERCOM_OFFICE_BLADE_CMM) || (guidType == IPMIMessagingCommand.IPMIGUID.PEPPERCON_NORMAL_BLADE_CMM)) {
			bmcType = KVM_PEPPERCON_BLADE;
		} else if (guidType == IPMIMessagingCommand.IPMIGUID.PEPPERCON_SIM_IPMI) {
			bmcType = KVM_PEPPERCON_IPMI;
		} else if (guidType == IPMIMessagingCommand.IPMIGUID.AMI) {
			bmcType = KVM_AMI_IPMI;
		} else {
			bmcType = KVM_UNSUPPORTED;
		}
		
		return bmcType;
	}
	
}
