/*
 * Keeps a type string and coordinate data in four slots: an untyped object, a single point, a list
 * of points and a list of point lists. The setters are independent, so nothing keeps these slots
 * in step, and a reader must know which one was filled.
 */
package com.sj.baselibrary.remote.model;

import com.sj.baselibrary.model.LngLat;

import java.util.List;

public class GeometryBean {
    private Object coordinates;
    private List<List<LngLat>> mMultiple;
    private List<LngLat> multiple;
    private LngLat single;

    public Object getCoordinates() {
        return coordinates;
    }

    public List<List<LngLat>> getMMultiple() {
        return mMultiple;
    }

    public List<LngLat> getMultiple() {
        return multiple;
    }

    public LngLat getSingle() {
        return single;
    }

    public String getType() {
        return type;
    }

    public void setCoordinates(Object coordinates) {
        this.coordinates = coordinates;
    }

    public void setMMultiple(List<List<LngLat>> mMultiple) {
        this.mMultiple = mMultiple;
    }

    public void setMultiple(List<LngLat> multiple) {
        this.multiple = multiple;
    }

    public void setSingle(LngLat single) {
        this.single = single;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;


}
