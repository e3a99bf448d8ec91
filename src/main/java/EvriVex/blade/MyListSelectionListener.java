/*
 * Listens for table selection changes and forwards each one to the user management panel's
 * jtableValueChanged. The event itself is never inspected, so adjusting events trigger the call
 * too.
 */
package EvriVex.blade;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MyListSelectionListener implements ListSelectionListener {
    UserManagementPanel userManagementPanel = null;

    public MyListSelectionListener(UserManagementPanel userManagementPanel) {
        this.userManagementPanel = userManagementPanel;
    }

    public void valueChanged(ListSelectionEvent e) {
        userManagementPanel.jtableValueChanged();
    }
}
