/*
 * All MapDialogs share one static Custom2MapView, which the first constructor creates. Each
 * constructor puts the map into its own container; dismiss pauses it and takes it out again; show
 * resumes it and centres it on the drone. init destroys the shared map, so the next constructor
 * builds a new one.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.maginon.maginonairgps.R;

import app.drone.util.PlanePositionStore;

/**
 * Full-screen map with the drone at its last reported position and the phone's own. The map is
 * made once per flight screen and reused by every dialog it opens; init() drops the one made for
 * an earlier screen.
 */
public class MapDialog extends PopupWindow {

    private static Custom2MapView mapView;

    public static void init() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    public MapDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_map, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        FrameLayout container = getContentView().findViewById(R.id.map_container);
        if (mapView == null) {
            mapView = new Custom2MapView(context, null);
            mapView.initMap(context);
            // The drone is placed as soon as the map reports ready, not only on show.
            mapView.setOnMapReadyListener(MapDialog::showDrone);
        }
        // Index 0 puts the map below any views already in the container.
        container.addView(mapView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getContentView().findViewById(R.id.map_close).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.map_locate_drone).setOnClickListener(v -> showDrone());
        setOnDismissListener(() -> {
            mapView.onPause();
            // A View can have only one parent, so the map must be removed here before another
            // dialog's container adds it.
            container.removeView(mapView);
        });
    }

    private static void showDrone() {
        double[] position = PlanePositionStore.getInstance().getLocation();
        // Skipped while either coordinate is 0 or while the map is gone.
        if (mapView != null && position[0] != 0 && position[1] != 0) {
            mapView.updateDroneMarker(position[0], position[1], PlanePositionStore.getInstance().getAngle());
            mapView.moveCameraToDrone();
        }
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // This onResume pairs with the onPause in the dismiss listener.
        mapView.onResume();
        showDrone();
    }
}
