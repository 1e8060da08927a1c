/*
 * Device identifier reduced to an int and paired with its type; getDeviceId renders the number as
 * unsigned hexadecimal, so 255 becomes "ff" and -1 becomes "ffffffff".
 */
package com.zaltarix.license;

public class HashedDeviceId implements IDeviceId {

    private final int deviceId;
    private final byte idType;
    
    public HashedDeviceId(int deviceId, byte idType) {
        this.deviceId=deviceId;
        this.idType=idType;
    }
    
    public byte getIdType() {
        return idType;
    }

    public String getDeviceId() {
        return Integer.toHexString(deviceId);
    }

    public int getDeviceIdNumber() {
        return deviceId;
    }

}
