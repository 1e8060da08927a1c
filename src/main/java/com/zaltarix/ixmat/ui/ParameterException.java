/*
 * Exception whose message names a parameter, and optionally the rejected value, built with a
 * StringBuffer; the one-argument form reports the parameter as unsupported.
 */
package com.zaltarix.ixmat.ui;

public class ParameterException extends Exception {
    private static final long serialVersionUID = -3051163468084095545L;

    public ParameterException(String property, Object value) {
        super(new StringBuffer("The value \"").append(value).append("\" could not be applied for parameter \"")
                .append(property).append("\".").toString());
    }
    
    public ParameterException(String property) {
        super(new StringBuffer("The parameter \"").append(property).append("\" is not supported.").toString());
    }
}
