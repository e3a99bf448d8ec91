package com.velvera.ipmi.blade;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;


/**
 * The state of a blade chassis as its CMM reports it: blades, rear switch bays (gigabit or 10G),
 * CMM modules and power supplies. getData() reads them in one session (IPMICMMOEMCommand status
 * requests) and tells the observers; poolingData() does that every POLL_INTERVAL ms on a thread of
 * its own until stopPooling(), and tells the disconnect listeners when a poll cannot reach the CMM.
 * The setIsQuery... switches limit what getData reads. Made with the CMM's config only, the entity
 * takes the module counts from the CMM; made with counts, it keeps them. Arrays are never null:
 * modules not read are empty (absent).
 */
public class BladeSystemEntity extends PollingEntity {
    public static int POWER_SUPPLY_MODULE_DATA_SIZE = 34;
    public static final int POLL_INTERVAL = 3000;

    /** true when the last getData logged in */
    public boolean isLoginSuccessful = false;
    /** true when the last getData read everything and logged out */
    public boolean isLogoutSuccessful = true;

    private final IPMIInterfaceConfig config;
    private final boolean fixedCounts;
    /**
     * These are defaults. The counting constructor replaces them once; with the config-only
     * constructor, every poll replaces them from getChassisInfo.
     */
    private int bladeCount = 10, switchCount = 2, cmmCount = 2, infiniBandCount = 2, powerSupplyCount = 4;

    private boolean isQueryBladeEntity = true;
    private boolean isQuerySwitchEntity = true;
    private boolean isQueryCMMModuleEntity = true;
    private boolean isQueryPowerSupplyEntity = true;

    /**
     * Each array is replaced whole by poll(), never filled in place, so a reader on another thread
     * sees either the old array or the new one.
     */
    private volatile BladeEntity[] blades;
    private volatile TenGSwitchEntity[] switches;
    private volatile CMMModuleEntity[] cmmModules;
    private volatile PowerSupplyEntity[] powerSupplies;
    private volatile boolean isMaster = true;


    public BladeSystemEntity(IPMIInterfaceConfig config) {
        super("Blade system poll " + (config == null ? null : config.getIp()), POLL_INTERVAL);
        this.config = config;
        this.fixedCounts = false;
        // Allocated up front so the getters return absent entities, never null, before the first
        // poll.
        allocate();
    }

    /** counts of blades, gigabit switch bays, CMMs, InfiniBand bays and power supplies */
    public BladeSystemEntity(IPMIInterfaceConfig config, int blades, int gigabitSwitches, int cmms, int infiniBands,
            int powerSupplies) {
        super("Blade system poll " + (config == null ? null : config.getIp()), POLL_INTERVAL);
        this.config = config;
        this.fixedCounts = true;
        this.bladeCount = blades;
        this.switchCount = gigabitSwitches;
        this.cmmCount = cmms;
        this.infiniBandCount = infiniBands;
        this.powerSupplyCount = powerSupplies;
        allocate();
    }

    private void allocate() {
        blades = newBlades(bladeCount);
        switches = newSwitches(switchCount);
        cmmModules = newCMMModules(cmmCount);
        powerSupplies = newPowerSupplies(powerSupplyCount);
    }

    private static BladeEntity[] newBlades(int n) {
        BladeEntity[] a = new BladeEntity[n];
        for (int i = 0; i < n; i++) {
            a[i] = new BladeEntity();
        }
        return a;
    }

    private static TenGSwitchEntity[] newSwitches(int n) {
        TenGSwitchEntity[] a = new TenGSwitchEntity[n];
        for (int i = 0; i < n; i++) {
            a[i] = new TenGSwitchEntity();
        }
        return a;
    }

    private static CMMModuleEntity[] newCMMModules(int n) {
        CMMModuleEntity[] a = new CMMModuleEntity[n];
        for (int i = 0; i < n; i++) {
            a[i] = new CMMModuleEntity();
        }
        return a;
    }

    private static PowerSupplyEntity[] newPowerSupplies(int n) {
        PowerSupplyEntity[] a = new PowerSupplyEntity[n];
        for (int i = 0; i < n; i++) {
            a[i] = new PowerSupplyEntity();
            // Module indexes count from 1: the first supply is index 1.
            a[i].setModuleIndex(i + 1);
        }
        return a;
    }

    /**
     * Reads the chassis in one session and tells the observers. When the CMM cannot be reached,
     * isLoginSuccessful (or isLogoutSuccessful) is false and the last data stays.
     */
    public void getData() {
        poll();
    }

