/*
 * Puts three JPMBusPanel instances in tabs named PMBus, FRU and BBP, one per device kind, so each
 * keeps its own table model and header state. setLANConfig passes the same session settings to all
 * three, and load refreshes them in tab order. All three refreshes sit in one try block, so an
 * exception from one skips the panels after it.
 */
package EvriVex;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The panel includes PMBus, FRU and BBP panels.
 */
public class JPSUPanel extends JPanel {
  JPMBusPanel pmbusPanel;
  JPMBusPanel fruPanel;
  JPMBusPanel bbpPanel;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  BorderLayout borderLayout2 = new BorderLayout();

  public JPSUPanel() {
    try {
      jbInit();
      // The panel fields stay null until myInit has run, and setLANConfig and load need them.
      myInit();
    }
    catch( Exception exception ) {
      exception.printStackTrace();
    }
  }
  public void myInit() {
    pmbusPanel = new JPMBusPanel();
    fruPanel = new JPMBusPanel();
    bbpPanel = new JPMBusPanel();
    jTabbedPane1.add(pmbusPanel, "PMBus");
    jTabbedPane1.add(fruPanel, "FRU");
    jTabbedPane1.add(bbpPanel, "BBP");
  }
  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jTabbedPane1, BorderLayout.CENTER);
  }

  public void setLANConfig( CSession Session ) {

    pmbusPanel.setLANConfig(Session.SIP, Session.userID, new String(Session.UserPassword), Session.MaxLevel[0]);
    fruPanel.setLANConfig(Session.SIP, Session.userID, new String(Session.UserPassword), Session.MaxLevel[0]);
    bbpPanel.setLANConfig(Session.SIP, Session.userID, new String(Session.UserPassword), Session.MaxLevel[0]);
  }

  /**
   * Uses the reload variants, so a panel rebuilds its columns only when its address count changes.
   */
  public void load() {
    try {
      pmbusPanel.reload();
      fruPanel.reloadFRU();
      bbpPanel.reloadBBP();
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
  }
}
