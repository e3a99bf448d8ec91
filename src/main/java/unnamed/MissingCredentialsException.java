package unnamed;

/**
 * Signals a product key list entry without the IPMI user or password it needs.
 */
public class MissingCredentialsException extends Exception {
	/**
	 * The message is passed on unchanged and returned by getMessage().
	 */
	public MissingCredentialsException(String message) {
		super(message);
	}
}
