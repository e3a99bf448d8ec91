package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;
import com.fennolio.kvm.jviewer.kvmpkts.IVTPPktHdr;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Reads exactly one 7-byte header, blocking on a private selector, before the network listener
 * takes the channel over.
 */
public class PreLoginPktReader {
    private KVMClient m_client ;
    private byte[] m_pktBuf;
    private ByteBuffer  m_pktByteBuf;
    private IVTPPktHdr  m_pktHdr;
    private int m_hdrIx;
    

    public PreLoginPktReader(KVMClient client) {
        
        m_client = client;
        // IVTP packet header size
        m_pktBuf = new byte[ 7 ];
        m_pktByteBuf = ByteBuffer.wrap(m_pktBuf);
        m_pktHdr = new IVTPPktHdr();
        m_hdrIx = 0;
    }

    public void initialize() {
        m_hdrIx = 0;
        m_pktByteBuf.clear();
    }

    public int readPreLoginPkt(SocketChannel sockChan, SSLWrapper ssl) {
        
        Selector selector = null;
        // Milliseconds per select call. Each wait can last up to 30 s, so a header arriving in
        // pieces may take longer in total.
        int timeout = 30000;
        
        try {
	    selector = Selector.open();
	}
	catch(IOException e) {
	    Debug.out.println("Could not open selector " + e);
	    return -1;
	}
        
        try {
	    sockChan.register(selector, SelectionKey.OP_READ);
	}
	catch(ClosedChannelException e) {
	    Debug.out.println("Could not register selector for the socket channel " + 
			      e);
	    try {
		selector.close();
	    }
	    catch(Exception ignore){}
	    return -1;
	}        
	  

        try {
            m_pktByteBuf.clear();
            while(  true ) {

                if( null != ssl  ) {
                    if( 0 < ssl.GetBytesRemaining() )
                    {
                        m_hdrIx += ssl.GetBytes(m_pktByteBuf); 
                    } else {
                        int num = selector.select(timeout);

                        if( 0 == num)         {
                            Debug.out.println("PreLoginPkt: socket Timedout");
                            break;
                        }

                        ssl.resetReadBuffer();
                        if( 0 != ssl.read()) {
                            Debug.out.println("Error while reading Video SSL socket\n");
                            break;
                        }
                    }
                } else {

                    int num = selector.select(timeout);
                    if( 0 == num)         {
			Debug.out.println("PreLoginPkt: socket Timedout");                        
			break;
                    }

                    int num_read = sockChan.read(m_pktByteBuf);
                    if (num_read < 0) break;
                    m_hdrIx += num_read;
                }

                // The 7-byte buffer caps each read, so the header is complete exactly at 7.
                if( 7 < m_hdrIx )
                {
                    Debug.out.println("PreLoginPkt:Length received more than IVTP Packet size");
                    break;
                }
                else if( 7 == m_hdrIx) {
                    m_pktHdr.set(m_pktByteBuf);
                    m_client.m_pktPreLoginHdr = m_pktHdr;
                    break;
                }
            }
            
            // Drops this selector's registration before the channel is handed to the network
            // listener.
            SelectionKey selKey = sockChan.keyFor(selector);
            selKey.cancel();
            selector.close();
            // Success is judged by this read: all 7 header bytes arrived.
            if ( 7 != m_hdrIx) {
                return -1;
            } else {
                return 0;
            }
        }
        catch(Exception e) {
            Debug.out.println("HID_HDR_RDR " + e);
        }
        return -1;
    }
}
