package EvriVex.trap;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of traps waiting to be mailed: TrapEmail puts, the Consumer thread takes.
 */
public class Storage {
	private final LinkedBlockingQueue<Trap> queue = new LinkedBlockingQueue<Trap>();

	public void put(Trap trap) {
		// Unbounded queue, so put never blocks the e-mail side waiting for the Consumer.
		queue.add(trap);
	}

	/** Waits until a trap is queued and returns it. */
	public Trap take() throws InterruptedException {
		return queue.take();
	}
}
