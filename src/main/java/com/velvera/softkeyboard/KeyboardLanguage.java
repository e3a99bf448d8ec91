package com.velvera.softkeyboard;

import java.util.HashMap;

/**
 * <p>Title: KeyboardLanguage</p>
 * <p>Description: put KeyChar information  into keyboard
 * </p>  
 */

public abstract class KeyboardLanguage {
    
    /**
     * Get KeyChar for the keyboard
     */
    public abstract KeyChar[] getKeyboardChar();
    
    /**
     * Put KeyChar information into HashMap.\n
     * key: key number\n
     * value: KeyChar
     */
    public HashMap getKeyboardCharHT() {
        // Builds a map from key number to KeyChar; when two chars share a number, the later one in
        // the array wins.
        KeyChar[] keyboardChar = getKeyboardChar();
        HashMap tmpHashtable = new HashMap();
        
        for(int i=0; i<keyboardChar.length; i++ ) {
                      
            // The int key number is autoboxed to an Integer, so lookups must use Integer keys.
            tmpHashtable.put(keyboardChar[i].getKeyNumber(),  keyboardChar[i]);       
        }
        
        return tmpHashtable;
        
    }

}
