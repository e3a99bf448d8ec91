/*
 * Passes each action event from the Refresh button on to the panel's
 * jRefreshButton_actionPerformed, which reloads the current table.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SystemPropertiesPanel_jButton1_actionAdapter implements ActionListener {
  private SystemPropertiesPanel adaptee;

  SystemPropertiesPanel_jButton1_actionAdapter(SystemPropertiesPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRefreshButton_actionPerformed(e);
  }


}
