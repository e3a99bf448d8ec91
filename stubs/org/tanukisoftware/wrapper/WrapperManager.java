// Stand-in for org.tanukisoftware.wrapper.WrapperManager of the Java Service Wrapper (native wrapper
// and its Java side): the served tanukisoft:wrapper 3.2.3 lacks isIgnoreUserLogoffs(), which
// EvriVex.trap.TrapDaemon calls. Holds only the members the code calls; WrapperListener and the
// event classes still come from the served jar. It behaves like the wrapper run without its native
// part: start() runs the listener's start at once, stop() runs its stop and ends the JVM, and a
// JVM shutdown (Ctrl-C, kill) runs the listener's stop too. There are no control events. The
// wrapper properties are the JVM's system properties named "wrapper.*" (e.g. -Dwrapper.name=...).
package org.tanukisoftware.wrapper;

import java.util.Enumeration;
import java.util.Properties;

import org.tanukisoftware.wrapper.event.WrapperEventListener;

public final class WrapperManager {
	public static final int WRAPPER_CTRL_LOGOFF_EVENT = 202;

	private static WrapperListener listener;
	private static boolean stopped;

	private WrapperManager() {
	}

	public static synchronized void start(WrapperListener wrapperListener, String[] args) {
		if (listener != null) {
			throw new IllegalStateException("WrapperManager.start was already called");
		}
		listener = wrapperListener;
		Runtime.getRuntime().addShutdownHook(new Thread("WrapperManager shutdown") {
			public void run() {
				callStop(0);
			}
		});
		Integer exitCode = listener.start(args);
		if (exitCode != null) {
			stop(exitCode.intValue());
		}
	}

	/** Runs the listener's stop, then ends the JVM with its exit code. */
	public static void stop(int exitCode) {
		System.exit(callStop(exitCode));
	}

	private static int callStop(int exitCode) {
		WrapperListener l;
		synchronized (WrapperManager.class) {
			if (stopped || listener == null) {
				return exitCode;
			}
			stopped = true;
			l = listener;
		}
		return l.stop(exitCode);
	}

	/** The "wrapper.*" system properties. */
	public static Properties getProperties() {
		Properties properties = new Properties();
		Properties system = System.getProperties();
		for (Enumeration names = system.propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (name.startsWith("wrapper.")) {
				properties.setProperty(name, system.getProperty(name));
			}
		}
		return properties;
	}

	/** Never a service: the native wrapper is not there. */
	public static boolean isLaunchedAsService() {
		return false;
	}

	/** The wrapper.ignore_user_logoffs property, as with the real wrapper. */
	public static boolean isIgnoreUserLogoffs() {
		return "true".equalsIgnoreCase(getProperties().getProperty("wrapper.ignore_user_logoffs"));
	}

	/** Accepted and kept nowhere: without the native wrapper no event is ever fired. */
	public static void addWrapperEventListener(WrapperEventListener eventListener, long mask) {
	}
}
