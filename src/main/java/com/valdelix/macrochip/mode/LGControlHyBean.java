/*
 * Holds one control frame's values as plain ints for LGDataUtils.convertHyControl. That method
 * sends the rockers, trims, ctrlPanel and display as single bytes, and only the lowest bit of each
 * key flag, so a flag of 2 reads as off.
 */
package com.valdelix.macrochip.mode;

/**
 * One remote-control frame: sticks and trims (128 and 32 are centre) and the key flags (0 or 1).
 */
public class LGControlHyBean {

    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;             //上下
    public int leftRightTrim;
    public int upDownTrim;
    public int ctrlPanel;
    public int display;
    public int goHome;              //返航
    public int stop;                //急停
    public int autoTakeoff;         //一键起飞
    public int autoLand;            //一键降落
    public int followMe;            //跟随
    public int circleFly;           //环绕
    public int popularFly;
    public int gpsMode;
    public int video;               //录像
    public int VisionFollow;        //视觉跟随
}
