package com.zaltarix.ixmat.ui;

/**
 * These types describe what kind of finder should be displayed by the
 * camera view, if one should be displayed at all.
 */
final public class FinderType {
    //prevent instantiation
    private FinderType() {}
    
    //do not display a finder
    public static final byte NONE=0;
    
    //display a square finder
    public static final byte SQUARE=1;
    
    //display a rectangle finder
    public static final byte RECTANGLE=2;
}
