/*
 * Holds a settings record with two raw byte fields and three int limits, and turns the byte fields
 * into text. Each string getter returns null when UnitConverter.isAllZero reports its array as all
 * zero. Otherwise it decodes the bytes with the platform default charset. toString goes through
 * those getters, so all-zero byte fields print as "null".
 */
package com.valdelix.macrochip.mode;

import app.drone.util.UnitConverter;

public class SJHyGetSettingBean {

    public byte[] UavName;                  //飞机型号
    public byte[] UavVersion;               //飞机版本
    public int Maxhigh;                     //最大高度
    public int Maxdistance;                 //最大距离
    public int Gohomehigh;                  //返航高度

    public String getUavNameStr() {
        if (UnitConverter.isAllZero(UavName))
            return null;
        else
            return new String(UavName);
    }

    public String getUavVersionStr() {
        if (UnitConverter.isAllZero(UavVersion))
            return null;
        else
            return new String(UavVersion);
    }

    @Override
    public String toString() {
        return "设置数据{" +
                "UavName=" + getUavNameStr() +
                ", UavVersion=" + getUavVersionStr() +
                ", Maxhigh=" + Maxhigh +
                ", Maxdistance=" + Maxdistance +
                ", Gohomehigh=" + Gohomehigh +
                '}';
    }
}
