package EvriVex.trap;

/**
 * The trap viewer's controller: owns the receiver, starts and stops it, and tells the frame's
 * start/stop listeners.
 */
public class TrapViewController {
	public Receiver receiver = new Receiver();
	/**
	 * Copy-on-write, so listeners can be added while fireStartStop is iterating, without a lock.
	 */
	private final java.util.concurrent.CopyOnWriteArrayList<TrapReceiverStartStopListener> startStopListeners = new java.util.concurrent.CopyOnWriteArrayList<TrapReceiverStartStopListener>();

	public boolean start() {
		// False when the receiver did not start; the frame shows that as startFailed.
		return receiver.startReceiver();
	}

	public void stop() {
		receiver.stopReceiver();
	}

	public boolean isStarted() {
		return receiver.isStarted();
	}

	void addTrapReceiverStartStopListener(TrapReceiverStartStopListener listener) {
		startStopListeners.add(listener);
	}

	void fireStartStop(boolean start) {
		for (TrapReceiverStartStopListener listener : startStopListeners) {
			listener.action(start);
		}
	}
}
