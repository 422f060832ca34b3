package org.brivetec.marswallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.preference.PreferenceManager;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of GLES20: hands out GL names like Robolectric's own shadow and records each indexed
 * draw with the fragment shader of the program in use and the u_MVPMatrix it was given.
 */
@Implements(GLES20.class)
public class RecordingGLES20 {
    public static class Draw {
        public final String fragmentShader;
        public final int count;
        public final float[] mvp;

        Draw(String fragmentShader, int count, float[] mvp) {
            this.fragmentShader = fragmentShader;
            this.count = count;
            this.mvp = mvp;
        }
    }

    public static final List<Draw> draws = new ArrayList<>();
    /**
     * When set, every shader fails to compile.
     */
    public static boolean compileFails;

    /**
     * Texture names generated and not yet deleted.
     */
    public static final List<Integer> liveTextures = new ArrayList<>();

    private static int lastName;
    private static int currentProgram;
    private static final Map<Integer, String> shaderSources = new HashMap<>();
    private static final Map<Integer, String> fragmentShaders = new HashMap<>();
    private static final List<String> uniformNames = new ArrayList<>();
    private static final Map<String, float[]> matrices = new HashMap<>();

    /**
     * Plays the GL thread's part for one frame and returns the draws it made.
     */
    public static List<Draw> drawFrame(MyGLRenderer renderer) {
        draws.clear();
        renderer.onDrawFrame(null);
        return new ArrayList<>(draws);
    }

    /**
     * Creates a 480x800 surface for the renderer, as the GL thread does first.
     */
    public static void createSurface(MyGLRenderer renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
    }

    /**
     * Stops the planet turning by itself, so that only the view's offset changes its MVP.
     */
    public static void holdPlanetStill(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("speedup_multiplier", "0").commit();
    }

    /**
     * The planet is drawn last in each frame.
     */
    public static float[] planetMvp(MyGLRenderer renderer) {
        List<Draw> frame = drawFrame(renderer);
        return frame.get(frame.size() - 1).mvp;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastName;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++)
            liveTextures.add(textures[offset + i] = ++lastName);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++)
            liveTextures.remove(Integer.valueOf(textures[offset + i]));
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = compileFails ? GLES20.GL_FALSE : GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        String source = shaderSources.get(shader);
        if (source.contains("gl_FragColor"))
            fragmentShaders.put(program, source);
    }

    @Implementation
    protected static void glUseProgram(int program) {
        currentProgram = program;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!uniformNames.contains(name))
            uniformNames.add(name);
        return uniformNames.indexOf(name);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        matrices.put(uniformNames.get(location), Arrays.copyOfRange(value, offset, offset + 16));
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        draws.add(new Draw(fragmentShaders.get(currentProgram), count, matrices.get("u_MVPMatrix")));
    }
}
