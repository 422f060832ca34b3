/*
 * Shows the home screen, keeps its root view padded clear of the status and navigation bars, and
 * launches the live wallpaper picker or the info screen. On API 21+ onCreate lets the window draw
 * under the system bars, then refitOrientation measures the bars and pads the root view for the
 * current rotation. An OrientationEventListener reruns that only when getScreenOrientation differs
 * from lastOrientation. Navigation bar size comes from the gap between the display's usable size
 * and its real size, and those static helpers work with any Context.
 */
package org.brivetec.marswallpaper.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.brivetec.marswallpaper.MarsWallpaperService;
import org.brivetec.marswallpaper.R;

public class MarsWallpaperHome extends Activity {
    private static final String TAG = "MarsWallpaperHome";
    /**
     * Null below API 21 or when the sensor cannot detect orientation; onDestroy checks for null
     * before disabling it.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Orientation last used for padding, an ActivityInfo.SCREEN_ORIENTATION_* value; it is written
     * only on the path where a navigation bar was found.
     */
    private int lastOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // With this flag the layout extends beneath the status and navigation bars, which is why
        // refitOrientation must add padding.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Padding is applied once before any listener exists, so the first layout is right even if
        // orientation events never arrive.
        refitOrientation();
        if (Build.VERSION.SDK_INT >= 21) {

            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Sensor callbacks fire for small angle changes as well, so padding is
                    // recomputed only when the rotation class actually differs.
                    int appOrientation = getScreenOrientation();
                    if (appOrientation != lastOrientation)
                        refitOrientation();
                }
            };
            // refit the paddings whenever the screen orientation changes, if it can be detected
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
                mOrientationListener = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop listening for orientation changes
        if (mOrientationListener != null)
            mOrientationListener.disable();
    }

    /**
     * Below API 21 padding is zero because the no-limits flag was never set. The status bar always
     * gets top padding, and the navigation bar gets padding on the side where it sits: bottom in
     * portrait and reverse portrait, right in landscape, left in reverse landscape, and bottom in
     * any rotation when the bar is as wide as the usable width, as on a tablet. Example: a 63
     * px status bar with a bar size of (1080,126) in portrait gives padding (0,63,0,126).
     */
    protected void refitOrientation() {

        View root = findViewById(R.id.home_root_view);
        if (Build.VERSION.SDK_INT < 21) {
            root.setPadding(0, 0, 0, 0);
            return;
        }

        int statusHeight = getStatusBarHeight();
        // getPrivateDimension returns -1 when the system resource is missing, and 24 is then used
        // as a pixel value.
        if (statusHeight < 0)
            statusHeight = 24; // Default measure

        Point navigationBar = getNavigationBarSize(this); // null, width as x or row as y

        // Null means the usable and real sizes match, so only the status bar needs room.
        if (navigationBar == null) {
            root.setPadding(0, statusHeight, 0, 0);
            return;
        }

        int orientation = getScreenOrientation();
        lastOrientation = orientation;
        // A bar as wide as the usable width stands at the bottom whatever the rotation.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || navigationBar.x == getAppUsableScreenSize(this).x) {
            root.setPadding(0, statusHeight, 0, navigationBar.y);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            root.setPadding(0, statusHeight, navigationBar.x, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            root.setPadding(navigationBar.x, statusHeight, 0, 0);
        }
    }

    /**
     * On API 16+ this opens the preview for this app's MarsWallpaperService directly; older
     * versions only offer the general live wallpaper chooser.
     */
    public void onClick(View v) {
        Intent i;
        if (Build.VERSION.SDK_INT >= 16) {
            i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, MarsWallpaperService.class));
        } else {
            i = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivity(i);
    }

    // Return the navigation bar height
    private int getNavBarHeight(){
        return getNavigationBarSize(this).y;
    }

    private int getStatusBarHeight() {
        return getPrivateDimension("status_bar_height");
    }

    /**
     * Looks up a dimension that the android package itself defines. getIdentifier returns 0 when
     * no such resource exists, and that maps to -1, so callers must handle a negative result.
     */
    private int getPrivateDimension(String resName) {
        Resources res = getResources();
        int resId = res.getIdentifier(resName, "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : -1;
    }

    /**
     * 用户获取隐藏虚拟按键像素高度
     *
     * @return 如果没有则或有问题则返回 null, 横屏则 x = width, 竖屏则 y = height
     */
    public static Point getNavigationBarSize(Context context) {
        // Width is compared first. A width gap means the bar is at the side, returned as (bar
        // width, usable height); otherwise a height gap gives (usable width, bar height). Example:
        // real 1080x1920 with usable 1080x1794 gives (1080,126), and real 1920x1080 with usable
        // 1794x1080 gives (126,1080). A real size left at zero fails both tests and yields null.
        Point appUsableScreenSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // 通过对比有无虚拟按键时的可用高度和真实高度，如果真实高度大于可用高度，且两者不相等，则底部有导航栏，反之则无
        if (appUsableScreenSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableScreenSize.x
                    , appUsableScreenSize.y);
        } else if (appUsableScreenSize.y < realScreenSize.y) {
            return new Point(appUsableScreenSize.x
                    , realScreenSize.y - appUsableScreenSize.y);
        } else {
            return null;
        }
    }

    /**
     * 获取屏幕可用宽高，刨除虚拟按键高度
     */
    public static Point getAppUsableScreenSize(Context context) {
        // Display.getSize reports the area apps may use, which excludes a navigation bar; without
        // a WindowManager the Point stays 0x0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(size);
        }
        return size;
    }

    /**
     * 获取屏幕真实宽高，包含虚拟按键
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            // API 17+ exposes the full panel size, bars included, through getRealSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                // the raw size getters are hidden on older versions, so use reflection
                try {
                    // Reflection failures are swallowed, so any field not read stays 0.
                    Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                    size.x = (Integer) mGetRawWidth.invoke(display);
                    Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                    size.y = (Integer) mGetRawHeight.invoke(display);
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                } catch (NoSuchMethodException e) {
                }
            }
        }
        return size;
    }

    /**
     * Decides the device's natural orientation first: a tall screen at rotation 0 or 180, or a
     * wide one at 90 or 270, means natural portrait. Example: a phone at ROTATION_90 with
     * 1920x1080 metrics is natural portrait and maps to LANDSCAPE. A tablet at ROTATION_0 with
     * 1920x1200 takes the else branch and also maps to LANDSCAPE, while its ROTATION_90 maps to
     * PORTRAIT.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * Opens MarsWallpaperInfo; it takes the tapped View, the signature a layout onClick attribute
     * requires.
     */
    public void onClickInfo(View view) {
        startActivity(new Intent(this, MarsWallpaperInfo.class));
    }
}
