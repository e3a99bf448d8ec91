// Stand-in for a blade-chassis CMM's KVM keyboard and mouse settings in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.KeyBoardMouseSetting;

/**
 * Answers IPMICMMOEMCommand.CMD_GET/SET_KEYBOARD_MOUSE_SETTING (record layout in KeyBoardMouseSetting)
 * from the seed section
 * <pre>
 * [keyboard mouse]  model (0 104-key, 1 109-key, 2 Mac), release.timeout (0 off / 1 on),
 *                   timeout (ms: 25, 50, 100, 200), mouse.type (0 Windows/Mac OS X, 1 other),
 *                   mouse.mode (0 auto, 1 fixed), mouse.scale (0-4)
 * </pre>
 * A set checks every field (completion code CC when one is out of range), stores the record and
 * prints it on standard output; the next get returns it.
 */
public class CMMKeyboardMouseHandlers {
	static final String SECTION = "keyboard mouse";
	static final String[] KEYS = { "model", "release.timeout", "timeout", "mouse.type", "mouse.mode", "mouse.scale" };
	static final int[] DEFAULTS = { 0, 0, 100, 0, 0, 2 };

	public static void register(HandlerTable t) {
		int oem = HandlerTable.NETFN_OEM;
		t.register(oem, IPMICMMOEMCommand.CMD_GET_KEYBOARD_MOUSE_SETTING & 0xFF, HandlerTable.USER,
				CMMKeyboardMouseHandlers::get);
		t.register(oem, IPMICMMOEMCommand.CMD_SET_KEYBOARD_MOUSE_SETTING & 0xFF, HandlerTable.ADMIN,
				CMMKeyboardMouseHandlers::set);
	}

	static byte[] get(Request rq) {
		byte[] r = new byte[KeyBoardMouseSetting.DATA_SIZE];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) rq.state.getInt(SECTION, KEYS[i], DEFAULTS[i]);
		}
		return Handler.ok(r);
	}

	static byte[] set(Request rq) {
		int[] v = new int[KeyBoardMouseSetting.DATA_SIZE];
		for (int i = 0; i < v.length; i++) {
			v[i] = rq.u8(i);
		}
		int t = v[2];
		if (v[0] > 2 || v[1] > 1 || (t != 25 && t != 50 && t != 100 && t != 200) || v[3] > 1 || v[4] > 1
				|| v[5] > 4) {
			return Handler.error(Handler.CC_INVALID_FIELD);
		}
		StringBuilder sb = new StringBuilder("CMM keyboard/mouse setting:");
		for (int i = 0; i < v.length; i++) {
			rq.state.set(SECTION, KEYS[i], "" + v[i]);
			sb.append(' ').append(KEYS[i]).append('=').append(v[i]);
		}
		System.out.println(sb);
		return Handler.ok();
	}
}
