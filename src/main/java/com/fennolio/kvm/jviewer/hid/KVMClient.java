package com.fennolio.kvm.jviewer.hid;

import com.fennolio.iusb.FloppyRedir;
import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.communication.Client;
import com.fennolio.kvm.jviewer.communication.NWListener;
import com.fennolio.kvm.jviewer.communication.SSLWrapper;
import com.fennolio.kvm.jviewer.gui.JViewerApp;
import com.fennolio.kvm.jviewer.gui.LocaleStrings;
import com.fennolio.kvm.jviewer.kvmpkts.IVTPPktHdr;
import com.fennolio.kvm.jviewer.kvmpkts.USBMessage;
import com.fennolio.kvm.jviewer.video.JVVideo;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.swing.JOptionPane;

/**
 * Client for one KVM session over two sockets: video (m_sockCh) and HID (m_HIDsockCh). Each socket
 * has its own reader state machine, and the readers move it on through setState and setHIDState.
 */
public class KVMClient extends Client {


    /**
     * Set once an unexpected HID packet arrives. It stops onHIDReadEvent from draining further
     * decrypted bytes. No shown code clears it.
     */
    public boolean hid_invalid_flag = false;
	
	JViewerApp app;

    public static final int MAX_SCREEN_WIDTH = 1500;
    public static final int MAX_SCREEN_HEIGHT = 1500;
    public static final int MAX_FRAGMENT_SIZE = 4500000;

    // PreLogin Pkt - Approval or Denial packet
    public IVTPPktHdr m_pktPreLoginHdr = null;

    public IVTPPktHdr m_pktHdr;
    public IVTPPktHdr m_HIDpktHdr;
    
    public short m_fragNum;
   
    public ByteBuffer m_ctrlMsg;
    public ByteBuffer m_HIDctrlMsg;
    
    private HeaderReader m_hdrReader;
    private FragNumReader m_fragNumReader;
    private FragReader m_fragReader;
    private CtrlReader m_ctrlReader;
    private HIDHeaderReader m_HIDhdrReader;
    private HIDCtrlReader m_HIDctrlReader;
    private KVMReader m_reader;
    private KVMReader m_HIDreader;
    
    private JVVideo     m_vidClnt;
    private NWListener  m_NWListener;
    private volatile Thread     m_NWThread;
    private boolean     m_redirection       = false;

    public static final int INVALID_SESSION = 0;
    public static final int VALID_SESSION = 0;
    public static final int STOP_SESSION_IMMEDIATE = 2;
    public static final int INVALID_VIDEO_SESSION_TOKEN = 3;
    public static final int INVALID_CDROM_SESSION_TOKEN = 4;
    public static final int INVALID_FLOPPY_SESSION_TOKEN = 5;

    private boolean m_bUseSSL = false;
    private boolean m_bHIDUseSSL = true;

    /**
     * Only numbers the invalid-HID log lines. It is static, so the count is shared by all
     * instances.
     */
    static int count = 0;


    /**
     * Creates a new instance of KVMClient
     */
    public KVMClient(byte[] ipaddr, int port, int sock_timeo,
                     JVVideo vidClnt, boolean bUseSSL, JViewerApp mainApp)
    {
	super(ipaddr, port, sock_timeo);
	app = mainApp;
        m_vidClnt = vidClnt;
	m_hdrReader = new HeaderReader(this);
        m_fragNumReader = new FragNumReader(this);
	m_fragReader = new FragReader(this);
        m_ctrlReader = new CtrlReader(this);

	m_HIDhdrReader = new HIDHeaderReader(this);
        m_HIDctrlReader = new HIDCtrlReader(this);
	m_bUseSSL = bUseSSL;
        // Both sockets start parsing at a packet header; stopRedirection puts them back here.
        m_reader = m_hdrReader;
        m_HIDreader = m_HIDhdrReader;
        // A null wrapper means plain channel reads. The wrappers are only created in
        // startRedirection.
        ssl_wrapper = null;
        HIDssl_wrapper = null;
    }
    
    
    /**
     * Override the JVAppt OnReadEvent. 
     * Uses a Java Reader to read.
     */

