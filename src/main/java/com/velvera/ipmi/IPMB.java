package com.velvera.ipmi;

/**
 * Sends requests to a controller behind the BMC (a blade's card) by wrapping each one in Send
 * Message (netFn 06, cmd 34) over another interface (the LAN session).
 * <p>
 * Send Message request data: channel (the byte given to setChannel), then the IPMB frame
 * <code>20, netFn&lt;&lt;2|lun, checksum, 81, rqSeq&lt;&lt;2, cmd, data.., checksum</code>.
 * The BMC answers Send Message with completion code 00 and, as its reply data, the inner reply
 * frame <code>81, (netFn+1)&lt;&lt;2|lun, checksum, 20, rqSeq&lt;&lt;2, cmd, completion code,
 * data.., checksum</code> (a checksum makes the bytes it covers add up to 0). A Send Message error
 * comes back as a reply with that completion code and no data; no reply or a frame that does not
 * answer the request gives null.
 */
public class IPMB implements IPMIInterface {
	private IPMIInterface ipmiInterface;
	private int ipmbType = 1;
	private byte channel = 0;
	private int rqSeq = 0;

	public IPMB(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	/** 1 = bridge with Send Message, the only kind there is. */
	public void setIpmbType(int ipmbType) {
		this.ipmbType = ipmbType;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	/**
	 * Synchronized so that taking a sequence number and advancing it happen together; two threads
	 * never send the same rqSeq.
	 */
	public synchronized IPMIMessage send(IPMIMessage request) {
		if (ipmiInterface == null || request == null) {
			return null;
		}
		int seq = rqSeq;
		// The sequence is 6 bits because it goes into the frame shifted left by 2; after 63 it
		// wraps to 0.
		rqSeq = (rqSeq + 1) & 0x3F;
		byte[] data = request.data == null ? new byte[0] : request.data;
		// 8 fixed bytes: channel, six header bytes and the trailing checksum. A request with no
		// data gives an 8-byte frame.
		byte[] frame = new byte[8 + data.length];
		frame[0] = channel;
		frame[1] = IPMINetworkInterface.BMC_ADDRESS;
		frame[2] = request.netFnLun;
		// The first checksum covers only bytes 1 and 2, the responder address and netFn/LUN.
		frame[3] = IPMINetworkInterface.checksum(frame, 1, 2);
		frame[4] = IPMINetworkInterface.REQUESTER_ADDRESS;
		frame[5] = (byte) (seq << 2);
		frame[6] = request.command;
		System.arraycopy(data, 0, frame, 7, data.length);
		// The second checksum covers everything from the requester address through the last data
		// byte. With 2 data bytes the frame is 10 long, so it covers indexes 4 to 8.
		frame[frame.length - 1] = IPMINetworkInterface.checksum(frame, 4, frame.length - 5);

		IPMIMessage sendMessage = new IPMIMessage();
		sendMessage.setCommandAndData((byte) (0x06 << 2), (byte) 0x34, frame);
		IPMIMessage outer = ipmiInterface.send(sendMessage);
		if (outer == null) {
			return null;
		}
		IPMIMessage reply = new IPMIMessage();
		// netFn sits above the 2 LUN bits, so netFn + 1 is + 4 here.
		reply.netFnLun = (byte) (request.netFnLun + 4);
		reply.command = request.command;
		if (outer.completionCode != 0) {
			reply.completionCode = outer.completionCode;
			return reply;
		}
		byte[] r = outer.data;
		// 8 bytes is the smallest reply frame: header, completion code and checksum. A frame with
		// another sequence or command answers some other request.
		if (r.length < 8 || ((r[4] & 0xFF) >> 2) != seq || r[5] != request.command) {
			return null;
		}
		reply.completionCode = r[6];
		// Data lies between the completion code at index 6 and the final checksum. A 10-byte frame
		// carries 2 data bytes.
		reply.data = ByteUtility.getBytes(r, 7, r.length - 8);
		return reply;
	}
}
