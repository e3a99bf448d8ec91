/*
 * Holds the three fields of the 7-byte redirection packet header and converts them in both
 * directions: set reads them from a received buffer, and array writes them into a private reusable
 * buffer. The class also gathers the packet-type, close-status, authentication-size and
 * capture-flag constants used alongside the header. The setters do no checking, so whatever values
 * the public fields hold are written out unchanged by array.
 */
package com.fennolio.kvm.jviewer.kvmpkts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * IVTPPktHdr is the header of the packets transmitted between
 * the Redirection Server and the adviser. The format of the header is
 *
 * 1 byte type
 * 4 bytes packet size
 * 2 bytes status
 * 
 * All fields are little endian.
 */
public  class IVTPPktHdr {	
	/**
	 * This is the sum of the wire fields: 1 type byte + 4 size bytes + 2 status bytes = 7. m_buf
	 * is allocated at this size, so adding a field means changing it here and in both set and
	 * array.
	 */
	public static final int HDR_SIZE 			    	= 7;
	public static final int MAX_AVICA_PARAMS        	= 8;
	public static final int MAX_USERNAME_LEN 	    	= 32;
	public static final int STD_DIGEST_LEN			  	= 16;
	public static final int MAX_CHALLENGE_LEN     	  	= 32;
		
	/* Pkt types */
	public static final byte ADVISER_LOGIN					    = 0x01;
	public static final byte DUMMY_LOGIN					    = 0x02;
	public static final byte ADVISER_VIDEO_FRAGMENT 		    = 0x03;
	public static final byte ADVISER_HID_PKT				    = 0x04;
	public static final byte ADVISER_REFRESH_VIDEO_SCREEN 	    = 0x05;
	public static final byte ADVISER_PAUSE_REDIRECTION		    = 0x06;
	public static final byte ADVISER_RESUME_REDIRECTION		    = 0x07;
	public static final byte ADVISER_BLANK_SCREEN			    = 0x08;
	public static final byte ADVISER_STOP_SESSION_IMMEDIATE     = 0x09;
	public static final byte ADVISER_GET_USB_MOUSE_MODE 		= 0x0A;
	public static final byte ADVISER_SET_COLOR_MODE			    = 0x0B;
	public static final byte ADVISER_USER_AUTH				    = 0x0C;
	public static final byte ADVISER_SESS_REQ				    = 0x0D;										
	public static final byte ADVISER_SESS_APPROVAL   		    = 0x0E;
	public static final byte ADVISER_SYNC_KEYBD_LED  		    = 0x0F;
	public static final byte ADVISER_WEB_SESSION  			    = 0x20;
	public static final byte ADVISER_KEEPALIVE_REQ	     	    = 0x21;	  
	public static final byte ADVISER_KEEPALIVE_RES	     	    = 0x22;
	
	public static final short STATUS_SESS_CLOSE_UNKNOWN              	 = 0x0000;	// Session closed for unknown reason
	public static final short STATUS_SESS_CLOSE_MAX_SESS_REACHED      	 = 0x0001;	// Max session reached
	public static final short STATUS_SESS_CLOSE_CONF_FILE_CHANGED     	 = 0x0002;	// Server configuration file changed
	public static final short STATUS_SESS_CLOSE_WRONG_PORT            	 = 0x0003;	// Incorrect port_no 
	public static final short STATUS_SESS_CLOSE_REDIR_DISABLED        	 = 0x0004;	// Server redirection disabled
	public static final short STATUS_SESS_CLOSE_AUTH_FAILED    		 	 = 0x0005;	// User authentication failed
	public static final short STATUS_SESS_CLOSE_PERM_DENIED		 		 = 0x0006;  // User privilage changed
	public static final short STATUS_SESS_WEB_LOGOUT			 		 = 0x0007;  // logged out from web session
	
	
	public static final byte AUTH_SESSION_TOKEN = 0;
	/**
	 * These are byte constants, so any new size here must stay at 127 or below to compile without
	 * a cast.
	 */
	public static final byte AUTH_SESS_TOKEN_PKT_SIZE	= 18;	
	public static final byte AUTH_USER_PKT_SIZE	= 99;
	public static final byte AUTH_PKT_MAX_SIZE	= 99;
	
	public static final int ADVISER_CLIENT 	    		    			= 1;
	public static final int ADVISER_SERVER 	    		    			= 0;
		
	/**
	 * CAPTURE_EVEN_FRAME (0) and CAPTURE_ODD_FRAME (1) are the two values of the bit that
	 * CAPTURE_FRAME_BIT masks, while CAPTURE_CLEAR_BUFFER and INIT_QLZW each occupy a bit of their
	 * own.
	 */
	public static final short CAPTURE_FRAME_BIT						= 0x0001;
	public static final short CAPTURE_EVEN_FRAME 					= 0x0000;
	public static final short CAPTURE_ODD_FRAME 						= 0x0001;
	public static final short CAPTURE_CLEAR_BUFFER					= 0x0002;
	
	public static final short INIT_QLZW								= 0x0004;
	public static final short ENCRYPTION_ENABLED						= 0x00FF;
	
	public static final byte SESSION_TOKEN_LEN					=  16;
	public static final byte HASH_SIZE 							=  16;
	
	
	
	public byte 	type;		// type of adviser
	public int     pktSize;  	// the size of the adviser part of the packet
	public short 	status;   	// status of the packet reception
	/**
	 * Scratch buffer reused by every array() call; it is little-endian to match the wire format.
	 */
	private ByteBuffer		m_buf;

	public IVTPPktHdr() {
		this((byte)0, 0, (short)0);
	}
	public IVTPPktHdr(byte type, int size, short status) {
		this.type    = type;
		this.pktSize = size;
		this.status  = status;
		m_buf = ByteBuffer.wrap(new byte[HDR_SIZE]);
		m_buf.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public void set(ByteBuffer b) {
		// The order change persists on the caller's buffer after this method returns.
		b.order(ByteOrder.LITTLE_ENDIAN);

		// flip sets the limit to the current position and the position to 0, so the caller must
		// pass a buffer just filled with at least 7 header bytes and not yet flipped; with fewer
		// bytes the reads throw BufferUnderflowException.
		b.flip();

		this.type = b.get();
		this.pktSize  = b.getInt();
		this.status   = b.getShort();
	}
	public void setSize(int size) {
		pktSize = size;
	}
	
	public void setStatus(short status) {
		this.status = status;
	}
    
	public byte type() { return type;}
	public int  pktSize() { return pktSize;}
	public short status() { return status;}
	public int size() { return HDR_SIZE;}
	
	
	public byte[] array() {
		// Each call leaves the position at 7, so without this reset the next put would overflow
		// the 7-byte buffer.
		m_buf.position(0);	// necessary
		m_buf.put(type);
		m_buf.putInt(pktSize);
		m_buf.putShort(status);
		// This is the buffer's backing array itself, so every call returns the same array and a
		// later call overwrites bytes a caller may still hold.
		return m_buf.array();
	}

}
