// Stand-in for an AMI-based BMC's KVM OEM requests (KVM session token, USB mouse mode) in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMIAMIOEMCommand;

import java.nio.charset.StandardCharsets;

/**
 * Answers IPMIAMIOEMCommand's requests, with its own command constants: get KVM session token, get
 * and set the USB mouse mode. The token and the mode live in static fields that the viewer stand-in
 * (standin.viewer.ViewerStandIn) reads too: it checks the token a viewer sends against
 * {@link #token} and pushes {@link #mouseMode} after a login. In separate processes both start from
 * the same default token (or the same -Dstandin.kvm.token=...); the mouse mode follows IPMI only
 * when both stand-ins run in one process (ViewerStandIn --bmc ...).
 */
public class AmiOemHandlers {
	public static volatile String token = System.getProperty("standin.kvm.token", "StandInKvmToken01");
	/** 1 relative, 2 absolute. */
	public static volatile byte mouseMode = 2;

	public static void register(HandlerTable t) {
		t.register(IPMIAMIOEMCommand.NETFN_OEM, IPMIAMIOEMCommand.CMD_GET_KVM_SESSION_TOKEN & 0xFF, HandlerTable.USER,
				rq -> Handler.ok(token.getBytes(StandardCharsets.US_ASCII)));
		t.register(IPMIAMIOEMCommand.NETFN_OEM, IPMIAMIOEMCommand.CMD_GET_MOUSE_MODE & 0xFF, HandlerTable.USER,
				rq -> Handler.ok(mouseMode));
		t.register(IPMIAMIOEMCommand.NETFN_OEM, IPMIAMIOEMCommand.CMD_SET_MOUSE_MODE & 0xFF, HandlerTable.OPERATOR, rq -> {
			if (rq.u8(0) != 1 && rq.u8(0) != 2)
				return Handler.error(Handler.CC_INVALID_FIELD);
			mouseMode = (byte) rq.u8(0);
			return Handler.ok();
		});
	}
}
