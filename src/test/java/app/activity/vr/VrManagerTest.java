/*
 * Tests VrManager against a RendererManager bound to a GLSurfaceView and a FrameRenderer. Filter
 * changes reach the renderer on the GL thread, so awaitFilter polls for them; zoom goes through
 * ZoomManager, which clamps it, before VrManager hands it to the renderer. tearDown releases both
 * singletons so each test binds afresh.
 */
package app.activity.vr;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import com.sj.baselibrary.view.ZoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.activity.lifecycle.StateListener;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.layout.PositionMode;
import app.media.video.opengl.manager.RendererManager;
import app.media.video.opengl.renderer.FrameRenderer;

/** The flight screen's picture controls: VR split screen on and off, filter, zoom. */
@RunWith(RobolectricTestRunner.class)
public class VrManagerTest {

    @After
    public void tearDown() {
        RendererManager.getInstance().release();
        ZoomManager.release();
    }

    @Test
    public void vrToggleSplitsScreenAndRestoresFilter() throws Exception {
        RendererManager.getInstance().bindRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()),
                new FrameRenderer(null));
        List<String> states = new ArrayList<>();
        // The listener records the filter the renderer holds when VR starts and stops.
        StateListener listener = new StateListener() {
            @Override
            public void onStart() {
                states.add("on " + awaitFilter(FilterType.SPLITSCREEN));
            }

            @Override
            public void onStop() {
                states.add("off " + awaitFilter(FilterType.COOL));
            }
        };
        VrManager.applyFilter(FilterType.COOL);
        awaitFilter(FilterType.COOL);
        // The first toggle turns VR on with SPLITSCREEN, and the second turns it off and brings
        // back COOL, which was set before.
        VrManager.toggle(listener);
        VrManager.toggle(listener);
        assertEquals(List.of("on SPLITSCREEN", "off COOL"), states);
    }

    @Test
    public void zoomStaysWithinOneToFiveAndReachesRenderer() {
        RendererManager.getInstance().bindRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()),
                new FrameRenderer(null));
        // 7 is clamped to 5 before it reaches the renderer, and 0.5 is raised to 1.
        ZoomManager.getInstance().setZoom(7f);
        VrManager.applyPosition(PositionMode.CENTER_INVARIANT, ZoomManager.getInstance().getZoom());
        assertEquals(5f, RendererManager.getInstance().getZoom(), 0f);
        ZoomManager.getInstance().setZoom(0.5f);
        assertEquals(1f, ZoomManager.getInstance().getZoom(), 0f);
    }

    /** The filter is set on the GL thread. */
    private static FilterType awaitFilter(FilterType type) {
        // Up to 100 tries of 20 ms, about 2 s; whatever filter is set at the end is returned, so a
        // failing assert shows the actual one.
        for (int i = 0; i < 100 && RendererManager.getInstance().getFilter() != type; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns the current filter.
                break;
            }
        }
        return RendererManager.getInstance().getFilter();
    }
}
