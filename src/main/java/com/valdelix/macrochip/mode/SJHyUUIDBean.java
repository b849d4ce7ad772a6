/*
 * Exposes a drone UUID and a remote-controller name, version and UUID, all held as private byte
 * arrays. The two UUIDs are rendered as hex strings by ByteUtils.toHexString. The name and version
 * are decoded as text with the platform default charset, or come back as null when
 * UnitConverter.isAllZero reports the array as all zero. toString combines the four getters into
 * one labelled string.
 */
package com.valdelix.macrochip.mode;

import app.drone.util.UnitConverter;

import com.valdelix.baselibrary.utils.ByteUtils;

public class SJHyUUIDBean {

    /**
     * 无人机UUID
     */
    private byte[] UavUUID;

    /**
     * 遥控器型号
     */
    private byte[] RcName;

    /**
     * 遥控器版本
     */
    private byte[] RcVersion;

    /**
     * 遥控器UUID
     */
    private byte[] RcUUID;

    public String getUavUUID() {
        return ByteUtils.toHexString(UavUUID);
    }

    public String getRcName() {
        if (UnitConverter.isAllZero(RcName)) {
            return null;
        } else {
            return new String(RcName);
        }
    }

    public String getRcVersion() {
        if (UnitConverter.isAllZero(RcVersion)) {
            return null;
        } else {
            return new String(RcVersion);
        }
    }

    public String getRcUUID() {
        return ByteUtils.toHexString(RcUUID);
    }

    @Override
    public String toString() {
        return "SJHyUUIDBean{" +
                "飞机ID=" + getUavUUID() +
                ", 遥控器型号=" + getRcName() +
                ", 遥控器版本=" + getRcVersion() +
                ", 遥控器ID=" + getRcUUID() +
                '}';
    }
}
