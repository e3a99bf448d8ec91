/*
 * Holds one soft-keyboard key's data: its number, location code, virtual key code, position and
 * width and height ratios. Instances are built through a constructor or filled field by field with
 * the setters. Nothing is checked or derived.
 */
package com.velvera.softkeyboard;

/**
 * <p>
 * Title: Key
 * </p>
 * <p>
 * Description: The key of keyboard
 * </p>
 */
public class Key {
    private int keyNumber;
    private int keyLocation;
    private int javaVirtualKey;
    private double xLoc;
    private double yLoc;
    private double widthRatio;
    private double heightRatio;
    
    
    /**
     * Leaves every field zero, both size ratios included, until the setters are called.
     */
    public Key() {
    }
    
    
    public Key(int keyNumber, int keyLocation, int javaVirtualKey, double xLoc, double yLoc, double widthRatio, double heightRatio) {
        this.keyNumber = keyNumber;
        this.keyLocation = keyLocation;
        this.javaVirtualKey = javaVirtualKey;
        this.xLoc = xLoc;
        this.yLoc = yLoc;
        this.widthRatio = widthRatio;
        this.heightRatio= heightRatio;
    }

    /**
     * Uses 1 for both ratios, so Key(5, 0, vk, 2.0, 1.0) equals Key(5, 0, vk, 2.0, 1.0, 1, 1).
     */
    public Key(int keyNumber, int keyLocation, int javaVirtualKey, double xLoc, double yLoc) {
        this(keyNumber, keyLocation, javaVirtualKey, xLoc, yLoc, 1, 1);    
    }
   
    
    
    
    public void setKeyNumber(int keyNumber) {
        this.keyNumber = keyNumber;
    }

    public void setXLoc(double xLoc) {
        this.xLoc = xLoc;
    }

    public void setYLoc(double yLoc) {
        this.yLoc = yLoc;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setJavaVirtualKey(int javaVirtualKey) {
        this.javaVirtualKey = javaVirtualKey;
    }
    
    public void setKeyLocation(int keyLocation) {
        this.keyLocation = keyLocation;
    }

    

    public int getKeyNumber() {
        return keyNumber;
    }

    public double getXLoc() {
        return xLoc;
    }

    public double getYLoc() {
        return yLoc;
    }

    public double getWidthRatio() {
        return widthRatio;
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public int getJavaVirtualKey() {
        return javaVirtualKey;
    }
    
    public int getKeyLocation() {
        return keyLocation;
    }
    
    
}
