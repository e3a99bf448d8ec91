package EvriVex.help;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;

public class JavaHelpWrapper 
{
	private HelpBroker mainHB;
	private HelpSet    mainHS;
	
	public enum IPMIHelpTopic 
	{
		OVERVIEW,
		SYSTEM_MANAGEMENT,
		LOGIN,
		EVENTLOG,
		IPMDEVICE,
		SENSOR,
		BMC_SETTING,
		USER,
		TEXT_CONSOLE,
		VIDEO_CONSOLE,
		VIRTUAL_MEDIA,
		GROUP_MANAGEMENT,
		TRAP_RECEIVER,
		APPENDIX
	}//End of public enum IPMIHelpTopic {
		
	public enum SuperBladeTopic
	{
		LOGIN,
		SYSTEM_VIEW,
		BLADE_UI,
		POWERSUPPLY_UI,
		GIGABIT_SWITCH_UI,
		CMM_UI,
		INFINIBAND_UI,
		FAILURE_SUMMARY_UI,
		BLADE_SUMMARY_UI,
		POWERSUPPLY_SUMMARY_UI,
		GIGABIT_SWITCH_SUMMARY_UI,
		TEXT_CONSOLE ,
		KVM_CONSOLE,
		EVENTLOG,
		LOGON_MANAGEMENT,
		VIRTUAL_MEDIA,
		CMM_SETTING,
		CONNECTING_SLAVE_CMM;		
	}//End of public enum SuperBladeTopic {

	private String helpsetName = "IPMIHelp.hs";
	
	/**
	 * Builds the help set and broker from the named help set file found through the given loader.
	 * Any lookup or parse failure is thrown to the caller, so no instance exists without a usable
	 * broker.
	 */
	public JavaHelpWrapper( ClassLoader cl, String helpsetName ) throws Exception
	{
		this.helpsetName = helpsetName;
		URL url = HelpSet.findHelpSet( cl, helpsetName );
		mainHS = new HelpSet( cl, url );
		mainHB = mainHS.createHelpBroker();		
	}//End of public JavaHelpWrapper( ClassLoader cl, String helpsetName ) {
	
	/**
	 * The help key (F1) on this component opens the given topic ID in this wrapper's own help set.
	 */
	public void enableHelpKey( Component component, String helpID )
	{
		mainHB.enableHelpKey(component, helpID, mainHS );
	}//End of public void enableHelpKey( Component component, String helpID ) {
	
	public HelpSet getHelpSet()
	{
		return mainHS;
	}
	
	/**
	 * Only tags the component with a topic ID. The listeners created below look this ID up when
	 * they are triggered.
	 */
	public void setHelpIDString( Component component, String helpID )
	{
		CSH.setHelpIDString(component, helpID );		
	}//End of public void setHelpIDString( Component component, String helpID ) {
	
	public ActionListener createDisplayHelpFromSource()
	{
		// Create a new ActionListener for the Help button, relative to "source"
		ActionListener listener = new CSH.DisplayHelpFromSource(mainHB);
		return listener;
	}//End of public ActionListener createDisplayHelpFromSource() {
	
	/**
	 * Each call returns a new listener bound to this wrapper's broker.
	 */
	public ActionListener createDisplayHelpAfterTracking()
	{
		// Show context-sensitive Help for the component the user picks next.
		return new CSH.DisplayHelpAfterTracking(mainHB);
	}//End of public ActionListener createDisplayHelpAfterTracking() {
		
	/**
	 * Unlike the other factories, this one is bound to the help set rather than the broker. It
	 * shows help in the presentation named "javax.help.MainWindow".
	 */
	public ActionListener createDisplayHelpFromFocus()
	{
		// Bring up Help focused at the current component.
		return new CSH.DisplayHelpFromFocus(mainHS, "javax.help.MainWindow", null);
	}//End of public ActionListener createDisplayHelpFromFocus() {
			
}//End of public class JavaHelpWrapper {
