/*
 * Draws the star map around the camera and the planet in front of it, turning the planet about
 * its axis over time. setOffset turns and tilts the view around the planet. The settings in the
 * default SharedPreferences (fps, speedup_multiplier, starmap_res, planet_type) are read when the
 * surface is created and again on the GL thread's next frame after any of them changes, since the
 * objects load shaders and textures and need the GL context.
 */
package org.brivetec.marswallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.brivetec.marswallpaper.objects.Planet;
import org.brivetec.marswallpaper.objects.SkyMap;

public class MyGLRenderer implements GLSurfaceView.Renderer,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "MyGLRenderer";
    /**
     * Turning speed of the planet about its axis at a speedup_multiplier of 1.
     */
    private static final float DEGREES_PER_SECOND = 10;
    private static final float CAMERA_DISTANCE = 3;

    private final Context context;
    private final SharedPreferences preferences;

    private Planet planet;
    private SkyMap skyMap;
    private boolean showStarMap;

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] mvMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] normalMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] viewRotation = new float[16];

    /**
     * Written by the UI thread, read by the GL thread on its next frame.
     */
    private volatile float offsetX = 0.5f;
    private volatile float offsetY = 0.5f;
    private volatile boolean settingsChanged;

    private float fps;
    private float speedupMultiplier;
    private float planetAngle;
    private long lastFrameMillis;

    public MyGLRenderer(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only flagged here: the UI thread has no GL context to load shaders and textures with.
        settingsChanged = true;
    }

    /**
     * @param x 0 to 1 turns the view once around the planet
     * @param y 0 to 1 tilts the view, 0.5 is level
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // A new surface brings a new GL context, so objects from an earlier one are made again.
        planet = null;
        skyMap = null;
        applySettings();
        lastFrameMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float ratio = (float) width / height;
        Matrix.perspectiveM(projectionMatrix, 0, 45, ratio, 0.1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (settingsChanged)
            applySettings();

        // Cap the frame rate by waiting out the rest of the frame's share of a second.
        if (fps > 0) {
            long wait = lastFrameMillis + (long) (1000 / fps) - SystemClock.uptimeMillis();
            if (wait > 0)
                SystemClock.sleep(wait);
        }
        long now = SystemClock.uptimeMillis();
        planetAngle = (planetAngle + (now - lastFrameMillis) / 1000f * DEGREES_PER_SECOND * speedupMultiplier) % 360;
        lastFrameMillis = now;

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The view turns around the planet by offsetX and tilts by offsetY.
        Matrix.setRotateM(viewRotation, 0, (offsetY - 0.5f) * 90, 1, 0, 0);
        Matrix.rotateM(viewRotation, 0, offsetX * 360, 0, 1, 0);

        if (skyMap != null && showStarMap) {
            // The star map surrounds the camera: rotation only, drawn behind everything.
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewRotation, 0);
            GLES20.glDepthMask(false);
            skyMap.draw(viewRotation, mvpMatrix, null);
            GLES20.glDepthMask(true);
        }

        Matrix.setIdentityM(tempMatrix, 0);
        Matrix.translateM(tempMatrix, 0, 0, 0, -CAMERA_DISTANCE);
        Matrix.multiplyMM(viewMatrix, 0, tempMatrix, 0, viewRotation, 0);
        Matrix.setRotateM(modelMatrix, 0, planetAngle, 0, 1, 0);
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        Matrix.invertM(tempMatrix, 0, mvMatrix, 0);
        Matrix.transposeM(normalMatrix, 0, tempMatrix, 0);
        planet.draw(mvMatrix, mvpMatrix, normalMatrix);
    }

    /**
     * Runs on the GL thread: makes, swaps or hides the objects to match the settings.
     */
    private void applySettings() {
        settingsChanged = false;
        fps = Float.parseFloat(preferences.getString("fps", "30"));
        speedupMultiplier = Float.parseFloat(preferences.getString("speedup_multiplier", "1"));

        String planetType = preferences.getString("planet_type", "MARS");
        if (planet == null)
            planet = Planet.GeneratePlanet(context, Planet.PlanetEnumFromString(planetType));
        else
            planet.setPlanetType(context, planetType);

        String starmapRes = preferences.getString("starmap_res", "2");
        // "0" hides the star map and keeps it, so that showing it again loads no second texture.
        showStarMap = !"0".equals(starmapRes);
        if (!showStarMap)
            return;
        if (skyMap == null)
            skyMap = SkyMap.GenerateSkyMap(context, starmapRes);
        else
            skyMap.setSkymapRes(context, starmapRes);
    }

    /**
     * Creates and compiles a shader; when compiling fails the info log is logged, the shader
     * deleted and the error thrown.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] != GLES20.GL_TRUE) {
            String msg = "Could not compile shader: " + GLES20.glGetShaderInfoLog(shader);
            Log.e(TAG, msg);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(msg);
        }
        return shader;
    }

    /**
     * Loads a res/mipmap bitmap, unscaled, into a new GL texture and returns its name. Texture
     * coordinates past 0..1 repeat, as the seam fix and the flipped y need.
     */
    public static int loadTexture(Context context, int resourceId) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0)
            throw new RuntimeException("Error generating texture name for resource " + resourceId);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textureHandle[0];
    }
}
