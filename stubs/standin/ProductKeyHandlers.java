// Stand-in for a server board BMC's product key storage (SW FRU) and the requests its key checks send: board ID, LAN MAC, SEL time, and the key-gated web settings.
package standin;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

/**
 * The requests of ProductKeyActivation (raw, as SsmIPMI sends them) and of IPMIOEMWebSettingCommand:
 * <ul>
 * <li>SW FRU, netFn 30 cmd 68: sub 14 read [slot, offset LSB, offset MSB, count] -> [count, bytes]; sub 15
 * write [slot, offset LSB, offset MSB, bytes] -> [count written]. Slots 0-255 of 256 bytes each, all
 * zero at the start (empty); past the end 0xC9, another sub 0xCC. A write changes what the next read
 * returns. No key is put there: every licence check answers "not activated".</li>
 * <li>Board ID, 30/21 -> the seed's board.id (2 bytes as sent, least significant first).</li>
 * <li>Get LAN Configuration Parameters, 0C/02 [channel 1, parameter 5, 0, 0] -> [revision 11, MAC (6)]
 * from the seed's lan.mac; another channel 0xCC, another parameter 0x80 (not supported).</li>
 * <li>Get SEL Time, 0A/48 -> seconds since 1970 (4, least significant first), the host's clock.</li>
 * <li>IPMIOEMWebSettingCommand.CMD_ACTIVE_DIRECTORY and CMD_VIRTUAL_MEDIA -> 0xD5: the node product key
 * these settings need is not activated.</li>
 * </ul>
 */
public class ProductKeyHandlers {
	public static final int CMD_BOARD_ID = 0x21;
	public static final int CMD_SW_FRU = 0x68;
	public static final int SW_FRU_READ = 0x14;
	public static final int SW_FRU_WRITE = 0x15;
	public static final int SW_FRU_SIZE = 256;
	public static final int GET_LAN_CONFIG = 0x02;
	public static final int GET_SEL_TIME = 0x48;

	public static void register(HandlerTable t) {
		t.register(HandlerTable.NETFN_OEM, CMD_SW_FRU, HandlerTable.USER, ProductKeyHandlers::swFru);
		t.register(HandlerTable.NETFN_OEM, CMD_BOARD_ID, HandlerTable.USER,
				rq -> Handler.ok(Bytes.fit(rq.state.getBytes("", "board.id"), 2, 0)));
		t.register(HandlerTable.NETFN_TRANSPORT, GET_LAN_CONFIG, HandlerTable.OPERATOR, ProductKeyHandlers::lanConfig);
		t.register(HandlerTable.NETFN_STORAGE, GET_SEL_TIME, HandlerTable.USER, rq -> {
			byte[] time = new byte[4];
			// Always the host clock, unlike a BMC, whose SEL clock follows Set SEL Time.
			Bytes.putLe32(time, 0, (int) (System.currentTimeMillis() / 1000));
			return Handler.ok(time);
		});
		Handler notActivated = rq -> Handler.error(Handler.CC_NOT_IN_STATE);
		t.register(HandlerTable.NETFN_OEM, IPMIOEMWebSettingCommand.CMD_ACTIVE_DIRECTORY & 0xFF, HandlerTable.USER, notActivated);
		t.register(HandlerTable.NETFN_OEM, IPMIOEMWebSettingCommand.CMD_VIRTUAL_MEDIA & 0xFF, HandlerTable.USER, notActivated);
	}

	static byte[] swFru(Request rq) {
		int sub = rq.u8(0);
		if (sub != SW_FRU_READ && sub != SW_FRU_WRITE) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		int slot = rq.u8(1);
		int offset = rq.u8(2) | (rq.u8(3) << 8);
		byte[] fru = Bytes.fit(Bytes.parse(rq.state.get("swfru", "" + slot)), SW_FRU_SIZE, 0);
		if (sub == SW_FRU_READ) {
			int count = rq.u8(4);
			if (offset + count > SW_FRU_SIZE) {
				return Handler.error(Handler.CC_OUT_OF_RANGE);
			}
			byte[] r = new byte[1 + count];
			r[0] = (byte) count;
			System.arraycopy(fru, offset, r, 1, count);
			return Handler.ok(r);
		}
		if (rq.privilege() < HandlerTable.ADMIN) {
			return Handler.error(Handler.CC_INSUFFICIENT_PRIVILEGE);
		}
		int count = rq.data.length - 4;
		if (offset + count > SW_FRU_SIZE) {
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		}
		System.arraycopy(rq.data, 4, fru, offset, count);
		rq.state.set("swfru", "" + slot, Bytes.hex(fru));
		return Handler.ok((byte) count);
	}

	static byte[] lanConfig(Request rq) {
		// Bit 7 (parameter revision only) is ignored, so the MAC comes back even when only the
		// revision is asked for.
		if ((rq.u8(0) & 0x0F) != 1) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		if (rq.u8(1) != 5) {
			return Handler.error(0x80);
		}
		return Handler.ok(Bytes.concat(new byte[] { 0x11 }, Bytes.fit(rq.state.getBytes("", "lan.mac"), 6, 0)));
	}
}
