package EvriVex;

/**
 * Switches for the CMM session's trace output (printed through Logger.printLog). All off.
 */
public class CMMDebug {
	/** login steps in CMMLoginUI */
	public static boolean registerDebug = false;
	/** tab building in CMMSessionPanel */
	public static boolean showAllTabDebug = false;
	/** each Observer notification of the blade views */
	public static boolean notifyDebug = false;
	/** adds the power controller and the two CMM test tabs (java -Dcmm.apitest=true) */
	public static boolean apiTestDebug = Boolean.getBoolean("cmm.apitest");
}
