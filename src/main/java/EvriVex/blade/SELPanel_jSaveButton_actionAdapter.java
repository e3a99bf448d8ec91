/*
 * Routes save-button action events to the SEL panel's jSaveButton_actionPerformed, passing each
 * event through unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jSaveButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jSaveButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jSaveButton_actionPerformed(e);
    }
}
