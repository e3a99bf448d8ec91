// Stand-in for a BMC's IPMB/LAN message framing: parses a request frame and builds the reply frame for the BMC stand-in.
package standin;

/**
 * One IPMI request message as carried on the LAN (inside the session header) and on IPMB (inside
 * Send Message): rsSA, netFn&lt;&lt;2|rsLUN, checksum 1, rqSA, rqSeq&lt;&lt;2|rqLUN, cmd, data..., checksum 2.
 * Checksum 1 covers the first two bytes, checksum 2 everything from rqSA on; each is the two's
 * complement of the byte sum, so that the covered bytes plus the checksum add up to 0.
 */
public class Frame {
	public int rsSA;
	public int netFn;
	public int rsLun;
	public int rqSA;
	public int rqSeq;
	public int rqLun;
	public int cmd;
	public byte[] data;

	/** @return the request, or null when it is too short or a checksum is wrong */
	public static Frame parse(byte[] m, int offset, int length) {
		if (length < 7 || offset + length > m.length) {
			return null;
		}
		if (checksum(m, offset, 3) != 0 || checksum(m, offset + 3, length - 3) != 0) {
			return null;
		}
		Frame f = new Frame();
		f.rsSA = m[offset] & 0xFF;
		f.netFn = (m[offset + 1] & 0xFF) >> 2;
		f.rsLun = m[offset + 1] & 0x03;
		f.rqSA = m[offset + 3] & 0xFF;
		f.rqSeq = (m[offset + 4] & 0xFF) >> 2;
		f.rqLun = m[offset + 4] & 0x03;
		f.cmd = m[offset + 5] & 0xFF;
		f.data = new byte[length - 7];
		System.arraycopy(m, offset + 6, f.data, 0, f.data.length);
		return f;
	}

	/**
	 * The reply frame: rqSA, (netFn|1)&lt;&lt;2|rqLUN, checksum 1, rsSA, rqSeq&lt;&lt;2|rsLUN, cmd, completion
	 * code, data..., checksum 2.
	 *
	 * @param body completion code followed by the response data
	 */
	public byte[] reply(byte[] body) {
		byte[] m = new byte[6 + body.length + 1];
		m[0] = (byte) rqSA;
		m[1] = (byte) (((netFn | 1) << 2) | rqLun);
		m[2] = negSum(m, 0, 2);
		m[3] = (byte) rsSA;
		m[4] = (byte) ((rqSeq << 2) | rsLun);
		m[5] = (byte) cmd;
		System.arraycopy(body, 0, m, 6, body.length);
		m[m.length - 1] = negSum(m, 3, m.length - 4);
		return m;
	}

	/** Sum of the bytes, modulo 256. */
	static int checksum(byte[] b, int offset, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += b[offset + i];
		}
		return sum & 0xFF;
	}

	static byte negSum(byte[] b, int offset, int length) {
		return (byte) -checksum(b, offset, length);
	}

	public String toString() {
		return "netFn " + Bytes.hex(netFn) + " cmd " + Bytes.hex(cmd) + " seq " + rqSeq + " data " + Bytes.hex(data);
	}
}
