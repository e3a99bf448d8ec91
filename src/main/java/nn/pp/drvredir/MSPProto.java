/*
 * Speaks the client side of a binary mass-storage protocol over a socket, serving a local drive or
 * image through DriveAccess to a remote host. initializeMSPConnection must run first: it opens the
 * socket, sends a 19-byte init string, exchanges 16-byte version strings, authenticates, then
 * sends a connection request, checking each answer. processProtocol then loops, reading one
 * message type byte at a time and answering the host's read, write and ping requests on the same
 * streams. All senders and handlers are synchronized on the instance, so medium-change requests
 * from another thread do not interleave with replies.
 */
package nn.pp.drvredir;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.text.MessageFormat;

import nn.pp.rc.ErlaConnector;
import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

/**
 * Implementation of the MSP protocol used by Drive Redirection.
 */
class MSPProto extends ErlaConnector {

  /**
   * Sent first and zero-padded to 19 bytes by sendClientInit: 11 characters plus 8 zero bytes.
   */
  static final String protoInitMsg = "e-RIC MSP P";
 
  /**
   * Always sent as the client version after the server's is read, whatever the server announced;
   * it is 16 bytes, the same length the server's string is read with.
   */
  static final String mspProtocolVersion = "e-RIC MSP 01.02\n";

  static final int MSP_TYPE_LOGIN=0;
  static final int MSP_TYPE_RQ_CONNECTION=1;
  static final int MSP_TYPE_SEND_DATA=2;
  static final int MSP_TYPE_QUIT_CONNECTION=3;
  static final int MSP_TYPE_PING=4;
  static final int MSP_TYPE_PONG=5;
  /**
   * Sent in place of a login when no username and password pair is configured; the host then
   * answers with a challenge.
   */
  static final int MSP_TYPE_SESSION_ID=6;

  static final int MSP_TYPE_RSP_CONNECTION=128;
  static final int MSP_TYPE_RQ_DATA=129;
  static final int MSP_TYPE_DATA_ACK=130;

  static final int MSP_QUIT_USER_CANCELLED = 0x0;
  static final int MSP_QUIT_DEVICE_CANCELLED = 0x1;

  static final int MSP_DATA_OKAY = 0x0;
  static final int MSP_DATA_ERROR = 0x1;
  static final int MSP_DATA_NO_CD = 0x2;
  static final int MSP_DATA_NOT_COMPLETE = 0x3;

  static final int MSP_CONNECTION_RESP_OKAY = 0x00;
  static final int MSP_CONNECTION_RESP_NOT_AVAILABLE = 0x01;
  static final int MSP_CONNECTION_RESP_ALREADY_CONNECTED = 0x02;
  static final int MSP_CONNECTION_RESP_ALREADY_IMAGE = 0x03;
  static final int MSP_CONNECTION_RESP_PROTOCOL_ERROR = 0x04;
  static final int MSP_CONNECTION_RESP_AUTH_FAILED = 0x05;
  static final int MSP_CONNECTION_RESP_NO_PERMISSION = 0x06;
  static final int MSP_CONNECTION_RESP_INTERNAL_ERROR = 0x07;
  static final int MSP_CONNECTION_RESP_NO_SUCH_MS_INDEX = 0x08;

  static final int MSP_DISC_TYPE_CDROM = 0;
  static final int MSP_DISC_TYPE_FLOPPY = 1;
  static final int MSP_DISC_TYPE_REMOVABLE = 2;
  static final int MSP_DISC_TYPE_SOLID = 3;
  static final int MSP_DISC_NONE = 255;
  

  RFBProfile profile;
  PrintStream logger;
  DriveAccess drvAccess;
  /**
   * True when the drive may be written; it is sent inverted as a read-only byte in the connection
   * request and gates writeCDSectors in processSendDataMessage.
   */
  boolean writeSupport;
  /**
   * Mass storage index, sent only in the protocol 1.2 form of the connection request.
   */
  int msIndex;

