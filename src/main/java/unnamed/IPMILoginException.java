package unnamed;

/**
 * Signals that the IPMI login to a board failed.
 */
public class IPMILoginException extends Exception {
	/**
	 * The message is passed on unchanged and returned by getMessage().
	 */
	public IPMILoginException(String message) {
		super(message);
	}
}
