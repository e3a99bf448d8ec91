/*
 * Is one state of the client's video-socket reader: initialize sizes a reused buffer to the
 * control packet's body, read fills it over as many read events as needed, then hands it to the
 * client and switches back to the header reader.
 */
package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Reads the body (m_pktHdr.pktSize bytes) of a video-socket control packet into client.m_ctrlMsg,
 * handles the packet, and goes back to the header reader.
 */
public class CtrlReader implements KVMReader {
    private KVMClient m_client;
    private ByteBuffer m_ctrlBuf = ByteBuffer.allocate(128);

    public CtrlReader(KVMClient client) {
        m_client = client;
    }

    public void initialize() {
        int size = m_client.m_pktHdr.pktSize;
        if (size > m_ctrlBuf.capacity())
            m_ctrlBuf = ByteBuffer.allocate(size);
        m_ctrlBuf.clear();
        // The limit stops the read at this body, so the next packet's bytes stay in the socket; a
        // larger body swaps in a bigger buffer that later packets reuse.
        m_ctrlBuf.limit(size);
    }

    public int read(SocketChannel socketChannel, SSLWrapper sslWrapper) {
        try {
            if (HeaderReader.readInto(socketChannel, sslWrapper, m_ctrlBuf) < 0) {
                HeaderReader.peerClosed(m_client);
                return -1;
            }
            if (m_ctrlBuf.hasRemaining())
                return 0;

            // The client gets this reader's own buffer, so its contents last only until the next
            // control packet's initialize clears it.
            m_client.m_ctrlMsg = m_ctrlBuf;
            m_client.onControlMessage();

            KVMReader hdrReader = m_client.getHdrReader();
            hdrReader.initialize();
            m_client.setState(hdrReader);
        } catch (Exception e) {
            Debug.out.println("CTRL_RDR " + e);
            return -1;
        }
        return 0;
    }
}
