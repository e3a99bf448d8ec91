// Stand-in for a web browser's applet support (no browser or appletviewer runs applets any more): shows
// one applet in a Frame with its parameters, code base and an applet context, and runs its life cycle
// (init, start; stop, destroy when the window closes). Optionally serves a folder as the code base.
package standin.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Usage: AppletHost [--codebase URL] [--size WxH] [--title TEXT] [--serve DIR] CLASS [NAME=VALUE ...]
 * <p>
 * The code base defaults to http://127.0.0.1/; its host is the device an applet talks to (both
 * applets here take their device from it). --serve DIR answers HTTP GETs for the code base's host
 * and port from DIR (e.g. the applets' logo images), as the device's web server would. What the
 * applet asks of the browser (showDocument, showStatus) is printed as "applet host: ...".
 * Example: AppletHost --codebase http://127.0.0.51/ nn.pp.drvredir.DriveRedirectionApplet id=ADMIN password=ADMIN
 */
public class AppletHost implements AppletStub, AppletContext {
	private final Applet applet;
	private final URL codeBase;
	private final Map<String, String> params;
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final Frame frame;
	private boolean active;

	public AppletHost(Applet applet, URL codeBase, Map<String, String> params, String title, int width, int height) {
		this.applet = applet;
		this.codeBase = codeBase;
		this.params = new HashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet())
			this.params.put(e.getKey().toLowerCase(), e.getValue());
		applet.setStub(this);
		frame = new Frame(title);
		frame.setLayout(new BorderLayout());
		frame.add(applet, BorderLayout.CENTER);
		frame.setSize(width, height);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				stopApplet();
				frame.dispose();
				System.exit(0);
			}
		});
	}

	/** init, show, start. */
	public void startApplet() {
		applet.init();
		frame.setVisible(true);
		frame.validate();
		active = true;
		applet.start();
	}

	/** stop, destroy. */
	public void stopApplet() {
		if (!active)
			return;
		active = false;
		applet.stop();
		applet.destroy();
	}

	public Frame getFrame() {
		return frame;
	}

	private static void say(String s) {
		System.out.println("applet host: " + s);
	}

	// AppletStub
	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		// The document base is the code base here; in a browser it is the URL of the page that
		// holds the applet.
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return name == null ? null : params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		frame.setSize(width, height);
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		// This stub gives no sound clip, only null, where a browser's applet context returns a
		// playable clip for the URL.
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name != null && name.equals(getParameter("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		// This stub only prints the request; a browser loads the URL in place of the current page.
		say("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		say("showDocument " + url + " target " + target);
	}

	public void showStatus(String status) {
		say("status " + status);
	}

	public void setStream(String key, InputStream stream) {
		synchronized (streams) {
			if (stream == null)
				streams.remove(key);
			else
				streams.put(key, stream);
		}
	}

	public InputStream getStream(String key) {
		synchronized (streams) {
			return streams.get(key);
		}
	}

	public Iterator<String> getStreamKeys() {
		synchronized (streams) {
			return new HashMap<String, InputStream>(streams).keySet().iterator();
		}
	}

	/** Serves the files of dir at the code base's host and port. */
	static HttpServer serve(URL codeBase, final File dir) throws Exception {
		int port = codeBase.getPort() < 0 ? codeBase.getDefaultPort() : codeBase.getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(codeBase.getHost(), port), 0);
		final String base = codeBase.getPath().endsWith("/") ? codeBase.getPath() : codeBase.getPath() + "/";
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File f = path.startsWith(base) ? new File(dir, path.substring(base.length())) : null;
			boolean ok = f != null && f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath());
			say("GET " + path + (ok ? "" : " (not found)"));
			if (!ok) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] b = Files.readAllBytes(f.toPath());
				exchange.sendResponseHeaders(200, b.length);
				exchange.getResponseBody().write(b);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		URL codeBase = new URL("http://127.0.0.1/");
		int width = 800, height = 600;
		String title = null, className = null;
		File serveDir = null;
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (className == null && a.equals("--codebase") && i + 1 < args.length) {
				codeBase = new URL(args[++i]);
			} else if (className == null && a.equals("--size") && i + 1 < args.length) {
				String[] wh = args[++i].split("x");
				width = Integer.parseInt(wh[0]);
				height = Integer.parseInt(wh[1]);
			} else if (className == null && a.equals("--title") && i + 1 < args.length) {
				title = args[++i];
			} else if (className == null && a.equals("--serve") && i + 1 < args.length) {
				serveDir = new File(args[++i]);
			} else if (className == null && !a.startsWith("--")) {
				className = a;
			} else if (className != null && a.indexOf('=') > 0) {
				params.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
			} else {
				className = null;
				break;
			}
		}
		if (className == null) {
			System.out.println("usage: AppletHost [--codebase URL] [--size WxH] [--title TEXT] [--serve DIR] CLASS [NAME=VALUE ...]");
			System.exit(2);
		}
		if (serveDir != null)
			serve(codeBase, serveDir);
		Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, codeBase, params, title != null ? title : className + " - " + codeBase,
				width, height);
		host.startApplet();
	}
}
