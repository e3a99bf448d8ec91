// Stand-in for com.sun.deploy.security.X509DeployTrustManager (Java Plug-in/Web Start deploy.jar,
// gone since Java 11), used by nn.pp.rc.JSSE15_SSLConnector. The real one checked the deployment
// trust store and asked the user; this one accepts the device's (self-signed) certificate and
// prints its subject.
package com.sun.deploy.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class X509DeployTrustManager implements X509TrustManager {
    public X509DeployTrustManager() {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        if (chain != null && chain.length > 0) {
            System.out.println("SSL: accepting certificate " + chain[0].getSubjectX500Principal());
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
