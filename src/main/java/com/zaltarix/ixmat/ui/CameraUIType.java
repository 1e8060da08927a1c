package com.zaltarix.ixmat.ui;

/**
 * Byte constants for how the camera preview is shown; the class cannot be instantiated.
 */
final public class CameraUIType {
    /**
     * No preview is shown.
     */
    public static final byte NONE=0;
    
    /**
     * The preview is shown using a canvas.
     */
    public static final byte CANVAS=1;
    
    /**
     * The preview is shown using the system-provided dialog.
     */
    public static final byte SYSTEM=2;
    
    //intentionally empty
    private CameraUIType() {}
}
