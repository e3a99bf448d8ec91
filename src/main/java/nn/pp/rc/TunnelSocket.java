/*
 * Connects to the proxy, sends an HTTP/1.0 CONNECT for host:port, and reads the reply header one
 * byte at a time. Reading byte by byte takes nothing past the header from the stream that then
 * carries the tunnelled data.
 */
package nn.pp.rc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket to host:port through an HTTP proxy (CONNECT request); throws when the proxy refuses.
 */
public class TunnelSocket extends Socket
{
    public TunnelSocket(String proxyHost, int proxyPort, String host, int port) throws IOException
    {
        super(proxyHost, proxyPort);
        OutputStream out = getOutputStream();
        String req = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n"
            + "Host: " + host + ":" + port + "\r\n\r\n";
        // ISO-8859-1 writes each character of the request as exactly one byte.
        out.write(req.getBytes("ISO-8859-1"));
        out.flush();

        // read the reply header up to the empty line
        InputStream in = getInputStream();
        StringBuffer reply = new StringBuffer();
        int newlines = 0;
        // newlines counts line feeds that have only carriage returns between them, so the loop
        // stops at the blank line. In "...established\r\n\r\n" the two \n bring the count to 2.
        while (newlines < 2)
        {
            int c = in.read();
            if (c < 0)
            {
                close();
                throw new IOException(T.__("Unexpected EOF from proxy"));
            }
            if (c == '\n')
                newlines++;
            else if (c != '\r')
                newlines = 0;
            reply.append((char) c);
        }
        String status = reply.toString();
        int sp = status.indexOf(' ');
        // The status code must follow the first space, so "HTTP/1.1 407 ..." is refused, and the
        // exception quotes the trimmed first line.
        if (sp < 0 || !status.startsWith("200", sp + 1))
        {
            close();
            throw new IOException(T.__("Proxy refused the tunnel:") + " "
                                  + status.substring(0, status.indexOf('\n')).trim());
        }
    }
}
