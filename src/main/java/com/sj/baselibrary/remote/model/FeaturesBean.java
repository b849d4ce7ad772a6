/*
 * Groups a geometry, an id, a properties record and a type string behind plain getters and
 * setters. Each reference is stored as given, and every field stays null until it is set.
 */
package com.sj.baselibrary.remote.model;

public class FeaturesBean {
    private GeometryBean geometry;
    private String id;
    private PropertiesBean properties;
    /**
     * This is separate from AAMapDataBean's type field, and the two are set independently.
     */
    private String type;

    public GeometryBean getGeometry() {
        return geometry;
    }

    public String getId() {
        return id;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    public void setGeometry(GeometryBean geometry) {
        this.geometry = geometry;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    public void setType(String type) {
        this.type = type;
    }


}
