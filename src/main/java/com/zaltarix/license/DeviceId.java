/*
 * Immutable pair of a raw device identifier string and its id type byte, both stored without
 * checks.
 */
package com.zaltarix.license;

public class DeviceId implements IDeviceId {

    private final String deviceId;
    private final byte idType;
    
    public DeviceId(String deviceId, byte idType) {
        this.deviceId=deviceId;
        this.idType=idType;
    }
    
    public byte getIdType() {
        return idType;
    }

    public String getDeviceId() {
        return deviceId;
    }

}
