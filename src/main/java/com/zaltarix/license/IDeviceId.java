/*
 * Contract for a device identifier exposed as a string plus a type byte, with five type codes
 * numbered 1 to 5.
 */
package com.zaltarix.license;

public interface IDeviceId {
    public static final byte TYPE_IMEI = 0x1;
    public static final byte TYPE_MAC = 0x2;
    public static final byte TYPE_TS = 0x3;
    public static final byte TYPE_SERIAL = 0x4;
    public static final byte TYPE_ID = 0x5;

    public abstract byte getIdType();
    public abstract String getDeviceId();
}
