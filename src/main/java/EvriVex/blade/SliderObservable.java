package EvriVex.blade;

import java.util.Observable;

/**
 * The Observable that a JSliderObserver would watch. PowerSupplyStatusPanel only declares one
 * (left null), so it needs no members of its own.
 */
public class SliderObservable extends Observable {
}
