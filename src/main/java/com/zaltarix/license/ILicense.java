package com.zaltarix.license;

import java.io.Serializable;

/**
 * Represents a license itself.
 * <p>
 * Use <code>getLicense(String)</code> and <code>getProductLicense()</code> for
 * accessing licensing information.
 */
public interface ILicense extends Serializable {
    /**
     * Validity codes returned by getValidity; 0 means no end time is known.
     */
    public static final byte UNKNOWN=0;
    public static final byte VALID=1;
    public static final byte EXPIRED=-1;
    
    public Long getEndTime();
    public Long getLicenseID();
    public byte getValidity();
}
