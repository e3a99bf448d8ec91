package EvriVex.trap;

/**
 * Told when the trap viewer's Start (true) or Stop (false) button has been acted on; the viewer's
 * isReceiverStart() tells whether the receiver really listens.
 */
public interface TrapReceiverStartStopListener {
	/**
	 * Called after a start attempt even when it failed, so check isReceiverStart().
	 */
	public void action(boolean start);
}
