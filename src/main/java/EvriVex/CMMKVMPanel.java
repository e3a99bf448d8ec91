/*
 * Shows a KVM console as a vertical split pane, with the switch sub-panel on top and an area below
 * that gets a KVMPanel on the first present(). That KVMPanel is built from the session's login ID,
 * password and IP. preset() hands the session to the superclass and the sub-panel, registers for
 * blade system notifications and picks the sub-panel's blade type. The console UI is created on a
 * background thread. closeKVMUI() tears down both halves and drops the session reference.
 */
package EvriVex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class CMMKVMPanel extends CMMUIPanel {
        
boolean startOnOpen=false;
CMMKVMSwitchSubPanel cmmKVMSwitchSubPanel = new CMMKVMSwitchSubPanel();
/**
 * This is null until the first present() and again after closeKVMUI(). A non-null value keeps
 * present() from building a second console.
 */
KVMPanel kvmPanel = null;
BorderLayout borderLayout1 = new BorderLayout();
JPanel jPanel1 = new JPanel();
BorderLayout borderLayout2 = new BorderLayout();
TitledBorder titledBorder1 = new TitledBorder("");
JSplitPane jSplitPane1 = new JSplitPane();

  /**
   * The layout is built before myInit resizes the divider. Any exception is only printed, which
   * leaves the panel partly built.
   */
  public CMMKVMPanel() {
    try {
      jbInit();
      myInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void myInit() throws Exception {
      jSplitPane1.resetToPreferredSizes();
      // A 1x1 minimum lets the divider collapse the top sub-panel completely.
      cmmKVMSwitchSubPanel.setMinimumSize(new Dimension(1,1));
  }
  
  @Override
  public void setUserPrivilege() {
      // Power buttons are numbered 1 to 14, so i+1 maps loop indexes 0 to 13 onto them. Users get
      // all 14 disabled.
      for (int i=0;i<14;i++) {
        cmmKVMSwitchSubPanel.getPowerButton(i+1).setEnabled(false);
      }
  }
  
    @Override
    public void setOperatorPrivilege() {
      for (int i=0;i<14;i++) {
        cmmKVMSwitchSubPanel.getPowerButton(i+1).setEnabled(true);
      }
  }
    
    @Override
    public void setAdministratorPrivilege() {
      // Operators and administrators get the same result: all 14 buttons are enabled.
      for (int i=0;i<14;i++) {
        cmmKVMSwitchSubPanel.getPowerButton(i+1).setEnabled(true);
      }
  }
    

  private void jbInit() throws Exception {

    titledBorder1 = new TitledBorder("KVM Console");
    this.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setMinimumSize(new Dimension(1, 1));
    jSplitPane1.setContinuousLayout(true);
    jSplitPane1.setOneTouchExpandable(true);
    jPanel1.setBorder(null);
    jSplitPane1.add(cmmKVMSwitchSubPanel,JSplitPane.TOP);
    // jPanel1 stays empty until present() adds the KVMPanel to its centre.
    jSplitPane1.add(jPanel1,JSplitPane.BOTTOM);
    this.add(jSplitPane1,  BorderLayout.CENTER);
  }

    @Override
    public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
      super.preset(cmmSessionPanel, xMessage);
      cmmSessionPanel.bladeSystemEntity.addObserver(this);
            // blade type follows the number of blade slots (10, 14 or 20)
            if (cmmSessionPanel.bladeSystemEntity.getBlades().length==10){
              cmmKVMSwitchSubPanel.setBladeType(0);
            } else
          if (cmmSessionPanel.bladeSystemEntity.getBlades().length==14){
              cmmKVMSwitchSubPanel.setBladeType(1);
            } else
          if (cmmSessionPanel.bladeSystemEntity.getBlades().length==20){
              cmmKVMSwitchSubPanel.setBladeType(2);
            }
      // The blade type is set before the sub-panel's own preset runs. Any count other than 10, 14
      // or 20 leaves the type unchanged.
      cmmKVMSwitchSubPanel.preset(cmmSessionPanel, xMessage);
      
    }



    @Override
    public void present() {
        if (kvmPanel == null) {
            kvmPanel = new KVMPanel(cmmSessionPanel.loginID, cmmSessionPanel.loginPassword, cmmSessionPanel.ip);
                kvmPanel.setMinimumSize(new Dimension(1,1));
                jPanel1.add(kvmPanel,  BorderLayout.CENTER);
                // createUI runs off the caller's thread so that present() returns at once.
                // xMessage shows the loading text until createUI returns.
                Thread thread2 = new Thread() {
                    @Override
                    public void run() {
                        startOnOpen = true;
                        // Read once: closeKVMUI() may have dropped the console since present().
                        KVMPanel panel = kvmPanel;
                        if (startOnOpen && panel != null) {
                            xMessage.setText(L.t("login.Loading_Video_Interface"));
                            panel.createUI();

                            xMessage.setText(" ");
                        }
                    }
                };
                thread2.start();
                
    	}

    }
    
    public void closeKVMUI() {
        if (kvmPanel!=null) {
            kvmPanel.close();
            jPanel1.remove(kvmPanel);
        }
        // With kvmPanel null again, the next present() builds a fresh console.
        kvmPanel=null;
        if (cmmKVMSwitchSubPanel!=null) {
            cmmKVMSwitchSubPanel.closePanel();            
        }
        cmmSessionPanel=null;
    }

    @Override
    public void update(Observable o, Object arg) {
          // Notifications are only logged, and only while CMMDebug.notifyDebug is set.
          if (CMMDebug.notifyDebug) {
              Logger.printLog("[CMMKVMPanel] [Notify]");
          }
    }
    
}
