package nn.pp.rc;

import java.io.PrintStream;
import java.net.Socket;

//
// Represents (Java- or third party) extension layers for SSL.
//

abstract class SSLConnector  {

    protected PrintStream logger;
    public String error;
    public String protocol;

    //
    // Factory for this extension layers.
    //
    public static SSLConnector getConnector(String implid, PrintStream logger, String protocol) {
        SSLConnector con = null;
        try {
            // implid selects the class by name: "X" loads nn.pp.rc.X_SSLConnector, which needs a
            // public no-argument constructor.
            String c =  "nn.pp.rc."+implid+"_SSLConnector";
            con = (SSLConnector)Class.forName(c).newInstance();
            con.logger = logger;
            con.protocol = protocol;
        } catch(Throwable e) {
            logger.println(protocol+": "+"getSSLConnector: "+e);
        }
        return con;
    }


    //
    // Creates a SSL socket connected to host:port.
    //
    public abstract Socket connect(String host, int port);

}
