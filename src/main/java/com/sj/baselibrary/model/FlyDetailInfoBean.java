/*
 * Holds one sampled moment of a flight: position, height, distance, speeds, heading, and which
 * sticks were pushed. It is a plain Serializable bean, so a list of these can travel inside a
 * FlyInfoBean passed in an Intent.
 */
package com.sj.baselibrary.model;

import java.io.Serializable;

/**
 * One sample of a flight record, stored under the record's id in the column detail_id. Stick
 * flags are 1 while the stick is pushed that way.
 */
public class FlyDetailInfoBean implements Serializable {
    /**
     * Write-only within this class: it has a setter but no getter.
     */
    private String detail_id;
    /**
     * Every field starts at 0, so a sample whose setters never ran reads as position 0, 0 at
     * height 0 with no stick pushed.
     */
    private double lat;
    private double lon;
    /** Height, distance in metres; horizontal and vertical speed in m/s. */
    private float h, d, hs, vs;
    private float angle;
    /**
     * Eight independent flags; opposite directions such as up and down are separate fields, so
     * both can be set at once.
     */
    private int up, down, lefrRotate, rightRotate, font, back, left, right;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getH() {
        return h;
    }

    public float getD() {
        return d;
    }

    public float getHs() {
        return hs;
    }

    public float getVs() {
        return vs;
    }

    public float getAngle() {
        return angle;
    }

    public int getUp() {
        return up;
    }

    public int getDown() {
        return down;
    }

    public int getLefrRotate() {
        return lefrRotate;
    }

    public int getRightRotate() {
        return rightRotate;
    }

    public int getFont() {
        return font;
    }

    public int getBack() {
        return back;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setH(float h) {
        this.h = h;
    }

    public void setD(float d) {
        this.d = d;
    }

    public void setHs(float hs) {
        this.hs = hs;
    }

    public void setVs(float vs) {
        this.vs = vs;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setLefrRotate(int lefrRotate) {
        this.lefrRotate = lefrRotate;
    }

    public void setRightRotate(int rightRotate) {
        this.rightRotate = rightRotate;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public void setBack(int back) {
        this.back = back;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
