/*
 * Routes action events from the last-event radio button to the SEL panel's
 * jLastEventRadioButton_actionPerformed, passing the event unchanged.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SELPanel_jLastEventRadioButton_actionAdapter implements ActionListener {
    private SELPanel adaptee;
    SELPanel_jLastEventRadioButton_actionAdapter(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jLastEventRadioButton_actionPerformed(e);
    }
}
