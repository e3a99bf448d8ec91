// Stand-in for one IPMI v1.5 LAN session of a BMC: ids, authentication type, sequence numbers and privilege.
package standin;

/**
 * One active session of the BMC stand-in.
 */
public class Session {
	public final int id;
	/** 2 = MD5, 4 = straight password. */
	public final int authType;
	public final BMCState.User user;
	/** The maximum privilege asked for in Activate Session. */
	public final int maxPrivilege;
	/** The current privilege: User (2) after Activate Session, then as Set Session Privilege sets it. */
	public int privilege;
	/** The last session sequence number the remote console used. */
	int inSeq;
	/** The session sequence number of the next message the BMC sends. */
	int outSeq;
	long lastUsed;

	Session(int id, int authType, BMCState.User user, int maxPrivilege, int initialInSeq, int initialOutSeq) {
		this.id = id;
		this.authType = authType;
		this.user = user;
		this.maxPrivilege = maxPrivilege;
		this.privilege = Math.min(HandlerTable.USER, maxPrivilege);
		this.inSeq = initialInSeq - 1;
		this.outSeq = initialOutSeq;
		this.lastUsed = System.currentTimeMillis();
	}

	int nextOutSeq() {
		int seq = outSeq++;
		if (outSeq == 0) {
			outSeq = 1;
		}
		return seq;
	}

	public String toString() {
		return "session " + Integer.toHexString(id) + " user " + user.name + " privilege " + privilege;
	}
}