  private Socket sock;
  private DataInputStream is;
  private DataOutputStream os;

  private boolean connected = false;
  /**
   * Set by negotiateProtocolVersion when the server reports 01.02 or later; selects the connection
   * request layout.
   */
  private boolean supportProto_1_2 = false;

  MSPProto(RFBProfile prof, PrintStream logger, DriveAccess drvAccess, int msIndex) {
    super(prof, logger, "MSP");
    this.profile = prof;
    this.logger = logger;
    this.drvAccess = drvAccess;
    this.msIndex = msIndex;
  }

  static void debug(String s) {
  }

  /*
   * Initiates the mass storage protocol.
   * 
   * writeSupport: Specifies whether the drive that is communicated over is
   * writeable.
   */
  

  void initializeMSPConnection(boolean writeSup) 
    throws Exception {
    
    this.writeSupport = writeSup;

    // Order matters: each step reads or writes the next part of the handshake on the same stream,
    // and each processResponse call throws an IOException describing a refusal.
    connectNetwork();

    sendClientInit();
      
    negotiateProtocolVersion();

    // Only a full username and password pair selects plain login; otherwise the challenge-response
    // session id path is used.
    if (profile.username != null && profile.password != null) {
      sendLogin(profile.username, profile.password);
    } else {
      sendAuth();
    }

    processResponse();

    sendConnectionRequest(false);

    processResponse();
    
  }

  /**
   * Does nothing when already closed; the quit message is best effort and its failure is ignored
   * so the socket is still closed.
   */
  void closeConnection(boolean sendQuitMessage) {
    if (!connected) return;
    if (sendQuitMessage) {
      try { sendQuitMessage(MSP_QUIT_USER_CANCELLED); } catch (Exception realok) { }
    }
    disconnectNetwork();
    connected = false;
  }

  void processProtocol() throws IOException {
    if (!connected) {
      throw new IOException("Cannot process protocol, not connected.");
    }
    // Each pass reads one type byte and lets the handler consume the rest of that message; the
    // loop ends when connected turns false or a handler throws, and a quit message always throws.
    while (connected) {
	
      int type = is.readByte() & 0xff;
	
      switch (type) {			
      case MSP_TYPE_PING:
	processPingMessage();
	break;			  
      case MSP_TYPE_PONG:
	processPongMessage();
	break;
      case MSP_TYPE_QUIT_CONNECTION:
	processQuitMessage();
	break;
      case MSP_TYPE_RQ_DATA:
	processDataRequestMessage();
	break;
      case MSP_TYPE_SEND_DATA:
	processSendDataMessage();
	break;
      default:
	debug("Unknown MSP message received: "+Integer.toHexString(type));
	throw new IOException("Unknown protocol message received.");
      }
    }
  }

  /**
   * Reports an empty drive by sending a connection request with drive type MSP_DISC_NONE (255).
   */
  void sendMediumRemoval() throws IOException {
    sendConnectionRequest(true);
  }

  /**
   * Re-sends the connection request with the current drive type, sector size and sector count.
   */
  void sendMediumChange() throws IOException {
    sendConnectionRequest(false);
  }
  
  
  private void connectNetwork() throws IOException {

    logger.println("Connecting Drive Redirection to "+profile.remoteHost);

    // if NoSSL has not been selected, first try SSL.
    if (profile.sslRequired || ! profile.noTrialAndError) {
      sock = connectSSL(profile.remoteHost, profile.sslPort);
    }
	
    // A plain connection is tried only when SSL is not required and no socket exists yet; the
    // proxy is the last fallback under the same rule.
    if (sock == null && ! profile.sslRequired) {
      sock = connect(profile.remoteHost, profile.primaryPort);
    }

    if (sock == null && ! profile.sslRequired && profile.useProxy) {
      sock = connectProxy(profile.proxyHost, profile.proxyPort,
			  profile.remoteHost, profile.primaryPort);
    }	
	
    if (sock == null) {
      throw new IOException(sockerr + " (" + T.__("no connect options left") + ")");
    }

    connected = true;

    // Reads go through a 32768-byte buffer; writes go directly to the socket stream.
    os = new DataOutputStream(sock.getOutputStream());
    is = new DataInputStream(new BufferedInputStream(sock.getInputStream(), 32768));

  }

