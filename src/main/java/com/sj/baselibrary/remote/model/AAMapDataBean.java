/*
 * Holds a bounding box, several lists of records and a completeness flag, with a getter and setter
 * for each field and no other logic. Nothing is checked or copied: each setter stores the
 * reference it receives, and each getter returns that same reference. Changes made through a
 * returned list are therefore seen by every holder of this object.
 */
package com.sj.baselibrary.remote.model;

import java.util.List;

public class AAMapDataBean {


    private List<Double> bbox;
    /**
     * The wildcard lists give their elements back only as Object, so callers must cast them.
     */
    private List<?> countriesInViewport;

    private List<ExcludedDataBean> excludedData;

    private List<FeaturesBean> features;
    private List<?> nationalFlightRestrictions;


    /**
     * This is a primitive, so it reads false until it is set.
     */
    private boolean isCompleteData;

    public List<Double> getBbox() {
        return bbox;
    }

    public List<?> getCountriesInViewport() {
        return countriesInViewport;
    }

    public List<ExcludedDataBean> getExcludedData() {
        return excludedData;
    }

    public List<FeaturesBean> getFeatures() {
        return features;
    }

    public List<?> getNationalFlightRestrictions() {
        return nationalFlightRestrictions;
    }

    public String getType() {
        return type;
    }

    private String type;

    public boolean isIsCompleteData() {
        return isCompleteData;
    }

    public void setBbox(List<Double> bbox) {
        this.bbox = bbox;
    }

    public void setCountriesInViewport(List<?> countriesInViewport) {
        this.countriesInViewport = countriesInViewport;
    }

    public void setExcludedData(List<ExcludedDataBean> excludedData) {
        this.excludedData = excludedData;
    }

    public void setFeatures(List<FeaturesBean> features) {
        this.features = features;
    }

    public void setIsCompleteData(boolean isCompleteData) {
        this.isCompleteData = isCompleteData;
    }

    public void setNationalFlightRestrictions(List<?> nationalFlightRestrictions) {
        this.nationalFlightRestrictions = nationalFlightRestrictions;
    }

    public void setType(String type) {
        this.type = type;
    }
}
