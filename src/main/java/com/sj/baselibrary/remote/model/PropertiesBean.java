/*
 * A read-only holder for the properties of one no-fly feature. It has getters only, so its fields
 * keep their defaults (null or 0) unless they are filled from outside this class.
 */
package com.sj.baselibrary.remote.model;

/**
 * A no-fly feature's properties: its category keys, circle radius in metres and line style.
 */
public class PropertiesBean {
    private String category;
    private String detailedCategory;
    private double radius;
    private float strokeWidth;
    private String strokeColor;

    public String getCategory() {
        return category;
    }

    public String getDetailedCategory() {
        return detailedCategory;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }
}
