/*
 * A StandInDrone runs around each test. The launcher class is read from the package manager's
 * launch intent and loaded by name, so the test follows whatever the manifest declares. After 1.6
 * s of looper time the window is drawn with native graphics and its visible texts are gathered
 * depth first. The test needs the welcome screen and a version text.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.drone.StandInDrone;

/**
 * The README's start command: the app as a phone starts it (the manifest's Application, then its launcher
 * activity) with the stand-in drone running; saves target/start-screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class AppStartTest {

    private StandInDrone drone;

    @Before
    public void startDrone() throws Exception {
        drone = new StandInDrone(8888, 8080, 8081).start();
    }

    @After
    public void stopDrone() {
        drone.stop();
    }

    @Test
    public void startsAtTheWelcomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // asSubclass throws ClassCastException if the launch intent names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 1600 ms of main-looper time lets delayed start-up posts run before the screen is drawn.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w800dp-h400dp-land
        // qualifiers; NATIVE graphics mode gives the drawing real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory the tests run in.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Started " + launcher.getSimpleName() + "; screen saved to " + png.getAbsolutePath());
        for (String text : texts) {
            System.out.println("  shown: " + text);
        }
        assertTrue(activity instanceof WelcomeActivity);
        // The collected texts are the failure message, so a miss shows everything that was on
        // screen.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("AppVer:1.1.0")));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, so text inside hidden
        // parents is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
