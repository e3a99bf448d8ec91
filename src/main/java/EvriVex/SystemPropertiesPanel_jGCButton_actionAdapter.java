/*
 * Forwards action events from the GC button to the panel's jGCButton_actionPerformed, which asks
 * the JVM for garbage collection.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SystemPropertiesPanel_jGCButton_actionAdapter implements ActionListener {
  private SystemPropertiesPanel adaptee;

  SystemPropertiesPanel_jGCButton_actionAdapter(SystemPropertiesPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jGCButton_actionPerformed(e);
  }
}
