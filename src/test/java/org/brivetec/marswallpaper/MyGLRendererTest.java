/*
 * Tests MyGLRenderer frame by frame on the test thread, against the GLES20 shadow that records
 * each draw. The checks cover what a default frame draws, settings that change while it runs, and
 * the release of old star-map textures. They also cover how the speed multiplier and the fps cap
 * act on turning and timing, and the error thrown when a shader fails to compile.
 */
package org.brivetec.marswallpaper;

import static org.brivetec.marswallpaper.RecordingGLES20.createSurface;
import static org.brivetec.marswallpaper.RecordingGLES20.drawFrame;
import static org.brivetec.marswallpaper.RecordingGLES20.planetMvp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.brivetec.androidtools.Helper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class MyGLRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the renderer reads and listens to. A commit here sets
     * its changed flag, so the next drawFrame applies the new values.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * A new renderer reads every setting while its surface is created, so any preferences it
     * should start with must be written before this is called.
     */
    private MyGLRenderer startRenderer() {
        MyGLRenderer renderer = new MyGLRenderer(context);
        createSurface(renderer);
        return renderer;
    }

    @Test
    public void drawsStarMapAndPlanet() throws Exception {
        List<RecordingGLES20.Draw> frame = drawFrame(startRenderer());
        // With the defaults, planet type MARS and star map "2", both objects are drawn: the star
        // map first and the planet last.
        assertEquals(2, frame.size());
        assertEquals(3840, frame.get(0).count);
        assertEquals(3840, frame.get(1).count);
        // Draws are told apart by fragment shader source, which the shadow keeps for each program
        // from the attached shader that writes gl_FragColor.
        assertEquals(Helper.LoadStringAsset(context.getAssets(), "shaders/skymap.frag"), frame.get(0).fragmentShader);
        assertEquals(Helper.LoadStringAsset(context.getAssets(), "shaders/mars.frag"), frame.get(1).fragmentShader);
    }

    @Test
    public void settingsChangedWhileRunningTakeEffectOnTheNextFrame() throws Exception {
        MyGLRenderer renderer = startRenderer();
        drawFrame(renderer);

        preferences.edit().putString("planet_type", "MOON").putString("starmap_res", "0").commit();
        List<RecordingGLES20.Draw> frame = drawFrame(renderer);
        // Both keys arrive in one commit and are applied together on the next frame: the planet
        // switches to MOON and the star map is hidden, leaving a single draw.
        assertEquals(1, frame.size());
        assertEquals(Helper.LoadStringAsset(context.getAssets(), "shaders/moon.frag"), frame.get(0).fragmentShader);

        // Leaving "0" shows the star map again.
        preferences.edit().putString("starmap_res", "1").commit();
        assertEquals(2, drawFrame(renderer).size());
    }

    @Test
    public void changingTheStarMapResolutionReleasesTheOldTexture() {
        MyGLRenderer renderer = startRenderer();
        drawFrame(renderer);
        // This count covers the textures of the first frame's planet and star map.
        int textures = RecordingGLES20.liveTextures.size();

        // Each non-zero value swaps the star map's texture, while "0" only hides the map, so an
        // unchanged count means every swap deleted the texture it replaced.
        for (String res : new String[]{"1", "0", "3"}) {
            preferences.edit().putString("starmap_res", res).commit();
            drawFrame(renderer);
        }
        assertEquals(textures, RecordingGLES20.liveTextures.size());
    }

    @Test
    public void speedupMultiplierScalesTurningAndFpsCapsFrames() {
        // At fps 10 each frame waits until 1000 / 10 = 100 ms after the last one, and a multiplier
        // of 0 leaves planetAngle unchanged.
        preferences.edit().putString("speedup_multiplier", "0").putString("fps", "10").commit();
        MyGLRenderer renderer = startRenderer();
        float[] still = planetMvp(renderer);
        long start = SystemClock.uptimeMillis();
        assertArrayEquals(still, planetMvp(renderer), 0f);
        // The first frame set lastFrameMillis close to start, so the second frame sleeps until at
        // least 100 ms later.
        assertTrue(SystemClock.uptimeMillis() - start >= 100);

        preferences.edit().putString("speedup_multiplier", "2").commit();
        // At a multiplier of 2 the planet turns 10 * 2 = 20 degrees a second, so a frame of at
        // least 100 ms turns it by at least 2 degrees.
        assertFalse(Arrays.equals(still, planetMvp(renderer)));
    }

    @Test
    public void failedShaderCompileThrows() {
        RecordingGLES20.compileFails = true;
        try {
            MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, "void main() {}");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Could not compile shader"));
        } finally {
            // The flag is static in the shadow, so it is cleared here to keep later shader loads
            // compiling.
            RecordingGLES20.compileFails = false;
        }
    }
}
