// Stand-in for a BMC's application requests: Get Device ID, Cold Reset, Get System GUID, Send Message (bridging) and Master Write-Read (private I2C bus).
package standin;

/**
 * Application requests (netFn 06) of the BMC stand-in, other than the session ones.
 * <p>
 * Send Message (06/34) bridging, as this project uses it: request data = channel byte (bits 3:0 the
 * channel, e.g. the blade index; bits 7:6 tracking, ignored), then an inner IPMB request frame
 * (rsSA, netFn&lt;&lt;2|LUN, checksum, rqSA, rqSeq&lt;&lt;2|LUN, cmd, data..., checksum). The inner
 * request is answered at once by the device on that channel ({@link BMCState#child}) through the same
 * handler table, and the reply is completion code 00 followed by the inner IPMB reply frame (rqSA,
 * (netFn|1)&lt;&lt;2|LUN, checksum, rsSA, rqSeq&lt;&lt;2|LUN, cmd, completion code, data..., checksum),
 * rather than the specification's later, separate reply message. A bad inner frame gets 0xCC.
 */
public class AppHandlers {
	public static final int GET_DEVICE_ID = 0x01;
	public static final int COLD_RESET = 0x02;
	public static final int SEND_MESSAGE = 0x34;
	public static final int GET_SYSTEM_GUID = 0x37;
	public static final int MASTER_WRITE_READ = 0x52;

	/** Master Write-Read completion code: the slave did not acknowledge. */
	public static final int CC_NAK_ON_WRITE = 0x83;

	public static void register(HandlerTable t) {
		int app = HandlerTable.NETFN_APP;
		t.register(app, GET_DEVICE_ID, HandlerTable.USER, AppHandlers::getDeviceId);
		t.register(app, COLD_RESET, HandlerTable.ADMIN, AppHandlers::coldReset);
		t.register(app, GET_SYSTEM_GUID, HandlerTable.NO_SESSION, AppHandlers::getSystemGUID);
		t.register(app, SEND_MESSAGE, HandlerTable.USER, AppHandlers::sendMessage);
		t.register(app, MASTER_WRITE_READ, HandlerTable.OPERATOR, AppHandlers::masterWriteRead);
	}

	/**
	 * Reply: device ID, device revision, firmware revision 1 (major, bit 7 = update in progress),
	 * firmware revision 2 (minor, BCD), IPMI version, additional device support, manufacturer ID (3,
	 * LS byte first), product ID (2, LS byte first), auxiliary firmware revision (4), all from the seed, written there as hex bytes.
	 */
	static byte[] getDeviceId(Request rq) {
		BMCState s = rq.state;
		byte[] r = new byte[15];
		r[0] = Bytes.fit(s.getBytes("", "device.id"), 1, 0x20)[0];
		r[1] = Bytes.fit(s.getBytes("", "device.revision"), 1, 0x01)[0];
		byte[] fw = Bytes.fit(s.getBytes("", "firmware"), 2, 0);
		r[2] = fw[0];
		r[3] = fw[1];
		r[4] = Bytes.fit(s.getBytes("", "ipmi.version"), 1, 0x51)[0];
		r[5] = Bytes.fit(s.getBytes("", "device.support"), 1, 0)[0];
		System.arraycopy(Bytes.fit(s.getBytes("", "manufacturer"), 3, 0), 0, r, 6, 3);
		System.arraycopy(Bytes.fit(s.getBytes("", "product"), 2, 0), 0, r, 9, 2);
		System.arraycopy(Bytes.fit(s.getBytes("", "aux.firmware"), 4, 0), 0, r, 11, 4);
		return Handler.ok(r);
	}

	/** Answers, then drops every session, as a rebooting BMC does. Host power is kept. */
	static byte[] coldReset(Request rq) {
		// Unlike a real BMC, nothing restarts here. The reset is only counted in bmc.resets, and
		// sessions are dropped only for a request that did not come bridged through Send Message.
		if (rq.channel < 0) {
			rq.afterReply(() -> rq.bmc.sessions().clear());
		}
		int resets = rq.state.getInt("", "bmc.resets", 0);
		rq.state.set("bmc.resets", "" + (resets + 1));
		return Handler.ok();
	}

	/** Reply: the 16 GUID bytes of the seed ("guid"), in the order written there. */
	static byte[] getSystemGUID(Request rq) {
		return Handler.ok(Bytes.fit(rq.state.getBytes("", "guid"), 16, 0));
	}

	static byte[] sendMessage(Request rq) {
		int channel = rq.u8(0) & 0x0F;
		Frame inner = Frame.parse(rq.data, 1, rq.data.length - 1);
		if (inner == null) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		Request in = new Request(rq.bmc, rq.state.child(channel), rq.session, channel, inner.netFn, inner.cmd, inner.data);
		in.authType = rq.authType;
		in.sessionId = rq.sessionId;
		in.sessionSeq = rq.sessionSeq;
		byte[] body = rq.bmc.dispatch(in, "ch " + channel + " ");
		if (body == null) {
			body = Handler.error(Handler.CC_INSUFFICIENT_PRIVILEGE);
		}
		rq.afterReply.addAll(in.afterReply);
		return Handler.ok(inner.reply(body));
	}

	/**
	 * Request: bus byte (as sent, e.g. 07), slave address (8-bit, e.g. 80), read count, bytes to
	 * write. Reply: the bytes read. 0x83 when no simulated device sits at (bus, slave).
	 */
	static byte[] masterWriteRead(Request rq) {
		int bus = rq.u8(0);
		int slave = rq.u8(1);
		int readCount = rq.u8(2);
		byte[] write = new byte[rq.data.length - 3];
		System.arraycopy(rq.data, 3, write, 0, write.length);
		I2CDevice device = rq.state.i2c(bus, slave);
		if (device == null) {
			return Handler.error(CC_NAK_ON_WRITE);
		}
		byte[] read = device.writeRead(write, readCount);
		if (read == null) {
			return Handler.error(CC_NAK_ON_WRITE);
		}
		return Handler.ok(read);
	}
}
