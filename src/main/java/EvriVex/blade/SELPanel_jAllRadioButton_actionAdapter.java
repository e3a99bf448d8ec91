/*
 * Routes action events from the SEL panel's "all" radio button to the panel's
 * jAllRadioButton_actionPerformed, passing the event through unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jAllRadioButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jAllRadioButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jAllRadioButton_actionPerformed(e);
    }
}
