package EvriVex.blade;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JSlider;

/**
 * A slider that follows an Observable: an Integer passed to update() becomes its value.
 */
public class JSliderObserver extends JSlider implements Observer {
	public void update(Observable o, Object arg) {
		// Any other argument, including null, leaves the slider as it is.
		if (arg instanceof Integer) {
			setValue(((Integer) arg).intValue());
		}
	}
}
