/*
 * Runs one wallpaper engine through its life under Robolectric, with GLES20 replaced by the
 * recording shadow. It checks that the engine's GL view draws on the engine's own surface holder
 * and is registered as one of its callbacks, and that a home-screen offset change alters the
 * planet's MVP. It also hides and shows the wallpaper, then destroys the engine and checks that
 * the view's GL thread ends.
 */
package org.brivetec.marswallpaper;

import static org.brivetec.marswallpaper.RecordingGLES20.createSurface;
import static org.brivetec.marswallpaper.RecordingGLES20.holdPlanetStill;
import static org.brivetec.marswallpaper.RecordingGLES20.planetMvp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class MarsWallpaperServiceTest {
    @Test
    public void engineDrawsOnItsSurfaceAndTurnsWithHomeScreenSwipes() throws Exception {
        MarsWallpaperService service = Robolectric.setupService(MarsWallpaperService.class);
        // The turning is stopped before the renderer exists, so the settings read at surface
        // creation already hold it still and only the offset can change the MVP between the two
        // frames.
        holdPlanetStill(service);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The engine is created and started by hand here, as the system would do; onCreate is
        // where the WallpaperGLSurfaceView is built.
        engine.onCreate(engine.getSurfaceHolder());

        MyGLSurfaceView view = ReflectionHelpers.getField(engine, "mGLView");
        // GLSurfaceView adds itself as a callback of getHolder() while it is constructed, and the
        // override returns the engine's holder, so the view should show up among that holder's
        // callbacks.
        assertSame(engine.getSurfaceHolder(), view.getHolder());
        SurfaceHolder.Callback[] callbacks = ((BaseSurfaceHolder) engine.getSurfaceHolder()).getCallbacks();
        assertTrue(Arrays.asList(callbacks).contains(view));

        MyGLRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The surface callbacks are run on the test thread, so each frame's draws are recorded at
        // once rather than on the GL thread.
        createSurface(renderer);
        engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        float[] first = planetMvp(renderer);
        // x 0 gives no turn and x 0.5 turns the view 0.5 * 360 = 180 degrees, while y 0.5 keeps it
        // level in both, so the MVPs must differ.
        engine.onOffsetsChanged(0.5f, 0.5f, 0.25f, 0f, -540, 0);
        assertFalse(Arrays.equals(first, planetMvp(renderer)));

        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);

        Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
        assertTrue(glThread.isAlive());
        engine.onDestroy();
        // The join is capped at five seconds, so a GL thread that never stops fails the assertion
        // instead of hanging the test.
        glThread.join(5000);
        assertFalse(glThread.isAlive());
    }
}
