package com.velvera.ipmi.blade;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * What the blade-chassis and micro-blade chassis models share: poolingData() polls every interval
 * ms on a thread of its own until stopPooling(), and a poll that cannot reach the CMM tells the
 * disconnect listeners.
 */
public abstract class PollingEntity extends Observable {
    private final List<DisconnectListener> disconnectListeners = new ArrayList<DisconnectListener>();
    private final Object pollLock = new Object();
    private final String pollName;
    private final int interval;
    private Thread pollThread;
    private volatile boolean polling;

    protected PollingEntity(String pollName, int interval) {
        this.pollName = pollName;
        this.interval = interval;
    }

    /** One poll; false when the CMM could not be read. */
    protected abstract boolean poll();

    /** Starts polling unless it runs already. */
    public void poolingData() {
        // pollLock makes starting and stopping exclusive, so an entity has at most one poll
        // thread.
        synchronized (pollLock) {
            if (polling) {
                return;
            }
            polling = true;
            pollThread = new Thread(pollName) {
                public void run() {
                    while (polling) {
                        try {
                            // Sleeps before the first poll, so the first polled data arrives one
                            // interval after the start, not at once.
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            break;
                        }
                        // Checked again after the sleep, so a stop during the wait runs no further
                        // poll.
                        if (!polling) {
                            break;
                        }
                        // polling is checked again, so a poll that fails after stopPooling()
                        // reports no disconnect.
                        if (!poll() && polling) {
                            tellDisconnect();
                        }
                    }
                }
            };
            // A daemon thread, so polling does not keep the JVM alive.
            pollThread.setDaemon(true);
            pollThread.start();
        }
    }

    /** Stops polling; a poll under way still ends. */
    public void stopPooling() {
        synchronized (pollLock) {
            polling = false;
            if (pollThread != null) {
                // The interrupt wakes the sleep. A poll already running goes on, and the loop ends
                // at its next check.
                pollThread.interrupt();
                pollThread = null;
            }
        }
    }

    private void tellDisconnect() {
        List<DisconnectListener> listeners;
        synchronized (disconnectListeners) {
            // Copied under the lock and called outside it, so a listener can add or clear
            // listeners without a ConcurrentModificationException or holding the lock.
            listeners = new ArrayList<DisconnectListener>(disconnectListeners);
        }
        for (DisconnectListener l : listeners) {
            l.disconnect(this);
        }
    }

    public void addDisconnectListener(DisconnectListener l) {
        synchronized (disconnectListeners) {
            disconnectListeners.add(l);
        }
    }

    public void removeallDisconnectListener() {
        synchronized (disconnectListeners) {
            disconnectListeners.clear();
        }
    }
}
