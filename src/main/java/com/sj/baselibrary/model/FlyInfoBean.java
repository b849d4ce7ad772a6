/*
 * Carries one flight's summary (date key, place, duration and maximums) plus its list of samples.
 * It is Serializable so the whole record can go into an Intent extra.
 */
package com.sj.baselibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * One flight record: its totals and the samples taken during it.
 */
public class FlyInfoBean implements Serializable {
    /**
     * Also serves as the key that the record list uses to look up this record's samples.
     */
    private String logDate;
    /**
     * May be null; the record list shows a null address as empty text.
     */
    private String address;
    /** Seconds in the air. */
    private int flightDuration;
    private float maxDistance;
    private float maxSpeed;
    private float maxAltitude;
    /**
     * Null until setData is called; the record list fills it only for the record that is tapped.
     */
    private List<FlyDetailInfoBean> data;

    public String getLogDate() {
        return logDate;
    }

    public String getAddress() {
        return address;
    }

    public int getFlightDuration() {
        return flightDuration;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public List<FlyDetailInfoBean> getData() {
        return data;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFlightDuration(int flightDuration) {
        this.flightDuration = flightDuration;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setData(List<FlyDetailInfoBean> data) {
        this.data = data;
    }
}
