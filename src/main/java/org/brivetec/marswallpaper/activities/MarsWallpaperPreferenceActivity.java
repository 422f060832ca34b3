/*
 * Shows the wallpaper preferences from R.xml.prefs and checks edits to the "fps" and
 * "speedup_multiplier" text fields. Each listener returns false to leave the stored value
 * unchanged and shows a toast instead.
 */
package org.brivetec.marswallpaper.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import org.brivetec.marswallpaper.R;

public class MarsWallpaperPreferenceActivity extends PreferenceActivity {
    private static final String TAG = "MarsWallpaperPreference";
    /**
     * The pattern takes optional digits and a dot, then at least one digit: "30", "29.97" and ".5"
     * match, while "-1", "30." and "1e3" do not.
     */
    private static final String FLOAT_REGEXP = "([0-9]*[.])?[0-9]+";
    private static final String INT_REGEXP = "\\d*";
    /**
     * Upper bound for the FPS cap; it stays 60 when no WindowManager is available.
     */
    private float refreshRate = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get refresh rate
        WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (window != null) {
            refreshRate = window.getDefaultDisplay().getRefreshRate();
            Log.d(TAG, "detected display refresh rate of " + refreshRate);
        }
        addPreferencesFromResource(R.xml.prefs);

        //Get a preference.
        EditTextPreference fpsCap = (EditTextPreference) getPreferenceScreen().findPreference("fps");
        EditTextPreference speedMod = (EditTextPreference) getPreferenceScreen().findPreference("speedup_multiplier");

        // The listener fields are initialized during construction, before onCreate runs, so they
        // are non-null here.
        fpsCap.setOnPreferenceChangeListener(fpsCheckListener);
        speedMod.setOnPreferenceChangeListener(speedMultiplierCheckListener);
    }

    //listeners for when preferences are changed.
    OnPreferenceChangeListener fpsCheckListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                if (newValue != null && newValue.toString().length() > 0) {
                    if (newValue.toString().matches(FLOAT_REGEXP)) {
                        float temp = Float.parseFloat(newValue.toString());
                        if (temp >= 0 && temp <= refreshRate)
                            return true;
                    }
                }
            } catch (NumberFormatException nfe) {
            }
            // catch every other situation.
            Toast.makeText(MarsWallpaperPreferenceActivity.this, "Invalid FPS value", Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    /**
     * Same checks as the FPS listener but with no upper bound, so any non-negative decimal such as
     * "2.5" passes.
     */
    OnPreferenceChangeListener speedMultiplierCheckListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                if (newValue != null && newValue.toString().length() > 0) {
                    if (newValue.toString().matches(FLOAT_REGEXP)) {
                        float temp = Float.parseFloat(newValue.toString());
                        if (temp >= 0)
                            return true;
                    }
                }
            } catch (NumberFormatException nfe) {
            }
            // catch every other situation.
            Toast.makeText(MarsWallpaperPreferenceActivity.this, "Invalid Speed Multiplier value", Toast.LENGTH_SHORT).show();
            return false;
        }
    };
}
