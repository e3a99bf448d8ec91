// Stand-in for a BMC's request context: what a handler of the BMC stand-in sees of one request.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * One request as the handlers see it: the command, its data, the device state it addresses, and the
 * session it came in (null outside a session). Requests bridged with Send Message carry the channel
 * they were sent to and the state of the device on that channel.
 */
public class Request {
	/** The stand-in that received the request. */
	public final BMCStandIn bmc;
	/** The device the request addresses: the BMC itself, or the device behind a bridged channel. */
	public final BMCState state;
	/** The session, or null for a session-less request (and for Activate Session). */
	public final Session session;
	/** -1 for a request to the BMC itself; the channel number for a request bridged with Send Message. */
	public final int channel;
	public final int netFn;
	public final int cmd;
	public final byte[] data;

	/** Session header of the LAN packet (bridged requests copy the outer ones). */
	int authType;
	int sessionId;
	int sessionSeq;
	/** The pending challenge an Activate Session request was authenticated with. */
	Sessions.Challenge challenge;

	final List<Runnable> afterReply = new ArrayList<Runnable>();

	public Request(BMCStandIn bmc, BMCState state, Session session, int channel, int netFn, int cmd, byte[] data) {
		this.bmc = bmc;
		this.state = state;
		this.session = session;
		this.channel = channel;
		this.netFn = netFn;
		this.cmd = cmd;
		this.data = data;
	}

	/** Request data byte i (0-based), unsigned. */
	public int u8(int i) {
		return data[i] & 0xFF;
	}

	/** The current privilege of the session, 0 outside a session. */
	public int privilege() {
		return session == null ? 0 : session.privilege;
	}

	/** Runs after the reply has been framed and sent (e.g. closing the session the reply travels in). */
	public void afterReply(Runnable r) {
		afterReply.add(r);
	}
}
