/*
 * Plain holder of nine state fields. DataUtils.convertGetFlyInfo fills them directly through the
 * public fields, each with an unsigned byte value of 0..255. The getters only read them back, and
 * nothing checks the codes.
 */
package com.sj.convert.model;

/**
 * Stick and flight state reported by the drone.
 */
public class FlyInfo {

    public int UD;          // 上下 1 up, 2 down
    public int LRS;         // 左右平移 1 left, 2 right
    public int FB;          // 前后 1 forward, 2 back
    public int LR;          // 旋转 1 right, 2 left
    public int ZoomInOut;   // 1 zoom in, 2 zoom out
    public int PlacSt;      // 飞行状态, above 1 is airborne, 4 is point flight
    /**
     * Holds the raw payload byte, 0..255, with no conversion applied.
     */
    public int ZTP;         // 云台角度
    public int Photo;       // 1 photo key pressed
    public int Vido;        // 1 recording on, 0 off

    public int getUD() {
        return UD;
    }

    public int getLRS() {
        return LRS;
    }

    public int getFB() {
        return FB;
    }

    public int getLR() {
        return LR;
    }

    public int getZoomInOut() {
        return ZoomInOut;
    }

    public int getPlacSt() {
        return PlacSt;
    }

    public int getZTP() {
        return ZTP;
    }

    public int getPhoto() {
        return Photo;
    }

    public int getVido() {
        return Vido;
    }

    @Override
    public String toString() {
        // Lists every field by name, which is useful for logging a received frame.
        return "FlyInfo{UD=" + UD + ", LRS=" + LRS + ", FB=" + FB + ", LR=" + LR
                + ", ZoomInOut=" + ZoomInOut + ", PlacSt=" + PlacSt + ", ZTP=" + ZTP
                + ", Photo=" + Photo + ", Vido=" + Vido + '}';
    }
}
