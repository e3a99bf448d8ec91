// Stand-in for com.sun.net.ssl.internal.ssl.Provider (the JSSE 1.0 provider class, removed from
// the JDK), used by nn.pp.rc.JSSE10_SSLConnector. TLS is built into the JDK now, so this provider
// is empty and adding it changes nothing.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE-StandIn", "1.0", "empty stand-in for the old JSSE 1.0 provider");
    }
}
