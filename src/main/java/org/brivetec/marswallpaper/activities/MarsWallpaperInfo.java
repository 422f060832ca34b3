/*
 * Shows what the app is, how to set it as the wallpaper and where its settings open.
 */
package org.brivetec.marswallpaper.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import org.brivetec.marswallpaper.R;

public class MarsWallpaperInfo extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
