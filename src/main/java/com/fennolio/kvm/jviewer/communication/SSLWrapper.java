/*
 * Runs a client-side SSL session over a SocketChannel with an SSLEngine. initSSL builds the
 * engine, sizes the buffers from its session and drives the handshake by wrapping and unwrapping
 * until the engine reports no handshake in progress. After that, read pulls ciphertext into netIn
 * and decryptData unwraps every complete record buffered there into appIn, leaving appIn flipped
 * so GetBytes and GetBytesRemaining can drain it. write encrypts a caller buffer record by record
 * and sends each record to the channel. initSSL must succeed before read, write, GetBytes or
 * resetReadBuffer, because the engine and buffers are created there.
 */
package com.fennolio.kvm.jviewer.communication;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.gui.LocaleStrings;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*Wrapper to handle SSL connection negotiation and SSL Encryption/Decryption*/
public class SSLWrapper
{
    /**
     * Both stay null until initSSL runs, and setupBuffers refuses to allocate while session is
     * null.
     */
    private SSLEngine engine;
    private SSLSession session;

    /**
     * Between calls netIn is kept in fill mode, so its position is the count of received bytes not
     * yet unwrapped; netOut is cleared and reused for each outgoing record.
     */
    private ByteBuffer netIn,netOut;        //network data
    private ByteBuffer appIn,appOut;        //application data

    private SSLEngineResult.HandshakeStatus hsStatus;

    public SocketChannel m_SocketChannel;
    
    public boolean m_IsSSLInited;

    /**
     * Only stores the channel; no engine or buffers exist until initSSL.
     */
    public SSLWrapper(SocketChannel SC)
    {
        m_SocketChannel = SC;
        m_IsSSLInited = false;
        session = null;
    }

    /**
     * Returns 0 after allocating, or -1 when no session exists yet. The network buffers use the
     * session's packet buffer size so one whole record fits. appIn is fixed at 4,500,000 bytes so
     * many decrypted records can pile up before the caller drains them.
     */
    public int setupBuffers()
    {
    	int AppBufferSize = 4500000; 
        if(session != null)
        {
	    	appIn   = ByteBuffer.allocateDirect(AppBufferSize);
	        appOut  = ByteBuffer.allocateDirect(5000);

	        netIn  = ByteBuffer.allocateDirect(session.getPacketBufferSize());
	        netOut = ByteBuffer.allocateDirect(session.getPacketBufferSize());

	        // Byte order only affects multi-byte get and put calls on these buffers, not the raw
	        // bytes the engine reads or writes.
	        netIn.order( ByteOrder.LITTLE_ENDIAN );
	        netOut.order( ByteOrder.LITTLE_ENDIAN );

	        Debug.out.println("Allocating SSL network buffers and application buffers");
	        Debug.out.println("Allocated netOut buffer of "+netOut.capacity()+" bytes");
	        Debug.out.println("Allocated appOut buffer of "+appOut.capacity()+" bytes");
	        Debug.out.println("Allocated netIn buffer of "+netIn.capacity()+" bytes");
	        Debug.out.println("Allocated appIn buffer of "+appIn.capacity()+" bytes");
	        
	        return 0;
        }
        return -1;
    }

    /**
     * Returns the deployment.user.security.trusted.certs property when it is set. Otherwise it
     * appends an OS-specific suffix to user.home; on systems that are neither Windows nor Linux
     * the suffix is empty, so the result is the home directory itself.
     */
    public String GetDefaultTrustCertKeyStore_User()
    {
        String certstore;
        certstore = System.getProperty("deployment.user.security.trusted.certs");
        if (null == certstore)
        {
            //Fall back to the default per-user trusted certs location
            String osname;
            String subfolderPath = "";
            osname = System.getProperty("os.name");    // get the OS information
            if (osname.indexOf("Windows") > -1)
            {
                subfolderPath = "\\Application Data\\Sun\\Java\\Deployment\\security\\trusted.certs";
            }
            else if (osname.indexOf("Linux") > -1)
            {
                subfolderPath = ".java/deployment/security/trusted.certs";
            }
            String UserHome = System.getProperty("user.home");
            certstore = UserHome + subfolderPath;
        }

        return certstore;
    }