  private void disconnectNetwork() {
    try {
      sock.close();
    } catch (IOException ioe) {
      ioe.printStackTrace(logger);
    }
  }

  private synchronized void sendClientInit() throws IOException {

    // Send the protocol string
    debug("Sending Client initialization message.");
    os.write(protoInitMsg.getBytes());
    
    // Pad the string up to 19 bytes with zeros
    int l = protoInitMsg.length();
    for (int i = l; i < 19; i++)
      os.write(0);
  
  }

  private synchronized void negotiateProtocolVersion() throws IOException { 
    debug("Reading server version message.");
    byte[] b = new byte[16];

    // response is: "e-RIC MSP xx.xx\n" as ASCII
    is.readFully(b);

    // check if we got a valid string
    if (b[0] != 'e' || b[1] != '-' || b[2] != 'R' || b[3]  != 'I' || b[4] != 'C' ||
	b[5] !=  ' ' || b[6] != 'M' || b[7] != 'S' || b[8] !=  'P' || b[9] != ' ' ||
	 b[10] < '0' || b[10] > '9' || b[11] < '0' || b[11] > '9' || b[12] != '.' ||
	 b[13] < '0' || b[13] > '9' || b[14] < '0' || b[14] > '9' || b[15]  != '\n')

      throw new IOException(MessageFormat.format(T.__("Host {0} hasn't a valid server version"), profile.remoteHost));

    // Re-compute it to a number
    int serverMajor = (b[10]-'0')*10 + (b[11] - '0');
    int serverMinor = (b[13]-'0')*10 + (b[14] - '0');

    debug("MSP server supports protocol version "+serverMajor+"."+serverMinor+".");
      
    // Example: "e-RIC MSP 01.02\n" gives major 1 and minor 2, so version is 1*1000+2 = 1002 and
    // the 1.2 layout is used; 01.01 gives 1001 and the older layout.
    int version = serverMajor * 1000 + serverMinor;

    if (version >= 1002) {
      supportProto_1_2 = true;
    }
    
    // For now, use 01.02.
    debug("Sending Client version message.");
    os.write(mspProtocolVersion.getBytes());
  }

  private synchronized void sendLogin(String user, String pass) throws IOException {
    // Send login
    debug("Logging in. Username: "+user);
    os.writeByte(MSP_TYPE_LOGIN);
    os.writeByte(0); // reserved
    byte[] userBytes = user.getBytes();
    byte[] passBytes = pass.getBytes();
    // Lengths are unsigned 16-bit counts of the bytes in the platform default charset, followed by
    // the raw bytes with no terminator.
    os.writeShort(userBytes.length & 0xffff);
    os.writeShort(passBytes.length & 0xffff);
    os.write(userBytes, 0, userBytes.length);
    os.write(passBytes, 0, passBytes.length);    
  }

  private synchronized void sendAuth() throws Exception {
    debug("Sending session id.");
    os.writeByte(MSP_TYPE_SESSION_ID);

    // The challenge message is 73 bytes, a 9-byte prefix then the 64-byte challenge copied out
    // below; the reply is 41 bytes, the 9 ASCII bytes of "MSP RESP=" leaving 32 bytes from index 9
    // for getChallengeResponse.
    byte[] challenge_msg = new byte[73];
    byte[] challenge = new byte[64];
    byte[] response = new byte[41];
  
    debug("1");
    // read challenge
    is.readFully(challenge_msg);
    // copy only challenge value
    System.arraycopy(challenge_msg, 9, challenge, 0, challenge.length);
    
    // calc response
    System.arraycopy("MSP RESP=".getBytes("ISO-8859-1"), 0, response, 0, 9);
    getChallengeResponse(challenge, response, 9);

    os.write(response);
    os.flush();

 }
  
