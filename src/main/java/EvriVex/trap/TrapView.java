package EvriVex.trap;

/**
 * The trap viewer: its window (hidden until shown) with the receiver behind it.
 */
public class TrapView {
	/**
	 * Building this builds the frame, and with it the controller and its receiver.
	 */
	public TrapViewFrame frame = new TrapViewFrame();
}
