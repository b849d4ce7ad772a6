/*
 * Feeds rotation-vector events through Robolectric's shadow sensor manager to the SensorHeading
 * singleton and checks the heading its listeners receive. The listener is added and start is
 * called before any event is sent. Both are undone at the end, so the singleton keeps no listener
 * from this test.
 */
package app.drone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.drone.DroneApp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class SensorHeadingTest {

    @Test
    public void headingIsDegreesClockwiseFromNorth() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadow.addSensor(sensor);
        final float[] heading = new float[1];
        // A one-element array holds the result because the lambda may only write through an
        // effectively final local.
        SensorHeading.HeadingListener listener = h -> heading[0] = h;
        SensorHeading.getInstance().addListener(listener);
        SensorHeading.getInstance().start();

        // The values are x, y, z and the scalar part of a unit quaternion. Putting sin 45° in z
        // and in the scalar part makes a 90° turn about the vertical axis, and the sign of z picks
        // the direction.
        float s = (float) Math.sin(Math.PI / 4);
        // Turned a quarter clockwise (seen from above) about the vertical axis: facing east.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{0, 0, -s, s}).build());
        assertEquals(90, heading[0], 0.01);
        // A quarter the other way faces west, reported as 270, not -90.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{0, 0, s, s}).build());
        assertEquals(270, heading[0], 0.01);

        SensorHeading.getInstance().removeListener(listener);
        SensorHeading.getInstance().stop();
    }
}
