// Stand-in for a whole board with the remote console: its BMC (standin.BMCStandIn, IPMI on udp/623) and its
// KVM device (KvmConsoleStandIn: console and drive redirection on tcp/443) on one loopback address, in one
// process, so that the BMC's virtual media status follows the drive redirection sessions.
package standin.kvm;

import standin.BMCStandIn;
import standin.VirtualMediaHandlers;

/**
 * Usage: KvmDeviceStandIn --ip ADDRESS [--family peppercon] [--user ADMIN] [--password ADMIN]
 * [--port 443] [--verbose]. Tests: {@code KvmDeviceStandIn d = KvmDeviceStandIn.start(ip, user, pw);
 * d.kvm.getLog(); d.stop();}
 */
public class KvmDeviceStandIn {
	public final BMCStandIn bmc;
	public final KvmConsoleStandIn kvm;

	private KvmDeviceStandIn(BMCStandIn bmc, KvmConsoleStandIn kvm) {
		this.bmc = bmc;
		this.kvm = kvm;
	}

	public static KvmDeviceStandIn start(String ip, String family, String user, String password, int port)
			throws Exception {
		KvmConsoleStandIn kvm = new KvmConsoleStandIn(ip, port, user, password);
		kvm.start();
		BMCStandIn bmc;
		try {
			bmc = BMCStandIn.start(ip, family, user, password);
		} catch (Exception e) {
			kvm.stop();
			throw e;
		}
		VirtualMediaHandlers.link(bmc.getState(), kvm);
		return new KvmDeviceStandIn(bmc, kvm);
	}

	public static KvmDeviceStandIn start(String ip, String user, String password) throws Exception {
		return start(ip, "peppercon", user, password, 443);
	}

	public void stop() {
		bmc.stop();
		kvm.stop();
	}

	public static void main(String[] args) throws Exception {
		String ip = null, family = "peppercon", user = "ADMIN", password = "ADMIN";
		int port = 443;
		boolean verbose = false;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--verbose")) {
				verbose = true;
			} else if (i + 1 < args.length && a.equals("--ip")) {
				ip = args[++i];
			} else if (i + 1 < args.length && a.equals("--family")) {
				family = args[++i];
			} else if (i + 1 < args.length && a.equals("--user")) {
				user = args[++i];
			} else if (i + 1 < args.length && a.equals("--password")) {
				password = args[++i];
			} else if (i + 1 < args.length && a.equals("--port")) {
				port = Integer.parseInt(args[++i]);
			} else {
				ip = null;
				break;
			}
		}
		if (ip == null) {
			System.out.println("usage: KvmDeviceStandIn --ip ADDRESS [--family peppercon] [--user ADMIN]"
					+ " [--password ADMIN] [--port 443] [--verbose]");
			System.exit(2);
		}
		KvmDeviceStandIn d = start(ip, family, user, password, port);
		d.bmc.setVerbose(verbose);
		d.kvm.log("listening on " + ip + ":" + port + ", BMC (" + family + ") on udp/" + BMCStandIn.IPMI_PORT);
	}
}
