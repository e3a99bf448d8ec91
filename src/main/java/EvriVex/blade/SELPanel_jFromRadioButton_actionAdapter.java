/*
 * Routes action events from the SEL panel's "from" radio button to
 * jFromRadioButton_actionPerformed, passing the event through unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jFromRadioButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jFromRadioButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jFromRadioButton_actionPerformed(e);
    }
}
