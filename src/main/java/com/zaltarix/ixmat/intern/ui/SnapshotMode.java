/*
 * Non-instantiable holder of two integer constants naming snapshot modes, single and auto.
 */
package com.zaltarix.ixmat.intern.ui;

public class SnapshotMode {
    private SnapshotMode() {} // preventing instantiation
    
    public static final int SINGLE = 1;
    public static final int AUTO = 2;
}
