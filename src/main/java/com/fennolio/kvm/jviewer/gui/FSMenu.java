/*
 * Builds a popup menu once in the constructor, using submenu builders inherited from JVMenu, and
 * chooses sections from the session's permission flags; getPopupMenu returns it.
 */
package com.fennolio.kvm.jviewer.gui;

import javax.swing.JPopupMenu;

public class FSMenu extends JVMenu
{
	private JPopupMenu m_popupMenu;

    public FSMenu(JViewerApp app)
    {
        super(app);
        constructUserIf();
    }
    public JPopupMenu getPopupMenu()
    {
    	return m_popupMenu;
    }
    private void constructUserIf()
    {
    	 m_popupMenu = new JPopupMenu();
        // The video, keyboard and mouse menus need both the KVM-user flag and KVM being enabled;
        // the help menu is added in every case.
        boolean kvmusr=(app.getParams().isKVMUser() && app.getParams().isKVMEnabled());
        boolean vmsdusr=(app.getParams().isVMediaUser());

        //KVM Stuff
        if(kvmusr)
        {
        	m_popupMenu.add(constructVideoMenu());
        	m_popupMenu.add(constructKeyboardMenu());
        	m_popupMenu.add(constructMouseMenu());
        	constructOptionsMenu();
        }
        //VM stuff
        if(vmsdusr)
        {
        	m_popupMenu.add(constructDeviceRedirMenu());
        }
        //HELP stuff
        m_popupMenu.add(constructHelpMenu());
    }
}
