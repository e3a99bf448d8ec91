/*
 * Draws one soft-keyboard key as a Swing label that paints itself in layers: a blue gradient, a
 * light and dark edge, a gray hover fill, a sunken edge while pressed, a yellow fill when locked,
 * and then the key's text. A mouse listener added at construction flips these visual flags. Each
 * setter that changes a flag calls repaint, so paintComponent redraws from the current flags.
 * Toggle-type keys flip their locked state on every press, and clearToggleStatus resets it from
 * outside. The text shown depends on the display status and the KeyChar.
 */
package com.velvera.softkeyboard;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * <p>
 * Title: KeyButton
 * </p>
 * <p>
 * Description: The KeyButton which will be placed on Keyboard
 * </p>
 */
public class KeyButton extends JLabel {
    
    /**
     * Chooses the text in showKeyChar: normal shows the normal char, and modifier shows the
     * modifier char when one exists.
     */
    public static final int KEY_DISPLAY_STATUS_NORMAL = 0;
    public static final int KEY_DISPLAY_STATUS_MODIFIER = 1;
    
    /**
     * Only toggle keys react to a press by flipping keyToggleStatus and the lock fill.
     */
    public static final int KEY_TYPE_NORMAL = 0;
    public static final int KEY_TYPE_TOGGLE = 1;
    
    

    Key key;
    KeyChar keyChar;
    
    /**
     * Starts at 0, which is KEY_DISPLAY_STATUS_NORMAL.
     */
    int keyDisplayStatus;
    int keyType = KEY_TYPE_NORMAL;
    boolean keyToggleStatus = false;
    boolean isNumlock = false;
    
    boolean borderVisible = true; 
    Color keyLeftUpColor = Color.WHITE;
    Color keyRightDownColor = Color.DARK_GRAY;
    
    boolean mouseInVisible = false; 
    Color mouseInColor = Color.GRAY;
    
    boolean mousePressedVisible = false;
    
    boolean lockVisible = false;
    Color lockColor = Color.YELLOW;


    public KeyButton(Key key, KeyChar keyChar) {
        this.key = key;
        this.keyChar = keyChar;
        initial();
    }


    
    /**
     * Called from the constructor; calling it again adds a second listener, and every event is
     * then handled twice.
     */
    public void initial() {
        this.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                KeyButton.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                KeyButton.this.setMouseInVisible(true);
            }

            public void mouseExited(MouseEvent e) {                
                KeyButton.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                KeyButton.this.setMouseInVisible(false);
            }

            
                                
            // The toggle flips on press, not on release, so a press that is dragged off the key
            // still counts.
            public void mousePressed(MouseEvent e) {
                KeyButton.this.setMouseClickVisible(true);
                
                if(keyType == KEY_TYPE_TOGGLE) {
                    keyToggleStatus = !keyToggleStatus;
                    KeyButton.this.setLockVisible(keyToggleStatus);
                }
            }

