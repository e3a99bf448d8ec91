package com.velvera.ipmi.microblade;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.blade.PollingEntity;


/**
 * The state of a micro-blade chassis as its CMM reports it: 28 blades of up to 4 nodes each (node
 * = blade * 4 + slot, blades A1-A14 then B1-B14), 8 power supplies, 4 switches and the fan
 * settings. getData() reads it all in one session and tells the observers; poolingData() does that
 * every POLL_INTERVAL ms on a thread of its own until stopPooling(). A poll that fails tells the
 * disconnect listeners. Every getter returns the last complete snapshot (never null; modules not
 * read yet are empty, i.e. absent).
 */
public class MicroBladeEntity extends PollingEntity {
	public static final int BLADES = 28;
	/**
	 * BLADES * 4. Every node index elsewhere assumes exactly four slots per blade.
	 */
	public static final int NODES = 112;
	public static final int POWER_SUPPLIES = 8;
	public static final int SWITCHES = 4;
	public static final int POLL_INTERVAL = 5000;

	/** true when the last poll logged in, read everything and logged out */
	public boolean isLogoutSuccessful = true;

	private final IPMIInterfaceConfig config;
	private volatile NodeSensorInfo[] nodeSensorInfos = new NodeSensorInfo[NODES];
	private volatile NodeStatusInfo[] nodeStatusInfos = new NodeStatusInfo[NODES];
	private volatile BladeRemoteInfo[] bladeRemoteInfos = new BladeRemoteInfo[BLADES];
	private volatile PowerSupplyInfo[] powerSupplyInfos = new PowerSupplyInfo[POWER_SUPPLIES];
	private volatile SwitchInfo[] switchInfos = new SwitchInfo[SWITCHES];
	private volatile SystemMiscInfo systemMiscInfo = new SystemMiscInfo();

	public MicroBladeEntity(IPMIInterfaceConfig config) {
		// The name is only for the poll thread. A null config still builds, and the name then ends
		// in "null".
		super("MicroBlade poll " + (config == null ? null : config.getIp()), POLL_INTERVAL);
		this.config = config;
		// Filled here so the getters never return null or hold null entries before the first poll.
		fillEmpty(nodeSensorInfos, nodeStatusInfos, bladeRemoteInfos, powerSupplyInfos, switchInfos);
	}

	private static void fillEmpty(NodeSensorInfo[] sensors, NodeStatusInfo[] statuses, BladeRemoteInfo[] blades,
			PowerSupplyInfo[] psus, SwitchInfo[] switches) {
		for (int i = 0; i < NODES; i++) {
			// Node i is blade i / 4, slot i % 4. For example, node 9 is blade 2, slot 1.
			sensors[i] = new NodeSensorInfo(i / 4, i % 4);
			statuses[i] = new NodeStatusInfo();
		}
		for (int i = 0; i < BLADES; i++) {
			blades[i] = new BladeRemoteInfo();
		}
		for (int i = 0; i < POWER_SUPPLIES; i++) {
			psus[i] = new PowerSupplyInfo();
		}
		for (int i = 0; i < SWITCHES; i++) {
			switches[i] = new SwitchInfo(i);
		}
	}

	/** Reads the whole chassis in one session, then tells the observers. */
	public synchronized void getData() throws IPMIException {
		IPMIMicroBladeOEMCommand cmd = new IPMIMicroBladeOEMCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(config, cmd);
		if (session == null) {
			isLogoutSuccessful = false;
			throw new IPMIException("Cannot log in to the CMM at " + (config == null ? null : config.getIp()));
		}
		// A fresh set for each poll. The fields change only after every record was read, so a
		// failed poll keeps the last snapshot.
		NodeSensorInfo[] sensors = new NodeSensorInfo[NODES];
		NodeStatusInfo[] statuses = new NodeStatusInfo[NODES];
		BladeRemoteInfo[] blades = new BladeRemoteInfo[BLADES];
		PowerSupplyInfo[] psus = new PowerSupplyInfo[POWER_SUPPLIES];
		SwitchInfo[] switches = new SwitchInfo[SWITCHES];
		SystemMiscInfo misc = new SystemMiscInfo();
		fillEmpty(sensors, statuses, blades, psus, switches);
		try {
			byte[] b = cmd.getBladeRecords();
			for (int i = 0; i < BLADES; i++) {
				// Two bytes per blade, so blade 3 reads bytes 6 and 7 of the blade records.
				blades[i].fromRaw(b, i * 2);
				// Absent blades, and slots at or beyond nodeCount, keep their empty records.
				for (int n = 0; blades[i].isPresent() && n < blades[i].nodeCount; n++) {
					byte[] r = cmd.getNodeRecord(i, n);
					sensors[i * 4 + n].fromRaw(r);
					statuses[i * 4 + n].fromRaw(r);
				}
			}
			for (int i = 0; i < POWER_SUPPLIES; i++) {
				// The PSU and switch requests count from 1, while the arrays count from 0.
				psus[i].fromRaw(cmd.getPowerSupplyRecord(i + 1));
			}
			for (int i = 0; i < SWITCHES; i++) {
				switches[i].fromRaw(cmd.getSwitchRecord(i + 1));
			}
			misc.fromRaw(cmd.getSystemMiscRecord());
		} catch (IPMIException e) {
			// Logout is still tried after a failed read. Its result is ignored, because the poll
			// has failed either way.
			session.closeSession();
			isLogoutSuccessful = false;
			throw e;
		}
		// The snapshot is published only after logout. The fields are swapped one at a time, so a
		// reader between two assignments can see parts of two polls.
		isLogoutSuccessful = session.closeSession();
		nodeSensorInfos = sensors;
		nodeStatusInfos = statuses;
		bladeRemoteInfos = blades;
		powerSupplyInfos = psus;
		switchInfos = switches;
		systemMiscInfo = misc;
		setChanged();
		notifyObservers();
	}


	/** 112, node = blade * 4 + slot */
	public NodeSensorInfo[] getNodeSensorInfos() {
		return nodeSensorInfos;
	}

	/** 112, as getNodeSensorInfos */
	public NodeStatusInfo[] getNodeStatusInfos() {
		return nodeStatusInfos;
	}

	/** 28: A1-A14, B1-B14 */
	public BladeRemoteInfo[] getBladeRemoteInfos() {
		return bladeRemoteInfos;
	}

	/** 8 */
	public PowerSupplyInfo[] getPowerSupplyInfos() {
		return powerSupplyInfos;
	}

	/** 4: A1, A2, B1, B2 */
	public SwitchInfo[] getSwitchInfos() {
		return switchInfos;
	}

	public SystemMiscInfo getSystemMiscInfo() {
		return systemMiscInfo;
	}

	/**
	 * Turns an IPMIException into false. Any other exception passes through.
	 */
	protected boolean poll() {
		try {
			getData();
			return true;
		} catch (IPMIException e) {
			return false;
		}
	}
}