    public void onReadEvent() {

        // One SSL read may hold several packets or part of one. Refill only when the decrypted
        // buffer is empty, then keep calling the current reader until it is drained. The reader
        // may be swapped between iterations. A nonzero read() result returns without parsing.
        if( null != ssl_wrapper) {
            if( 0 == ssl_wrapper.GetBytesRemaining()) {
                try {
                    ssl_wrapper.resetReadBuffer();
                    if(0 != ssl_wrapper.read()) {
                        return;
                    }
                }
                catch(IOException e){
                    Debug.out.println("Error while doing ssl_wrapper read\n" + e);
                }
            }

            while(  0 < ssl_wrapper.GetBytesRemaining() )
            {
                m_reader.read(m_sockCh, ssl_wrapper );
            }

        } else {
            m_reader.read(m_sockCh, null);
        }
    }
    
    
   
    
    
    
    /**
     * Override the JVAppt OnReadEvent. 
     * Uses a Java Reader to read.
     */

    public void onHIDReadEvent() {

        if( null != HIDssl_wrapper) {
            if( 0 == HIDssl_wrapper.GetBytesRemaining()) {
                try {
                    HIDssl_wrapper.resetReadBuffer();
                    if(0 != HIDssl_wrapper.read()) {
                        return;
                    }
                }
                catch(IOException e){
                    Debug.out.println("Error while doing ssl_wrapper read\n" + e);
                }
            }

            // Also stops once hid_invalid_flag is set, leaving any remaining decrypted bytes
            // unread.
            while(  0 < HIDssl_wrapper.GetBytesRemaining() && !hid_invalid_flag )
            {
                m_HIDreader.read(m_HIDsockCh, HIDssl_wrapper );
            }

        } else {
        	// A null channel is only logged; the read is still attempted with it.
        	if (m_HIDsockCh == null)
        		Debug.out.println("m_HIDsockCh is null!!!!!");
        		
            m_HIDreader.read(m_HIDsockCh, null);
        }
    }

    public void setState(KVMReader reader) {
        m_reader = reader;
    }
    
    
    public void setHIDState(KVMReader reader){
    	m_HIDreader = reader;
    }
    
    public HeaderReader getHdrReader() {
        return m_hdrReader;
    }

    public HIDHeaderReader getHIDHdrReader() {
    return  m_HIDhdrReader;
    }
    
    public FragNumReader getFragNumReader() {
        return m_fragNumReader;
    }

    public FragReader getFragReader() {
        return m_fragReader;
    }

    public CtrlReader getCtrlReader() {
	return m_ctrlReader;
    }

    public HIDCtrlReader getHIDCtrlReader() {
    	return m_HIDctrlReader;}

    public void onNewFrame(ByteBuffer frame) {
        m_vidClnt.onNewFrame(frame);
    }

    public void onHIDPacket(){
    	// Only type 10 is handled. Any other type stops video and the session with status 0 and
    	// sets hid_invalid_flag.
    	switch(m_HIDpktHdr.type) {
    	case 10: // get mouse mode response
    		Debug.out.println("*** Get Mouse Mode Response");
    		// Flip so the byte the control reader wrote can be read back: the first payload byte
    		// is the mouse mode.
    		m_HIDctrlMsg.flip();
    		app.OnGetMouseMode(m_HIDpktHdr.status(), m_HIDctrlMsg.get());
    		break;
    	default:
    		short status = m_HIDpktHdr.status();
    		System.out.println("*** HID Invalid packet: Packet Type:" + m_HIDpktHdr.type + ", status = " + status + ",count = " + count++);
    		
    		app.OnVideoStopRedirection();
    		app.OnSessionStopCmd((short) 0);
    		hid_invalid_flag = true;
    		
    		break;
    	}
    }

    public void onControlMessage() 
    {
	switch(m_pktHdr.type) {

	case 8: // blank screen
            Debug.out.println("*** Blank screen");
	    m_vidClnt.onBlankScreen(m_pktHdr.status);
	    break;
	
	case 9: // stop session
            Debug.out.println("*** Stop session");
            app.OnVideoStopRedirection();
	    app.OnSessionStopCmd(m_pktHdr.status);
	    break;
	    
	case 31: // prelogin packet
	    Debug.out.println("PRELOGIN PACKET in control mesasge????");
	    break;

	case 33: // keep alive request
	    // The keep-alive reply goes out on the video socket; its result is ignored here.
	    send_KeepAlive_pkt();
	    break;	    
	    	    
	// Outside panel mode an unknown video packet ends the whole process.
	default:
            System.out.println("*** Video Invalid packet " +m_pktHdr.type);
            
            if(!app.isPanelMode())
            {
                System.exit(0);
            }
	    break;
	}
    }

    public boolean redirection() {
	return m_redirection;
    }
    
