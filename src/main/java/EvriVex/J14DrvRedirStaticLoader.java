package EvriVex;

import java.lang.reflect.Constructor;
import java.net.URL;

import nn.pp.rc.CloseablePanel;
import nn.pp.rc.RFBProfile;

/**
 * Loads the drive redirection pane (nn.pp.drvredir.DrvRedirPanel) by name for the embedded console
 * (KVMPanel), as the console frame does; null when it cannot be loaded.
 */
public class J14DrvRedirStaticLoader
{
	public CloseablePanel loadDrvRedirPanel( ClassLoader classLoader, URL codeBase, RFBProfile prof )
	{
		CloseablePanel p = null;
		try {
			// Loads the class through the given loader without initializing it.
			Class cl = Class.forName("nn.pp.drvredir.DrvRedirPanel", false, classLoader);
			// The constructor is looked up with the profile's runtime class, which must match the
			// declared parameter type exactly. A null profile throws here, and the method returns
			// null.
			Constructor drvRedirConstructor = cl.getConstructor(new Class[] { URL.class, prof.getClass() });
			p = (CloseablePanel) drvRedirConstructor.newInstance(new Object[] { codeBase, prof });
		} catch (Exception e) {
			System.out.println("loadDrvRedirPanel: " + e);
			e.printStackTrace();
		}
		return p;
	}
}
