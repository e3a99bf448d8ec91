// Stand-in for sun.plugin.security.X509PluginTrustManager (Java Plug-in 1.4, long gone), used by
// nn.pp.rc.JSSE14_SSLConnector. Accepts the device's (self-signed) certificate.
package sun.plugin.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class X509PluginTrustManager implements X509TrustManager {
    public X509PluginTrustManager() {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * Empty body, so every chain is accepted, unlike the Java Plug-in class, which checked it and
     * asked the user.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
