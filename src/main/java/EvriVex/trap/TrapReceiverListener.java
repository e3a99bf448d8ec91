package EvriVex.trap;

/**
 * Told of every trap that lands in a Receiver's collector (received on udp/162 or put there by
 * the tray client). Called on the receiving thread, not the Swing event thread.
 */
public interface TrapReceiverListener {
	/**
	 * Implementations that touch Swing must hand the trap to the event thread first, as
	 * TrapViewFrame does.
	 */
	public void action(Trap trap);
}
