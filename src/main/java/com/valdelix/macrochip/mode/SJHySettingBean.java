/*
 * Three limit values that LGDataUtils.convertSJHySetInfo sends as little-endian shorts.
 */
package com.valdelix.macrochip.mode;

public class SJHySettingBean {

    public short Limhigh;                   //限制高度
    public short Limdistance;               //限制距离
    public short Gohomehigh;                //返航高度
}
