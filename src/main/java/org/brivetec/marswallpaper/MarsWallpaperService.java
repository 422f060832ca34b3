/*
 * The live wallpaper: each Engine shows the planet through a MyGLSurfaceView whose GL thread draws
 * on the engine's own surface. Scrolling the home screens turns the view, and the GL thread pauses
 * while the wallpaper is hidden.
 */
package org.brivetec.marswallpaper;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class MarsWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new MarsEngine();
    }

    class MarsEngine extends Engine {
        private WallpaperGLSurfaceView mGLView;

        /**
         * A MyGLSurfaceView that draws on the engine's surface instead of a window's.
         */
        class WallpaperGLSurfaceView extends MyGLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * The view is never attached to a window, so detaching it is what ends its GL thread.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            mGLView = new WallpaperGLSurfaceView(MarsWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible)
                mGLView.onResume();
            else
                mGLView.onPause();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            mGLView.setOffset(xOffset, yOffset);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mGLView.onDestroy();
        }
    }
}
