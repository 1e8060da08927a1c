package com.zaltarix.galois;

/** Exceptionklasse für Errors in Galoisfelder-Operationen.
 */
public class GaloisException extends Exception {
    /**
     * Signals field or polynomial errors such as division by zero.
     */
    public GaloisException(String msg) {
        super(msg);
    }
}
