// Stand-in for the virtual media (drive redirection) OEM requests of a BMC whose board has the remote console, in the BMC stand-in.
package standin;

import com.velvera.ipmi.IPMIRaritanOEMCommand;

import java.util.IdentityHashMap;
import java.util.Map;

import standin.kvm.KvmConsoleStandIn;
import standin.kvm.MspSession;

/**
 * Answers IPMIRaritanOEMCommand's requests with its own constants (layout in its class comment):
 * get virtual media status and close virtual media session, drive 1 or 2 (else 0xC9). When the
 * device's console stand-in is linked to this device ({@link #link}; standin.kvm.KvmDeviceStandIn
 * starts both and links them), the status is whether an MSP session uses the drive and closing ends
 * that session. Unlinked, the status is the value "vmedia.N" of the device (0 unless seeded) and
 * closing sets it to 0. Privilege: status user, close operator.
 */
public class VirtualMediaHandlers {
	private static final Map<BMCState, KvmConsoleStandIn> links = new IdentityHashMap<BMCState, KvmConsoleStandIn>();

	public static void register(HandlerTable t) {
		t.register(IPMIRaritanOEMCommand.NETFN_OEM, IPMIRaritanOEMCommand.CMD_GET_VIRTUAL_MEDIA_STATUS & 0xFF,
				HandlerTable.USER, VirtualMediaHandlers::status);
		t.register(IPMIRaritanOEMCommand.NETFN_OEM, IPMIRaritanOEMCommand.CMD_CLOSE_VIRTUAL_MEDIA_SESSION & 0xFF,
				HandlerTable.OPERATOR, VirtualMediaHandlers::close);
	}

	/** Lets the device's virtual media follow the MSP sessions of its console stand-in. */
	public static synchronized void link(BMCState state, KvmConsoleStandIn kvm) {
		links.put(state, kvm);
	}

	private static synchronized KvmConsoleStandIn kvm(BMCState state) {
		return links.get(state);
	}

	static byte[] status(Request rq) {
		int drive = rq.u8(0);
		if (drive < 1 || drive > 2)
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		KvmConsoleStandIn kvm = kvm(rq.state);
		if (kvm != null)
			return Handler.ok((byte) (MspSession.isDriveInUse(kvm, drive) ? 1 : 0));
		return Handler.ok((byte) rq.state.getInt("", "vmedia." + drive, 0));
	}

	static byte[] close(Request rq) {
		int drive = rq.u8(0);
		if (drive < 1 || drive > 2)
			return Handler.error(Handler.CC_OUT_OF_RANGE);
		KvmConsoleStandIn kvm = kvm(rq.state);
		if (kvm != null)
			MspSession.closeDrive(kvm, drive);
		rq.state.set("vmedia." + drive, "0");
		return Handler.ok();
	}
}
