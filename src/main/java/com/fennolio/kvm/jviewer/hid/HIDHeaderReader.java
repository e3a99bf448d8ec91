package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;
import com.fennolio.kvm.jviewer.gui.LocaleStrings;
import com.fennolio.kvm.jviewer.kvmpkts.IVTPPktHdr;

import java.nio.channels.SocketChannel;

///////////////////////////////////////////////////////////////////
/**
   HID Header Reader
*/
//////////////////////////////////////////////////////////////////
public class HIDHeaderReader implements KVMReader
{
  private KVMClient          m_client;
  private byte               m_hdrBuf[];
  private java.nio.ByteBuffer m_hdrByteBuf;
  private IVTPPktHdr         m_pktHdr;
  private int                m_hdrIx;

    //----------------------------------------------------------
    /**
    Constructs the HIDHeaderReader
    @param client - an instance of the KVMClient
    */
    //----------------------------------------------------------
  public HIDHeaderReader (KVMClient client)
  {
    this.m_client   = client;
    // The header is a fixed seven bytes. The wrapped buffer stops each read at that length.
    this.m_hdrBuf  = new byte[7];
    this.m_hdrByteBuf = java.nio.ByteBuffer.wrap( m_hdrBuf );
    this.m_pktHdr   = new IVTPPktHdr();
    this.m_hdrIx   = 0;
  } 


  //----------------------------------------------------------
  /**
     initialize
  */
  //----------------------------------------------------------
  public void initialize()
  {
      m_hdrIx = 0;
      m_hdrByteBuf.clear();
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
  public int read( SocketChannel socketChannel, SSLWrapper sslWrapper )
  {
    try
    {
      if(sslWrapper != null)
        m_hdrIx += sslWrapper.GetBytes( m_hdrByteBuf );
      else
      {
        int nRead = socketChannel.read(this.m_hdrByteBuf);
        if(nRead < 0)
          return -1;
        m_hdrIx += nRead;
      }
    
      // A header can arrive in pieces over several calls. Nothing is parsed until all seven bytes
      // are in.
      if(7 <= m_hdrIx)   // all hdr read
      {
        m_pktHdr.set( this.m_hdrByteBuf );
        // This must be stored before the control reader's initialize, which sizes its buffer from
        // m_HIDpktHdr.pktSize. The same header object is reused, so its fields change with the
        // next packet.
        m_client.m_HIDpktHdr = m_pktHdr;

        if(m_pktHdr.pktSize > 0)         // has body
        {
          KVMReader ctrlRdr = m_client.getHIDCtrlReader();
          ctrlRdr.initialize();
          m_client.setHIDState( ctrlRdr );
        }
        else                            // no body, handle packet
        {
          // A zero-length packet is handled at once, and the header reader rearms itself for the
          // next one.
          m_client.onHIDPacket();

          KVMReader hdrReader = m_client.getHIDHdrReader();
          hdrReader.initialize();
          m_client.setHIDState( hdrReader );
        }
      } // if read 7
    }
    catch (Exception e)
    {
      Debug.out.println("HID_HDR_RDR " + e);
      // Any read or parse failure shows a modal error dialog before returning -1.
      javax.swing.JOptionPane.showMessageDialog( null,LocaleStrings.GetString("H_1_HR") ,LocaleStrings.GetString("A_1_GLOBAL"), javax.swing.JOptionPane.ERROR_MESSAGE );
      return  -1;
    }

    return 0;
  } //read ()
}
