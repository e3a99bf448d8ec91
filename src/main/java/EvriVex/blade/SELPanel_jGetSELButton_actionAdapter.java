/*
 * Routes action events from the get-SEL button to the SEL panel's jGetSELButton_actionPerformed,
 * passing each event unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jGetSELButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jGetSELButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jGetSELButton_actionPerformed(e);
    }
}
