/*
 * A process-wide singleton registers itself with the rotation vector sensor on start() and
 * unregisters on stop(). Each event is turned into an azimuth in degrees and passed to every added
 * listener on the sensor manager's delivery thread. The copy-on-write list lets listeners be added
 * or removed while a delivery is running. Devices without the sensor never deliver anything.
 */
package app.drone.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.utils.AppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's compass heading (degrees from north, 0..360) from the rotation vector sensor,
 * handed to every listener while started.
 */
public class SensorHeading implements SensorEventListener {

    public interface HeadingListener {
        void onHeadingChanged(float heading);
    }

    /**
     * Created lazily under the class lock in getInstance().
     */
    private static SensorHeading instance;
    private final List<HeadingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Scratch arrays reused on every event, so the callback allocates nothing; nine floats form a
     * 3x3 rotation matrix.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public static synchronized SensorHeading getInstance() {
        if (instance == null) {
            instance = new SensorHeading();
        }
        return instance;
    }

    private SensorManager sensorManager() {
        return (SensorManager) AppUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Without a rotation vector sensor this does nothing, and listeners are never called.
     */
    public void start() {
        SensorManager manager = sensorManager();
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager().unregisterListener(this);
    }

    public void addListener(HeadingListener listener) {
        // Duplicate adds are ignored, so a listener gets one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HeadingListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Azimuth comes in radians from -π to π; adding 360 before the modulo maps -90° to 270°
        // and keeps 45° as 45°.
        float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        for (HeadingListener listener : listeners) {
            listener.onHeadingChanged(heading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
