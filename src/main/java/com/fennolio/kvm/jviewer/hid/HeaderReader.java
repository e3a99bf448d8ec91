package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;
import com.fennolio.kvm.jviewer.kvmpkts.IVTPPktHdr;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Reads the 7-byte IVTP header of a video-socket packet into client.m_pktHdr, then hands on to
 * the fragment-number reader (video fragment), the control reader (other packet with a body) or
 * handles a bodiless control packet at once. The end of the stream stops the session like a stop
 * packet with status 0.
 */
public class HeaderReader implements KVMReader {
    private KVMClient m_client;
    private ByteBuffer m_hdrByteBuf;
    private IVTPPktHdr m_pktHdr;

    public HeaderReader(KVMClient client) {
        m_client = client;
        m_hdrByteBuf = ByteBuffer.allocate(IVTPPktHdr.HDR_SIZE);
        m_pktHdr = new IVTPPktHdr();
    }

    public void initialize() {
        m_hdrByteBuf.clear();
    }

    public int read(SocketChannel socketChannel, SSLWrapper sslWrapper) {
        try {
            if (readInto(socketChannel, sslWrapper, m_hdrByteBuf) < 0) {
                peerClosed(m_client);
                return -1;
            }
            if (m_hdrByteBuf.hasRemaining())
                return 0;

            m_pktHdr.set(m_hdrByteBuf);
            m_client.m_pktHdr = m_pktHdr;

            KVMReader next;
            if (m_pktHdr.type == IVTPPktHdr.ADVISER_VIDEO_FRAGMENT) {
                next = m_client.getFragNumReader();
            } else if (m_pktHdr.pktSize > 0) {
                next = m_client.getCtrlReader();
            } else {
                m_client.onControlMessage();
                next = this;
            }
            next.initialize();
            m_client.setState(next);
        } catch (Exception e) {
            Debug.out.println("HDR_RDR " + e);
            return -1;
        }
        return 0;
    }

    /** Reads what is there: decrypted bytes when the socket is wrapped, else from the channel. */
    static int readInto(SocketChannel socketChannel, SSLWrapper sslWrapper, ByteBuffer buf) throws IOException {
        if (sslWrapper != null)
            return sslWrapper.GetBytes(buf);
        return socketChannel.read(buf);
    }

    /** The device closed the video socket: stop the session as a stop packet with status 0 does. */
    static void peerClosed(KVMClient client) {
        Debug.out.println("Video socket closed by the device");
        client.app.OnVideoStopRedirection();
        client.app.OnSessionStopCmd((short) 0);
    }
}
