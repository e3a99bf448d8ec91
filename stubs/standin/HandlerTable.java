// Stand-in for a BMC's command table: maps (netFn, cmd) to the handler of the BMC stand-in and the privilege it needs.
package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests the BMC stand-in answers, keyed by (netFn, cmd). Each entry names the lowest session
 * privilege that may send it; {@link #NO_SESSION} entries are also answered outside a session
 * (session ID 0, authentication type NONE). A request with no entry gets completion code 0xC1.
 */
public class HandlerTable {
	public static final int NO_SESSION = 0;
	public static final int CALLBACK = 1;
	public static final int USER = 2;
	public static final int OPERATOR = 3;
	public static final int ADMIN = 4;

	public static final int NETFN_CHASSIS = 0x00;
	public static final int NETFN_SENSOR = 0x04;
	public static final int NETFN_APP = 0x06;
	public static final int NETFN_STORAGE = 0x0A;
	public static final int NETFN_TRANSPORT = 0x0C;
	public static final int NETFN_OEM = 0x30;

	public static class Entry {
		public final int privilege;
		public final Handler handler;

		Entry(int privilege, Handler handler) {
			this.privilege = privilege;
			this.handler = handler;
		}
	}

	private final Map<Integer, Entry> entries = new HashMap<Integer, Entry>();

	/** Adds or replaces the handler of (netFn, cmd). netFn is the even request number, unshifted. */
	public void register(int netFn, int cmd, int privilege, Handler handler) {
		entries.put(key(netFn, cmd), new Entry(privilege, handler));
	}

	public Entry get(int netFn, int cmd) {
		return entries.get(key(netFn, cmd));
	}

	private static int key(int netFn, int cmd) {
		return ((netFn & 0x3F) << 8) | (cmd & 0xFF);
	}
}
