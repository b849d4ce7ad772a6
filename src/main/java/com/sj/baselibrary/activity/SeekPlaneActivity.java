/*
 * Shows the map for finding the drone. Once the map reports ready, it places a marker at the saved
 * position and heading and centres the camera there. The buttons only move the camera, and the map
 * view receives this activity's resume, pause and destroy calls.
 */
package com.sj.baselibrary.activity;

import android.os.Bundle;
import android.view.View;

import app.drone.util.PlanePositionStore;

import com.core.app.base.BaseActivity;
import com.maginon.maginonairgps.R;
import com.sj.baselibrary.view.Custom2MapView;

/**
 * Find my drone: the drone's last position that the flight screen saved in PlanePositionStore, and
 * the phone's own, on the map. The camera goes to the drone once the map is ready; the two buttons
 * move it to the drone or to the phone.
 */
public class SeekPlaneActivity extends BaseActivity {

    private Custom2MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_seek_plane);
        mapView = findViewById(R.id.map_view);
        // The listener is set before initMap so it is already in place when the map reports ready.
        mapView.setOnMapReadyListener(new Custom2MapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                PlanePositionStore store = PlanePositionStore.getInstance();
                // longitude first; 0 means no position was ever saved
                double[] location = store.getLocation();
                // If either coordinate is exactly 0, the position counts as never saved: no marker
                // is placed and the camera does not move.
                if (location[0] != 0 && location[1] != 0) {
                    mapView.updateDroneMarker(location[0], location[1], store.getAngle());
                    mapView.moveCameraToDrone();
                }
            }
        });
        mapView.initMap(this);
        findViewById(R.id.locateDroneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.moveCameraToDrone();
            }
        });
        findViewById(R.id.locateMyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.moveCameraToLocation();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view receives each of this activity's lifecycle calls, right after the
        // activity's own.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
