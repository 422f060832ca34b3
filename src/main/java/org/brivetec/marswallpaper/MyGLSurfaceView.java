/*
 * The app's GL view: an OpenGL ES 2.0 surface drawn by a MyGLRenderer, used full-screen by the
 * showcase and on the wallpaper's surface by MarsWallpaperService.
 */
package org.brivetec.marswallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MyGLSurfaceView extends GLSurfaceView {
    private final MyGLRenderer mRenderer;

    public MyGLSurfaceView(Context context) {
        super(context);

        // Create an OpenGL ES 2.0 context
        setEGLContextClientVersion(2);

        mRenderer = new MyGLRenderer(context);
        setRenderer(mRenderer);
    }

    /**
     * Hands the offset to the renderer, which uses it on its next frame.
     */
    public void setOffset(float x, float y) {
        mRenderer.setOffset(x, y);
    }
}
