// Stand-in for an AMI-based BMC's KVM OEM requests (KVM session token, USB mouse mode) in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMIAMIOEMCommand;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Answers IPMIAMIOEMCommand's requests, with its own command constants: get KVM session token (a new
 * one each time, kept in the device's {@link BMCState#kvmTokens}), get and set the device's USB mouse
 * mode ({@link BMCState#mouseMode}). The viewer and media stand-ins on the same address, in the same
 * process (ViewerStandIn --bmc ...), check the token a client sends and push the mouse mode.
 */
public class AmiOemHandlers {
	public static void register(HandlerTable t) {
		t.register(IPMIAMIOEMCommand.NETFN_OEM, IPMIAMIOEMCommand.CMD_GET_KVM_SESSION_TOKEN & 0xFF, HandlerTable.USER, rq -> {
			String token = UUID.randomUUID().toString().replace("-", "");
			rq.state.kvmTokens.add(token);
			return Handler.ok(token.getBytes(StandardCharsets.US_ASCII));
		});
		t.register(IPMIAMIOEMCommand.NETFN_OEM, IPMIAMIOEMCommand.CMD_GET_MOUSE_MODE & 0xFF, HandlerTable.USER,
				rq -> Handler.ok(rq.state.mouseMode));
		t.register(IPMIAMIOEMCommand.NETFN_OEM, IPMIAMIOEMCommand.CMD_SET_MOUSE_MODE & 0xFF, HandlerTable.OPERATOR, rq -> {
			if (rq.u8(0) != 1 && rq.u8(0) != 2)
				return Handler.error(Handler.CC_INVALID_FIELD);
			rq.state.mouseMode = (byte) rq.u8(0);
			return Handler.ok();
		});
	}
}
