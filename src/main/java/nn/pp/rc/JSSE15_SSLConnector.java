package nn.pp.rc;

import com.sun.deploy.security.X509DeployTrustManager;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

class JSSE15_SSLConnector extends JSSE_SSLConnector {
    public
    JSSE15_SSLConnector() {
        id = "JSSE15";
    }



    public
    SSLSocketFactory getSocketFactory()
        throws GeneralSecurityException {

        // use the deployment trust manager
        TrustManager[] tms = { new X509DeployTrustManager() };

        // request tls context with the trust manager from above
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate; null randomness means the default source
        // is used.
        ctx.init(null, tms, null);

        // use resulting ssl socket factory
        return (SSLSocketFactory)ctx.getSocketFactory();
    }
}