  private synchronized void processResponse() throws IOException {
	debug("Processing connection response message.");

	// The response is three single bytes: reserved, ack and reason. Success needs a nonzero ack
	// and reason 0; ack 0 with reason 0, or end of stream where read returns -1, reaches the
	// default branch.
	is.read(); // reserved.
	int ack  = is.read();
	int reason = is.read();
	

	debug("Got connection response, ack = "+ack+", reason = "+reason);
	if (ack != 0 && reason == 0) {
		debug("Successfully logged in.");
	} else {
		switch (reason) {
		case MSP_CONNECTION_RESP_NOT_AVAILABLE:
			throw new IOException("Drive Redirection not available.");
		case MSP_CONNECTION_RESP_ALREADY_CONNECTED:
			throw new IOException("There is already a Drive Reconnection active on this device.");
		case MSP_CONNECTION_RESP_ALREADY_IMAGE:
			throw new IOException("Another virtual image is already set on this device.");
		case MSP_CONNECTION_RESP_AUTH_FAILED:
			throw new IOException("Authentication failed.");
		case MSP_CONNECTION_RESP_NO_PERMISSION:
			throw new IOException("You are not allowed to establish Drive Redirection.");
		case MSP_CONNECTION_RESP_NO_SUCH_MS_INDEX:
			throw new IOException("Mass storage index not available.");
		default:
			throw new IOException("Other response error: "+reason);
		}
	}
  }

  private synchronized void sendConnectionRequest(boolean noMedium) throws IOException {
	
	  int driveType;

	  if (noMedium) {
		  driveType = MSP_DISC_NONE; // no disc
	  } else {
		  driveType = drvAccess.getMSPDriveType();
	  }

	  // Both layouts are 12 bytes; 1.2 puts msIndex in the second byte and shrinks the reserved
	  // short to one byte after the drive type. The read-only byte is 0 for writeable and 1
	  // otherwise.
	  if (supportProto_1_2) {
		  os.write(MSP_TYPE_RQ_CONNECTION);
		  os.write(this.msIndex);
		  os.write(0); // reserved1
		  os.write(writeSupport ? 0 : 1);
		  os.write(driveType);
		  os.write(0);  // reserved2
		  os.writeShort(drvAccess.getSectorSize() & 0xffff);
		  os.writeInt(drvAccess.getSectorNo() & 0xffffffff);
	  } else {
		  os.write(MSP_TYPE_RQ_CONNECTION);
		  os.write(0);  // reserved1
		  os.write(writeSupport ? 0 : 1);
		  os.write(driveType);
		  os.writeShort(drvAccess.getSectorSize() & 0xffff);
		  os.writeShort(0); // reserved2
		  os.writeInt(drvAccess.getSectorNo() & 0xffffffff);
	  }
	
  }

  private String getQuitReason(int reason) {
      switch (reason) {
      case MSP_QUIT_USER_CANCELLED:
	  return "User cancelled connection";
      case MSP_QUIT_DEVICE_CANCELLED:
	  return "Device cancelled connection";
      default:
	  return "Unknown quit reason";
      }
  }

  private synchronized void sendQuitMessage(int reason) throws IOException {
    debug("Sending quit message, reason = "+getQuitReason(reason)+" ("+reason+")");
    os.write(MSP_TYPE_QUIT_CONNECTION);
    os.write(reason & 0xff);
  }

  private synchronized void processPingMessage() throws IOException {
    debug("Got ping message, sending pong.");
    os.write(MSP_TYPE_PONG);
  }

  private synchronized void processPongMessage() throws IOException {
    debug("Got pong message.");
  }

