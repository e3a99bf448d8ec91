package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Collects the data of a frame's fragments (pktSize - 2 bytes each) in order. Fragment numbers
 * count from 0 in bits 0-14; bit 15 marks the last one, which hands the frame (position 0 at the
 * frame header, limit at its end) to client.onNewFrame. A frame with a missing fragment or larger
 * than KVMClient.MAX_FRAGMENT_SIZE is dropped.
 */
public class FragReader implements KVMReader {
    private KVMClient m_client;
    private ByteBuffer m_frameBuf;
    private ByteBuffer m_skipBuf = ByteBuffer.allocate(65536);
    private int m_remaining;
    private int m_nextFrag;
    private boolean m_skip;

    public FragReader(KVMClient client) {
        m_client = client;
    }

    public void initialize() {
        if (m_frameBuf == null)
            m_frameBuf = ByteBuffer.allocate(KVMClient.MAX_FRAGMENT_SIZE);
        // Data after the 2-byte fragment number; for example, pktSize 1026 gives 1024.
        m_remaining = m_client.m_pktHdr.pktSize - 2;
        int fragNo = m_client.m_fragNum & 0x7FFF;
        // Fragment 0 restarts the frame. Only it clears a skip, so a dropped frame stays dropped
        // up to the next fragment 0.
        if (fragNo == 0) {
            m_frameBuf.clear();
            m_skip = false;
        } else if (fragNo != m_nextFrag) {
            m_skip = true;
        }
        // A body shorter than the fragment number, or one that would overflow the frame, is
        // skipped. Overflowing bytes are still read off the socket into m_skipBuf.
        if (m_remaining < 0 || m_frameBuf.position() + m_remaining > m_frameBuf.capacity())
            m_skip = true;
        // Counts on even while skipping.
        m_nextFrag = fragNo + 1;
    }

    public int read(SocketChannel socketChannel, SSLWrapper sslWrapper) {
        try {
            if (m_remaining > 0) {
                ByteBuffer buf = m_skip ? m_skipBuf : m_frameBuf;
                // Skipped bytes are thrown away, so this buffer restarts on every read.
                if (m_skip)
                    buf.clear();
                // Never reads past this fragment, nor past the end of the buffer.
                buf.limit(buf.position() + Math.min(m_remaining, buf.capacity() - buf.position()));
                int n = HeaderReader.readInto(socketChannel, sslWrapper, buf);
                if (n < 0) {
                    HeaderReader.peerClosed(m_client);
                    return -1;
                }
                m_remaining -= n;
                if (m_remaining > 0)
                    return 0;
            }

            if ((m_client.m_fragNum & 0x8000) != 0 && !m_skip) {
                ByteBuffer frame = m_frameBuf;
                frame.flip();
                m_client.onNewFrame(frame);
                // Ready for the next frame; onNewFrame must be done with the buffer by the time it
                // returns.
                m_frameBuf.clear();
            }
            KVMReader hdrReader = m_client.getHdrReader();
            hdrReader.initialize();
            m_client.setState(hdrReader);
        } catch (Exception e) {
            Debug.out.println("FRAG_RDR " + e);
            return -1;
        }
        return 0;
    }

    /** Frees the frame buffer; the next frame allocates it again. */
    public void clearBuffer() {
        m_frameBuf = null;
    }
}