    /**
     * Order: video connect, optional SSL, video approval, HID connect, HID SSL, HID approval,
     * start listener, then send start or session token. Returns 0 on success or if already
     * redirecting, and -1 on failure. Most failures show a dialog and, outside panel mode, exit
     * the process.
     */
    public int startRedirection() {
        
        if(m_redirection) {
            return 0;
        }
	
	try {
	    // An IOException here is logged and setup stops.
	    if( -1 == connect())
	    {
		return -1;
	    }
	}
	catch(IOException e){
	    Debug.out.println("Failed to establish connection");
	    return -1;
	}
        Debug.out.println("Video socket connected");
        
        if( m_bUseSSL ){
            ssl_wrapper = new SSLWrapper(m_sockCh);
            try {
                String err_msg = ssl_wrapper.initSSL();
                if( null != err_msg)
                {
                    app.OnVideoStopRedirection();
                    JOptionPane.showMessageDialog(app.getRCView(),
                                                  err_msg,
                                                  LocaleStrings.GetString("A_1_GLOBAL"),
                                                  JOptionPane.ERROR_MESSAGE);
                    if(!app.isPanelMode())
                    {
                        System.exit(0);
                    }

                    return -1;
                }
            }
            catch(IOException e){
                app.OnVideoStopRedirection();
                JOptionPane.showMessageDialog(app.getRCView(),
                                              LocaleStrings.GetString("2_1_KVMCLIENT"),
                                              LocaleStrings.GetString("A_1_GLOBAL"),
                                              JOptionPane.ERROR_MESSAGE);
                if(!app.isPanelMode())
                {
                    System.exit(0);
                }
                return -1;
            }	    
        }
	
        // One reader serves both sockets; initialize() resets its index before each header.
        PreLoginPktReader preloginReader = new  PreLoginPktReader(this);
        preloginReader.initialize();

        if( 0 != preloginReader.readPreLoginPkt(m_sockCh, ssl_wrapper))
        {
            app.OnVideoStopRedirection();
            JOptionPane.showMessageDialog(app.getRCView(),
                                          LocaleStrings.GetString("2_2_KVMCLIENT"),
                                          LocaleStrings.GetString("A_1_GLOBAL"),
                                          JOptionPane.ERROR_MESSAGE);
            if(!app.isPanelMode())
            {
                System.exit(0);
            }
            return -1;
        }

        if( m_pktPreLoginHdr.status != KVMClient.VALID_SESSION)
        {
            app.OnVideoStopRedirection();
            // Status 1 gets its own message (2_3); any other non-valid status gets 2_4.
            if ( m_pktPreLoginHdr.status == 1)  
            {
                JOptionPane.showMessageDialog(app.getRCView(), 
                        LocaleStrings.GetString("2_3_KVMCLIENT"),
                        LocaleStrings.GetString("A_1_GLOBAL"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(app.getRCView(), 
                        LocaleStrings.GetString("2_4_KVMCLIENT"),
                        LocaleStrings.GetString("A_1_GLOBAL"),
                        JOptionPane.ERROR_MESSAGE);
                
            }

            if(!app.isPanelMode())
            {
                System.exit(0);
            }
            return -1;
        } 
        
        Debug.out.println("Video socket approval received");
        
        try {
            if( -1 == HIDconnect())
            {
                // close the video socket connection. Can't do without hid socket !!!
                m_sockCh.close();
                return -1;
            }
        }
        catch(IOException e){
            Debug.out.println("Failed to establish connection");
            return -1;
        }
        Debug.out.println("HID socket connected");
        
        
        // m_bHIDUseSSL starts true and shown code never changes it, so the HID socket is always
        // wrapped, whatever bUseSSL says.
        if( m_bHIDUseSSL ){
            HIDssl_wrapper = new SSLWrapper(m_HIDsockCh);
            try {
                String err_msg = HIDssl_wrapper.initSSL();
                if( null != err_msg)
                {
                    app.OnVideoStopRedirection();
                    JOptionPane.showMessageDialog(app.getRCView(),
                                                  err_msg,
                                                  LocaleStrings.GetString("A_1_GLOBAL"),
                                                  JOptionPane.ERROR_MESSAGE);
                    if(!app.isPanelMode())
                    {
                        System.exit(0);
                    }

                    return -1;
                }
            }
            catch(IOException e){
                app.OnVideoStopRedirection();
                JOptionPane.showMessageDialog(app.getRCView(),
                                              LocaleStrings.GetString("2_5_KVMCLIENT"),
                                              LocaleStrings.GetString("A_1_GLOBAL"),
                                              JOptionPane.ERROR_MESSAGE);
                if(!app.isPanelMode())
                {
                    System.exit(0);
                }
                return -1;
            }         
            
            
        }
        
        Debug.out.println("Waiting for HID approval packet");
        
        preloginReader.initialize();
        if( 0 != preloginReader.readPreLoginPkt(m_HIDsockCh, HIDssl_wrapper))
        {
            app.OnVideoStopRedirection();
            JOptionPane.showMessageDialog(app.getRCView(),
                                          LocaleStrings.GetString("2_6_KVMCLIENT"),
                                          LocaleStrings.GetString("A_1_GLOBAL"),
                                          JOptionPane.ERROR_MESSAGE);
            if(!app.isPanelMode())
            {
                System.exit(0);
            }
            return -1;
        }
        Debug.out.println("Checking HID approval status");
        
        // The reader overwrites the same header object in place, so this reads the HID approval
        // fields when the HID read completed.
        if( m_pktPreLoginHdr.status != KVMClient.VALID_SESSION)
        {
            app.OnVideoStopRedirection();
            if ( m_pktPreLoginHdr.status == 1)  
            {
                JOptionPane.showMessageDialog(app.getRCView(), 
                        LocaleStrings.GetString("2_3_KVMCLIENT"),
                        LocaleStrings.GetString("A_1_GLOBAL"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(app.getRCView(), 
                        LocaleStrings.GetString("2_4_KVMCLIENT"),
                        LocaleStrings.GetString("A_1_GLOBAL"),
                        JOptionPane.ERROR_MESSAGE);
                
            }
            if(!app.isPanelMode())
            {
                System.exit(0);
            }
            return -1;
        }
        
        Debug.out.println("HID approval received successfully");

	// Starting Video NWListener without waiting for VideoStartRedirection
        m_NWListener = new NWListener();
        if( -1 == m_NWListener.addChannels(this))
        {
            return -1;
        }
        
        m_NWThread = new Thread(m_NWListener,"listener");
        m_NWListener.startListener();
        m_NWThread.start();

        String sessionToken = new String("zyxwvutsr02938");
        
        
        // In debug mode a type-2 header with no payload replaces the session token.
        if( Debug.out.isInDebugMode() ) {

            IVTPPktHdr startredir = 
                new IVTPPktHdr((byte)2, 0, (short)0);

            if( startredir.size() !=  sendMessage(startredir.array(), startredir.size()))
            {
                Debug.out.println("Failed to send Start Redirection message");
                return -1;
            }
            OnValidVideoSession();
        }
        else {
            // session token packet, 99 bytes of payload
            IVTPPktHdr sessiontoken = new IVTPPktHdr((byte)12, 
                                                     99, (short)0);
            sessionToken = app.getSessionToken();
            if (sessionToken == null) { OnValidVideoSession(); stopRedirection(); return -1; }
            // Payload layout is one zero byte, the token bytes, then zero padding to 99 bytes. For
            // example, a 32-byte token gives 1 + 32 + 66 padding = 99. A token over 98 bytes
            // overflows the buffer and throws BufferOverflowException. getBytes uses the platform
            // default charset.
            ByteBuffer buf = 
                ByteBuffer.allocate(sessiontoken.size() + 
                                    99);
            
            buf.position(0);
            buf.put(sessiontoken.array()); // Header

            buf.put((byte)0);
            buf.put(sessionToken.getBytes());
            for(int pad = buf.position(); 
                pad < buf.limit(); pad++)
            {
                buf.put((byte)0);
            }
            
            buf.position(0);
            byte[] pktBytes = new byte[buf.limit()];
            
            
            buf.get(pktBytes);
            
            if( pktBytes.length != sendMessage(pktBytes, pktBytes.length ))
            {
                Debug.out.println("Failed to send Session token to the card");
                return -1;
            }

            OnValidVideoSession();
        }
        return 0;
    }
    
    /**
     * sendKMMessage only sends while this flag is set.
     */
    public int OnValidVideoSession() {
        
        m_redirection = true;        
        return 0;
    }
    
    /**
     * Readers go back to header state so a later session starts parsing at a packet boundary.
     */
    public void stopRedirection() {

        if(!m_redirection) {
            return ;
        }

        // Channels leave the listener before close(), and the listener is destroyed after.
        m_NWListener.removeChannels(this);
        close();
        m_NWListener.destroyListener();
        m_redirection = false;
        m_vidClnt.reset();
        m_reader = m_hdrReader;
        m_reader.initialize();
        
        m_HIDreader = m_HIDhdrReader;
        m_HIDreader.initialize();
    }
    
    /**
     * Reports are dropped while not redirecting. It always returns 0; the send result is ignored.
     */
    public int sendKMMessage(USBMessage report) {

        if(m_redirection)
        {
            byte[] reportBytes = report.report();
            sendHIDMessage(reportBytes, reportBytes.length);
        }
        return 0;
    }
    
    /**
     * Sent on the HID socket with a 2-byte payload: client id, then the keyboard LED status read
     * through FloppyRedir.
     */
    public int send_keybd_led_sync_pkt(byte kvm_client_id)
    {

        
        FloppyRedir fd_redir = new FloppyRedir(true, app); 
        byte keybd_status = (byte) fd_redir.ReadKeybdLEDStatus( );

        IVTPPktHdr kb_led_req = 
            new IVTPPktHdr((byte)15, 
                            2,
                            (short)0);
        
        
        ByteBuffer buf = 
            
            ByteBuffer.allocate(kb_led_req.size() + 
                                kb_led_req.pktSize());
        
        buf.position(0);
        buf.put(kb_led_req.array()); // Header
        buf.put(kvm_client_id);
        buf.put((byte)keybd_status);

        buf.position(0);
        byte[] pktBytes = new byte[buf.limit()];        
        
        buf.get(pktBytes);

        if( pktBytes.length != sendHIDMessage(pktBytes, pktBytes.length ))
        {
            Debug.out.println("Failed to send LED status packet to the card");
            return -1;
        }
        
        return 0;
    }

    /**
     * Sent on the video socket with a 1-byte payload holding modecmd.
     */
    public int send_color_mode_pkt(byte modecmd) {

        IVTPPktHdr mode_pkt = 
            new IVTPPktHdr((byte)11, 
                            1,
                            (short)0);
            

        ByteBuffer buf = 
            ByteBuffer.allocate(mode_pkt.size() + 
                                mode_pkt.pktSize());
            
        buf.position(0);
        buf.put(mode_pkt.array()); // Header

        buf.put((byte)modecmd);
            

        buf.position(0);
        byte[] pktBytes = new byte[buf.limit()];
            
            
        buf.get(pktBytes);
            
        if( pktBytes.length != sendMessage(pktBytes, pktBytes.length ))
        {
            Debug.out.println("Failed to send color mode packet to the card");
            return -1;
        }
        return 0;
    }

    /**
     * Returns 1 on a short send, not -1 like the other senders.
     */
    public int sendPauseVideo() {

        IVTPPktHdr pauseVideo = new IVTPPktHdr(
                (byte)6, 0, (short)0);
        
        if( pauseVideo.size() != sendMessage(pauseVideo.array(),
                                             pauseVideo.size()))
        {
            return 1;
        }
        return 0;
    }

    public int sendResumeVideo() {
            
        IVTPPktHdr resumeVideo = new IVTPPktHdr(
                (byte)7, 0, (short)0);
        
        if( resumeVideo.size() != sendMessage(resumeVideo.array(),
                                              resumeVideo.size()))
        {
            return 1;
        }
        return 0;
    }
    
    public int sendRefreshVideo() {

        IVTPPktHdr refreshVideo = new IVTPPktHdr(
                (byte)5, 0, (short)0);
        
        if( refreshVideo.size() != sendMessage(refreshVideo.array(),
                                               refreshVideo.size()))
        {
            return 1;
        }
        return 0;
    }

    /**
     * Only counts bytes already decrypted; without SSL this is always false.
     */
    public boolean IsVideoDataAvailable() {
        
        if( null != ssl_wrapper) {
            if(0 < ssl_wrapper.GetBytesRemaining())
            {
                return true;
            }
        }
        return false;
    }

    public boolean IsHIDDataAvailable() {
        
        if( null != HIDssl_wrapper) {
            if(0 < HIDssl_wrapper.GetBytesRemaining())
            {
                return true;
            }
        }
        return false;
    }
    
	 /**
	  * Keep-alive reply: a type-34 header with no payload, so the buffer holds just the header.
	  */
	 public int send_KeepAlive_pkt() {

		 IVTPPktHdr refreshVideo = new IVTPPktHdr((byte)34, 0, (short) 0);
			 
		 ByteBuffer buf = ByteBuffer.allocate(refreshVideo.size() + refreshVideo.pktSize());
             
		 buf.position(0);
		 buf.put(refreshVideo.array()); 
         buf.position(0);
         byte[] pktBytes = new byte[buf.limit()];
         buf.get(pktBytes);
         
         if (pktBytes.length != sendMessage(pktBytes,
                                            pktBytes.length))
         {
             Debug.out.println("Failed to Keep Alive packet to the card");
             return -1;
         }
         return 0;
     	}


}
