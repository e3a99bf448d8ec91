/*
 * Gives the JSSE connector the default SSL socket factory, first registering the internal SSL
 * provider with Security on every call; a provider already installed is not added again.
 */
package nn.pp.rc;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.GeneralSecurityException;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

class JSSE10_SSLConnector extends JSSE_SSLConnector {
    public
    JSSE10_SSLConnector() {
        id = "JSSE10";
    }



    public
    SSLSocketFactory getSocketFactory()
        throws GeneralSecurityException {

        // add new ssl provider
        Security.addProvider(new Provider());

        // use default ssl socket factory
        return (SSLSocketFactory)SSLSocketFactory.getDefault();
    }
}
