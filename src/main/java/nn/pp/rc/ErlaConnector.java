package nn.pp.rc;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

/**
 * establish basic RFB/KVM connection
 * should the SSL connection be installed?
 */
public class ErlaConnector
{
    public RFBProfile profile;

    boolean isSecure = false;
    String secDesc = "";

    /** 
     * Error message of the last failed socket connect operation.
     */
    protected String sockerr = "";
    
    PrintStream logger;
    private String protocol;

    public ErlaConnector(RFBProfile profile,PrintStream logger,String protocol)
    {
	this.profile = profile;
	this.logger = logger; 
	this.protocol = protocol;
    }

    /**
     * now do a connection
     */
    public Socket connect(String host, int port)
    {
	String hp = "" + host + ':' + port;
	
	logger.println(protocol +": "+MessageFormat.format(T.__("trying connection to {0}"), hp));

	// Returns null on failure, with the reason left in sockerr.
	Socket s = null;
	try
	{
	    s = new Socket(host, port);

	    logger.println(protocol +": "+MessageFormat.format(T.__("connected successfully to {0}"), hp));
	    isSecure = false;
	    secDesc = T.__("Norm"); 

	}
	catch(Exception e)
	{
	    logger.println(protocol +": "+T.__("connect:")+ " " + e);
	    logger.println(protocol +": "+MessageFormat.format(T.__("connection FAILED to {0}"), hp));
	    sockerr = e.getMessage();
	}
	return s;
    }

    /**
     * make the socket connect trough a proxy (SSL tunnel mode)
     */
    public Socket connectProxy(String proxyHost, int proxyPort, String host, int port)
    {
	String hp = ""+host+':'+port;
	String php = ""+proxyHost + ':'+proxyPort;

	logger.println(protocol +": "+MessageFormat.format(T.__("trying to TUNNEL over proxy {0} to {1}"), php, hp));

	Socket s = null;
	try
	{
	    // On failure sockerr is not updated and keeps the earlier message.
	    s = new TunnelSocket(proxyHost, proxyPort, host, port);
		
	    logger.println(protocol +": "+MessageFormat.format(T.__("tunneled successfully to {0}"), hp));
	    isSecure = true;
	    secDesc = T.__("tunneld SSL");	

	}
	catch(Exception e)
	{
	    logger.println(protocol +": "+T.__("TUNNEL connect:") + " " + e);
	    logger.println(protocol +": "+MessageFormat.format(T.__("TUNNEL connection FAILED to {0}"), hp));
	}
	return s;
    }

    public Socket connectSSL(String host, int port)
    {
	/*
	 * Select the SSL implementation by the JVM version.
	 */
	SSLConnector con = null;
	String sslimplid = null;

	JVMVersionInfo verInfo = JVMVersionInfo.getJVMVersionInfo();

	// Newest JVM is checked first, since the version checks may overlap; an unmatched JVM gets no
	// SSL.
	if(verInfo.isJava15())
	{
	    sslimplid = "JSSE15";
	}
	else
	if(verInfo.isJava14())
	{
	    sslimplid = "JSSE14";
	}
	else
	if(verInfo.isJava13())
	{
	    sslimplid = "JSSE10";
	}
	else
	if(verInfo.isNSJava())
	{
	    sslimplid = "NS";
	}
	
	if(sslimplid != null)
	    con = SSLConnector.getConnector(sslimplid,logger,protocol);

	if(null == con)
	{
	    sockerr = T.__("no SSL implementation available");
	    logger.println(protocol +": " + T.__("SSL: WARNING:")+" " + sockerr);
	    return null;
	}
    
	// The flags are set before connecting, so they stay true even if con.connect fails.
	isSecure = true;
	secDesc = T.__("SSL");

	Socket s = con.connect(host, port);
	sockerr = con.error;

	return s;
    }

    /**
     * Convert a byte array to a hex string reprensetation.
     */
    protected String binToHex(byte[] bin)
    {
	String hex = "";

	for(int i = 0; i < bin.length; i++)
	{
	    int b = bin[i] & 0xFF;

	    // Pads to two digits: 0x0A becomes "0A", not "A".
	    if(b <= 0xF)
		hex += "0";

	    hex += Integer.toHexString(b).toUpperCase();
	}
	return hex;
    }
    /*
     * Get the response we'll send to the server:
     * the MD5 hash of challenge + connect id, as hex string, copied to response at pos.
     */
    protected void getChallengeResponse(byte[] challenge,byte[] response, int pos) throws IOException
    {
	/*
	 * Calculate hash value.
	 */
	MessageDigest digest;

	try
	{
	  digest = MessageDigest.getInstance("MD5");
	}
	catch(NoSuchAlgorithmException e)
	{
            throw new IOException("Could not find MD5 algorithm.");
	}

	digest.update(challenge);

	// The length in characters equals the byte count only because ISO-8859-1 encodes one byte per
	// character.
	digest.update(profile.connectId.getBytes("ISO-8859-1"), 0,profile.connectId.length());

	byte[] hash = digest.digest(); //16 bytes

	/*
	 * The hash value is 16 bytes of binary data, we must convert this
	 * to a hex string of 32 chars (consisting in 0-9 and A-F).
	 */
	String hashString = binToHex(hash);
	
	// Writes 32 ASCII bytes, so response needs at least pos+32 bytes of space.
	System.arraycopy(hashString.getBytes("ISO-8859-1"),0,response,pos,hashString.length());
    }

}
