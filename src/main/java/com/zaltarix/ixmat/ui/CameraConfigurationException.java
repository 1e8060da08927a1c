package com.zaltarix.ixmat.ui;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects multiple exceptions in case more than one camera
 * configuration parameter cannot be set, so that they can be
 * reported together instead of throwing each one separately.
 */
public class CameraConfigurationException extends Exception {
    private static final long serialVersionUID = -1303945415165757139L;
	/**
	 * Collects every failed parameter in the order they were added.
	 */
	private Vector nestedExceptions=new Vector();
    
    public CameraConfigurationException() {
        super("The specified camera configuration could not be applied without errors. See nested exceptions for more information.");
    }

    /**
     * Also prints the stack trace of each added exception at the time it is added.
     */
    public void addNestedException(Exception e) {
        nestedExceptions.addElement(e);
        e.printStackTrace();
    }
    
    public Enumeration getNestedExceptions() {
        return nestedExceptions.elements();
    }
    
    /**
     * Zero means no parameter failed.
     */
    public int getNumberOfNestedExceptions() {
        return nestedExceptions.size();
    }
}
