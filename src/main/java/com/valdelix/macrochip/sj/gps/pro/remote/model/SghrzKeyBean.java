/*
 * Plain holder for three strings, key, error and url, with getters, setters and a toString that
 * prints each value in quotes.
 */
package com.valdelix.macrochip.sj.gps.pro.remote.model;

public class SghrzKeyBean {

    private String key;
    private String error;
    private String url;

    public String getError() {
        return error;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // A null field prints as null inside the quotes, e.g. key='null'.
        return "SghrzKeyBean{" +
                "key='" + key + '\'' +
                ", error='" + error + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