    /**
     * Synchronized so getData() and the polling thread never run two sessions at once or
     * interleave their field writes.
     */
    protected synchronized boolean poll() {
        IPMICMMOEMCommand cmd = new IPMICMMOEMCommand(null);
        ISessionController session = SessionControllerFactory.createSessionController(config, cmd);
        // Without a session, both flags are false and the arrays and isMaster stay as they were.
        // Observers are not told.
        if (session == null || cmd.getIPMIInterface() == null) {
            isLoginSuccessful = false;
            isLogoutSuccessful = false;
            return false;
        }
        isLoginSuccessful = true;
        try {
            if (!fixedCounts) {
                byte[] counts = cmd.getChassisInfo();
                // Taken unsigned: a count byte of 0xFF reads as 255, not -1.
                bladeCount = counts[0] & 0xFF;
                switchCount = counts[1] & 0xFF;
                cmmCount = counts[2] & 0xFF;
                infiniBandCount = counts[3] & 0xFF;
                powerSupplyCount = counts[4] & 0xFF;
            }
            // Fresh arrays are filled and published only after every read succeeds, so an
            // IPMIException partway through leaves the previous arrays whole.
            BladeEntity[] b = newBlades(bladeCount);
            TenGSwitchEntity[] s = newSwitches(switchCount);
            CMMModuleEntity[] c = newCMMModules(cmmCount);
            PowerSupplyEntity[] p = newPowerSupplies(powerSupplyCount);
            // Starts from the last value, so a poll that skips the CMM modules keeps it.
            boolean master = isMaster;
            // A kind that is switched off still gets a fresh default array below. Its modules then
            // read as absent instead of keeping older data.
            if (isQueryBladeEntity) {
                for (int i = 0; i < b.length; i++) {
                    // The result of fromRaw is ignored: a null or short answer leaves that slot at
                    // its defaults (absent).
                    b[i].fromRaw(cmd.getBladeStatus(i));
                }
            }
            if (isQuerySwitchEntity) {
                for (int i = 0; i < s.length; i++) {
                    s[i].fromRaw(cmd.getSwitchStatus(i));
                }
            }
            if (isQueryCMMModuleEntity) {
                for (int i = 0; i < c.length; i++) {
                    c[i].fromRaw(cmd.getCMMModuleStatus(i));
                }
                int slot = cmd.getCMMSlot();
                // Master unless the polled CMM's slot is in the array and reports 1 (slave). A
                // slot at or past c.length, including when there are zero CMMs, counts as master.
                // For example, slot 1 with c[1].getMasterSlave() == 1 gives false.
                master = slot >= c.length || c[slot].getMasterSlave() == 0;
            }
            if (isQueryPowerSupplyEntity) {
                for (int i = 0; i < p.length; i++) {
                    p[i].fromRaw(cmd.getPowerSupplyStatus(i));
                }
            }
            blades = b;
            switches = s;
            cmmModules = c;
            powerSupplies = p;
            isMaster = master;
        } catch (IPMIException e) {
            // The session is closed on failure too. isLoginSuccessful stays true, and observers
            // are not told.
            session.closeSession();
            isLogoutSuccessful = false;
            return false;
        }
        // Observers hear of every complete read, even when closing the session fails.
        isLogoutSuccessful = session.closeSession();
        setChanged();
        notifyObservers();
        return true;
    }

    /** true reads every kind of module, false none (then switch some on one by one) */
    public void setEnableAllQuery(boolean enable) {
        isQueryBladeEntity = enable;
        isQuerySwitchEntity = enable;
        isQueryCMMModuleEntity = enable;
        isQueryPowerSupplyEntity = enable;
    }

    public void setIsQueryCMMModuleEntity(boolean query) {
        isQueryCMMModuleEntity = query;
    }

    public void setIsQueryPowerSupplyEntity(boolean query) {
        isQueryPowerSupplyEntity = query;
    }

    public BladeEntity[] getBlades() {
        return blades;
    }

    public CMMModuleEntity[] getCmmModules() {
        return cmmModules;
    }

    public PowerSupplyEntity[] getPowerSupplies() {
        return powerSupplies;
    }

    /** the rear switch bays; a bay holds a 10G switch when is10GSwitch() */
    public TenGSwitchEntity[] getTenGSwitches() {
        return switches;
    }

    /** the rear switch bays (the same as getTenGSwitches) */
    public TenGSwitchEntity[] getGigabitSwitchs() {
        return switches;
    }

    /** whether the CMM polled is the chassis' master CMM (true until the CMM modules are read) */
    public boolean getIsMaster() {
        return isMaster;
    }
}
