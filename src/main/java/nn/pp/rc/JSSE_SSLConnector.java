/*
 * Base for the JSSE connectors: subclasses supply only a socket factory and a tag in id, and
 * connect uses that factory to open a socket, run the handshake and log each step under the tag.
 */
package nn.pp.rc;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

abstract class JSSE_SSLConnector extends SSLConnector {
    /**
     * Tag set by each subclass constructor and put into every log line.
     */
    protected String id;



    abstract
    public                          SSLSocketFactory getSocketFactory() throws GeneralSecurityException;



    /**
     * Forces the handshake at once, so any certificate or protocol failure turns up here; on any
     * exception it stores the message in error and returns null instead of throwing.
     */
    public
    Socket connect(String host, int port) {
        String   hp = ""+host+':'+port;

        logger.println(protocol+": "+MessageFormat.format(T.__("trying {0}-SSL connection to {1}"), id, hp));
        SSLSocket s = null;
        try {

            // create new ssl socket
            s = (SSLSocket)getSocketFactory().createSocket(host, port);
            logger.println(protocol+": "+MessageFormat.format(T.__("{0}-SSL connected successfully to {1}"), id, hp));

            // start handshake
            logger.println(protocol+": "+MessageFormat.format(T.__("{0}-SSL running handshake..."), id));
            s.startHandshake();
            logger.println(protocol+": "+MessageFormat.format(T.__("{0}-SSL handshake successful :-)"), id));
            logger.println(protocol+": "+MessageFormat.format(T.__("{0}-SSL {1}"), id, s.getSession()));
        } catch (Exception e) {
            logger.println(protocol+": "+MessageFormat.format(T.__("{0}-SSL connect:"), id)+e);
            logger.println(protocol+": "+MessageFormat.format(T.__("{0}-SSL connection FAILED to {1}"), id, hp));
            error = e.getMessage();
            s = null;
        }

        // return resulting socket, or null on failure
        return s;
    }
}
