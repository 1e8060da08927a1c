package com.zaltarix.datamatrix;

/**
 * Exception for errors during data matrix processing. 
 * 
 * @see     com.zaltarix.datamatrix.DataMatrixDecodingException
 * @see     com.zaltarix.datamatrix.DataMatrixException
 */
public class DataMatrixScanException extends DataMatrixException {

    /**
     * Creates a new DataMatrixScanException.
     */ 
    public DataMatrixScanException() { }

    /**
     * Creates a new DataMatrixScanException.
     * 
     * @param    message   exception message
     */ 
    public DataMatrixScanException(String message) { 
        super(message); 
    }
    
    /** 
     * Creates a new DataMatrixScanException.
     * 
     * @param    cause   thrown original exception
     */
    public DataMatrixScanException(Throwable cause) { 
        super(cause); 
    }
    
    /**
     * Creates a new DataMatrixScanException.
     * 
     * @param    message   exception message
     * @param    cause   thrown original exception
     */
    public DataMatrixScanException(String message, Throwable cause) {
        super(message, cause);
    }

} // DataMatrixScanException
