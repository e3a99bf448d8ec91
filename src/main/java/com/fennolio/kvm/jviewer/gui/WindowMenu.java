package com.fennolio.kvm.jviewer.gui;

import javax.swing.JMenuBar;

/*****************************************************
 * 	Creates the top menu bar for the user interface
 *****************************************************/

public class WindowMenu extends JVMenu{

	private JMenuBar m_menuBar;



	public WindowMenu(JViewerApp jViewerApp)
	{
		super(jViewerApp);

		constructUserIf();
	}

	public JMenuBar getMenuBar()
	{
		return m_menuBar;
	}
    

	/* Constructs the top menu bar of the JViewer; the KVM menus only
	 * for KVM users, the device redirection menu only for virtual media users
	 */

	private void constructUserIf()
	{
		m_menuBar 		= new JMenuBar();

		// KVM menus need both the KVM user right and KVM being enabled; either one alone is not
		// enough.
		boolean bIsUser = ((app.getParams().isKVMUser()) && app.getParams().isKVMEnabled())? true:false;
		boolean bIsVmedia = app.getParams().isVMediaUser();

		if (bIsUser)
		{
			m_menuBar.add(constructVideoMenu());
			m_menuBar.add(constructKeyboardMenu());
			m_menuBar.add(constructMouseMenu());
			// The options menu is built but never added to the bar here.
			constructOptionsMenu();
		}

		if (bIsVmedia)
		{
			m_menuBar.add(constructDeviceRedirMenu());
		}
		// Help is always appended last, so a user with neither right still gets a bar with only
		// Help.
		m_menuBar.add(constructHelpMenu());
		
	}

}
