/*
 * Checks that dragging across the showcase activity turns the view of the planet. The planet's own
 * turning is held still, and the renderer's surface is created on the test thread. Two touches at
 * different x positions must then give different planet MVPs.
 */
package org.brivetec.marswallpaper.activities;

import static org.brivetec.marswallpaper.RecordingGLES20.createSurface;
import static org.brivetec.marswallpaper.RecordingGLES20.holdPlanetStill;
import static org.brivetec.marswallpaper.RecordingGLES20.planetMvp;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;

import org.brivetec.marswallpaper.MyGLRenderer;
import org.brivetec.marswallpaper.MyGLSurfaceView;
import org.brivetec.marswallpaper.RecordingGLES20;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ShowCaseActivityTest {
    private static void touch(ShowCaseActivity activity, float x) {
        long now = SystemClock.uptimeMillis();
        // This is a single ACTION_MOVE at height 300 with no meta state, dispatched through the
        // activity as a finger drag would be.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 300, 0));
    }

    @Test
    public void touchTurnsThePlanet() {
        ShowCaseActivity activity = Robolectric.setupActivity(ShowCaseActivity.class);
        holdPlanetStill(activity);
        MyGLSurfaceView view = ReflectionHelpers.getField(activity, "mGLView");
        // The view gets a 400 by 800 size, so both touches, at x 100 and x 300, land inside it.
        view.layout(0, 0, 400, 800);
        MyGLRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        createSurface(renderer);

        touch(activity, 100);
        float[] first = planetMvp(renderer);
        touch(activity, 300);
        // With the turning stopped, only the touch can have changed the MVP between these two
        // frames.
        assertFalse(Arrays.equals(first, planetMvp(renderer)));
    }
}
