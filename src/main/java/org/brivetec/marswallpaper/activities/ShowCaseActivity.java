/*
 * Fills the screen with a MyGLSurfaceView and passes the horizontal position of each touch to it
 * as an offset.
 */
package org.brivetec.marswallpaper.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import org.brivetec.marswallpaper.MyGLSurfaceView;

/**
 * This activity is for demoing the Planets.
 * You can swipe the screen to rotate the Planet around.
 */
public class ShowCaseActivity extends Activity {
    private static final String TAG = "ShowCaseActivity";
    private MyGLSurfaceView mGLView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a GLSurfaceView instance and set it
        // as the ContentView for this Activity.
        mGLView = new MyGLSurfaceView(this);
        setContentView(mGLView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // MotionEvent reports input details from the touch screen
        // and other input controls. The horizontal touch position
        // is used as the offset.
        mGLView.setOffset(e.getX() / mGLView.getWidth(), 0.5f);

        return super.onTouchEvent(e);
    }
}
