package com.zaltarix.datamatrix;

/**
 * Exception for errors during data matrix decoding. 
 * 
 * @see     com.zaltarix.datamatrix.DataMatrixException
 * @see     com.zaltarix.datamatrix.DataMatrixScanException
 */
public class DataMatrixDecodingException extends DataMatrixException {

    /**
     * Creates a new DataMatrixDecodingException.
     */ 
    public DataMatrixDecodingException() { }

    /**
     * Creates a new DataMatrixDecodingException.
     * 
     * @param    message   exception message
     */ 
    public DataMatrixDecodingException(String message) { 
        super(message); 
    }
    
    /** 
     * Creates a new DataMatrixDecodingException.
     * 
     * @param    cause   thrown original exception
     */
    public DataMatrixDecodingException(Throwable cause) { 
        super(cause); 
    }
    
    /**
     * Creates a new DataMatrixDecodingException.
     * 
     * @param    message   exception message
     * @param    cause   thrown original exception
     */
    public DataMatrixDecodingException(String message, Throwable cause) {
        super(message, cause);
    }
    
} // DataMatrixDecodingException
