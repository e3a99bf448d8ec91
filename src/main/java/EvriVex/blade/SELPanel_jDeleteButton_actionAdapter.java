/*
 * Routes delete-button action events to the SEL panel's jDeleteButton_actionPerformed, passing
 * each event through unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jDeleteButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jDeleteButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jDeleteButton_actionPerformed(e);
    }
}
