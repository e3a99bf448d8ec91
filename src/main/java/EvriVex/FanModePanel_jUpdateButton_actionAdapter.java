/*
 * Forwards Update button clicks to the panel's jUpdateButton_actionPerformed; jbInit registers one
 * of these adapters.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FanModePanel_jUpdateButton_actionAdapter implements ActionListener
{
    private FanModePanel adaptee;

    FanModePanel_jUpdateButton_actionAdapter(FanModePanel adaptee)
    {
    this.adaptee = adaptee;
    }
    
    public void actionPerformed(ActionEvent e)
    {
    adaptee.jUpdateButton_actionPerformed(e);
    }
}
