package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;

import java.nio.channels.SocketChannel;

////////////////////////////////////////////////////////////////////
/**
   This class reads the ctrl part of the hid packet
*/
////////////////////////////////////////////////////////////////////
public class HIDCtrlReader implements KVMReader
{
    /**
     * Control bodies larger than this cannot be read. initialize sets the limit to pktSize, and
     * ByteBuffer throws on a limit above capacity.
     */
    private static final int CTRL_MSG_BODY_SIZE = 128;

    private KVMClient m_client;
    private java.nio.ByteBuffer m_ctrlBuf;
    private int m_ctrlIx;

    //----------------------------------------------------------
    /**
       Constructs the HIDCtrlReader
       @param client - the KVMClient
    */
    //----------------------------------------------------------
    public HIDCtrlReader (KVMClient client)
    {
        this.m_client = client;
        this.m_ctrlIx   = 0;
        this.m_ctrlBuf = java.nio.ByteBuffer.allocate(CTRL_MSG_BODY_SIZE);
    }

    //----------------------------------------------------------
    /**
       initialize
    */
    //----------------------------------------------------------
    public void initialize()
    {
        m_ctrlIx = 0;
        m_ctrlBuf.clear();
        // Limiting the buffer to pktSize stops the read at the end of this body, so the next
        // header's bytes stay on the socket.
        m_ctrlBuf.limit(m_client.m_HIDpktHdr.pktSize);
        m_ctrlBuf.position(0);
    }
    

    //----------------------------------------------------------
    /**
       performs the actual reading from the socket
       @param socketChannel - an instance of the SocketChannel
       @param sslWrapper - an instance of the SSLWrapper class if the
            communication is SSL. Null otherwise
       @return -1 on failure, 0 on success
    */
    //----------------------------------------------------------
    public int read(SocketChannel socketChannel, SSLWrapper sslWrapper)
    {
        if(m_client.m_HIDpktHdr.pktSize <= 0)
            return -1;

        try
        {
            if(sslWrapper != null)
                m_ctrlIx += sslWrapper.GetBytes( m_ctrlBuf );
            else
            {
                int nRead = socketChannel.read(m_ctrlBuf);
                if(nRead < 0)
                    return -1;
                m_ctrlIx += nRead;
            }

            // A body can arrive over several calls. The index accumulates until all pktSize bytes
            // are in.
            if(m_client.m_HIDpktHdr.pktSize <= m_ctrlIx)
            {
                // The client gets this reader's own buffer, not a copy, and the next initialize
                // clears it.
                m_client.m_HIDctrlMsg = m_ctrlBuf;

                // The packet is handled before the state switches back to the header reader.
                m_client.onHIDPacket();

                KVMReader hdrReader = m_client.getHIDHdrReader();
                hdrReader.initialize();
                m_client.setHIDState(hdrReader);
            }

        }
        catch (Exception e)
        {
            Debug.out.println("CTRL_RDR " + e);
            return  -1;
          }

        return 0;
    }
}
