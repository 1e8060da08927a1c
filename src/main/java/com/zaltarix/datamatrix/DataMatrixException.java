package com.zaltarix.datamatrix;

/**
 * Exception raised for common DataMatrix problems.
 * 
 * @see     com.zaltarix.datamatrix.DataMatrixDecodingException
 * @see     com.zaltarix.datamatrix.DataMatrixScanException
 */
public class DataMatrixException extends Exception {

    /**
     * Creates a new DataMatrixException.
     */ 
    public DataMatrixException() { }
    
    /**
     * Creates a new DataMatrixException with the specified message.
     * 
     * @param    message   exception message
     */ 
    public DataMatrixException(String message) { 
        super(message); 
    }
    
    /** 
     * Creates a new DataMatrixException with the specified cause.
     * 
     * @param    cause   thrown original exception
     */
    public DataMatrixException(Throwable cause) { 
        super(cause.getMessage(), cause); 
    }
    
    /**
     * Creates a new DataMatrixException with the specified cause and message.
     * 
     * @param    message   exception message
     * @param    cause   thrown original exception
     */
    public DataMatrixException(String message, Throwable cause) {
        // The message ends in its own separator, e.g. "Error correction of symbol failed. ".
        super(cause.getMessage() == null ? message : message + cause.getMessage(), cause);
    }

} // DataMatrixException