            public void mouseReleased(MouseEvent e) {
                KeyButton.this.setMouseClickVisible(false);
            }

        });
    
    }
    
    
    
    /**
     * Later layers cover earlier ones, and the text comes last so no fill hides it. Both fills
     * cover only the inside, starting at (1,1) with size width-2 by height-2. On a 40-pixel-wide
     * key that is x 1 to 38, so the edge lines at x 0 and 39 stay visible.
     */
    public void paintComponent(Graphics g) {
    
        darwBackground(g);
        
        if(borderVisible) {
            drawBorder(g);
        }
        
        if(mouseInVisible) {
            drawMouseIn(g);
        }
        
        if(mousePressedVisible) {
            drawMousePressed(g);
        }
        
        if(lockVisible) {
            drawLocked(g);
        }
        
        
        
        //draw key char
        if(keyChar != null && keyChar.isShow()) {
            showKeyChar(g);
        }

    }
    
    


    private void drawLocked(Graphics g) {

        Color currentColor = g.getColor();

        g.setColor(lockColor);
        
        g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);        
        
        g.setColor(currentColor);
    }








    /**
     * Redraws the same four edges as drawBorder with the two colors swapped, so the key looks
     * sunken; it is drawn after drawBorder and overwrites it.
     */
    private void drawMousePressed(Graphics g) {
        
        Color currentColor = g.getColor();
        g.setColor(keyRightDownColor);
        g.drawLine(0, 0, getWidth()-1, 0);
        g.drawLine(0, 0, 0, getHeight()-1);
        
        g.setColor(keyLeftUpColor);
        g.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1);
        g.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1);
        
        g.setColor(currentColor);
    }








    /**
     * The gradient runs from light blue at (1,1) to darker blue at the bottom-right corner, inside
     * the top and left edge lines.
     */
    private void darwBackground(Graphics g) {
        setOpaque(false);
        Graphics2D g2d = (Graphics2D)g;
        GradientPaint paint = new GradientPaint(1.0f, 1.0f, new Color(215, 235, 255), getWidth(), getHeight(), new Color(140,198,255));
        GradientPaint paint_Mouse = new GradientPaint(1.0f, 1.0f, new Color(170,199,246), getWidth(), getHeight(), new Color(91,147,238));
        GradientPaint paint_MousePress = new GradientPaint(1.0f, 1.0f, new Color(238,238,238), getWidth(), getHeight(), new Color(175,175,175));
        g2d.setPaint(paint);
        g2d.fillRect(1,1, getWidth()-1, getHeight()-1);
        g2d.setPaint(null);
    }








    private void drawMouseIn(Graphics g) {
        
        Color currentColor = g.getColor();

        g.setColor(mouseInColor);

        g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);

        g.setColor(currentColor);
    }








    private void drawBorder(Graphics g) {
        Color currentColor = g.getColor();
        
        g.setColor(keyLeftUpColor);
        g.drawLine(0, 0, getWidth()-1, 0);
        g.drawLine(0, 0, 0, getHeight()-1);
        
        g.setColor(keyRightDownColor);
        g.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1);
        g.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1);
        
        g.setColor(currentColor);
    }

    
    
    
    /**
     * A display status other than the two constants leaves the label empty. The baseline sits 2
     * pixels from the left and 5 above the bottom.
     */
    private void showKeyChar(Graphics g) {
        String keyLabel = "";
        
        switch (keyDisplayStatus) {
        case KEY_DISPLAY_STATUS_NORMAL:
            keyLabel = keyChar.getKeyNormalChar();
            break;
            
        case KEY_DISPLAY_STATUS_MODIFIER:
            if (keyChar.getKeyModifierChar() != null) {
                //there are something on modifier
                keyLabel = keyChar.getKeyModifierChar();
            }
            else {
                //nothing on modifier, show normal char
                keyLabel = keyChar.getKeyNormalChar();
            }
            break;

        }
            
        
        g.drawString(keyLabel, 2, getHeight()-5);
        
        
        // draw separate num lock display 
        if(keyChar.getKeyNumLockChar() != null) {
            // Draws the num-lock char white at 80% opacity near the middle, e.g. at (17, 19) on a
            // 40 by 30 key.
            String strNumLock = keyChar.getKeyNumLockChar();
            Graphics2D g2d = (Graphics2D)g;
            Color currentColor = g2d.getColor();
            g2d.setColor(Color.white);
            g2d.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, 0.8f));
            g2d.drawString(strNumLock, getWidth()/2-3, getHeight() - 11);
            g2d.setColor(currentColor);
           
        }
    }
    
    
    
    /**
     * Unlocks a toggled key from outside, clearing the lock fill as well.
     */
    public void clearToggleStatus() {
        keyToggleStatus = false;
        this.setLockVisible(keyToggleStatus);
        this.repaint();
    }

    
    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
        this.repaint();
    }

    public void setMouseInVisible(boolean mouseInVisible) {
        this.mouseInVisible = mouseInVisible;
        this.repaint();
    }

    /**
     * Sets the same field as setMousePressedVisible.
     */
    public void setMouseClickVisible(boolean mousePressedVisible) {
        this.mousePressedVisible = mousePressedVisible;
        this.repaint();
    }

    public void setKeyDisplayStatus(int keyDisplayStatus) {
        this.keyDisplayStatus = keyDisplayStatus;
        this.repaint();
    }

    /**
     * Unlike the display setters, this and setKey do not repaint, so call repaint to show a new
     * label.
     */
    public void setKeyChar(KeyChar keyChar) {
        this.keyChar = keyChar;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public void setIsNumlock(boolean isNumlock) {
        this.isNumlock = isNumlock;
        this.repaint();
    }

    public void setLockVisible(boolean lockVisible) {
        this.lockVisible = lockVisible;
        this.repaint();
    }

    public void setMousePressedVisible(boolean mousePressedVisible) {
        this.mousePressedVisible = mousePressedVisible;
        this.repaint();
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    public boolean isMouseInVisible() {
        return mouseInVisible;
    }

    public boolean isMouseClickVisible() {
        return mousePressedVisible;
    }

    public int getKeyDisplayStatus() {
        return keyDisplayStatus;
    }

    public KeyChar getKeyChar() {
        return keyChar;
    }

    public Key getKey() {
        return key;
    }

    public boolean isIsNumlock() {
        return isNumlock;
    }

    public boolean isLockVisible() {
        return lockVisible;
    }

    public boolean isMousePressedVisible() {
        return mousePressedVisible;
    }

    public int getKeyType() {
        return keyType;
    }
}
