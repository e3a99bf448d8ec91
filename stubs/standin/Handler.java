// Stand-in for a BMC's command dispatcher: one handler answers one (netFn, cmd) request of the BMC stand-in.
package standin;

/**
 * Answers one IPMI request. Handlers are registered in a {@link HandlerTable} under (netFn, cmd) and
 * read or change the device state through {@link Request#state}. A handler may index the request
 * data freely: a request that is too short ends in completion code 0xC7.
 */
public interface Handler {
	int CC_OK = 0x00;
	int CC_NODE_BUSY = 0xC0;
	int CC_INVALID_COMMAND = 0xC1;
	int CC_OUT_OF_SPACE = 0xC4;
	int CC_REQUEST_LENGTH = 0xC7;
	int CC_OUT_OF_RANGE = 0xC9;
	int CC_NOT_PRESENT = 0xCB;
	int CC_INVALID_FIELD = 0xCC;
	int CC_INSUFFICIENT_PRIVILEGE = 0xD4;
	int CC_NOT_IN_STATE = 0xD5;
	int CC_UNSPECIFIED = 0xFF;

	/**
	 * @return the completion code followed by the response data, or null to send no reply at all
	 */
	byte[] handle(Request rq);

	/** Completion code 0 followed by the data. */
	static byte[] ok(byte... data) {
		byte[] reply = new byte[data.length + 1];
		System.arraycopy(data, 0, reply, 1, data.length);
		return reply;
	}

	/** The completion code alone. */
	static byte[] error(int cc) {
		return new byte[] { (byte) cc };
	}
}
