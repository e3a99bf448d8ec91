package com.fennolio.iusb;

import com.fennolio.kvm.jviewer.gui.JViewerApp;
import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.util.HashMap;

/**
 * Process-wide singleton that caches one IUSBRedirSession and one KVM session token per server IP.
 * createIUSBRedirSession and helpGetKVMSessionToken each return the cached entry if there is one;
 * otherwise they build it and store it. The clear methods drop entries so the next call rebuilds
 * them. main shows the intended order: get a session, fetch a token, then start floppy image
 * redirection with both.
 */
public class SMCVMManager {

	/**
	 * Created eagerly in the static initializer below, so getInstance never returns null.
	 */
	private static SMCVMManager instance;
	public HashMap<String, IUSBRedirSession> hosts = new HashMap<String, IUSBRedirSession>();

	public HashMap<String, String> tokens = new HashMap<String, String>();

	static{
		instance = new SMCVMManager();
	}
	private SMCVMManager(){

	}

	public static SMCVMManager getInstance(){
		return instance;
	}

	public IUSBRedirSession createIUSBRedirSession(String serverIP){
		// The viewer and the session refer to each other, so the viewer is built with null and
		// linked afterwards through setIUSBRedirSession.
		if(hosts.get(serverIP) != null){
			return hosts.get(serverIP);
		}else{
            JDummyViewerApp jviewer = new JDummyViewerApp(null);
			IUSBRedirSession newSession = new IUSBRedirSession(jviewer);
			jviewer.setIUSBRedirSession(newSession);
			hosts.put(serverIP, newSession);
			return newSession;
		}
	}

	public String helpGetKVMSessionToken(String ip , String userName, String password) throws Exception{
		// On a cache hit the credentials are ignored; the stored token is reused until clearToken
		// or clearAllTokens removes it.
		if(tokens.get(ip) != null){
			return tokens.get(ip);
		}
		else
		{
			IPMIInterfaceConfig conf = new IPMIInterfaceConfig();
			conf.setIp(ip);
			conf.setUserName(userName);
			conf.setPassword(password);
			conf.setPrivilege((byte) 0x04);
			ISessionController sessionController = IPMIVersion.getSessionController(conf);

			IPMIAMIOEMCommand iamiOemCMD = new IPMIAMIOEMCommand(null);
			IPMINetworkInterface session = sessionController.startup(conf);

			// A failed login throws before anything is cached, so the next call tries again.
			if(session == null){
				throw (new Exception("Can't login"));
			}

			iamiOemCMD.setIPMIInterface(session);

			// The token is read over the open IPMI session, which is then closed; only the token
			// is kept.
			String token = iamiOemCMD.getKVMSessionToken();

			sessionController.closeSession();
			tokens.put(ip, token);
			return token;
		}
	}

	public void clearToken(String ip){
		tokens.remove(ip);
	}

	public void clearAllTokens(){
		tokens.clear();
	}

	public void clearIUSBRedirSession(String ip){
		hosts.remove(ip);
	}

	public void clearAllIUSBRedirSession(){
		hosts.clear();
	}

    /**
     * JViewerApp subclass used as the session's viewer. It prints error messages when isDebug is
     * set, and turns floppy and CD-ROM abnormal reports into stop calls on the linked session.
     */
    public class JDummyViewerApp extends JViewerApp
    {
        IUSBRedirSession usbRedireSession;
        boolean isDebug = true;

        public JDummyViewerApp(IUSBRedirSession redirSession)
        {
            this.usbRedireSession = redirSession;
        }

        public void setIUSBRedirSession(IUSBRedirSession redirSession)
        {
            this.usbRedireSession = redirSession;
        }


        public void generalErrorMessage(String s)
        {
            if(isDebug){
                System.out.println(s);
            }
        }

        public void reportFloppyAbnormal()
        {
            // Needs the session to be linked first; otherwise usbRedireSession is null and this
            // throws NullPointerException.
            usbRedireSession.stopFloppyAbnormal();
        }

        public void reportCDROMAbnormal()
        {
            usbRedireSession.stopCDROMAbnormal();
        }
    }
    public static void main(String args[]){
        String serverIP = "192.168.12.177";
        String userName = "ADMIN";
        String password = "ADMIN";

        try {
            SMCVMManager mgr = SMCVMManager.getInstance();
            IUSBRedirSession vmSession = mgr.createIUSBRedirSession(serverIP);

            String sessionToken = mgr.helpGetKVMSessionToken(serverIP, userName, password);

            // Starts redirecting a floppy image file with the cached session and token, and prints
            // the boolean result.
            boolean res = vmSession.simpleStartFloppyImageRedir(serverIP, sessionToken, "C:\\DOS50.img");
            System.out.println(res);

            try {
                // Keeps the main thread alive for about 1000 seconds after redirection starts.
                Thread.sleep(1000000);
            } catch (InterruptedException e) {
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
