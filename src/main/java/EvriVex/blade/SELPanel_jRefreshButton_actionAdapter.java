/*
 * Routes refresh-button action events to the SEL panel's jRefreshButton_actionPerformed, passing
 * each event through unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jRefreshButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jRefreshButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jRefreshButton_actionPerformed(e);
    }
}