  private synchronized void processQuitMessage() throws IOException {
    int reason = is.readByte() & 0xff;
    debug("Got quit message, reason = "+getQuitReason(reason)+" ("+reason+")");
    // Go unconnected!
    throw new IOException(getQuitReason(reason));
  }

 private byte[] readbuf = null;
  private byte[] writebuf = null;

  /**
   * Buffers only grow and are reused across requests, so a smaller request reuses the larger
   * array.
   */
  private void checkReadBufSize(int newSize) {
	  if (readbuf == null || readbuf.length < newSize) {
		  readbuf = new byte[newSize];
	  }
  }
  
  private void checkWriteBufSize(int newSize) {
	  if (writebuf == null || writebuf.length < newSize) {
		  writebuf = new byte[newSize];
	  }
  }
  

  private synchronized void processDataRequestMessage() throws IOException {
    debug("Reading data request message.");
	
    int sectorSize = drvAccess.getSectorSize();
    is.read(); // reserved
    // Count is an unsigned 16-bit sector count and startsec an unsigned 32-bit sector number,
    // widened to long so values above 2^31 stay positive.
    int count = is.readShort() & 0xffff;
    long startsec = is.readInt() & 0xffffffffL;

    debug("Requested "+count+" sectors beginning from "+startsec);
	
    int code = MSP_DATA_OKAY;

    // Example: 16 sectors of 2048 bytes need a 32768-byte buffer. A failure here or in the drive
    // read turns the reply into an error code with zero count, zero sector size and no payload.
    try {
      checkReadBufSize(count*sectorSize);
    } catch(Exception e) {
      code = MSP_DATA_ERROR;
      logger.println("Could not incerase read buffer.");
      e.printStackTrace();
    }

    if (code == MSP_DATA_OKAY) {
      try {
        drvAccess.readCDSectors(startsec, count, readbuf);
      } catch (Exception e) {
        code = MSP_DATA_NO_CD;
        e.printStackTrace();
      }
    }

    if (code != MSP_DATA_OKAY) count = 0;

    // Reply header is 12 bytes: type, code, count, sector size, then a zero short and a zero int,
    // followed by count*sectorSize data bytes on success.
    os.writeByte(MSP_TYPE_SEND_DATA);
    os.writeByte(code & 0xff);
    os.writeShort(code == MSP_DATA_OKAY ? (count & 0xffff) : 0);
    os.writeShort(code == MSP_DATA_OKAY ? (sectorSize & 0xffff) : 0);
    os.writeShort(0);
    os.writeInt(0);

    if (code == MSP_DATA_OKAY) {
      os.write(readbuf, 0, count*sectorSize);
    }

  }

  private synchronized void processSendDataMessage() throws IOException {
    is.readByte();
    int count = is.readShort() & 0xffff;
    int sectorSize = is.readShort() & 0xffff;
    is.readShort();
    long startsec = is.readInt() & 0xffffffffL;
    
    // A zero-count write skips the size check; otherwise the host's sector size must match the
    // drive's.
    if (count != 0 && sectorSize != drvAccess.getSectorSize()) {
      throw new IOException("Sector size mismatch in write request: " + sectorSize);
    }
    checkWriteBufSize(count*sectorSize);
    // The payload is always consumed, even for a read-only drive, so the next type byte is read
    // from the right position.
    is.readFully(writebuf, 0, count*sectorSize);
    // 1 acknowledges the write, 0 reports failure
    int ack = 0;
    try {
      if (this.writeSupport) {
          drvAccess.writeCDSectors(startsec, count, writebuf);
          ack = 1;
      } else {
        debug("Cannot write data because device is read only.");
      }
    } catch (Exception e) {
      logger.println("Could not write drive sectors.");
      e.printStackTrace();
    }
    // The ack byte is 1 only when writeCDSectors returned normally on a writeable drive.
    os.writeByte(MSP_TYPE_DATA_ACK);
    os.writeByte(ack & 0xff);
  }  

}
