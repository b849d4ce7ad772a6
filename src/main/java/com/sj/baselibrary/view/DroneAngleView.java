/*
 * Inflates a layout with a rotating bearing ring, a drone marker and a heading image, then moves
 * them from position and orientation data. updateBearing turns the stored user location and a
 * drone position into a bearing. setOrientation rotates the heading image, the ring and the marker
 * against the device orientation. setDistance slides the marker by a distance clamped to 0–100.
 * setLocation must be called before updateBearing has any effect, and setDistance depends on the
 * scale measured in the first layout pass.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res.DrawableIds;
import app.res.LayoutRes;
import com.valdelix.baselibrary.utils.ViewUtils;

public class DroneAngleView extends FrameLayout {
    private FrameLayout bearingRing;
    private ImageView distanceMarker;
    /**
     * Pixels per distance unit, set on the first layout pass; it is zero before then, so
     * setDistance leaves the marker at its base margin.
     */
    private float scale;
    private float baseTopMargin;
    private ImageView headingView;
    private Location location;
    private float bearing;
    private float droneAngle;
    private boolean bearingEnabled = true;

    public DroneAngleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DroneAngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, LayoutRes.view_drone_angle, this);
        bearingRing = findViewById(DrawableIds.fl_bearing);
        distanceMarker = findViewById(DrawableIds.iv_drone);
        headingView = findViewById(DrawableIds.iv_heading);
    }

    // Initial bearing from the first point to the second, in degrees within [0, 360)
    public float calculateBearing(double userLat, double userLon, double droneLat, double droneLon) {
        double lat1 = Math.PI * userLat / 180;
        double lat2 = Math.PI * droneLat / 180;
        double deltaLon = Math.PI * droneLon / 180 - Math.PI * userLon / 180;

        double y = Math.sin(deltaLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);
        double bearing = Math.atan2(y, x);
        return (float) ((180 * bearing / Math.PI + 360) % 360);
    }

    public void updateBearing(double droneLat, double droneLon) {
        if (location != null) {
            this.bearingEnabled = true;
            bearing = calculateBearing(location.getLatitude(), location.getLongitude(), droneLat, droneLon);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A base margin of 0 marks the first pass; if the layout's own margin is 0, this block
        // runs again on every pass.
        if (baseTopMargin == 0) {
            LayoutParams markerParams = (LayoutParams) distanceMarker.getLayoutParams();
            baseTopMargin = markerParams.topMargin;
            // Pixels per distance unit. Example: margin 200, height 40 and 10dp = 30px give (200 +
            // 20 - 30) / 100 = 1.9, so distance 100 moves the marker's top to 10.
            scale = (baseTopMargin + distanceMarker.getHeight() / 2 - ViewUtils.dp2px(getContext(), 10f)) / 100f;
        }
    }

    /**
     * Clamps the input, so 150 draws like 100 and -5 like 0.
     */
    public void setDistance(float distance) {
        if (distance > 100) {
            distance = 100;
        } else if (distance < 0) {
            distance = 0;
        }
        LayoutParams markerParams = (LayoutParams) distanceMarker.getLayoutParams();
        // The margin stays at its base and the translation alone moves the marker, so a later
        // layout pass does not shift it a second time.
        markerParams.topMargin = (int) baseTopMargin;
        distanceMarker.setY(baseTopMargin - distance * scale);
        distanceMarker.setLayoutParams(markerParams);
    }

    public void setDroneAngle(float droneAngle) {
        // Stored negated so setOrientation can add it directly.
        this.droneAngle = -droneAngle;
    }

    public void setLocation(Location location) {
        this.location = location;

    }

    public void setOrientation(int orientation) {
        headingView.setRotation(-orientation);
        if (bearingEnabled) {
            // The double modulo keeps the angle in [0, 360): bearing 10 with orientation 50 gives
            // (-40 % 360 + 360) % 360 = 320.
            bearingRing.setRotation(((bearing - orientation) % 360 + 360) % 360);
            // Subtracts the ring's rotation from the marker's angle. For example, droneAngle -20,
            // orientation 50 and ring 320 give (-20 - 50 - 320) % 360 = -30.
            float ringCounterRotation = (0 - bearingRing.getRotation()) % 360;
            distanceMarker.setRotation((droneAngle - orientation + ringCounterRotation) % 360);

        }

    }
}
