/*
 * Forwards every message-center notification, with its observable and argument unchanged, to the
 * SEL panel's handleMessageCenterObserver.
 */
package EvriVex.blade;

import java.util.Observable;
import java.util.Observer;

class SELMessageCenterObserver implements Observer {
    private SELPanel adaptee;
    public SELMessageCenterObserver(SELPanel adaptee) {
        this.adaptee = adaptee;
    }
    public void update(Observable o, Object arg) {
        adaptee.handleMessageCenterObserver(o, arg);
    }
}
