package com.velvera.softkeyboard;

/**
 * The keys of a soft keyboard and the size of its grid, in key units.
 */
public interface IKeyboardLayout {
    Key[] getKeyboardLayout();

    /**
     * Grid width in key units, e.g. 23 for the 109-key layout.
     */
    int sizeOfWidth();

    int sizeOfHeight();
}
