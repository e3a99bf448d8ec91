package nn.pp.rc;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import sun.plugin.security.X509PluginTrustManager;

class JSSE14_SSLConnector extends JSSE_SSLConnector {
    public
    JSSE14_SSLConnector() {
        id = "JSSE14";
    }



    public
    SSLSocketFactory getSocketFactory()
        throws GeneralSecurityException {

        // use the plugin's trust manager
        TrustManager[] tms = { new X509PluginTrustManager() };

        // request tls context with the trust manager from above
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate; null randomness means the default source
        // is used.
        ctx.init(null, tms, null);

        // use resulting ssl socket factory
        return (SSLSocketFactory)ctx.getSocketFactory();
    }
}
