/*
 * Tests the home activity under Robolectric's shadow display. It checks how the root view's
 * padding clears the status bar and the navigation bar for several rotations and display sizes. It
 * also checks that the set-wallpaper button asks the system to preview this app's live wallpaper
 * service. Finally, it checks that the info button starts MarsWallpaperInfo, whose text mentions
 * setting the wallpaper.
 */
package org.brivetec.marswallpaper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import org.brivetec.marswallpaper.MarsWallpaperService;
import org.brivetec.marswallpaper.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MarsWallpaperHomeTest {
    /**
     * Each call builds a fresh activity, so it reads the display as it stands at that moment.
     */
    private static View rootOfNewHome() {
        return Robolectric.setupActivity(MarsWallpaperHome.class).findViewById(R.id.home_root_view);
    }

    /**
     * The gap between the real size and the usable size is what the home's padding is expected to
     * match, and the rotation decides which edge that gap belongs to.
     */
    private static View rootOfNewHome(int rotation, int width, int height, int realWidth, int realHeight) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRotation(rotation);
        display.setWidth(width);
        display.setHeight(height);
        display.setRealWidth(realWidth);
        display.setRealHeight(realHeight);
        return rootOfNewHome();
    }

    @Test
    public void rootIsPaddedClearOfTheSystemBarsForTheRotation() {
        View root = rootOfNewHome();
        // With the default display the root is expected to have a status-bar top padding and no
        // bottom bar; this top value is also what the later cases must keep.
        int status = root.getPaddingTop();
        assertTrue(status > 0);
        assertEquals(0, root.getPaddingBottom());

        // Portrait with a 48 px navigation bar below the usable area.
        root = rootOfNewHome(Surface.ROTATION_0, 480, 752, 480, 800);
        assertEquals(status, root.getPaddingTop());
        // 800 real height minus 752 usable height leaves 48 px at the bottom.
        assertEquals(48, root.getPaddingBottom());

        // Turned to landscape, the bar stands at the right.
        root = rootOfNewHome(Surface.ROTATION_90, 752, 480, 800, 480);
        // Here the width loses 800 - 752 = 48 px, so the padding moves to the right edge.
        assertEquals(48, root.getPaddingRight());
        assertEquals(0, root.getPaddingBottom());

        // A tablet held in its natural landscape keeps the bar at the bottom.
        root = rootOfNewHome(Surface.ROTATION_0, 800, 432, 800, 480);
        assertEquals(0, root.getPaddingRight());
        // At ROTATION_0 the height loses 480 - 432 = 48 px, so the padding goes on the bottom even
        // though the screen is wider than it is tall.
        assertEquals(48, root.getPaddingBottom());
    }

    @Test
    public void setWallpaperButtonOpensTheLiveWallpaperPreview() {
        MarsWallpaperHome home = Robolectric.setupActivity(MarsWallpaperHome.class);
        home.findViewById(R.id.set_wallpaper_button).performClick();

        // Robolectric records the activities this one starts instead of launching them.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        // The extra names this app's wallpaper service, so the preview opens on it rather than on
        // a list of wallpapers.
        assertEquals(new ComponentName(home, MarsWallpaperService.class),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void infoButtonOpensTheInfoScreen() {
        MarsWallpaperHome home = Robolectric.setupActivity(MarsWallpaperHome.class);
        home.findViewById(R.id.info_button).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MarsWallpaperInfo.class.getName(), started.getComponent().getClassName());
        // The activity is built from the started intent, just as the click would have launched it.
        MarsWallpaperInfo info = Robolectric.buildActivity(MarsWallpaperInfo.class, started).setup().get();
        String text = ((TextView) info.findViewById(R.id.info_text)).getText().toString();
        assertTrue(text.contains("Set wallpaper"));
    }
}
