/*
 * Forwards Refresh button clicks to jRefreshButton_actionPerformed on the applet it was
 * constructed with.
 */
package nn.pp.drvredir;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DriveRedirectionApplet_jRefreshButton_actionAdapter implements ActionListener {
  private DriveRedirectionApplet adaptee;

  DriveRedirectionApplet_jRefreshButton_actionAdapter(DriveRedirectionApplet adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jRefreshButton_actionPerformed(e);
  }
}
