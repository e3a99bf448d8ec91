package EvriVex;

/**
 * What the launchers need to know about the platform they start programs on.
 */
public class BrowserControl {
	/** true on any Windows, judged by the os.name property. */
	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name");
		// A value such as "Windows 10" matches. A missing os.name property counts as not Windows.
		return os != null && os.startsWith("Windows");
	}
}
