/*
 * Is the video-socket reader state between a fragment's packet header and its data: it gathers the
 * two little-endian bytes of the fragment number, possibly over several read events, and then
 * starts the fragment reader.
 */
package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * Reads the 2-byte fragment number that starts a video fragment's body into client.m_fragNum,
 * then hands on to the fragment reader.
 */
public class FragNumReader implements KVMReader {
    private KVMClient m_client;
    private ByteBuffer m_numBuf;

    public FragNumReader(KVMClient client) {
        m_client = client;
        m_numBuf = ByteBuffer.allocate(2);
        m_numBuf.order(ByteOrder.LITTLE_ENDIAN);
    }

    public void initialize() {
        m_numBuf.clear();
    }

    public int read(SocketChannel socketChannel, SSLWrapper sslWrapper) {
        try {
            if (HeaderReader.readInto(socketChannel, sslWrapper, m_numBuf) < 0) {
                HeaderReader.peerClosed(m_client);
                return -1;
            }
            if (m_numBuf.hasRemaining())
                return 0;

            // The number is stored before fragReader.initialize because that method reads it to
            // decide whether this fragment starts, continues or breaks the frame being collected.
            m_client.m_fragNum = m_numBuf.getShort(0);
            KVMReader fragReader = m_client.getFragReader();
            fragReader.initialize();
            m_client.setState(fragReader);
        } catch (Exception e) {
            Debug.out.println("FRAGNUM_RDR " + e);
            return -1;
        }
        return 0;
    }
}