    /**
     * Returns null on success or a localized error message on failure; only I/O errors from the
     * channel escape as exceptions.
     */
    public String initSSL() throws IOException
    {
    	SSLContext sslC = null;
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager()
        {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() 
            {
                return null ;
            }
            public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
            }

            public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
            }
        }};
        try
        {
        	sslC = SSLContext.getInstance("SSL");
        	// No key managers are passed, so no client certificate is offered.
        	sslC.init(null, trustAllCerts, new SecureRandom());
        } 
        catch (NoSuchAlgorithmException e)
        {
        	return new String(LocaleStrings.GetString("3_1_SSLWRAPPER") + e.getMessage());
        }
        catch (KeyManagementException e)
        {
        	return new String(LocaleStrings.GetString("3_2_SSLWRAPPER") + e.getMessage());
        }
        
        engine = sslC.createSSLEngine();
        // Client mode has to be set before beginHandshake, or the engine would wait for a client
        // hello.
        engine.setUseClientMode(true);
        session = engine.getSession();
        
        // The session is read before the handshake only to learn packet sizes for the buffers.
        if(setupBuffers() != 0)
        {
        	return new String(LocaleStrings.GetString("3_3_SSLWRAPPER"));
        }

        try {
            engine.beginHandshake();
            // The status is re-queried on every pass because each wrap, unwrap or task run can
            // change it.
            while (engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)
            {
                if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP)
                {
                    //send handshake data
                    netOut.clear();
                    engine.wrap(appOut, netOut);
                    netOut.flip();
                    m_SocketChannel.write(netOut);
                }
                else if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP)
                {
                    // The socket is read only when netIn is empty, so bytes left over from the
                    // previous unwrap are tried first.
                    if(netIn.position()==0)
                    {
                        m_SocketChannel.read(netIn);
                    }
                    // flip exposes the buffered bytes for unwrap, and compact moves any unconsumed
                    // bytes to the front and returns to fill mode, which the position check after
                    // the loop depends on.
                    netIn.flip();
                    engine.unwrap(netIn, appIn);
                    netIn.compact();
                }
                else if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
                {
                    Runnable task;
                    // Delegated tasks run inline on this thread until the engine has none left.
                    while ((task = engine.getDelegatedTask()) != null) {
                        task.run();
                    }
                }
            }
        }
        catch (SSLException e)
        {
        	return new String(LocaleStrings.GetString("3_4_SSLWRAPPER"));
        }
        Debug.out.println("Handshaking is complete!");

        //Extra data may be present along with the SSL handshake data
        if(netIn.position()!=0)
        {
            Debug.out.println("Extra data along with handshake data "+netIn.position());
            resetReadBuffer();
            decryptData();
        }
        else
        {
            appIn.position(0);
            appIn.limit(0);
        }

        return null;
    }

    //Clears the decrypted data buffer
    public void resetReadBuffer()
    {
        // Puts appIn into fill mode and discards undrained data, so the next decryptData writes
        // from offset 0.
        appIn.clear();
    }

    /**
     * Expects appIn in fill mode. It unwraps repeatedly until a partial record is left
     * (BUFFER_UNDERFLOW) or netIn is empty, and CLOSED or any other status raises an IOException.
     * The final flip leaves appIn readable from 0 up to the decrypted length.
     */
    private int decryptData() throws IOException
    {
        int bytes = 0;
        /*if there's extra data, then flip it before passing it to decrypt
         *get the total decrypted data into appln. Then flip appln and out data
         *or move the limit to position and intialise position to 0
         */
        SSLEngineResult result;
        if(engine != null)
        {
            boolean done = false;
            do
            {
                netIn.flip();
                result = engine.unwrap(netIn, appIn);
                netIn.compact();
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
                {
                    done = true;
                }
                else if (result.getStatus() == SSLEngineResult.Status.OK)
                {
                    // Tasks can be requested after a successful unwrap, for example during a
                    // renegotiation, and are run at once.
                    if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
                        executeDelegatedTask(engine);
                }
                else if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
                {
                    Debug.out.println("unwrap returned BUFFER_OVERFLOW. Need to allocate more memory for appIn");
                }
                else
                {
                    throw new IOException(LocaleStrings.GetString("3_5_SSLWRAPPER"));
                }
                // After compact, position is the number of bytes still unconsumed, so 0 means
                // every received byte was processed.
                if(netIn.position() == 0)
                {
                    done = true;
                }
            }while(!done);
            appIn.flip();
        }
        
        return bytes;
    }

    public int read() throws IOException
    {
        // New bytes are appended after any partial record already held in netIn; -1 means the peer
        // closed the stream.
        int bytesRead = m_SocketChannel.read(netIn);
        if (bytesRead == -1)
        {
            return -1;
        }
        //decrypt this data. total decrypted data is put in appln
        int bytesDecrypted = decryptData();
        return bytesDecrypted;
    }

    //copy the decrypted data from appIn to passed buffer and returns the bytes copied
    public int GetBytes(ByteBuffer buffer) throws IOException
    {
        int appindatalen=appIn.remaining();
        int bufdatalen=buffer.remaining();

        int oldappinlimit = appIn.limit();
        //If datalen in appIn buffer is > recieve buffer length, then reduce the logical limit of appIn to avoid BufferOverflow
        if(appindatalen>bufdatalen)
            appIn.limit(appIn.position()+bufdatalen);
        try
        {
            buffer.put(appIn);
        }
        catch (BufferOverflowException e)
        {
            System.out.println("CARE TAKEN TO AVOID THIS EXCEPTION. THIS EXCEPTION SHOULD NOT COME.");
        }
        if(appindatalen>bufdatalen)
            appIn.limit(oldappinlimit);
        return (appindatalen>=bufdatalen)?bufdatalen:appindatalen;
    }

    /**
     * Decrypted bytes not yet copied out by GetBytes.
     */
    public int GetBytesRemaining()
    {
        return appIn.remaining();
    }

    /**
     * Each wrap consumes at most one record's worth of the caller's buffer, and netOut is fully
     * flushed before the next wrap, so records are sent in order.
     */
    public int write(ByteBuffer buffer) throws IOException
    {
        appOut.clear();
        netOut.clear();
        if(engine != null)
        {
            while(buffer.hasRemaining())
            {
                netOut.clear();
                engine.wrap(buffer, netOut);
                netOut.flip();
                while(netOut.hasRemaining())
                {
                    int num = m_SocketChannel.write(netOut);
                    if(num == -1)
                    {
                        break;       //Channel closed
                    }
                }
            }
        }
        else
        {
            while(netOut.hasRemaining())
            {
                int num = m_SocketChannel.write(netOut);
                if(num == -1)
                {
                    break;       //Channel closed
                }
            }
        }
        return 0;
    }

    /**
     * Runs tasks until the engine has none left, then returns the handshake status after them; the
     * parameter hides the field of the same name.
     */
    public SSLEngineResult.HandshakeStatus executeDelegatedTask(SSLEngine engine)
    {
        while (true)
        {
            Runnable task = engine.getDelegatedTask();
            if (task != null)
            {
                task.run();
            }
            else
            {
                return engine.getHandshakeStatus();
            }
        }
    }
}
