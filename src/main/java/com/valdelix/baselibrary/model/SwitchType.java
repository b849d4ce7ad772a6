/*
 * Int constants used as notification codes, in two ranges: 2004 to 2025 and 208 to 220. Receivers
 * compare the values, not the names, and some names share one value.
 */
package com.valdelix.baselibrary.model;

public class SwitchType {
    public static final int NOTIFY_HIDE_BG = 2004;//隐藏背景
    public static final int NOTIFY_TO_FLY = 2005;
    public static final int NOTIFY_TO_LAND = 2006;
    public static final int NOTIFY_TO_STOP = 2007;
    public static final int NOTIFY_REMOTE_PHOTO = 2008;//遥控器拍照事件
    public static final int NOTIFY_REMOTE_RECORD = 2009;//遥控器录像事件
    public static final int NOTIFY_REMOTE_RECORD_START = 2010;
    public static final int NOTIFY_REMOTE_RECORD_STOP = 2011;
    public static final int NOTIFY_HIDE_CONTENT_VIEW = 2012;
    public static final int NOTIFY_CALIBRATION = 2013;//校准
    public static final int NOTIFY_TO_WUTOU = 2014;
    /**
     * Same value as NOTIFY_TO_WUTOU, so a receiver that compares codes sees these two as one
     * event. Both cannot appear as cases in one switch.
     */
    public static final int NOTIFY_UNLOCK = 2014;//解锁
    public static final int NOTIFY_WIFI_CONNECTED = 2015;//WiFi已连接
    /**
     * 2017 is declared before 2016; the order of declaration has no effect, and only the values
     * matter.
     */
    public static final int NOTIFY_GO_HOME = 2017;//一键返航
    public static final int NOTIFY_WIFI_DISCONNECTED = 2016;//WiFi已断开
    public static final int NOTIFY_TF_EXIST_CARD = 2018;//插入SD卡
    public static final int NOTIFY_TF_NO_CARD = 2019;//无SD卡
    public static final int NOTIFY_TF_FORMAT_BEGIN = 2020;//格式化开始
    public static final int NOTIFY_TF_FORMAT_FINISHED = 2021;//格式化完成
    public static final int NOTIFY_TF_FORMAT_FAIL = 2022;//格式化失败
    public static final int NOTIFY_TF_NEED_PLUG = 2023;//拔出SD卡再插入
    public static final int NOTIFY_TF_FORMAT = 2024;//正在格式化
    public static final int NOTIFY_TCP_RECONNECT = 2025;//TcpSocket重连
    /**
     * Equal to NOTIFY_WIFI_CONNECTED (2015), so the same holds for this pair: a receiver cannot
     * tell them apart.
     */
    public static final int NOTIFY_TO_REVESER = 2015;
    /**
     * Start of a separate three-digit range, 208 to 220, which cannot collide with the 20xx codes
     * above.
     */
    public final static int NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO = 208;
    public final static int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 209;
    public final static int NOTIFY_TYPE_UPDATE_FLY_SEARCH_STAUS = 210;

    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_STAUS = 211;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 212;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_HEIGHT = 213;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 214;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 215;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 216;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED = 217;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED = 218;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE = 219;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_HDOP = 220;

}
